/*
 * Builds a popup window of preset chat phrases from ConstVar.CHATMSG1 and sizes it and its list
 * margins by the ConstVar zoom factors. The ChatListAdapter reports a tapped row back through
 * selectChat. That phrase is trimmed, the popup is dismissed, and the phrase is posted to the
 * caller's handler as message 400, with the 1-based row number in arg1.
 */
package com.chat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.adapter.ChatListAdapter;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.ralroto.MyApp;
import com.ralroto.R;

/**
 * 聊天框
 */
public class ChatView implements ChatListAdapter.OnChatListener {
    ListView list;
    private PopupWindow popup;
    private View popupView = null;
    private Context context;
    MyApp myApp;
    private Handler handler;
    private ChatListAdapter chatListAdapter;
	private String selectChatMsg;	//记录当前选中的文字
    public ChatView(Activity activity, Handler handler)
    {
    	this.myApp = (MyApp) activity.getApplication();
    	this.handler = handler;
        context = activity.getApplicationContext();
        //设置弹出层的内容
        popupView = activity.getLayoutInflater().inflate(R.layout.chat, null);
        //按缩放比例设置弹出层的宽度和高度
        popup = new PopupWindow(popupView, (int)(850 * ConstVar.xZoom), (int)(550 * ConstVar.yZoom));
        
        // findView looks up the list inside popupView, so it must run after the layout is
        // inflated.
        findView();
    }

    private void findView()
    {
    	list = (ListView) popupView.findViewById(R.id.listmsg);
    	chatListAdapter = new ChatListAdapter(context, ConstVar.CHATMSG1);
        chatListAdapter.setListener(this);
        list.setAdapter(chatListAdapter);
        
        //设置列表控件的布局参数,边距按缩放比例调整
		Resources res = context.getResources();
		RelativeLayout.LayoutParams lp_list = (RelativeLayout.LayoutParams) list.getLayoutParams();		//获取列表的布局属性
		// Each margin is the dimension resource scaled by the matching zoom factor; for example, a
		// list_top of 20 with a yZoom of 1.5 gives a top margin of 30.
		lp_list.topMargin = (int)(res.getDimension(R.dimen.list_top) * ConstVar.yZoom);
		lp_list.leftMargin = (int)(res.getDimension(R.dimen.list_left) * ConstVar.xZoom);
		lp_list.bottomMargin = (int)(res.getDimension(R.dimen.list_bottom) * ConstVar.yZoom);
		lp_list.rightMargin = (int)(res.getDimension(R.dimen.list_right) * ConstVar.xZoom);
    }

    public PopupWindow getpopWindow()
    {    	
    	return popup;
    }
    
    public View getpopView()
    {    	
    	return popupView;
    }
    
    private void sendChatMsg(int pos)
    {
    	// This relies on selectChat having set selectChatMsg just before the call.
    	String chatmsg = selectChatMsg.toString();
		// A blank or whitespace-only phrase sends nothing and leaves the popup open.
		if (chatmsg.trim().compareTo("") != 0){		//去掉字符串首尾空格，并且判断不为空
			popup.dismiss();
	    	Debugs.debug("ChatView pos = " + pos);
    		Message msg = new Message();
    		msg.what = 400;
    		msg.obj = chatmsg.trim();		//去掉字符串首尾空格
    		msg.arg1 = pos;
    		handler.sendMessage(msg);
		}
    }

	@Override
	public void selectChat(int pos) {
		// pos indexes the same array the adapter was built from, so it must lie within CHATMSG1's
		// bounds.
		selectChatMsg = ConstVar.CHATMSG1[pos];
		Debugs.debug("ChatView selectChatMsg = " + selectChatMsg);
		// Row 0 is sent as arg1 = 1.
		sendChatMsg(pos + 1);		//发送的序号从1开始
	}
	
}
