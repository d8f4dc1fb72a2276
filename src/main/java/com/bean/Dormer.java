/*
 * Builds the table's five toolbar buttons and window images from GameMap layout values, tracks
 * which button a touch is pressing, and reports the released button to an OnDormerButtonClick
 * listener. Touches go through three steps in order. touchDownInButton picks a visible button in
 * state 0 and marks it state 1. touchMoveInButton cancels that choice when the finger leaves the
 * button. touchUpInButton passes selectButton on. The draw methods render the stored images and
 * button bitmaps, and after releaseDormerInfo drops them all, those methods draw nothing.
 */
package com.bean;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tools.Debugs;
import com.tools.Tool;
import com.uimanager.UIButton;
import com.ralroto.DeskInfo;
import com.ralroto.GameOpt;
import com.ralroto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Table toolbar: five buttons, the open and close window images and the cancel-tuoguan image.
 * Button state 2 ignores touches and is left alone by closeClear.
 */
public class Dormer {
	/**
	 * 是否绘制
	 */
	public boolean draw_flag = false;
	/************************************Window******************************/
	public BaseMaJiong windowopen = null;
	public BaseMaJiong windowclose = null;
	public BaseMaJiong own_canceltuoguan = null;
	//窗口点击关闭窗口时
	public boolean touchCloseWindow_flag = false;
	/************************************Button******************************/
	/**
	 * 按钮
	 */
	public UIButton tuoGuanButton = null;
	public UIButton chatButton = null;
	public UIButton settingButton = null;
	public UIButton zhanjiButton = null;
	public UIButton backButton = null;
	/**
	 * 按钮list集合
	 */
	public List<UIButton> buttons = null;
	/**
	 * 保存选中的按钮
	 */
	public short selectButton = -1;
	/**
	 * 聊天按钮的X
	 */
	public short chatButton_x;
	public short chatButton_y;
	/**
	 * 各按钮之间的距离
	 */
	public short chatButton_distance;
	
	public short chatButton_width;
	public short chatButton_height;
	
	/**
	 * 预设文本
	 */
	public String chatStr;
	public BaseMaJiong chatToast = null;
	/*
	 * flag:聊天框显示的标记
	 */
	public boolean chattoast_flag = false;
	/********************************tuoguan***********************************/
	/**
	 * 托管标记
	 */
	public boolean tuoguan_flag = false;
	/**
	 * 当前时间1
	 */
	public long touchCloseWindow_time = 0;
	/**
	 * 当前时间2
	 */
	public long curtime2 = 0;
	/**
	 * 当前时间3
	 */
	public long curtime3 = 0;
	//当前聊天的事件
	public long curtime_chat = 0;
	//GameMap类
	public GameMap map;
	//GameOpt类
	public GameOpt gameOpt;
	//DeskInfo类
	public DeskInfo deskInfo;
	//Context
	public Context context;
	//Resources
	private Resources res;
	/**
	 * 空构造方法
	 */
	public Dormer(){};
	
	/**
	 * 构造函数。做初始化
	 */
	public Dormer(Context tcontext,GameMap gamemap,GameOpt gameOpt,DeskInfo deskInfo) {
		context = tcontext;
		res = context.getResources();
		this.map = gamemap;
		this.gameOpt = gameOpt;
		this.deskInfo = deskInfo;
		if(buttons == null) buttons = new ArrayList<UIButton>(5);
		if(chatToast == null){
			chatToast = new BaseMaJiong((short)0, (short)0, 0);
		}
		chatToast.rid = R.drawable.chatkuang;
		// These layout values must be copied before initButtons runs, because it places and sizes
		// every button from them.
		this.chatButton_x = map.chat_normal_left;
		this.chatButton_y = map.chat_normal_top;
		this.chatButton_distance = map.chat_normal_distance;
		this.chatButton_width = map.chat_normal_width;
		this.chatButton_height = map.chat_normal_height;
		// initWindow and initButtons both read map, so gamemap must be non-null.
		initWindow();
		initButtons();
		draw_flag = false;
	}
	/**
	 * 事件点击监听事件
	 */
	public OnDormerButtonClick listener;
	
