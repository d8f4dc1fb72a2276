/*
 * Shows each string of mData as a chat_item row and reports a row tap to the registered
 * OnChatListener with that row's position. The listener must be set through setListener before any
 * row is tapped, because onClick calls it directly.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tools.Debugs;
import com.ralroto.R;

public class ChatListAdapter extends BaseAdapter{
	
	  private LayoutInflater mInflater;
	  public String[] mData;
	  private Context context;
	  private OnChatListener listener;
	  
	  public void setListener(OnChatListener thelistener) {
		listener = thelistener;
	  }
	  
	  public ChatListAdapter(Context context, String[] data) {
		   mData = data;
		   this.context = context;
		   mInflater = LayoutInflater.from(context);
	  }

	  @Override
	  public int getCount() {
		   // The row count follows mData's length, so mData must be non-null once the list asks
		   // for rows.
		   return mData.length;
	  }

	  @Override
	  public Object getItem(int position) {
		   return null;
	  }

	  @Override
	  public long getItemId(int position) {
		   return 0;
	  }

	  @Override
	  public View getView( final int position, View convertView, ViewGroup parent) {
		   
		   // A new row is inflated on every call, and convertView is not reused.
		   View v = mInflater.inflate(R.layout.chat_item, null);
		   TextView txtChat = (TextView)v.findViewById(R.id.txtChat);

		   //set data
		   txtChat.setText(mData[position]);
		   
		   v.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Debugs.debug("position=" + position);
					listener.selectChat(position);
				}
			});
		   return v;
	  }
	  public interface OnChatListener{
		  /**
		   * 选中聊天项时，返回给activity处理的函数
		   * @param tPos 点击项在list中的位置
		   */
			public void selectChat(int tPos);
	  }

}
