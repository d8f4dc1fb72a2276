/*
 * Hosts a Desk on a SurfaceView, redraws it on a background thread about every 50 ms while the
 * surface exists, and passes touches and incoming messages to it. Desk callbacks (outgoing
 * messages, sounds, buttons, chat, coins, records) are relayed to an OnSendMsgToHallListener,
 * which must be set before the desk sends anything because most relays call it without a null
 * check. Outgoing messages are kept in a four-slot ring so SendLeftMsg can resend those newer than
 * an acknowledged index. surfaceCreated and surfaceDestroyed toggle the running and paused state,
 * and closeGame tears everything down.
 */
package com.ralroto;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bean.MsgStyle;
import com.tools.Debugs;
import com.tools.Tool;

public class GameMJ extends SurfaceView implements SurfaceHolder.Callback,
		Desk.OnSendMsgListener {

	private FlushThread thread = null;
	private SurfaceHolder mHolder = null;

	private boolean isRunning = false;
	/**
	 * Zero-length array used only as a monitor for the wait in onTouchEvent.
	 */
	private byte[] lock = new byte[0];
	public Desk desk;
	/**
	 * True from surfaceDestroyed until the next surfaceCreated; while set, sounds are dropped and
	 * notices become system notifications.
	 */
	private boolean pauseFlag = false;

	// 最近发送消息的缓存，用于补发
	private byte[][] last_msg = null;
	/**
	 * Next ring slot to write; once four messages have been stored it also points at the oldest
	 * one.
	 */
	private byte last_msg_tail = 0;
	public volatile boolean resending = false;

	public void setOnSendMsgToHallListener(OnSendMsgToHallListener thelistener) {
		listener = thelistener;
	}

	private OnSendMsgToHallListener listener;

	public interface OnSendMsgToHallListener {

		public void SendMsgToHall(byte[] dt);

		public void PlayGameSound(short rid);

		public void UserExitTipToHall();

		public void SettingButtonToHall();

		public void BackButtonToHall();
		
		public void StopBackgroundSoundToHall();

		public void updataCoins(long coins);

		public void ChatToHall(byte seat);

		public void showZhanjiToHall(StringBuffer[] sb, int isUpdate);
		
		public void resumeBackGroundMusic(boolean pause);
	}

	private Context context;

	public GameMJ(Context context) {
		super(context);
		this.context = context;
		this.setFocusable(true);

		mHolder = getHolder(); // 获得surfaceholder对象
		mHolder.addCallback(this);
		this.setKeepScreenOn(true);

		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		desk = new Desk(this.context);
		desk.setOnSendMsgListener(this);

		// SendMsg replaces each slot with the sent array itself, so these preallocated arrays only
		// fill slots until real messages arrive.
		last_msg = new byte[4][272];// 用于保存最后4条消息数据

	}

	NotificationManager notificationManager;

	/**
	 * Posts only while paused; the notification auto-cancels, vibrates, reopens
	 * PhoneMajiongActivity as SINGLE_TOP when tapped, and uses id 0, so each new notice replaces
	 * the previous one.
	 */
	private void notify(String tips) {
		if (pauseFlag) {
			Notification notification = new Notification();
			// 设置通知在状态栏显示的图标
			notification.icon = R.drawable.ic_launcher;
			// 状态栏滚动显示的文字
			notification.tickerText = tips;

			// 指定通知的标志
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 设置震动
			long[] vibrate = { 0, 100, 200, 300 };
			notification.vibrate = vibrate;

			// 设置点击时 标题
			CharSequence contentTitle = "张家口麻将";

			// 设置点击时 内容
			CharSequence contentText = tips;

			// 点击通知时回到游戏界面
			Intent intent = new Intent(context, PhoneMajiongActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingintent = PendingIntent.getActivity(context, 0,
					intent, 0);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					pendingintent);
			// 把通知显示出来
			notificationManager.notify(0, notification);
		}
	}

	/**
	 * 显示逻辑 图片绘制 动画等
	 * 
	 * @param canvas
	 */
	private void myDraw(Canvas canvas) {
		if (desk != null)
			desk.onDraw(canvas);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		try {

			Debugs.debug("set running1");
			// Clears notifications posted while the game was in the background.
			if (notificationManager != null) {
				notificationManager.cancelAll();
			}
			pauseFlag = false;
			
			if(listener!=null){
				listener.resumeBackGroundMusic(pauseFlag);
			}
			
			isRunning = true;
			if (desk != null)
				desk.deskInfo.isBackGround = false;
			// Prevents a second draw thread; surfaceDestroyed nulls the field so a fresh thread
			// starts on return, while the old one leaves its loop once isRunning is false.
			if (thread == null) {
				Debugs.debug("create thread");
				if (mHolder == null) {
					Debugs.debug("create thread1111");
					mHolder = getHolder(); // 获得surfaceholder对象
					mHolder.addCallback(this);

				}
				if (mHolder != null) {
					thread = new FlushThread(mHolder, this);
					thread.start();
				}

			}
		} catch (Exception e) {
			Debugs.debug("Exception in surfaceCreated err:" + e.toString());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Debugs.debug("set running2");
		pauseFlag = true;
		
		if(listener!=null){
			listener.resumeBackGroundMusic(pauseFlag);
		}
		isRunning = false;
		if (desk != null) {
			desk.deskInfo.isBackGround = true;
			desk.checkNextThing();
		}
		thread = null;
	}

	/**
	 * Clears isRunning, then sleeps 200 ms (several 50 ms frames) so the draw thread can exit
	 * before the desk is destroyed; afterwards the listener is null, so the relay methods must not
	 * be called again.
	 */
	public void closeGame() {
		isRunning = false;
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (desk != null) {
			desk.destroyDesk();
			desk = null;
		}

		if (mHolder != null)
			mHolder = null;
		if (lock != null)
			lock = null;
		if (notificationManager != null) {
			notificationManager.cancelAll();
			notificationManager = null;
		}
		if (listener != null)
			listener = null;
		if (thread != null)
			thread = null;

	}

	public void resumeGame() {
	}

	public void reStartGame() {
	}

	private class FlushThread extends Thread {

		private final SurfaceHolder holder;
		private final GameMJ gameView;
		private long span = 50L;
		private Canvas canvas;

		public FlushThread(SurfaceHolder holder, GameMJ gameView) {
			this.gameView = gameView;
			this.holder = holder;
		}

		@Override
		public void run() {
			// Paces frames to span: a 30 ms draw is followed by a 20 ms sleep, and a 70 ms draw
			// still sleeps 5 ms to yield.
			while (isRunning) {
				long startTime = System.currentTimeMillis();
				try {
					canvas = holder.lockCanvas(null);
					if (canvas != null) {
						synchronized (holder) {
							gameView.myDraw(canvas);
						}
					}

				} catch (Exception e) {
					Debugs.debug("Exception in FlushThread err:" + e.toString());
				} finally {
					// Unlocking in finally releases the canvas even when drawing throws.
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}

				long endTime = System.currentTimeMillis();
				int diffTime = (int) (endTime - startTime);
				if (diffTime < span) {
					try {
						sleep(span - diffTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}// while
		}// run

	}// FlushThread

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			Debugs.debug("onTouchEvent");
			if (desk != null)
				desk.onTouch(event);
			// lock is private and never notified in this class, so each touch holds the calling
			// thread for about 50 ms.
			synchronized (lock) {
				try {
					lock.wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return true;
		} catch (Exception e) {
			Debugs.debug("Exception in onTouchEvent err:" + e.toString());
		}
		return true;
	}

	public void dealmsg(MsgStyle msg) {

		if (desk != null)
			desk.DealMsg(msg);
	}

	// 补发缓存中序号大于 msgindex 的消息
	public void SendLeftMsg(short msgindex) {
		// Starting at the tail visits the oldest slot first, and four increments bring the tail
		// back to where it began, so the ring is unchanged; for cached indexes 7, 8, 9 and 10 with
		// msgindex 8, slots 9 and 10 are resent in that order.
		for (byte i = 0; i < 4; i++) {
			if (last_msg[last_msg_tail] != null) {
				// The message index is read as a short from byte offset 260 of the cached message.
				short index = Tool.byteArrayToShortInt(last_msg[last_msg_tail],
						260);
				Debugs.debug("last_msg_tail = " + last_msg_tail
						+ "需要补发消息的index = " + index);
				if (msgindex < index) {
					listener.SendMsgToHall(last_msg[last_msg_tail]);
				}
			}
			last_msg_tail = (byte) ((last_msg_tail + 1) % 4);
		}
		// Clearing resending releases any SendMsg call spinning on it, so new sends never interleave
		// with a resend pass.
		resending = false;
	}

	// 发送消息并缓存，补发进行中时等待
	@Override
	public void SendMsg(byte[] msg) {
		// Polls every 20 ms for as long as resending stays true.
		while (resending) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The fifth send overwrites the oldest of the four cached messages.
		last_msg[last_msg_tail] = msg;
		last_msg_tail = (byte) ((last_msg_tail + 1) % 4);
		listener.SendMsgToHall(msg);
	}

	@Override
	public void PlaySound(short rid) {
		// Game sounds are dropped while the surface is gone.
		if (!pauseFlag) {
			listener.PlayGameSound(rid);
		}
	}

	@Override
	public void ShowNotice(String tip) {
		// Notices are ignored while the game is visible.
		if (pauseFlag) {
			notify(tip);
		}
	}

	@Override
	public void UserExitTip() {
		// These relays call the listener directly and throw if it was never set or closeGame has
		// cleared it.
		listener.UserExitTipToHall();
	}

	@Override
	public void SettingButton() {
		listener.SettingButtonToHall();

	}

	@Override
	public void Chat(byte seat) {
		listener.ChatToHall(seat);
	}

	@Override
	public void showZhanji(StringBuffer[] sb, int isUpdate) {
		Debugs.debug("gamemj-->isUpdate="+isUpdate);
		this.listener.showZhanjiToHall(sb, isUpdate);
	}

	@Override
	public void BackButton() {
		this.listener.BackButtonToHall();
	}

	@Override
	public void StopBackgroundSound() {
		this.listener.StopBackgroundSoundToHall();
	}

	@Override
	public void updataCoins(long coin) {
		this.listener.updataCoins(coin);
	}

}