	/**
	 * touchUpInButton calls the listener without a check, so it must be set before the first touch
	 * ends.
	 */
	public void setListener(OnDormerButtonClick thelistener) {
		listener = thelistener;
	}
	/**
	 * 按钮点击监听接口
	 *
	 */
	public interface OnDormerButtonClick {
		/**
		 * buttonId is one of 257 to 261 from initButtons, or -1 when no button is held at release.
		 */
		void dormerButtonClick(short buttonId);
	}
	/**
	 * 初始化 按钮
	 */
	private void initButtons(){
		Resources res = context.getResources();
		Bitmap normal = null;
		Bitmap press = null;
		Bitmap disable = null;
		//聊天按钮
		normal = Tool.CreateBitmapById(res,R.drawable.chat_normal,chatButton_width,chatButton_height);
		press = Tool.CreateBitmapById(res,R.drawable.chat_press,chatButton_width,chatButton_height);
		disable = press;
		// Ids 257 to 261 go to chat, tuoguan, setting, zhanji and back. That is also their order
		// in buttons, which is the order the touch handlers scan.
		chatButton = new UIButton(chatButton_x, chatButton_y, (short)257,false,normal,press,disable);
		buttons.add(chatButton);
		//托管按钮
		normal = Tool.CreateBitmapById(res,R.drawable.tuoguan_normal,chatButton_width,chatButton_height);
		press = Tool.CreateBitmapById(res,R.drawable.tuoguan_press,chatButton_width,chatButton_height);
		disable =  press;
		// Button k sits at chatButton_x plus k times chatButton_distance. With x 100 and distance
		// 60, the five buttons start at 100, 160, 220, 280 and 340.
		tuoGuanButton = new UIButton((short)(chatButton_x + chatButton_distance), chatButton_y, (short)258,false,normal,press,disable);
		buttons.add(tuoGuanButton);
		//设置按钮
		normal = Tool.CreateBitmapById(res,R.drawable.setting_normal,chatButton_width,chatButton_height);
		press = Tool.CreateBitmapById(res,R.drawable.setting_press,chatButton_width,chatButton_height);
		disable = press;
		settingButton = new UIButton((short)(chatButton_x + chatButton_distance * 2), chatButton_y, (short)259,false,normal,press,disable);
		buttons.add(settingButton);
		//战绩按钮
		disable = Tool.CreateBitmapById(res,R.drawable.zhanji_disable,chatButton_width,chatButton_height);
		normal = Tool.CreateBitmapById(res,R.drawable.zhanji_normal,chatButton_width,chatButton_height);
		press = Tool.CreateBitmapById(res,R.drawable.zhanji_press,chatButton_width,chatButton_height);
		zhanjiButton = new UIButton((short)(chatButton_x + chatButton_distance * 3), chatButton_y, (short)260,false,normal,press,disable);
		buttons.add(zhanjiButton);
		//返回按钮
		normal = Tool.CreateBitmapById(res,R.drawable.hide_normal,chatButton_width,chatButton_height);
		press = Tool.CreateBitmapById(res,R.drawable.hide_press,chatButton_width,chatButton_height);
		disable = press;
		backButton = new UIButton((short)(chatButton_x + chatButton_distance * 4), chatButton_y, (short)261,false,normal,press,disable);
		buttons.add(backButton);
		//初始化信息
		chatButton.setVisible(true);
		tuoGuanButton.setVisible(true);
		settingButton.setVisible(true);
		zhanjiButton.setVisible(true);
		backButton.setVisible(true);
		// zhanji starts in state 2, so touchDownInButton ignores it until something changes its
		// state.
		zhanjiButton.setState((byte)2);
	}
	/**
	 * 初始化 窗口
	 */
	private void initWindow(){
		if(windowopen==null){
			windowopen = new BaseMaJiong(map.window_open_left,map.window_open_top,0);
		}	
		// Only windowopen gets a draw size here, so it alone is drawn at map's window_open
		// dimensions.
		windowopen.swidth = map.window_open_width;
		windowopen.sheight = map.window_open_height;
		windowopen.rid = R.drawable.window_open;
		// windowclose and own_canceltuoguan keep swidth and sheight at 0, so their doDraw calls
		// hand ImageCache a zero width and height.
		if(windowclose==null){
			windowclose = new BaseMaJiong(map.window_closeButoon_left,map.window_closeButoon_top,0);
		}	
		windowclose.rid = R.drawable.window_close;
		if(own_canceltuoguan==null){
			own_canceltuoguan = new BaseMaJiong(map.own_tuoguan_left,map.own_tuoguan_top,0);
		}		
		own_canceltuoguan.rid = R.drawable.canceltuoguan;
	}
	/**
	 * 清理 Dormer
	 */
	public void releaseDormerInfo(){
		// Each image has its rid cleared before the reference is dropped, so code still holding
		// one will not draw it.
		if(windowopen!=null){
			windowopen.releaseBaseMaJiong();
			windowopen = null;
		}
		if(windowclose!=null){
			windowclose.releaseBaseMaJiong();
			windowclose = null;
		}
		if(own_canceltuoguan!=null){
			own_canceltuoguan.releaseBaseMaJiong();
			own_canceltuoguan = null;
		}
		if(buttons!=null){
			byte len = (byte)buttons.size();
			for(byte i = 0;i<len;++i){
				if(buttons.get(i)!=null){
					buttons.get(i).releaseButton();
				}
			}
			// buttons is null afterwards; the touch handlers and closeClear read it without a null
			// check and must not run after this.
			buttons.clear();
			buttons = null;
		}
		if(chatButton!=null){
			chatButton = null;
		}
		if(tuoGuanButton!=null){
			tuoGuanButton = null;
		}
		if(settingButton!=null){
			settingButton = null;
		}
		if(backButton!=null){
			backButton = null;
		}
		if(zhanjiButton!=null){
			zhanjiButton = null;
		}
		if(chatToast!=null){
			chatToast.releaseBaseMaJiong();
			chatToast = null;
		}
	}
	
	/**
	 * 再次初始化Dormer
	 */
	public void reinitDormer(){
		// Only the chat toast flag and the selection are reset; button states and images are left
		// as they are.
		chattoast_flag = false;
		selectButton = -1;
	}
	
	/**
	 * 玩家点击桌子中按钮
	 * @param x 触屏第一次点击屏时x值
	 * @param y 触屏第一次点击屏时y值
	 */
	public void touchDownInButton(float x, float y) {
		// Buttons are checked in list order, and the first visible one containing the point
		// decides the outcome. The exception is a button already in state 1, in which case the
		// scan moves on.
		short len = (short)buttons.size();
		for(short i=0;i<len;i++){
			UIButton tmpbutton = buttons.get(i);
			Debugs.debug("visible = " + tmpbutton.getVisible() + "state = " + tmpbutton.getState() + "x = " + tmpbutton.getX() + "y = " 
			              + tmpbutton.getY() + "width = " + tmpbutton.getWidth() + "height = " + tmpbutton.getHeight() + "touchx = " + x + "touchy = " + y + "\n");
			if(tmpbutton.getVisible() && gameOpt.ControlInTouch(tmpbutton.getX(), tmpbutton.getY(), tmpbutton.getWidth(), 
                    tmpbutton.getHeight(), x, y)){
				// A button in state 2 ends the touch with no change to the selection.
				if(2==tmpbutton.getState()){
					return;
				}else if(tmpbutton.getState() == 0){
					// Pressed buttons earlier in the list than the touched one are reset to 0. The
					// scan stops at the touched index and skips state-2 buttons, so a pressed
					// button later in the list keeps state 1.
					for(int j=0;j<len;j++){
						if(2!=buttons.get(j).getState()){
							if(j==i) break;
							else{
								if(1==buttons.get(j).getState())
									buttons.get(j).setState((byte)0);
							}
						}
					}
					// selectButton stores the id, not the list index, so touchMoveInButton looks
					// the button up by id.
					selectButton = buttons.get(i).getId();
					tmpbutton.setState((byte)1);
					Debugs.debug("selectButton = " + selectButton);
					return;
				}
			}
		}
	}

	/**
	 * 玩家在按钮按下后，进行移动
	 * @param x 移动到的x点
	 * @param y 移动到的y点
	 */
	public void touchMoveInButton(float x, float y) {
		Debugs.debug("selectButtonmove 2= " + selectButton);
		short length = (short)buttons.size();
		UIButton tmpbutton = null;
		// With no selection the move is ignored.
		if(-1!=selectButton){
			for(byte i=0;i<length;i++){
				if(selectButton==buttons.get(i).getId())
					tmpbutton=buttons.get(i);
			}
			if(null!=tmpbutton){
				// Leaving the pressed button's bounds cancels the press: the id goes back to -1
				// and the button to state 0, so the release then reports -1. Moving back inside
				// does not select it again.
				if(!gameOpt.ControlInTouch(tmpbutton.getX(), tmpbutton.getY(), tmpbutton.getWidth(), 
					tmpbutton.getHeight(), x, y)){
					Debugs.debug("selectButtonmove 23=   " + tmpbutton.getX() + "   y = " + tmpbutton.getY() + "  w = " + tmpbutton.getWidth() + " h = " 
				                 + tmpbutton.getHeight());
					selectButton = -1;
					tmpbutton.setState((byte)0);
			    }
			}
		}
	}

	/**
	 * 玩家在按钮按下后，放开后进行逻辑操作
	 * @param x 放开的x点
	 * @param y 放开的y点
	 */
	public void touchUpInButton(float x, float y) {
		// The id is forwarded whatever its value, including -1. selectButton is not cleared here;
		// closeClear or reinitDormer does that.
		listener.dormerButtonClick(selectButton);
	}

	/**
	 * Dormer Draw函数
	 * @param canvas
	 */
	public void draw(Canvas canvas){
		// Any exception is logged and swallowed, so a failure part way through skips the remaining
		// buttons for that frame only.
		try {
			if(windowopen != null && windowopen.rid != 0){
				windowopen.doDraw(canvas);
			}
			//聊天按钮
			if(chatButton != null){
				// Each button draws the bitmap getRes returns at its own position, with no Paint.
				canvas.drawBitmap(chatButton.getRes(),chatButton.getX(),chatButton.getY(),null);
			}
			//托管按钮
			if(tuoGuanButton != null){
				canvas.drawBitmap(tuoGuanButton.getRes(),tuoGuanButton.getX(),tuoGuanButton.getY(),null);
			}
			//设置按钮
			if(settingButton != null){
				canvas.drawBitmap(settingButton.getRes(),settingButton.getX(),settingButton.getY(),null);
			}
			//战绩按钮
			if(zhanjiButton != null){
				canvas.drawBitmap(zhanjiButton.getRes(),zhanjiButton.getX(),zhanjiButton.getY(),null);
			}
			//返回按钮
			if(backButton != null){
				canvas.drawBitmap(backButton.getRes(),backButton.getX(),backButton.getY(),null);
			}
		} catch (Exception e) {
			Debugs.debug("Exception in DrawWindowOpen err:"+e.toString());
		}
	}
	/**
	 * 绘制关闭窗口按钮
	 * @param canvas
	 */
	public void drawClose(Canvas canvas){
		try {
			if(windowclose != null && windowclose.rid != 0){
				windowclose.doDraw(canvas);
			}
		} catch (Exception e) {
			Debugs.debug("Exception in DrawWindowClose err:"+e.toString());
		}
	}
	/**
	 * 绘制换桌提示文本
	 * @param canvas
	 */
	public void changeDeskOkToast(Canvas canvas){
		
	}
	/**
	 * 绘制取消托管
	 * @param canvas
	 */
	public void drawCancelTuoGuan(Canvas canvas){
		try {
			// The canceltuoguan image is drawn only through this method; a zero rid, as left by
			// release, skips it.
			if(own_canceltuoguan != null && own_canceltuoguan.rid != 0){
				own_canceltuoguan.doDraw(canvas);
			}
		} catch (Exception e) {
			Debugs.debug("Exception in drawCancelTuoGuan err:"+e.toString());
		}
	}
	
	/**
	 * 关闭活动清理操作
	 */
	public void closeClear(){
		// Clears the selection and returns every button not in state 2 to state 0, so a disabled
		// button stays disabled.
		short len = (short)buttons.size();
		if(selectButton!=-1){
			selectButton = -1;
		}
		for(short i=0;i<len;++i){
			UIButton tmpbutton = buttons.get(i);
			if(2!=tmpbutton.getState())
				tmpbutton.setState((byte)0);
		}
	}
}
