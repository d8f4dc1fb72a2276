/*
 * Runs the client side of an online mahjong hall. It opens a socket to the game server, logs in,
 * and shows the hall with a room list. After a successful sit-down it hands the screen and most
 * server frames to a GameMJ view. A polling thread pulls fixed 272-byte frames from MyNetWork and
 * decodes each one in DealMsg, which dispatches by command code. Most replies do not touch views
 * directly. Instead they post numbered messages to control_handler, which is built on the UI
 * thread and updates dialogs, the hall and the game screen. clientState is the shared mode flag:
 * 50 means the hall is shown, and 60 means the game is shown. Timers guard pending requests and
 * send keep-alives, HTTP posts run a daily sign-in reward, and finishActivity or onDestroy tears
 * everything down in one pass.
 */
package com.ralroto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.BaseListViewAdapter;
import com.bean.MsgStyle;
import com.bean.Record;
import com.bean.RoomInfo;
import com.chat.ChatView;
import com.data.InfoControl;
import com.zenvevan.HallPlayer;
import com.zenvevan.Room;
import com.ralvatia.SendMsgHall;
import com.network.MyNetWork;
import com.cyvizo.SafeBoxView;
import com.cyvizo.SendMsgSafeBox;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.MD5;
import com.tools.MyTimer;
import com.tools.SoundPlayer;
import com.tools.Tool;
import com.umeng.analytics.MobclickAgent;
import com.evrevan.PayHallActivity;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class PhoneMajiongActivity extends Activity implements
		GameMJ.OnSendMsgToHallListener, MyNetWork.OnReconnectListener, MyTimer.OnTimerListener {
	/**
	 * Command codes compared with MsgStyle.cmd in DealMsg, and also passed to SendMsgHall builders
	 * when requests are sent. Most are hex values, but MSGGETBUYCOIN and MSGTIP are written in
	 * decimal.
	 */
	private static final short MSGREGISTER = 0x0303;
	private static final short MSGLOGIN = 0x0341;
	private static final short MSGLOGOUT = 0x0342;
	private static final short MSGRECONNECT = 0x0345;
	private static final short MSGROOMINFO = 0x0344;
	private static final short MSGSITDOWN = 0x0346;
	private static final short MSGPUSH = 0x0350;
	private static final short MSGCHECKALIVE = 0x0347;
	private static final short MSGGETBUYCOIN = 854;
	private static final short MSGGETCOIN = 0x0351;
	private static final short MSGTIP = 840;

	/**
	 * Built on the background thread started by initSocket, so it stays null until that thread
	 * runs. Every user therefore null-checks it, and teardown sets it back to null.
	 */
	private MyNetWork socketGame;

	/**
	 * Polling thread started in initCheckMsg. It stops once isRunning becomes false, because the
	 * reference is only cleared and the thread is never interrupted.
	 */
	private Thread CheckMsg;

	/**
	 * Created lazily by DealMsg when the first frame arrives, and filled in by DealLoginMsg. Hall
	 * code such as showUserInfo and the shop button dereferences it without a null check, so those
	 * paths assume login has already succeeded.
	 */
	public HallPlayer player;

	private GameMJ GameView;
	/**
	 * Loop condition for the CheckMsg thread, cleared in onDestroy and finishActivity so that the
	 * thread exits within one 50 ms sleep.
	 */
	private boolean isRunning = true;

	/**
	 * Server seat number saved by ChatToHall and read later when handler case 400 builds a chat
	 * frame.
	 */
	private byte seat;

	/**
	 * A single decoded frame that converMsgArrayToMsgStyle reuses for each incoming message. It is
	 * only touched from the CheckMsg thread, except for the teardown that nulls it.
	 */
	private MsgStyle msgRec;

	/**
	 * timerTimeout watches one pending request at a time, identified by eventType: 10 for
	 * sit-down, 20 for the room list, 30 for login, and 0 when idle. timerKeepAlive loops and
	 * calls doLooperEvent to send check-alive frames.
	 */
	private MyTimer timerTimeout, timerKeepAlive;

	/**
	 * The single progress dialog. Every path that replaces or clears it calls cancel and dismiss
	 * and then sets it to null, so at most one such dialog stays referenced at a time.
	 */
	private ProgressDialog tip;

	private BaseListViewAdapter adapter;

	/**
	 * Accumulates RoomInfo records across several room-info frames. roomNum counts the entries
	 * added, and the hall asks the server again only while roomNum is 0.
	 */
	private Room roomInfo;

	private String uname = "", pwd = "", imei = "";

	/**
	 * Wall-clock time of the last received frame, or of the socket setup. CheckMsg treats more
	 * than 20000 ms without a frame, while logged in, as a dead link.
	 */
	private long last_msg_time;

	private View popupView = null;

	/**
	 * 50 while the hall is active and 60 once a sit-down succeeds. DealMsg, the back-key logic and
	 * the timeout callbacks all branch on this value.
	 */
	private byte clientState = 50;

	private CheckBox gamesound, backgroundmusic;
	private Button musicButton;
	private boolean isTryGame = false;
	/**
	 * The character '1' marks a trial account. It decides whether the password is saved at login
	 * and whether the back key offers to change nickname and password. Handler case 200 resets it
	 * to '0'.
	 */
	private char istryAccount = 0;

	/**
	 * When true, the teardown in finishActivity or onDestroy ends the whole process with
	 * System.exit(0) instead of only finishing this activity.
	 */
	private boolean exit = false;

	/**
	 * Taken from the launching intent. When false and the account is not a trial one, DealLoginMsg
	 * stores a blank password instead of the real one.
	 */
	private boolean rember_pwd;

	/**
	 * Static UI-thread handler shared with the socket thread, the timers, SafeBoxView, ChatView
	 * and the application object. It is set to null at teardown, so any post that arrives after
	 * that point would fail.
	 */
	private static Handler control_handler;
	/*
	 * 开始大厅上控件变量定义
	 */
	private boolean first_initHall = true;
	// 创建大厅控件
	private RelativeLayout layoutHall;
	// 大厅图标
	private ImageView imgTitle;
	// 大厅用户帐号显示框
	private ImageView imgAccount;
	// 大厅用户金币显示框
	private ImageView imgMoney;
	// 创建控件显示图片
	private ImageView imgRoom;
	// 显示用户帐号
	private TextView textAccount;
	// 显示用户金币数
	private TextView textMoney;
	// 显示房间号
	private TextView textRoom;

	// 房间信息ListView
	private ListView room_listview;
	// 安全箱按钮
	private ImageButton safeboxButton;
	// 推广按钮
	private ImageButton extendButton;
	// 切换账号按钮
	private ImageButton qiehuanzhanghao;
	// 商城按钮
	private ImageButton shangcheng;
	/**
	 * Safe-box dialog, built in onCreate with control_handler. ShowGetCoin and handler case 1002
	 * push state into it.
	 */
	private SafeBoxView safeBoxView;

	/**
	 * buyCoin_Time marks when a purchase succeeded. Together with timeDiff it bounds how long
	 * GetBuyCoinThread keeps polling. buyCoin holds the amount the server confirms.
	 * running_coinThread is cleared by GetBuyCoin to stop the poll.
	 */
	private long buyCoin_Time;
	private long buyCoin;
	private Thread GetBuyCoinThread;
	private boolean running_coinThread = true;

	/*
	 * 结束大厅上控件变量定义
	 */

	/*
	 * 开始游戏中变量定义
	 */
	private ChatView chatView;

	/**
	 * Customer-service popup content, inflated in onCreate and toggled by the extend button in the
	 * hall.
	 */
	private View popupViewTuiguang = null;

	/**
	 * Daily sign-in reward dialog. It is built from the current values of signInResult, signed and
	 * showDialogMoney, so signInAward must have filled those fields before handler case 204
	 * creates it.
	 */
	public class FuDaiDialog extends Dialog {
		AnimationDrawable anim; // 今日福袋的动画

		public FuDaiDialog(Context context, int theme) {
			super(context, theme);
			Debugs.debug("fudau-->FuDaiDialog");
			RelativeLayout layout = (RelativeLayout) RelativeLayout.inflate(
					PhoneMajiongActivity.this, R.layout.loginseverial, null);
			setContentView(layout);

			Window window = getWindow();
			WindowManager.LayoutParams params = window.getAttributes();
			// The dialog window size is the dimension resource multiplied by the screen zoom. For
			// example, with xZoom 1.5 a dimension of 600 gives a width of 900 pixels.
			params.width = (int) (ConstVar.xZoom * getResources().getDimension(
					R.dimen.dialogbg_width));
			params.height = (int) (ConstVar.yZoom * getResources()
					.getDimension(R.dimen.dialogbg_height));
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);

			final Button close = (Button) layout.findViewById(R.id.close);
			close.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

			TextView account_dialog = (TextView) layout
					.findViewById(R.id.account_dialog);// 用户昵称
			TextView day_dialog = (TextView) layout.findViewById(R.id.day_dialog);// 签到天数
			money_dialog = (TextView) layout.findViewById(R.id.money_dialog);// 当天奖励的金币数目
			TextView onedayshow = (TextView) layout.findViewById(R.id.onedayshow);
			// The five reward labels are fixed text set here, and they do not come from the server
			// reply.
			onedayshow.setText("1000");
			TextView twodayshow = (TextView) layout.findViewById(R.id.twodayshow);
			twodayshow.setText("2000");
			TextView threedayshow = (TextView) layout.findViewById(R.id.threedayshow);
			threedayshow.setText("4000");
			TextView fourdayshow = (TextView) layout.findViewById(R.id.fourdayshow);
			fourdayshow.setText("6000");
			TextView fivedayshow = (TextView) layout.findViewById(R.id.fivedayshow);
			fivedayshow.setText("8000");

			// Shows the server nickname when login supplied one, and otherwise falls back to the
			// login name.
			if (player.nickname != null)
				account_dialog.setText(player.nickname);
			else
				account_dialog.setText(uname);// 设置昵称
			Debugs.debug("fudai-->signInResult%10="
					+ signInResult % 10 + " showDialogMoney="
					+ showDialogMoney);
			// signInResult is parsed from a single digit, so % 10 leaves it unchanged. A reply
			// starting with 3 shows 3 here.
			day_dialog.setText(signInResult % 10 + "");// 设置签到天数
			money_dialog.setText(showDialogMoney);// 设置本次签到奖励多少金币

			// 定义一个存储每天图片的数组,设定每天图片默认不可签到
			ImageView dayimage[] = new ImageView[5];
			dayimage[0] = (ImageView) layout.findViewById(R.id.oneday_dialog);
			dayimage[1] = (ImageView) layout.findViewById(R.id.twoday_dialog);
			dayimage[2] = (ImageView) layout.findViewById(R.id.threeday_dialog);
			dayimage[3] = (ImageView) layout.findViewById(R.id.fourday_dialog);
			dayimage[4] = (ImageView) layout.findViewById(R.id.fiveday_dialog);
			// All five day images start in their unavailable state. The branches below then light
			// up the days already reached.
			for (byte i = 0; i < 5; i++) {
				dayimage[i].setImageResource(nodays[i]);
			}

			ImageView haveGet[] = new ImageView[5];
			haveGet[0] = (ImageView) layout.findViewById(R.id.haveGetOneday);
			haveGet[1] = (ImageView) layout.findViewById(R.id.haveGetTwoday);
			haveGet[2] = (ImageView) layout.findViewById(R.id.haveGetThreeday);
			haveGet[3] = (ImageView) layout.findViewById(R.id.haveGetFourday);
			haveGet[4] = (ImageView) layout.findViewById(R.id.haveGetFiveday);

			// For a day count n, this lights days 1 to n, marks days 1 to n-1 as collected and
			// animates the marker for day n. For example, with n = 3, dayimage 0 to 2 are lit,
			// haveGet 0 and 1 show the collected image, and haveGet 2 plays the animation.
			if (!signed) {// 没签到过
				for (byte j = 0; j < signInResult % 10; j++) {// 设置可以领取的图片
					dayimage[j].setImageResource(days[j]);
					if (j > 0)
						haveGet[j - 1].setImageResource(R.drawable.haveget);
				}
				haveGet[signInResult % 10 - 1].setImageResource(R.anim.fudai_anim);
				anim = (AnimationDrawable) haveGet[signInResult % 10 - 1].getDrawable();
				anim.start();
			} else {// 曾经签到过
				for (byte j = 0; j < signInResult % 10; j++) {// 设置可以领取的图标
					dayimage[j].setImageResource(days[j]);
					haveGet[j].setImageResource(R.drawable.haveget);
				}
			}

			// 点击领取按钮之后的表现
			Button lingqu = (Button) layout.findViewById(R.id.lingqu_dialog);
			// The claim button posts to the server only when today is unclaimed. Otherwise it just
			// shows a toast and closes.
			lingqu.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					Debugs.debug("fudai-->点击了领取按钮");
					ShowProgressDialog("正在领取,请稍候...");
					if (!signed) {
						// The form carries the login name, a fixed "2" flag and the game caption.
						// The msg field is the MD5 of those three values concatenated with a fixed
						// suffix.
						Map<String, String> uInfoMap = new HashMap();
						uInfoMap.put("uid", uname);
						uInfoMap.put("sorn", "2");
						uInfoMap.put("cap", ConstVar.GAMECAPTION);
						String mstr = uname
								+ "2"
								+ ConstVar.GAMECAPTION
								+ "SIGN_SALT_PLACEHOLDER";
						mstr = MD5.getMD5(mstr);

						uInfoMap.put("msg", mstr);
						// The posts run off the UI thread; the reply is shown on it.
						new Thread() {
							public void run() {
								InputStream reg = null;
								reg = Tool
										.getInputStreamByPost(
												"http://func.example:81/signin/getjb.php",
												uInfoMap, "UTF-8");

								byte count = 0;

								// Retries while the post returns null. count goes from 0 to 6, so
								// the post is tried at most seven times before the loop gives up.
								while (reg == null) {
									if (count <= 5){
										count++;
										reg = Tool
												.getInputStreamByPost(
														"http://func.example:81/signin/getjb.php",
														uInfoMap, "UTF-8");
									}
									else
										break;
								}
								// The stream is copied into a final local so the UI-thread
								// Runnable can read it.
								final InputStream got = reg;
								runOnUiThread(new Runnable() {
									public void run() {
										// When every attempt failed, only the progress dialog is
										// closed. The reward text is still refreshed, and the
										// dialog is still dismissed below.
										if (got == null) {
											if (tip != null) {
												tip.cancel();
												tip.dismiss();
												tip = null;
											}
										} else {
											String regstr = Tool.InputStreamToString(got);
											Debugs.debug("getMoney-->" + regstr);
											if (tip != null) {
												tip.cancel();
												tip.dismiss();
												tip = null;
											}
											// The first character of the reply is a status flag
											// and the text after the first two characters is the
											// message. A leading '0' only shows that message. Any
											// other status also marks today's slot as collected
											// and stops its animation.
											if (regstr.charAt(0) == '0') {
												Toast.makeText(PhoneMajiongActivity.this,
														regstr.substring(2), Toast.LENGTH_SHORT)
														.show();
											} else {
												Toast.makeText(PhoneMajiongActivity.this,
														regstr.substring(2), Toast.LENGTH_SHORT)
														.show();
												haveGet[(signInResult % 10) - 1]
														.setImageResource(R.drawable.haveget);
												if (anim != null)
													anim.stop();
											}
										}
										money_dialog.setText(showDialogMoney);
										dismiss();
									}
								});
							}
						}.start();
					} else {
						// Today was already claimed, so the server is not contacted.
						if (tip != null) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						Toast.makeText(PhoneMajiongActivity.this,
								"^_^您今日的奖励已领取！", Toast.LENGTH_SHORT).show();
						money_dialog.setText(showDialogMoney);
						dismiss();
					}
				}

			});
			// Every control below is positioned the same way: its margins and size are dimension
			// resources scaled by xZoom for horizontal values and yZoom for vertical ones.
			Resources res = getResources();
			RelativeLayout.LayoutParams lp_dialogclose = (RelativeLayout.LayoutParams) close
					.getLayoutParams();
			int top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.dialogclose_top));
			int left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.dialogclose_left));
			lp_dialogclose.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.dialogclose_width));
			lp_dialogclose.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.dialogclose_height));
			lp_dialogclose.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_dialogaccount = (RelativeLayout.LayoutParams) account_dialog
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.dialogaccount_top));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.dialogaccount_left));
			lp_dialogaccount.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.dialogaccount_width));
			lp_dialogaccount.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.dialogaccount_height));
			lp_dialogaccount.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_daynum = (RelativeLayout.LayoutParams) day_dialog
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.daynum_top));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.daynum_left));
			lp_daynum.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.daynum_width));
			lp_daynum.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.daynum_height));
			lp_daynum.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_jinbinum = (RelativeLayout.LayoutParams) money_dialog
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.jinbinum_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.jinbinum_marginleft));
			lp_jinbinum.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.jinbinum_width));
			lp_jinbinum.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.jinbinum_height));
			lp_jinbinum.setMargins(left, top, 0, 0);

			// The day icons are placed individually, each from its own set of dimension resources.
			RelativeLayout.LayoutParams lp_oneday = (RelativeLayout.LayoutParams) dayimage[0]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.oneday_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.oneday_marginleft));
			lp_oneday.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.oneday_width));
			lp_oneday.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.oneday_height));
			lp_oneday.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_onedayshow = (RelativeLayout.LayoutParams) onedayshow
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.onedayshow_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.onedayshow_marginleft));
			lp_onedayshow.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.onedayshow_width));
			lp_onedayshow.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.onedayshow_height));
			lp_onedayshow.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_twodayshow = (RelativeLayout.LayoutParams) twodayshow
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.twodayshow_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.twodayshow_marginleft));
			lp_twodayshow.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.twodayshow_width));
			lp_twodayshow.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.twodayshow_height));
			lp_twodayshow.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_twoday = (RelativeLayout.LayoutParams) dayimage[1]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.twoday_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.twoday_marginleft));
			lp_twoday.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.twoday_width));
			lp_twoday.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.twoday_height));
			lp_twoday.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_threeday = (RelativeLayout.LayoutParams) dayimage[2]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.threeday_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.threeday_marginleft));
			lp_threeday.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.threeday_width));
			lp_threeday.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.threeday_height));
			lp_threeday.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_threedayshow = (RelativeLayout.LayoutParams) threedayshow
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.threedayshow_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.threedayshow_marginleft));
			lp_threedayshow.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.threedayshow_width));
			lp_threedayshow.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.threedayshow_height));
			lp_threedayshow.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_fourday = (RelativeLayout.LayoutParams) dayimage[3]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fourday_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fourday_marginleft));
			lp_fourday.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fourday_width));
			lp_fourday.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fourday_height));
			lp_fourday.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_fourdayshow = (RelativeLayout.LayoutParams) fourdayshow
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fourdayshow_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fourdayshow_marginleft));
			lp_fourdayshow.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fourdayshow_width));
			lp_fourdayshow.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fourdayshow_height));
			lp_fourdayshow.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_fiveday = (RelativeLayout.LayoutParams) dayimage[4]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fiveday_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fiveday_marginleft));
			lp_fiveday.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fiveday_width));
			lp_fiveday.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fiveday_height));
			lp_fiveday.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_fivedayshow = (RelativeLayout.LayoutParams) fivedayshow
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fivedayshow_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fivedayshow_marginleft));
			lp_fivedayshow.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.fivedayshow_width));
			lp_fivedayshow.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.fivedayshow_height));
			lp_fivedayshow.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_lingqu = (RelativeLayout.LayoutParams) lingqu
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.lingqu_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.lingqu_marginleft));
			lp_lingqu.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.lingqu_width));
			lp_lingqu.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.lingqu_height));
			lp_lingqu.setMargins(left, top, 0, 0);

			// The five collected markers sit over the day icons, and each has its own dimension
			// resources.
			RelativeLayout.LayoutParams lp_haveGetOne = (RelativeLayout.LayoutParams) haveGet[0]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetone_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetone_marginleft));
			lp_haveGetOne.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetone_width));
			lp_haveGetOne.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetone_height));
			lp_haveGetOne.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_haveGetTwo = (RelativeLayout.LayoutParams) haveGet[1]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegettwo_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegettwo_marginleft));
			lp_haveGetTwo.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegettwo_width));
			lp_haveGetTwo.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegettwo_height));
			lp_haveGetTwo.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_haveGetThree = (RelativeLayout.LayoutParams) haveGet[2]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetthree_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetthree_marginleft));
			lp_haveGetThree.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetthree_width));
			lp_haveGetThree.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetthree_height));
			lp_haveGetThree.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_haveGetFour = (RelativeLayout.LayoutParams) haveGet[3]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetfour_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetfour_marginleft));
			lp_haveGetFour.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetfour_width));
			lp_haveGetFour.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetfour_height));
			lp_haveGetFour.setMargins(left, top, 0, 0);

			RelativeLayout.LayoutParams lp_haveGetFive = (RelativeLayout.LayoutParams) haveGet[4]
					.getLayoutParams();
			top = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetfive_margintop));
			left = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetfive_marginleft));
			lp_haveGetFive.width = (int) (ConstVar.xZoom * res
					.getDimension(R.dimen.havegetfive_width));
			lp_haveGetFive.height = (int) (ConstVar.yZoom * res
					.getDimension(R.dimen.havegetfive_height));
			lp_haveGetFive.setMargins(left, top, 0, 0);
		}

	}

	/**
	 * Length of the coin-polling window after a purchase, in milliseconds. With the 3000 ms sleep
	 * in GetBuyCoinThread, this allows about 20 requests.
	 */
	private final int timeDiff = 60000;
	/**
	 * Waiting animation on the login screen, started from the pre-draw listener registered in
	 * onCreate.
	 */
	AnimationDrawable anim;
	private View zhanjiView = null;
	/**
	 * Result text from GameMJ. aboutZhanji reads indexes 0 to 11: 0 to 3 are the four headings, 4
	 * to 7 the detail texts and 8 to 11 the final lines.
	 */
	private StringBuffer[] sb;
	private PopupWindow zhanjiKuang;
	//战绩提示控件
	private ScrollView scroll;
	private ImageButton closeZhanji;
	private TextView firstHead,secondHead,thirdHead,forthHead;
	private TextView firstContent,secondContent,thirdContent,forthContent;
	private TextView firstFinal,secondFinal,thirdFinal,forthFinal;
	private ScrollView detailMsgScroll;
	private TextView title;
	/**
	 * Builds the results popup once, sized 1064 by 646 design units and scaled to the screen. Each
	 * of the four columns gets a heading, content and final row. The content width is twice the
	 * column width plus 10, so a column width of 200 gives 420 times xZoom. The popup is not
	 * focusable but accepts outside touches, and the BitmapDrawable background lets those touches
	 * dismiss it.
	 */
	public void initZhanji(){
		Resources res = getResources();
		zhanjiView = getLayoutInflater().inflate(R.layout.zhanjipop, null);
		zhanjiKuang = new PopupWindow(zhanjiView,(int)(1064*ConstVar.xZoom),(int)(646*ConstVar.yZoom));
		zhanjiKuang.setFocusable(false);
		zhanjiKuang.setOutsideTouchable(true);
		zhanjiKuang
				.setBackgroundDrawable(new BitmapDrawable(getResources()));
		
		scroll  = (ScrollView) zhanjiView.findViewById(R.id.scroll);//ScrollView
		RelativeLayout.LayoutParams lp_scroll = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
		int top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.scroll_top));
		int left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.scroll_left));
		lp_scroll.width = ((int)(ConstVar.xZoom*res.getDimension(R.dimen.scroll_width)));
		lp_scroll.height = ((int)(ConstVar.yZoom*res.getDimension(R.dimen.scroll_height)));
		lp_scroll.setMargins(left, top, 0, 0);
		
		closeZhanji = (ImageButton) zhanjiView.findViewById(R.id.close);//关闭图标
		RelativeLayout.LayoutParams lp_closeZhanji = (RelativeLayout.LayoutParams) closeZhanji.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.close_left));
		top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.close_top));
		lp_closeZhanji.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.close_width));
		lp_closeZhanji.height = (int)(ConstVar.xZoom*res.getDimension(R.dimen.close_height));
		lp_closeZhanji.setMargins(left, top, 0, 0);
		
		firstHead = (TextView) zhanjiView.findViewById(R.id.firstHead);
		RelativeLayout.LayoutParams lp_firstBg = (RelativeLayout.LayoutParams) firstHead.getLayoutParams();
		// All four headings share the same top offset, and only the left offset differs per
		// column.
		top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.head_top));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.firstbg_left));
		lp_firstBg.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_firstBg.setMargins(left, top, 0, 0);
		secondHead = (TextView) zhanjiView.findViewById(R.id.secondHead);
		RelativeLayout.LayoutParams lp_secondBg = (RelativeLayout.LayoutParams) secondHead.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.secondbg_left));
		lp_secondBg.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_secondBg.setMargins(left, top, 0, 0);
		thirdHead = (TextView) zhanjiView.findViewById(R.id.thirdHead);
		RelativeLayout.LayoutParams lp_thirdBg = (RelativeLayout.LayoutParams) thirdHead.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.thirdbg_left));
		lp_thirdBg.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_thirdBg.setMargins(left, top, 0, 0);
		forthHead = (TextView) zhanjiView.findViewById(R.id.forthHead);
		RelativeLayout.LayoutParams lp_forthBg = (RelativeLayout.LayoutParams) forthHead.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.forthbg_left));
		lp_forthBg.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_forthBg.setMargins(left, top, 0, 0);
		
		firstContent = (TextView) zhanjiView.findViewById(R.id.firstContent);
		RelativeLayout.LayoutParams lp_firstContent = (RelativeLayout.LayoutParams) firstContent.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.firstbg_left));
		lp_firstContent.width = (int)(ConstVar.xZoom*2*(res.getDimension(R.dimen.zhanjikuang_width)+10));
		lp_firstContent.setMargins(left, top, 0, 0);
		secondContent = (TextView) zhanjiView.findViewById(R.id.secondContent);
		RelativeLayout.LayoutParams lp_secondContent = (RelativeLayout.LayoutParams) secondContent.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.secondbg_left));
		lp_secondContent.width = (int)(ConstVar.xZoom*2*(res.getDimension(R.dimen.zhanjikuang_width)+10));
		lp_secondContent.setMargins(left, top, 0, 0);
		thirdContent = (TextView) zhanjiView.findViewById(R.id.thirdContent);
		RelativeLayout.LayoutParams lp_thirdContent = (RelativeLayout.LayoutParams) thirdContent.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.thirdbg_left));
		lp_thirdContent.width = (int)(ConstVar.xZoom*2*(res.getDimension(R.dimen.zhanjikuang_width)+10));
		lp_thirdContent.setMargins(left, top, 0, 0);
		forthContent = (TextView) zhanjiView.findViewById(R.id.forthContent);
		RelativeLayout.LayoutParams lp_forthContent = (RelativeLayout.LayoutParams) forthContent.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.forthbg_left));
		lp_forthContent.width = (int)(ConstVar.xZoom*2*(res.getDimension(R.dimen.zhanjikuang_width)+10));
		lp_forthContent.setMargins(left, top, 0, 0);
		
		firstFinal = (TextView) zhanjiView.findViewById(R.id.firstFinal);
		RelativeLayout.LayoutParams lp_firstFinal = (RelativeLayout.LayoutParams) firstFinal.getLayoutParams();
		// The final rows use their own top offset but the same column left offsets as the
		// headings.
		top =(int) (ConstVar.yZoom*res.getDimension(R.dimen.final_top));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.firstbg_left));
		lp_firstFinal.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_firstFinal.setMargins(left, top, 0, 0);
		secondFinal = (TextView) zhanjiView.findViewById(R.id.secondFinal);
		RelativeLayout.LayoutParams lp_secondFinal = (RelativeLayout.LayoutParams) secondFinal.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.secondbg_left));
		lp_secondFinal.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_secondFinal.setMargins(left, top, 0, 0);
		thirdFinal = (TextView) zhanjiView.findViewById(R.id.thirdFinal);
		RelativeLayout.LayoutParams lp_thirdFinal = (RelativeLayout.LayoutParams) thirdFinal.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.thirdbg_left));
		lp_thirdFinal.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_thirdFinal.setMargins(left, top, 0, 0);
		forthFinal = (TextView) zhanjiView.findViewById(R.id.forthFinal);
		RelativeLayout.LayoutParams lp_forthFinal = (RelativeLayout.LayoutParams) forthFinal.getLayoutParams();
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.forthbg_left));
		lp_forthFinal.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.zhanjikuang_width));
		lp_forthFinal.setMargins(left, top, 0, 0);
		
		detailMsgScroll = (ScrollView) zhanjiView.findViewById(R.id.detailMsgScroll);
		RelativeLayout.LayoutParams lp_detailMsgScroll = (RelativeLayout.LayoutParams) detailMsgScroll.getLayoutParams();
		left =(int)( ConstVar.xZoom*res.getDimension(R.dimen.firstbg_left));
		top =(int)( ConstVar.yZoom*res.getDimension(R.dimen.detailmsg_top));
		lp_detailMsgScroll.width =(int)( ConstVar.xZoom*res.getDimension(R.dimen.scroll_width));
		lp_detailMsgScroll.height =(int)( ConstVar.yZoom*res.getDimension(R.dimen.detailmsg_height));
		lp_detailMsgScroll.setMargins(left, top, 0, 0);
		
		title = (TextView) zhanjiView.findViewById(R.id.title);//战绩提示
		LinearLayout.LayoutParams lp_title = (LinearLayout.LayoutParams) title.getLayoutParams();
		left =(int)( ConstVar.xZoom*res.getDimension(R.dimen.detailmsg_left));
		lp_title.width = (int)(ConstVar.xZoom*res.getDimension(R.dimen.scroll_width));
	}
	/*
	 * 结束游戏中变量定义
	 */

	private String showDialogMoney;
	/**
	 * Settings popup with volume, music and effect controls. It is toggled by the menu key, by
	 * handler case 203 and by onTouchEvent.
	 */
	private PopupWindow popup;
	/**
	 * Shared sound player obtained in initSoundPool. Several callbacks use it without a null
	 * check, so they assume teardown has not yet run.
	 */
	private SoundPlayer soundPlayerInstance;
	/**
	 * Set by ShowGetCoin subtype 5. It is true when the server reports the safe box as open.
	 */
	public boolean safeFlag = false;
	
	MyApp myApp;

	/**
	 * The setup order matters. timerTimeout and control_handler must exist before initSocket,
	 * because its thread starts the timer and posts to the handler. initSoundPool must run before
	 * the volume bar reads soundPlayerInstance. Any exception skips the rest of setup and is only
	 * logged.
	 */
	public void onCreate(Bundle savedInstanceState) {
		try {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The zoom factors are static. They are computed once per process, on the first creation,
		// while both are still 0.
		if (0.0f == ConstVar.xZoom && 0.0f == ConstVar.yZoom) {
			initPm();
		}
		// The waiting layout stays up until the login reply makes handler case 2 show the hall.
		setContentView(R.layout.loginwait);
		Intent intent = getIntent();
		if (intent.hasExtra("try")) {
			isTryGame = intent.getBooleanExtra("try", false);
		}
		if (intent.hasExtra("tryaccount")) {
			// When the extra is present but not a char, the default '0' marks the account as a
			// regular one.
			istryAccount = intent.getCharExtra("tryaccount", '0');
		}

		uname = intent.getStringExtra("username");
		pwd = intent.getStringExtra("userpwd");
		if(intent.hasExtra("rember"))
		{
			rember_pwd = intent.getBooleanExtra("rember", false);
			Debugs.debug("rember_pwd = "+rember_pwd);
		}
		// The device identifier is hashed twice with MD5 before being sent in the login frame.
		imei = MD5.getMD5(MD5.getMD5(Tool.getImei(this)));

		ImageView imgAnim = (ImageView) findViewById(R.id.imgWait);
		anim = (AnimationDrawable) imgAnim.getBackground();
		// Starts the animation from the first pre-draw, when the view is attached. Returning true
		// lets drawing continue, and the listener fires again on each later pre-draw.
		imgAnim.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {

					public boolean onPreDraw() {
						anim.start();
						return true;
					}
				});

		roomInfo = new Room();
		
		timerTimeout = new MyTimer();
		timerTimeout.setOnTimerListener(this);

		initHandler();

		initSoundPool();
		
		initSocket();

		initCheckMsg();
		
		initZhanji();
		
		myApp = (MyApp) getApplication();
		myApp.setHandler(control_handler);
		
		//安全箱
		safeBoxView = new SafeBoxView(this,control_handler,R.style.Theme_dialog);
		//聊天属性的一些设置
		chatView = new ChatView(this, control_handler);
		// The chat popup is focusable and closes on outside touch, and it keeps the soft keyboard
		// from being requested.
		chatView.getpopWindow().setFocusable(true);
		chatView.getpopWindow().setOutsideTouchable(true);
		chatView.getpopWindow().setBackgroundDrawable(
				new BitmapDrawable(getResources()));
		chatView.getpopWindow()
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupView = getLayoutInflater().inflate(R.layout.setting_main, null);
		// Settings popup sized 720 by 405 design units and scaled, not focusable, and closed by
		// outside touches.
		popup = new PopupWindow(popupView, (int) (720 * ConstVar.xZoom),(int) (405 * ConstVar.yZoom));
		popup.setFocusable(false);
		popup.setOutsideTouchable(true);
		popup.setBackgroundDrawable(new BitmapDrawable(getResources()));
		volume = (TextView) popupView.findViewById(R.id.volume);
		RelativeLayout.LayoutParams lp_volume = (RelativeLayout.LayoutParams) volume.getLayoutParams();
		// Only the volume label's top margin is scaled. The checkbox below only has its left
		// margin scaled.
		lp_volume.setMargins(lp_volume.leftMargin, (int)(lp_volume.topMargin*ConstVar.yZoom), 0, 0);
		volset = (SeekBar) popupView
				.findViewById(R.id.syssetting_seekbar_volume);
		backgroundmusic = (CheckBox) popupView
				.findViewById(R.id.syssetting_cb_bgmusic);
		RelativeLayout.LayoutParams lp_backgroundmusic = (RelativeLayout.LayoutParams) backgroundmusic.getLayoutParams();
		lp_backgroundmusic.setMargins((int)(lp_backgroundmusic.leftMargin*ConstVar.xZoom), lp_backgroundmusic.topMargin, 0, 0);
		gamesound = (CheckBox) popupView.findViewById(R.id.syssetting_cb_bgeffect);
		
		
		// The controls start from the persisted Record flags and the player's current volume, so
		// they match what initSoundPool already applied.
		volset.setProgress(soundPlayerInstance.getCurrentVol());
		backgroundmusic.setChecked(Record.musicFlag);
		gamesound.setChecked(Record.gameSoundFlag);
		volset.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Seek-bar progress is passed to the player as a byte, so progress values above
				// 127 would wrap.
				soundPlayerInstance.setCurrentVol((byte) progress);
			}
		});
		backgroundmusic.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The player, the Record flag and the hall music button are kept in step. The
				// music button handler sets this checkbox in the same way.
				soundPlayerInstance.setBackGroundMusicFlag(isChecked);
				Record.musicFlag = isChecked;
				Debugs.debug("musicFlag = "+Record.musicFlag);
			}
		});
		gamesound.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				soundPlayerInstance.setPlaySoundFlag(isChecked);
				Record.gameSoundFlag = isChecked;
				Debugs.debug("gameSoundFlag = "+Record.gameSoundFlag);
			}
		});
		// Customer-service popup sized 846 by 555 design units and scaled. It takes focus and
		// ignores outside touches, so only the close button or the extend button dismisses it.
		popupViewTuiguang = getLayoutInflater().inflate(R.layout.kefu, null);
		popupTuiguang = new PopupWindow(popupViewTuiguang,(int) (846 * ConstVar.xZoom),(int) (555 * ConstVar.yZoom));
		popupTuiguang.setFocusable(true);
		popupTuiguang.setOutsideTouchable(false);
		popupTuiguang.setBackgroundDrawable(new BitmapDrawable(getResources()));
		extendClose_button = (ImageButton) popupViewTuiguang
				.findViewById(R.id.kefu_close);

		extendClose_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (popupTuiguang != null) {
					popupTuiguang.dismiss();
				}
			}
		});
		extendInfo_button = (ImageButton) popupViewTuiguang
				.findViewById(R.id.tuiguang_info);
		RelativeLayout.LayoutParams lp_extendInfo_button = (RelativeLayout.LayoutParams) extendInfo_button.getLayoutParams();
	
		lp_extendInfo_button.width = (int) (ConstVar.xZoom*getResources().getDimension(R.dimen.extendinfo_button_width));
		lp_extendInfo_button.height = (int) (ConstVar.yZoom*getResources().getDimension(R.dimen.extendinfo_button_height));
		lp_extendInfo_button.setMargins(
				(int) (ConstVar.xZoom*getResources().getDimension(R.dimen.extendinfo_button_left)), 
				(int) (ConstVar.yZoom*getResources().getDimension(R.dimen.extendinfo_button_top)), 0, 0);
		extendInfo_button.setOnClickListener(new OnClickListener() {
			// Opens the messaging app with a prefilled share text.
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setType("vnd.android-dir/mms-sms");
				intent.putExtra(
						"sms_body",
						"我在玩免费的手机版《示例游戏厅_张家口麻将》，地道的张家口本地配音，经典的本土实战打法!~3D立体仿真麻将界面，更有财富加倍激情不断！"
								+ "http://download.example/down/zjkmj.apk");
				startActivity(intent);
			}
		});
		} catch (Exception e) {
			Debugs.debug("Exception in phonemajiong onCreate");
		}
	}

	/**
	 * Assumes landscape and takes the larger display side as the width. For 1920 by 1080 both
	 * zooms are 1.5. For 800 by 480, xZoom is 0.625 and yZoom is about 0.667, so CUR_MODE becomes
	 * 1. A 480 by 320 screen meets the small-screen test and gets CUR_MODE 0, which overrides the
	 * first test.
	 */
	private void initPm() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		int tempHeight = screenHeight;
		int tempWidth = screenWidth;
		if (tempHeight < tempWidth) {
			screenHeight = tempHeight;
			screenWidth = tempWidth;
		} else {
			screenHeight = tempWidth;
			screenWidth = tempHeight;
		}
		ConstVar.xZoom = (float) (screenWidth / 1280.0);
		ConstVar.yZoom = (float) (screenHeight / 720.0);
		if (ConstVar.xZoom < 1.0f && ConstVar.yZoom < 1.0f) {
			ConstVar.CUR_MODE = 1;
		}
		if (screenWidth <= 480 || screenHeight <= 320) {
			ConstVar.CUR_MODE = 0;
		}
		Debugs.debug("screenHeight = " + screenHeight + "screenHeight = "
				+ screenWidth + "  ConstVar.xZoom = " + ConstVar.xZoom
				+ "  ConstVar.yZoom = " + ConstVar.yZoom);
		System.out.println("screenHeight = " + screenHeight + "screenHeight = "
				+ screenWidth + "  ConstVar.xZoom = " + ConstVar.xZoom
				+ "  ConstVar.yZoom = " + ConstVar.yZoom);
	}

	/**
	 * Runs on the CheckMsg thread for each 272-byte frame. Hall commands are handled here, and
	 * every other command goes to GameView while in game. Exceptions are logged and the frame is
	 * dropped.
	 */
	private void DealMsg(byte[] msg) {
		try {
			msgRec = Tool.converMsgArrayToMsgStyle(msgRec, msg);
			short cmd = msgRec.cmd;
			short padding = msgRec.cmdH;
			// The high command half is expected to be 0xffff. A mismatch is only logged, and the
			// frame is still dispatched.
			if ((short) 0xffff != padding) {
				Debugs.debug("严重错误  消息区分符不对! cmd = 0x"
						+ Integer.toHexString(cmd) + " padding = 0x"
						+ Integer.toHexString(padding) + "index = "
						+ msgRec.index);
			}
			// Any frame, including keep-alive replies, counts as proof that the link is alive for
			// the 20-second silence check.
			last_msg_time = System.currentTimeMillis();
			if (null != player) {
				// The player's message index follows the latest frame. Reconnect later sends this
				// index so the server can resume from it.
				player.index = msgRec.index;
			} else {
				player = new HallPlayer();
				player.index = msgRec.index;
			}
			Debugs.debug("处理消息cmd = " + cmd + "player.index = " + player.index);
			switch (cmd) {
			case MSGREGISTER:
				DealRegisterMsg(msgRec);
				break;
			case MSGLOGIN:
				DealLoginMsg(msgRec);
				break;
			case MSGROOMINFO:
				DealRoomInfoMsg(msgRec);
				break;
			case MSGRECONNECT:
				DealReconnectMsg(msgRec);
				break;
			case MSGSITDOWN:
				DealSitDownMsg(msgRec);
				break;
			case MSGTIP:
				ShowTip(msgRec);
				break;
			case MSGGETCOIN:
				ShowGetCoin(msgRec);
				break;
			case MSGGETBUYCOIN:
				GetBuyCoin(msgRec);
				break;
			// Push and check-alive frames need no handling beyond the timestamp refresh above.
			case MSGPUSH:
				break;
			case MSGCHECKALIVE:
				break;
			case SendMsgSafeBox.CMD_SAFEBOX:
				DealSafeBoxMsg(msgRec);
				// 安全箱消息处理后同样交给游戏界面
			default:
				if (msgRec.index <= 0)
					Debugs.debug("严重错误  消息index = " + msgRec.index);
				Debugs.debug("clientState = " + clientState + "GameView = "
						+ GameView);
				while (60 == clientState && null == GameView) {
					Thread.sleep(50);
				}
				if (60 == clientState) {
					GameView.dealmsg(msgRec);
				}
				break;
			}
		} catch (Exception e) {
			Debugs.debug("Exception in phoneMajiongActivity dealmsg err:"
					+ e.toString());
		}
	}

	/**
	 * Coin notice subtypes in valueA: 1 updates the coin count silently; 3 updates it and posts
	 * 150 with arg1 set to 3, which in the handler only refreshes the money text; 4 replaces the
	 * token; 5 reports safe-box state, with byte 8 equal to 1 meaning open and the deposit held in
	 * the leading long.
	 */
	private void ShowGetCoin(MsgStyle msg1) {
		Debugs.debug("ShowGetCoin valueA = " + msg1.valueA + "valueB = "
				+ msg1.valueB + " coin = "
				+ Tool.byteArrayTolong(msg1.arr, (short) 0));
		if (1 == msg1.valueA) {
			if (player != null)
				player.coin = Tool.byteArrayTolong(msg1.arr, (short) 0);
		} else if (2 == msg1.valueA) {

		} else if (3 == msg1.valueA) {
			player.coin = Tool.byteArrayTolong(msg1.arr, (short) 0);
			control_handler.obtainMessage(150, 3, 0).sendToTarget();
		} else if (4 == msg1.valueA) {
			player.token = msg1.valueB;
		} else if (5 == msg1.valueA) {
			Debugs.debug("ShowGetCoin=" + msg1.arr[8]);
			if (msg1.arr[8] == 1) {
				player.deposit = Tool.byteArrayTolong(msg1.arr, (short) 0);
				safeFlag = true;
				if (safeBoxView != null)
					safeBoxView.setOpenOrSetState((byte) 1, player.deposit);
			} else {
				safeFlag = false;
				if (safeBoxView != null)
					safeBoxView.setOpenOrSetState((byte) 0, 0);
			}

		}
	}

	/**
	 * The tip text is a zero-terminated string of up to 100 bytes, shown as a long toast through
	 * handler case 140.
	 */
	private void ShowTip(MsgStyle msg1) {
		String tip = Tool.byteArrayToString(msg1.arr, 0, Tool.Strlen(msg1.arr, 0,
				100));
		Debugs.debug("系统提示:" + tip);
		Message localmsg = new Message();
		localmsg.what = 140;
		localmsg.obj = tip;
		control_handler.sendMessage(localmsg);
	}

	/**
	 * Any login reply stops the login timeout. On success the token is an int at offset 0, the
	 * nickname is 32 bytes at offset 32, the coin count is a long at offset 64 and the grade is
	 * the byte at offset 85.
	 */
	private void DealLoginMsg(MsgStyle msg1) {
		if (timerTimeout != null) {
			timerTimeout.stopTimer();
			timerTimeout.eventType = 0;
		}
		if (1 == msg1.valueA) {
			Debugs.debug("登陆成功");
			MobclickAgent.onEvent(this, "login");
			if (null == player) {
				player = new HallPlayer();
			}
			player.state = 1;
			player.uid = msg1.valueB;
			Debugs.debug("player.uid = " + player.uid);
			player.token =  Tool.byteArrayToInt(msg1.arr, 0);
			Debugs.debug("token received");
			player.nickname = Tool.byteArrayToString(msg1.arr, 32, 32);
			player.coin =  Tool.byteArrayTolong(msg1.arr, (short) 64);
			player.name = uname;
			player.grade = msg1.arr[85];
			// The keep-alive timer is created only once. Later logins reuse the running timer.
			if (null == timerKeepAlive) {
				timerKeepAlive = new MyTimer();
				timerKeepAlive.setOnTimerListener(this);
				timerKeepAlive.looper = true;
				timerKeepAlive.startLooperTimer();
			}
			InfoControl infoControl = new InfoControl(PhoneMajiongActivity.this);
			// Unless the account is a trial one or the user chose to remember the password, a
			// single space is stored instead of the password. A later substring(1) on that value
			// yields an empty string.
			if (istryAccount != '1' && !rember_pwd) {
				pwd = " ";
			}
			infoControl.setContent(uname, pwd, "uInfo");
			infoControl.setContent("lastname", uname, "uInfo");
			// Handler case 2 shows the hall and sets clientState back to 50.
			control_handler.sendEmptyMessage(2);
		} else {
			Debugs.debug("登陆失败,失败原因:"
					+ Tool.byteArrayToString(msg1.arr, 0, Tool.Strlen(
							msg1.arr, 0, 64)));
			// A failed login uses arg2 = 1, so the reason appears in a modal dialog whose confirm
			// button finishes the activity.
			Message localmsg = new Message();
			localmsg.what = 122;
			localmsg.arg2 = 1;
			localmsg.obj = Tool.byteArrayToString(msg1.arr, 0, Tool.Strlen(
					msg1.arr, 0, 64));
			control_handler.sendMessage(localmsg);
		}
	}

	private void DealRegisterMsg(MsgStyle msg1) {
		if (1 == msg1.valueA) {
			Debugs.debug("注册成功!");
		} else if (2 == msg1.valueA) {
			Debugs.debug("注册失败!");
		} else {
			Debugs.debug("错误的注册结果标志!");
		}
	}

	/**
	 * On success this restores uid and token, marks the player online and shows a short toast
	 * because arg2 is 0. The server's last received index, a short at offset 4, is given to
	 * GameView so it can resend frames the server missed. A failure reason opens the closing
	 * dialog instead.
	 */
	private void DealReconnectMsg(MsgStyle msg1) {
		short last_index;
		Message localmsg = new Message();
		if (1 == msg1.valueA) {
			Debugs.debug("DealReconnectMsg  1 收到重连成功返回指令！");
			player.uid = msg1.valueB;
			player.token = Tool.byteArrayToInt(msg1.arr, 0);
			player.state = 1;
			last_index = Tool.byteArrayToShortInt(msg1.arr, 4);
			localmsg.what = 122;
			localmsg.arg2 = 0;
			localmsg.obj = "重连成功!";
			control_handler.sendMessage(localmsg);
			Debugs.debug("last_index = " + last_index + "ConstVar.msg_index = "
					+ ConstVar.msg_index);
			if (GameView != null)
				GameView.SendLeftMsg(last_index);
		} else if (2 == msg1.valueA) {
			Debugs.debug("DealReconnectMsg2  重连失败");
			localmsg.what = 122;
			localmsg.arg2 = 1;
			localmsg.obj = "重连失败!失败原因:"
					+ Tool.byteArrayToString(msg1.arr, 0, Tool.Strlen(msg1.arr,
							0, 64));
			control_handler.sendMessage(localmsg);
		} else {
			Debugs.debug(" DealReconnectMsg3      错误的重连结果标志");
		}

	}

	/**
	 * Room list replies for game id 9 carry valueA records of 28 bytes each: a 16-byte name, then
	 * ints for id at offset 16, player count at 20 and minimum coins at 24. The loop also stops
	 * when the array runs out, so an 84-byte array yields at most three records.
	 */
	private void DealRoomInfoMsg(MsgStyle msg1) {
		byte i;
		Debugs.debug("in DealRoomInfoMsg!");
		if (timerTimeout != null) {
			timerTimeout.stopTimer();
			timerTimeout.eventType = 0;
		}
		short roomNum, gameId, num;
		RoomInfo rInfo;
		roomNum = (short) msg1.valueA;
		gameId = (short) msg1.valueB;
		num = msg1.num;
		Debugs.debug("roomNum = " + roomNum + "gameId = " + gameId
				+ "valueB = " + msg1.valueB + "num = " + num);
		if (9 == gameId) {
			if (roomInfo.roomList != null) {
				for (i = 0; i < roomInfo.roomList.size(); ++i) {
					Debugs.debug("i = " + i + " roomInfo = "
							+ roomInfo.roomList.get(i).roomName);
				}
			}
			// 每条房间记录长28字节
			for (short j = 0; j < roomNum
					&& (j + 1) * 28 <= msg1.arr.length; ++j) {
				rInfo = new RoomInfo();
				rInfo.roomName = Tool.byteArrayToString(msg1.arr,
						j * 28 + 0, 16);
				Debugs.debug("roomName = " + rInfo.roomName);
				rInfo.roomId = Tool.byteArrayToInt(msg1.arr, j
						* 28 + 16);
				rInfo.peoples = Tool.byteArrayToInt(msg1.arr, j
						* 28 + 20);
				rInfo.doorSill = Tool.byteArrayToInt(msg1.arr, j
						* 28 + 24);

				// Records are de-duplicated by room name. The index i reaches the list size only
				// when no existing entry matches, and only then is the record appended.
				if (roomInfo.roomList.size() > 0) {
					for (i = 0; i < roomInfo.roomList.size(); ++i) {
						if (0 == roomInfo.roomList.get(i).roomName
								.compareTo(rInfo.roomName)) {
							break;
						}
					}
					if (i == roomInfo.roomList.size()) {
						roomInfo.roomList.add(rInfo);
						roomInfo.roomNum++;
					}
				} else {
					roomInfo.roomList.add(rInfo);
					roomInfo.roomNum++;
				}
			}
			// num == 0 marks the last frame of the list, and only then is the UI told to show it.
			// Without an adapter, meaning the hall controls are not built yet, the data just
			// accumulates.
			if (null != adapter && 0 == num) {
				control_handler.sendEmptyMessage(130);
			}
		} else {
			Debugs.debug("err gameid");
		}
	}

	private void DealSitDownMsg(MsgStyle msg1) {
		if (timerTimeout != null) {
			timerTimeout.stopTimer();
			timerTimeout.eventType = 0;
		}
		// A repeated sit-down reply while already in game is ignored apart from stopping the
		// timer.
		if (60 == clientState) {

		} else {
			if (1 == msg1.valueA) {
				// clientState is set to 60 here, before case 1 creates GameView on the UI thread,
				// so game frames that arrive in between wait in DealMsg rather than being dropped.
				if (clientState != 60) {
					clientState = 60;
					Debugs.debug("msg.ValueB = " + msg1.valueB);
					MobclickAgent.onEvent(this, "zjkmj");
					control_handler.sendEmptyMessage(1);
					soundPlayerInstance.startBackGroundSound(R.raw.game, true);
				}
			} else {
				// A refused sit-down shows the server's reason as a toast, with arg2 = 0, and
				// leaves the player in the hall.
				Message localmsg = new Message();
				localmsg.what = 122;
				localmsg.arg2 = 0;
				localmsg.obj = Tool.byteArrayToString(msg1.arr, 0, Tool
						.Strlen(msg1.arr, 0, 64));
				control_handler.sendMessage(localmsg);
				Debugs.debug("入座返回错误:"
						+ Tool.byteArrayToString(msg1.arr, 0, Tool.Strlen(
								msg1.arr, 0, 64)));
			}
		}
	}

	/**
	 * Connects on a background thread to port 9899 with an 8192-byte buffer. On success it starts
	 * the network thread and waits 5 seconds before sending the login. The first character of pwd
	 * is dropped from what is sent. The 15-unit timeout with event 30 then guards the login reply.
	 */
	private void initSocket() {
		new Thread() {
			public void run() {
				msgRec = new MsgStyle();
				socketGame = new MyNetWork((short) 9899, 8192, "server.example");
				socketGame.setListener(PhoneMajiongActivity.this);
				// If the connection fails, arg2 = 1 opens the closing dialog, so the activity ends
				// when the user confirms.
				if (!socketGame.InitSocket()) {
					Message msg = new Message();
					msg.obj = "连接服务器失败,请检查网络重新连接!";
					msg.what = 122;
					msg.arg2 = 1;
					control_handler.sendMessage(msg);
				} else {
					if (null != socketGame) {
						socketGame.StartThread();
					}
					try {
						sleep(5000);
						byte msg[] = SendMsgHall.sendLoginMsg(MSGLOGIN, uname, pwd.substring(1), imei);
						AddMsgToSend(msg);
						timerTimeout.eventType = 30;
						timerTimeout.time_step = 15;
						timerTimeout.startTimer();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					last_msg_time = System.currentTimeMillis();
				}
			}
		}.start();

	}
	/**
	 * The player is a shared singleton and is configured only on first use. Loading the sound pool
	 * runs on its own thread on every call.
	 */
	private void initSoundPool() {
		if (null == soundPlayerInstance) {
			soundPlayerInstance = SoundPlayer
					.getInstance(PhoneMajiongActivity.this);

			soundPlayerInstance.setBackGroundMusicFlag(Record.musicFlag);
			soundPlayerInstance.setPlaySoundFlag(Record.gameSoundFlag);
			soundPlayerInstance.startBackGroundSound(R.raw.hall, true);
		}
		new Thread() {
			public void run() {
				soundPlayerInstance.loadPool();
			}
		}.start();

	}
	
	/**
	 * Polls every 50 ms and does nothing while the socket is reconnecting. A logged-in player
	 * silent for more than 20 seconds is marked offline, and the socket is reinitialised. One
	 * frame is taken per pass, and only when more than 271 bytes are buffered, which is at least
	 * one whole 272-byte frame, so at most about 20 frames are handled per second.
	 */
	private void initCheckMsg() {
		CheckMsg = new Thread() {
			public void run() {
				while (isRunning) {
					if (null != socketGame
							&& !socketGame.reconnect_flag) {
						if (player != null && 1 == player.state
								&& System.currentTimeMillis() - last_msg_time > 20000) {
							Debugs.debug("Yes,I found the network wasn't well done!");
							player.state = 0;
							socketGame.ReInitSocket();
						}
						if (socketGame.hasMsgDeal()
								&& socketGame.getRecBufUsed() > 271) {
							byte[] msg = socketGame.getMessage272();
							DealMsg(msg);
						}
					}
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		CheckMsg.start();
	}

	/**
	 * If the queue refuses the frame, it waits one second and tries once more, ignoring the second
	 * result. The wait blocks whichever thread called it, including the UI thread when called from
	 * click handlers.
	 */
	public void AddMsgToSend(byte[] msg) {
		if (null != socketGame && !socketGame.AddSendMsg(msg)) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			socketGame.AddSendMsg(msg);
		}
	}

	/**
	 * Used as a handler message code for safe-box results. In the shown code it is never sent to
	 * the server.
	 */
	private static final short MSGFRESHMONEY = 1002;

	/**
	 * Message codes handled on the UI thread: 1 enters the game, 2 shows the hall, 122 shows a
	 * notice, 123 shows progress, 130 shows rooms, 140 shows a tip, 150 handles coin results, 180
	 * handles being forced out, 200 renames, 201 exits, 202 shows results, 203 toggles settings,
	 * 204 handles sign-in, 205 shows a toast, 1000 handles a purchase timeout, 220 handles
	 * purchase success, 400 sends chat and 1002 handles the safe box.
	 */
	private void initHandler() {
		control_handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 1:// 发送入座消息
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						// The game view is created once and kept. The quit paths set it to null so
						// the next sit-down builds a fresh one.
						if (GameView == null) {
							GameView = new GameMJ(PhoneMajiongActivity.this);
							GameView
									.setOnSendMsgToHallListener(PhoneMajiongActivity.this);
						}
						setContentView(GameView);
						break;
					case 2:
						showHall();
						// Returning to the hall resets the mode flag, so DealMsg drops game frames
						// from then on.
						clientState = 50;
						break;
					case 122:
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						// arg2 is the close flag: 0 shows a toast, and any other value shows a
						// dialog that ends the activity.
						createDialogReconnect((String) msg.obj, (byte) msg.arg2);
						break;
					case 140:
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						Tool.makeToast(PhoneMajiongActivity.this, (String) msg.obj,
								Toast.LENGTH_LONG, true);
						break;
					case 123:
						ShowProgressDialog((String) msg.obj);
						break;
					case 130:
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						// The adapter already holds roomInfo.roomList, so notifying it picks up
						// the records DealRoomInfoMsg appended.
						adapter.notifyDataSetChanged();
						Debugs.debug("roomInfo = " + roomInfo.roomNum);
						if (roomInfo.roomNum > 0) {
							if (null != room_listview) {
								room_listview.setAdapter(adapter);
								room_listview.setVisibility(View.VISIBLE);
								room_listview.bringToFront();
							}
						} else if (0 == roomInfo.roomNum) {
							Tool.makeToast(PhoneMajiongActivity.this,
									"没有获取到房间信息,请稍后再试",
									Toast.LENGTH_SHORT, false);
						}
						break;
					case 160:
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						Tool.makeToast(PhoneMajiongActivity.this, "功能暂未开放",
								Toast.LENGTH_LONG, true);
						break;
					case 150:
						// arg1 == 1 reports welfare coins granted, shown as a toast in game or as
						// a dialog in the hall. Code 150 from ShowGetCoin carries arg1 3 and arg2
						// 0, so it only refreshes the money text.
						if (1 == msg.arg1) {
							if (60 == clientState) {
								Tool.makeToast(PhoneMajiongActivity.this,
										"系统已经帮您成功领取低保,请返回大厅重新入座!",
										Toast.LENGTH_LONG, true);
							} else {
								createDialogGetCoin("领取低保成功!");
							}
						} else if (2 == msg.arg2) {
							createDialogGetCoin("领取金币成功!");
						}
						textMoney.setText((player.coin) + "");
						break;
					case 180:
						if (60 == clientState) {
							createDialogShowLeft();
						}
						break;
					case 200:
						if (1 == msg.arg1) {
							// A successful rename updates the label and the player, and the
							// account stops counting as a trial one.
							textAccount.setText((String) msg.obj);
							player.nickname = (String) msg.obj;
							istryAccount = '0';
						}
						break;
					case 201:
						// Logs out, finishes the login activity if it exists, and sets exit so
						// teardown ends the process.
						if (player != null) {
							byte msg1[] = SendMsgHall.sendLoginOutMsg(MSGLOGOUT, player.uid);
							AddMsgToSend(msg1);
						}
						MobclickAgent.onEvent(PhoneMajiongActivity.this,
								"loginout");
						Debugs.debug("退出整个程序!");
						if (LoginActivity._instance != null) {
							exit = true;
							LoginActivity._instance.finish();
						}
						finishActivity();
						break;
					case 202:
						Debugs.debug("PhoneMaJiongActivity initHandler msg.what = " + msg.what + " msg.arg1 = " + msg.arg1);
						// arg1 1 refreshes the coin text and shows the results popup with the
						// current sb, and arg1 2 closes the popup.
						if(msg.arg1 == 1)
						{
							textMoney.setText((player.coin) + "");
							aboutZhanji();		
						}
						else if(msg.arg1 == 2)
						{
							if(zhanjiKuang.isShowing() )
							{
								zhanjiKuang.dismiss();
							}
						}					
						break;
					case 203:
						if (popup != null) {
							if (!popup.isShowing()) {
								popup.showAtLocation(popupView, Gravity.CENTER,
										0, 0);
							} else {
								popup.dismiss();
							}
						}
						break;
					case 204:
						// The sign-in dialog is shown only when signInAward parsed a usable reply
						// and set signshow_flag.
						if (money_dialog != null)
							money_dialog.setText(showDialogMoney);
						Debugs.debug("showhall-->signed=" + signed);
						if (signshow_flag)
							new FuDaiDialog(PhoneMajiongActivity.this, R.style.Theme_dialog).show();
						break;
					case 205:
						Tool.makeToast(PhoneMajiongActivity.this, (String) msg.obj, Toast.LENGTH_SHORT, false);
						break;
					case 1000:
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						// Posted by GetBuyCoinThread when 60 seconds pass without a purchase
						// confirmation.
						createDialogGetCoin("领取金币失败,请重新登陆领取金币,如果未领取成功,请联系客服!");
						break;
					case BUYOK:
						if (null != tip) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						// The confirmed amount is added to the local coin count. The server value
						// is not read again here.
						createDialogGetCoin("您购买的" + buyCoin + "金币已经成功到账");
						player.coin += buyCoin;
						textMoney.setText((player.coin) + "");
						break;
					case 400:
						 // The chat text is prefixed with the nickname. arg1 carries the chat
						 // index, and seat comes from the last ChatToHall call.
						 String chatmsg = player.nickname + "说道："+ msg.obj;
						 int chatindex = msg.arg1; 
						 Debugs.debug("发送聊天消息 :消息为"+ chatmsg + " chatindex="+chatindex);
						 byte msg_chat[] = SendMsgHall.sendChatMsg(seat, chatmsg, chatindex);
						 AddMsgToSend(msg_chat);
						break;
					case MSGFRESHMONEY:
						if (safeBoxView != null) {
							safeBoxView.dealSafeBoxMsg(msg.arg1, msg.arg2, msg.obj);
						}
						break;
					default:
						break;
					}

				} catch (Exception e) {
					Debugs.debug("Exception in initHandler err:"
							+ e.toString() + " msg.what = " + msg.what);
				}

			}
		};
	}

	/**
	 * closeFlag 0 shows a short toast. Any other value shows a modal notice whose confirm button
	 * closes the game view and tears down the activity.
	 */
	public void createDialogReconnect(String tip, final byte closeFlag) {
		if (0 == closeFlag) {
			Tool.makeToast(this, tip, Toast.LENGTH_SHORT, false);
		} else {
			new AlertDialog.Builder(this)
					.setTitle("系统提示")
					.setMessage(tip)
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (0 != closeFlag) {
										MobclickAgent.onEvent(
												PhoneMajiongActivity.this,
												"loginout");
										if (GameView != null) {
											GameView.closeGame();
											GameView = null;
										}
										
										finishActivity();
									}
								}
							}).show();
		}
	}

	/**
	 * Opens the modify screen with the login name, nickname and password, the password again
	 * without its first character.
	 */
	private void createDialogModifyPwd() {
		Intent intent = new Intent();
		intent.putExtra("name", uname);
		intent.putExtra("nickname", player.nickname);
		intent.putExtra("pwd", pwd.substring(1));
		intent.setClass(getApplicationContext(), ModifyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Both buttons only close the notice.
	 */
	private void createDialogGetCoin(String content) {
		new AlertDialog.Builder(this)
				.setTitle("系统提示")
				.setMessage(content)
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Shown after handler case 180 while in game. Either button closes the game, returns to the
	 * hall and restarts the hall music.
	 */
	private void createDialogShowLeft() {
		new AlertDialog.Builder(this)
				.setTitle("系统提示")
				.setMessage("您的金币不够房间下限,退出了游戏,请返回大厅!")
				.setNegativeButton("返回",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (GameView != null) {
									GameView.closeGame();
									GameView = null;
								}
								dialog.dismiss();
								control_handler.sendEmptyMessage(2);
								soundPlayerInstance.startBackGroundSound(
										R.raw.hall, true);
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								if (GameView != null) {
									GameView.closeGame();
									GameView = null;
								}
								control_handler.sendEmptyMessage(2);
								soundPlayerInstance.startBackGroundSound(
										R.raw.hall, true);
							}
						}).show();

	}

	/**
	 * The hall layout is inflated once and reused on each return from a game. Controls are looked
	 * up and the sign-in request is made only on the first call, because findViewById needs the
	 * layout to be the content view first.
	 */
	private void showHall() {
		if (layoutHall == null) {
			layoutHall = (RelativeLayout) getLayoutInflater().inflate(
					R.layout.hall, null);
		}
		// 设置显示layout
		setContentView(layoutHall);

		if (first_initHall) {
			first_initHall = false;
			initHallControls();
			signInAward();
		}

		showUserInfo();
	}

	/**
	 * Drops references to hall widgets during teardown.
	 */
	private void releaseHallControls() {
		try {
			imgTitle = null;
			imgAccount = null;
			textAccount = null;
			imgMoney = null;
			textMoney = null;
			textRoom = null;
			imgRoom = null;
			musicButton = null;
			safeboxButton = null;
			extendButton = null;
			feedbackButton = null;

			qiehuanzhanghao = null;
			shangcheng = null;

			extendText = null;
			fukuiText = null;
			qiehuanText = null;
			shangchengText = null;
			fudaiText = null;
		
		} catch (Exception e) {
			Debugs.debug("releaseHallControls err :" + e.toString());
		}
	}

	private ImageButton extendInfo_button;
	private ImageButton extendClose_button;
	private TextView money_dialog;// 签到后奖励金币的数目
	/**
	 * signed tells whether today's reward was already claimed. signshow_flag tells whether the
	 * sign-in reply was usable enough to show the dialog.
	 */
	private boolean signed = false;// 判断今天是否签过到
	private boolean signshow_flag = false;// 判断是否一开始就显示签到面板的变量
	/**
	 * Images for days one to five that are reached, indexed 0 to 4, paired with the unavailable
	 * images in nodays.
	 */
	private final int days[] = { R.drawable.oneday, R.drawable.twoday,
				R.drawable.threeday, R.drawable.fourday, R.drawable.fiveday };
	private final int nodays[] = { R.drawable.nooneday, R.drawable.notwoday,
			R.drawable.nothreeday, R.drawable.nofourday, R.drawable.nofiveday };
	
	
	private PopupWindow popupTuiguang;
	/**
	 * The leading digit of the sign-in reply, used as the number of days reached.
	 */
	private int signInResult=0;
	private TextView shangchengText;
	private TextView fudaiText;
	private ImageView extendTwoCode;
	private TextView extendText;
	private TextView qiehuanText;
	private TextView fukuiText;
	private EditText fankui_edit_phoneNum;
	private EditText fankui_edit_content;
	private ImageButton feedbackButton;
	/**
	 * Must run after setContentView(layoutHall), because it looks widgets up on the activity. It
	 * wires each button and then scales the layout through setAdapterForControls.
	 */
	private void initHallControls() {
		imgTitle = (ImageView) findViewById(R.id.imgTitle);
		imgAccount = (ImageView) findViewById(R.id.imgAccount);
		textAccount = (TextView) findViewById(R.id.textAccount);
		imgMoney = (ImageView) findViewById(R.id.imgMoney);
		textMoney = (TextView) findViewById(R.id.textMoney);
		qiehuanText = (TextView) findViewById(R.id.qiehuanText);
		shangchengText = (TextView) findViewById(R.id.shangchengText);
		fudaiText = (TextView) findViewById(R.id.fudaiText);
		extendText = (TextView) findViewById(R.id.extendText);
		fukuiText = (TextView) findViewById(R.id.fukuiText);
		textRoom = (TextView) findViewById(R.id.textRoom);
		imgRoom = (ImageView) findViewById(R.id.imgRoom);

		// 点击房间图标时请求或显示房间列表
		imgRoom.setOnClickListener(new ImageView.OnClickListener() {
			public void onClick(View v) {
				room_listview.setVisibility(View.INVISIBLE);
				// The first tap requests the room list and starts timeout 20. Later taps reuse the
				// cached list without asking the server again.
				if (roomInfo.roomNum == 0) {
					byte msg1[] = SendMsgHall.sendRequestRoomInfo(MSGROOMINFO,9);
					AddMsgToSend(msg1);
					ShowProgressDialog("正在获取房间列表...");
					timerTimeout.eventType = 20;
					timerTimeout.time_step = 15;
					timerTimeout.startTimer();
				} else {
					room_listview.setAdapter(adapter);
					room_listview.setVisibility(View.VISIBLE);
					room_listview.bringToFront();
				}

			}
		});
		room_listview = (ListView) findViewById(R.id.roomList);
		if (null == adapter) {
			adapter = new BaseListViewAdapter(this, roomInfo.roomList);
		}
		room_listview.setAdapter(adapter);
		room_listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A sit-down is sent only over a live socket that is not reconnecting. The game
				// title is built from the name prefix, the room name and its minimum coins; for a
				// minimum of 500 it ends in "500金".
				if (null != socketGame && socketGame.IsConnect()
						&& !socketGame.reconnect_flag) {
					if (null != roomInfo) {
						ShowProgressDialog("正在进入" + ConstVar.gameName2
								+ (roomInfo.roomList.get(position).roomName)
								+ "游戏...");
						ConstVar.gameName = ConstVar.gameName2
								+ (roomInfo.roomList.get(position).roomName)
								+ roomInfo.roomList.get(position).doorSill + "金";
						Debugs.debug("进入游戏  roomid = "
								+ roomInfo.roomList.get(position).roomId + " 房间名为: "
								+ roomInfo.roomList.get(position).roomName);
						byte msg1[] = SendMsgHall.sendSitDownMsg(MSGSITDOWN,
								roomInfo.roomList.get(position).roomId,9);
						AddMsgToSend(msg1);
						timerTimeout.eventType = 10;
						timerTimeout.time_step = 15;
						timerTimeout.startTimer();
					} else {
						Debugs.debug("房间信息为空!");
					}
				} else {
					// While disconnected, only a progress dialog is shown. It stays until another
					// path replaces or clears tip.
					ShowProgressDialog("与服务器断开连接,请重新登陆!");
				}
			}

		});
		room_listview.setVisibility(View.INVISIBLE);
		qiehuanzhanghao = (ImageButton) findViewById(R.id.qiehuanzhanghao);
		qiehuanzhanghao.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (null != player) {
					Debugs.debug("lxx 发送返回登录 player.uid = " + player.uid);
					// The 20 ms pause gives the logout frame a moment to be queued and sent before
					// teardown closes the socket.
					byte msg1[] = SendMsgHall.sendLoginOutMsg(MSGLOGOUT,
							player.uid);
					AddMsgToSend(msg1);
				}
				MobclickAgent.onEvent(PhoneMajiongActivity.this, "loginout");
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
					finishActivity();
			}
		});
		shangcheng = (ImageButton) findViewById(R.id.shangcheng);
		shangcheng.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowProgressDialog("正在加载中...");
				Intent intent = new Intent();
				intent.setClass(PhoneMajiongActivity.this,
						PayHallActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("uname", uname);
				intent.putExtra("playercoin", Long.toString(player.coin));
				intent.putExtra("grade", player.grade);
				// The purchase result comes back through onActivityResult with request code 1000.
				// onResume clears the loading dialog when this activity returns.
				startActivityForResult(intent, 1000);
			}
		});
		
		extendButton = (ImageButton) findViewById(R.id.extendButton);
		extendButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (null != popupTuiguang) {
					if (!popupTuiguang.isShowing()) {
						Debugs.debug("客服按钮！");
						popupTuiguang.showAtLocation(popupViewTuiguang,
								Gravity.CENTER, 0, 0);
					} else {
						popupTuiguang.dismiss();
					}
				}
			}
		});
		safeboxButton = (ImageButton) findViewById(R.id.safeboxButton);
		
		safeboxButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if(safeBoxView != null){
					 safeBoxView.setMainView();
					 safeBoxView.show();
				}else{
					safeBoxView.dismiss();
				}
			}
		});
		// 设置监听器
		musicButton = (Button) findViewById(R.id.musicButton);
        
		// The button shows the close image while music is on, and the open image while it is off.
		if (Record.musicFlag) {
			musicButton.setBackgroundResource(R.drawable.closemusic);
		} else {
			musicButton.setBackgroundResource(R.drawable.openmusic);
		}

		// 设置音乐按钮监听
		musicButton.setOnClickListener(new OnClickListener() {  
			public void onClick(View view) {
				// Toggling the music flips the player, the Record flag and the settings checkbox
				// together, so both controls stay in step.
				soundPlayerInstance.setBackGroundMusicFlag(!Record.musicFlag);
				Record.musicFlag = !Record.musicFlag;
				backgroundmusic.setChecked(Record.musicFlag);
				if (Record.musicFlag == true) {
					musicButton
							.setBackgroundResource(R.drawable.closemusic);
				} else {
					musicButton
							.setBackgroundResource(R.drawable.openmusic);
				}
			}
		});

		room_listview.setVisibility(View.INVISIBLE);
		setAdapterForControls();
	}
	/**
	 * Scales hall widgets by the zoom factors. Most sizes come from dimension resources, but the
	 * room list scales its own layout width and top margin.
	 */
	private void setAdapterForControls() {
		Resources res = getResources();
		RelativeLayout.LayoutParams lp_imgTitle = (RelativeLayout.LayoutParams) imgTitle
				.getLayoutParams();
		lp_imgTitle.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.title_width));
		lp_imgTitle.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.title_height));

		RelativeLayout.LayoutParams lp_imgAccount = (RelativeLayout.LayoutParams) imgAccount
				.getLayoutParams();
		int top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.account_margintop));
		int left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.account_marginleft));
		lp_imgAccount.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.account_width));
		lp_imgAccount.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.account_height));
		lp_imgAccount.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_imgMoney = (RelativeLayout.LayoutParams) imgMoney
				.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.money_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.money_marginleft));
		lp_imgMoney.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.money_width));
		lp_imgMoney.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.money_height));
		lp_imgMoney.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_imgRoom = (RelativeLayout.LayoutParams) imgRoom
				.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.room_top));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.room_left));
		lp_imgRoom.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.room_width));
		lp_imgRoom.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.room_height));
		lp_imgRoom.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_textRoom = (RelativeLayout.LayoutParams) textRoom
				.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.roomName_top));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.roomName_left));
		lp_textRoom.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_textAccount = (RelativeLayout.LayoutParams) textAccount
				.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.textAccount_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.textAccount_marginleft));
		lp_textAccount.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_textMoney = (RelativeLayout.LayoutParams) textMoney
				.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.textMoney_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.textMoney_marginleft));
		lp_textMoney.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_listview = (RelativeLayout.LayoutParams) room_listview
				.getLayoutParams();
		lp_listview.width = (int) (ConstVar.xZoom*lp_listview.width);
		lp_listview.topMargin = (int) (ConstVar.yZoom*lp_listview.topMargin);
		
		// The customer-service close button lives in the popup built in onCreate, and it is sized
		// here together with the hall.
		RelativeLayout.LayoutParams lp_kefuclose = (RelativeLayout.LayoutParams) extendClose_button
		.getLayoutParams();
		lp_kefuclose.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.btn_close_width));
		lp_kefuclose.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.btn_close_height));
		RelativeLayout.LayoutParams lp_musicButton = (RelativeLayout.LayoutParams) musicButton
		.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.music_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.music_marginleft));
		lp_musicButton.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.music_width));
		lp_musicButton.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.music_height));
		lp_musicButton.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_qiehuanzhanghao = (RelativeLayout.LayoutParams) qiehuanzhanghao
		.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.qiehuanzhanghao_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.qiehuanzhanghao_marginleft));
		lp_qiehuanzhanghao.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.qiehuanzhanghao_width));
		lp_qiehuanzhanghao.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.qiehuanzhanghao_height));
		lp_qiehuanzhanghao.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_shangcheng = (RelativeLayout.LayoutParams) shangcheng
		.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.shangcheng_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.shangcheng_marginleft));
		lp_shangcheng.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.shangcheng_width));
		lp_shangcheng.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.shangcheng_height));
		lp_shangcheng.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_safebox = (RelativeLayout.LayoutParams) safeboxButton
				.getLayoutParams();
		// The safe-box button takes its position and size from the fudai dimension resources.
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.fudai_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.fudai_marginleft));
		lp_safebox.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.fudai_width));
		lp_safebox.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.fudai_height));
		lp_safebox.setMargins(left, top, 0, 0);
		RelativeLayout.LayoutParams lp_tuiguang = (RelativeLayout.LayoutParams) extendButton
		.getLayoutParams();
		top = (int) (ConstVar.yZoom*res.getDimension(R.dimen.tuiguang_margintop));
		left = (int) (ConstVar.xZoom*res.getDimension(R.dimen.tuiguang_marginleft));
		lp_tuiguang.width = (int) (ConstVar.xZoom*res.getDimension(R.dimen.tuiguang_width));
		lp_tuiguang.height = (int) (ConstVar.yZoom*res.getDimension(R.dimen.tuiguang_height));
		lp_tuiguang.setMargins(left, top, 0, 0);
		RelativeLayout.LayoutParams lp_qiehuantext = (RelativeLayout.LayoutParams) qiehuanText.getLayoutParams();
		top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.qiehuantext_margintop));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.qiehuantext_marginleft));
		lp_qiehuantext.setMargins(left, top, 0, 0);
		RelativeLayout.LayoutParams lp_shangchengtext = (RelativeLayout.LayoutParams) shangchengText.getLayoutParams();
		top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.shangchengtext_margintop));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.shangchengtext_marginleft));
		lp_shangchengtext.setMargins(left, top, 0, 0);
		RelativeLayout.LayoutParams lp_fudaitext = (RelativeLayout.LayoutParams) fudaiText.getLayoutParams();
		top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.fudaitext_margintop));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.fudaitext_marginleft));
		lp_fudaitext.setMargins(left, top, 0, 0);
		RelativeLayout.LayoutParams lp_tuiguangtext = (RelativeLayout.LayoutParams) extendText.getLayoutParams();
		top = (int)(ConstVar.yZoom*res.getDimension(R.dimen.tuiguangtext_margintop));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.tuiguangtext_marginleft));
		lp_tuiguangtext.setMargins(left, top, 0, 0);
		RelativeLayout.LayoutParams lp_hall_fankuitext = (RelativeLayout.LayoutParams) fukuiText.getLayoutParams();
		top =(int)(ConstVar.yZoom*res.getDimension(R.dimen.hall_fankuitext_margintop));
		left = (int)(ConstVar.xZoom*res.getDimension(R.dimen.hall_fankuitext_marginleft));
		lp_hall_fankuitext.setMargins(left, top, 0, 0);
	}

	private TextView volume;// 音效控制中的音量
	private SeekBar volset;// 音效的拖曳条

	/**
	 * 为控件加载用户数据
	 */
	private void showUserInfo() {
		// Requires player to be set, which login guarantees before handler case 2 calls showHall.
		if (null != player.nickname) {
			textAccount.setText(player.nickname);
		}
		textMoney.setText((player.coin) + "");
	}

	/**
	 * 展示提示框
	 */
	private void ShowProgressDialog(String msg) {
		// Closes any previous progress dialog first, so only one is shown. Touches outside it do
		// not dismiss it.
		if (tip != null) {
			tip.cancel();
			tip.dismiss();
			tip = null;
		}
		tip = new ProgressDialog(PhoneMajiongActivity.this);
		tip.setMessage(msg);
		tip.setCanceledOnTouchOutside(false);
		tip.show();
	}

	/**
	 * Callback from GameMJ, which sends game frames through the same queue as the hall.
	 */
	public void SendMsgToHall(byte[] msg) {
		Debugs.debug("add msg to send");
		AddMsgToSend(msg);
	}

	/**
	 * Despite its name, true pauses and false resumes. Nothing happens while background music is
	 * switched off.
	 */
	public void resumeBackGroundMusic(boolean pauseFlag) {
		if (soundPlayerInstance != null && Record.musicFlag) {
			if (pauseFlag == true) {
				soundPlayerInstance.pauseBackGroundSound();
			} else {
				soundPlayerInstance.resumeBackGroundSound();
			}
		}

	}

	/**
	 * A touch that no view consumed closes the settings popup, the room list and the results
	 * popup.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (null != popup) {
			popup.dismiss();
		}
		if (null != room_listview && room_listview.getVisibility() == View.VISIBLE) {
			room_listview.setVisibility(View.INVISIBLE);
		}
		if(zhanjiKuang!=null)
		{
			if(zhanjiKuang.isShowing()){
				zhanjiKuang.dismiss();
			}			
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Stops the poll loop and timers, closes the game and socket, releases sound and clears shared
	 * references, including the static handler. Because it runs after finishActivity too, every
	 * step null-checks first. If exit is set, the process ends here.
	 */
	protected void onDestroy() {
		try {
		super.onDestroy();
		Debugs.debug("phoneactivity ondestroy");
		isRunning = false;
		
		if (myApp != null) {
			myApp = null;
		}
		if (GameView != null) {
			GameView.closeGame();
			GameView = null;
		}
		if (null != socketGame) {
			socketGame.CloseSocket((byte)1);
			socketGame = null;
		}
		if (null != soundPlayerInstance) {
			soundPlayerInstance.releaseResource();
			soundPlayerInstance = null;
		}
		if (null != msgRec) {
			msgRec = null;
		}
		if (null != player) {
			player = null;
		}
		if (null != CheckMsg) {
			CheckMsg = null;
		}
			if (null != timerTimeout) {
				timerTimeout.looper = false;
				timerTimeout = null;
			}
			if (null != timerKeepAlive) {
				timerKeepAlive.looper = false;
				timerKeepAlive = null;
			}
		if (null != control_handler) {
			control_handler = null;
		}
		releaseHallControls();
		layoutHall = null;
		popupView = null;
		uname = null;
		pwd = null;
		imei = null;
		System.gc();
		if (exit) {
			System.exit(0);
		}
		} catch (Exception e) {
			Debugs.debug("Exception in phonemajiongActivity err:"+e.toString());
		}
	}

	protected void onResume() {
		super.onResume();
		// Clears a loading dialog left from before the activity was covered, such as the one shown
		// before opening the shop.
		if (null != tip) {
			tip.cancel();
			tip.dismiss();
			tip = null;
		}
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		// Pauses music before the activity leaves the foreground. onRestart resumes it.
		resumeBackGroundMusic(true);
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onRestart() {
		resumeBackGroundMusic(false);
		super.onRestart();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}

	/**
	 * The menu key toggles settings. In the hall, back first closes an open room list or settings
	 * popup, and otherwise asks to exit. In game, back closes the settings popup, then the results
	 * popup, and otherwise asks to return to the hall. Handled keys return true, and any exception
	 * falls back to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try{
		if (KeyEvent.KEYCODE_MENU == keyCode) {
			if (null != popup) {
				if (!popup.isShowing()) {
					popup.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				} else{
					popup.dismiss();
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (50 == clientState) {
				if (null != room_listview&&room_listview.getVisibility() == View.VISIBLE||null!=popup&&popup.isShowing()) {
					if(null!=popup)
						popup.dismiss();
					if(null!=room_listview)
						room_listview.setVisibility(View.INVISIBLE);
				} else {
					// A logged-in trial account is offered a change of nickname and password
					// instead of a plain exit prompt.
					if ('1' == istryAccount && null != player
							&& 1 == player.state) {
						new AlertDialog.Builder(PhoneMajiongActivity.this)
								.setTitle("退出提示")
								.setMessage("是否修改个性昵称和密码?")
								.setNegativeButton("退出",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (null != player) {
													byte msg[] = SendMsgHall.sendLoginOutMsg(
																MSGLOGOUT,
																player.uid);
													AddMsgToSend(msg);
												}
												MobclickAgent
														.onEvent(
																PhoneMajiongActivity.this,
																"loginout");
												Debugs.debug("退出整个程序!");
												if (LoginActivity._instance != null) {
													exit = true;
													LoginActivity._instance
															.finish();
												}
												finishActivity();
											}
										})
								.setPositiveButton("修改",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												createDialogModifyPwd();
											}
										}).show();
					} else {
						new AlertDialog.Builder(PhoneMajiongActivity.this)
								.setTitle("提示")
								.setMessage("确认退出游戏？")
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (null != player) {
													byte msg[] = SendMsgHall
															.sendLoginOutMsg(
																	MSGLOGOUT,
																	player.uid);
													AddMsgToSend(msg);
												}
												MobclickAgent
														.onEvent(
																PhoneMajiongActivity.this,
																"loginout");
												Debugs.debug("退出整个程序!");
												if (LoginActivity._instance != null) {
													exit = true;
													LoginActivity._instance
															.finish();
												}
												finishActivity();
											}
										}).show();
					}
				}
			} else if (60 == clientState) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				} else if(null!=zhanjiKuang&&zhanjiKuang.isShowing()){
					zhanjiKuang.dismiss();
				} else if (GameView.desk.deskInfo.isGameing) {
					new AlertDialog.Builder(PhoneMajiongActivity.this)
							.setTitle("提示")
							.setMessage("您正在游戏中,退出会扣除金币,确定要退出？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (GameView == null)
												return;
											// The round may have ended while the dialog was open,
											// so the state is checked again before sending the
											// quit frame.
											if (GameView.desk.deskInfo.isGameing) {
												byte msg[] = SendMsgHall
														.sendQuitMsg(
																(short) 16,
																GameView.desk.deskInfo.players[0].serverseat);
												AddMsgToSend(msg);
											}
											Debugs.debug("退出游戏到大厅1111!");
											GameView.closeGame();
											GameView = null;
											control_handler.sendEmptyMessage(2);
											soundPlayerInstance
													.startBackGroundSound(
															R.raw.hall, true);
										}
									}).show();
				} else {
					new AlertDialog.Builder(PhoneMajiongActivity.this)
							.setTitle("提示")
							.setMessage("确认退出游戏到大厅？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (GameView == null)
												return;
											byte msg[] = SendMsgHall.sendQuitMsg(
														(short) 16,
														GameView.desk.deskInfo.players[0].serverseat);
											AddMsgToSend(msg);
											Debugs.debug("退出游戏到大厅2222!");
											GameView.closeGame();
											GameView = null;
											control_handler.sendEmptyMessage(2);
											soundPlayerInstance
													.startBackGroundSound(
															R.raw.hall, true);
										}
									}).show();
				}
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
		} catch (Exception e) {
			Debugs.debug("PhoneMajiongActivity onKeyDown err:"+e.toString());
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Timeout callback from timerTimeout. Events 10, 20 and 30 are ignored once in game. A login
	 * timeout (30) uses arg2 = 1, so the notice ends the activity. Room-list and sit-down timeouts
	 * only show a toast.
	 */
	public void doEvent_step(byte eventype) {
		try {
			Debugs.debug("phonemajiong deoevent_step = "+eventype);
			if (0 != eventype) {
				String tipmsg = null;
				if (10 == eventype) {
					if (60 == clientState) {
						return;
					}
					tipmsg = "进入游戏超时,请重新入座!";

				} else if (20 == eventype) {
					if (60 == clientState) {
						return;
					}
					tipmsg = "请求房间信息超时,请稍候请求房间信息!";

				} else if (30 == eventype) {
					if (60 == clientState) {
						return;
					}
					tipmsg = "登陆游戏超时,请检查网络重新登陆";
				}
				if (null != timerTimeout) {
					timerTimeout.stopTimer();
					timerTimeout.eventType = 0;
				}
				Message msg = new Message();
				msg.what = 122;
				msg.arg1 = eventype;
				if(30 == eventype){
					msg.arg2 = 1;
				}else{
					msg.arg2 = 0;
				}
				msg.obj = tipmsg;
				control_handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Debugs.debug("Exception in phonemajiongActivity doEvent_step  err:"
					+ e.toString());
		}
	}

	public void doEvent_around(byte eventype) {
	}

	/**
	 * Keep-alive tick. A frame is sent only while logged in and not reconnecting.
	 */
	public void doLooperEvent() {
		if (!socketGame.reconnect_flag && null != player && player.state == 1) {
				byte msg[] = SendMsgHall.sendCheckAliveMsg(MSGCHECKALIVE);
				AddMsgToSend(msg);
		}
	}

	public void doReduceTimer(byte eventype) {
	}

	public void PlayGameSound(short rid) {
		Debugs.debug("PlayGameSound  hall000 rid =   " + rid);
		if (null != soundPlayerInstance) {
			Debugs.debug("PlayGameSound  hall rid =   " + rid);
			soundPlayerInstance.playSound(rid);
		}
	}

	/**
	 * Called by MyNetWork after a reconnect attempt. On success the reconnect frame is retried
	 * once a second and the loop breaks after the twelfth failed try. In either case
	 * reconnect_flag is cleared so that CheckMsg resumes polling.
	 */
	public void Reconnect(boolean res) {
		if (res) {
			int count = 0;
			byte msg[] = SendMsgHall.sendReconnectMsg(MSGRECONNECT,
					player.token, player.index, player.uid);
			while (null != socketGame && !socketGame.SendReconnectMsg(msg)) {
				try {
					Thread.sleep(1000);
					if (count > 10) {
						break;
					}
					++count;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (null != socketGame) {
				socketGame.reconnect_flag = false;
			}
			Debugs.debug("发送重连指令!");
		} else {
			Debugs.debug("重新连接失败!");
			Message msg = new Message();
			msg.what = 122;
			msg.arg2 = 1;
			msg.obj = "重连失败,请重新登陆游戏!";
			control_handler.sendMessage(msg);
			if (null != socketGame) {
				socketGame.reconnect_flag = false;
			}
		}
	}

	/**
	 * Shows a reconnecting progress dialog and marks the player offline. This pauses keep-alives
	 * and the silence check until the reconnect reply arrives.
	 */
	public void Reconnectting() {
		Message msg = new Message();
		msg.what = 123;
		msg.obj = "与服务器断开连接,正在重连...";
		control_handler.sendMessage(msg);
		player.state = 0;
	}

	/**
	 * Called by GameMJ. Handler case 180 shows the not-enough-coins dialog while in game.
	 */
	public void UserExitTipToHall() {
		control_handler.sendEmptyMessage(180);
	}

	/**
	 * Fetches sign-in status in a background thread, with the same form, signature and retry rule
	 * as the claim button. The first reply character is the day digit. A second character '0' with
	 * nothing after it means failure. A '0' followed by more text means today is unclaimed. Any
	 * other second character means claimed, with the amount starting at index 3; for a reply like
	 * "31|800", signInResult is 3 and showDialogMoney is "800".
	 */
	private void signInAward() {
		try {
			Debugs.debug("fudai-->signInAward");
			new Thread() {
				public void run() {
					String username = uname;
					Map<String, String> uInfoMap = new HashMap();
					uInfoMap.put("uid", username);
					uInfoMap.put("sorn", "2");
					uInfoMap.put("cap", ConstVar.GAMECAPTION);
					String mstr = username + "2" + ConstVar.GAMECAPTION
							+ "SIGN_SALT_PLACEHOLDER";
					mstr = MD5.getMD5(mstr);

					uInfoMap.put("msg", mstr);
					InputStream reg = Tool
							.getInputStreamByPost(
									"http://func.example:81/signin/signday.php",
									uInfoMap, "UTF-8");
					Debugs.debug("regstr....加密后的msg =" + mstr + "用户名"
							+ username);
					byte count = 0;
					while (reg == null) {
						if (count <= 5){
							count++;
							reg = Tool.getInputStreamByPost(
							"http://func.example:81/signin/signday.php",
							uInfoMap, "UTF-8");
					
						}
						else
							break;
					}
					if (reg == null) {
						if (tip != null) {
							tip.cancel();
							tip.dismiss();
							tip = null;
						}
						Debugs.debug("fudai-->count=" + count + "  请求签到信息失败！");
						Message msg = new Message();
						msg.what = 205;
						msg.obj = "请求签到信息失败!";
						// Failure is reported through handler case 205 as a short toast.
						control_handler.sendMessage(msg);
					} else {
						String regstr = Tool.InputStreamToString(reg);
						Debugs.debug("fudai-->regstr=" + regstr);
						try {
							if (regstr.charAt(1) == '0') {
								if (regstr.length() == 2) {
									Debugs
											.debug("fudai-->count=" + count
													+ "  请求签到信息失败！");
									Message msg = new Message();
									msg.what = 205;
									msg.obj = "请求签到信息失败!";
									control_handler.sendMessage(msg);
									signshow_flag = false;
								} else {
									showDialogMoney = "0";
									signed = false;
									signshow_flag = true;
								}
							} else {
								showDialogMoney = regstr.substring(3);
								signed = true;
								signshow_flag = true;
							}
							// A non-digit first character throws here, and the catch skips posting
							// 204, so no dialog appears.
							signInResult = Integer.parseInt(regstr.substring(0,
									1));
							Message msg = new Message();
							msg.what = 204;
							control_handler.sendMessage(msg);
							Debugs.debug("fudai-->signInResult="
									+ signInResult
									+ " showDialogMoney="
									+ showDialogMoney + " signed="
									+ signed);
						} catch (Exception e) {
							Debugs.debug("in signInAward err " + e.toString());
						}
					}
				}
			}.start();
		} catch (Exception e) {
			Debugs.debug("in signInAward thread err " + e.toString());
		}
	}

	/**
	 * Saves the music and sound flags under "record", performs the same teardown as onDestroy,
	 * also clears the popups and chat view, and then finishes. With exit set, the process ends
	 * before finish is called.
	 */
	private void finishActivity() {

		try {
			Debugs.debug("phoneactivity ondestroy");
			Debugs.debug("music = "+Record.musicFlag +" gamesound = "+Record.gameSoundFlag);
			InfoControl infoControl1 = new InfoControl(PhoneMajiongActivity.this);
			infoControl1.setContent("music", 
					Boolean.valueOf(Record.musicFlag),"record");
			infoControl1.setContent("sound", 
					Boolean.valueOf(Record.gameSoundFlag), "record");
			isRunning = false;
			if (myApp != null) {
				myApp = null;
			}
			if (GameView != null) {
				GameView.closeGame();
				GameView = null;
			}
			if (null != socketGame) {
				socketGame.CloseSocket((byte)1);
				socketGame = null;
			}
			Debugs.debug("phoneactivity socketGame ondestroy");
			if (null != soundPlayerInstance) {
				soundPlayerInstance.releaseResource();
				soundPlayerInstance = null;
			}
			if (null != msgRec) {
				msgRec = null;
			}
			if (null != player) {
				player = null;
			}
			if (null != CheckMsg) {
				CheckMsg = null;
			}
				if (null != timerTimeout) {
					timerTimeout.looper = false;
					timerTimeout = null;
				}
				if (null != timerKeepAlive) {
					timerKeepAlive.looper = false;
					timerKeepAlive = null;
				}
			if (null != control_handler) {
				control_handler = null;
			}
			releaseHallControls();
			layoutHall = null;
			popupView = null;
			popupTuiguang = null;
			popupViewTuiguang = null;
			chatView = null;
			uname = null;
			pwd = null;
			imei = null;
			System.gc();
			if (exit) {
				System.exit(0);
			}
			this.finish();
		} catch (Exception e) {
			Debugs.debug("Exception in phonemajiongActivity err:"
					+ e.toString());
		}
	}

	@Override
	public void ChatToHall(byte theseat) {
		// The seat is kept for the chat frame that handler case 400 builds. The chat popup toggles
		// on each call.
		seat = theseat;
		if (chatView != null && chatView.getpopView() != null) {
			if (!chatView.getpopWindow().isShowing()) {
				chatView.getpopWindow().showAtLocation(chatView.getpopView(),
						Gravity.CENTER, 0, 0);
			} else {
				chatView.getpopWindow().dismiss();
			}
		}
	}

	@Override
	public void SettingButtonToHall() {
		control_handler.sendEmptyMessage(203);
	}

	@Override
	public void StopBackgroundSoundToHall() {
		soundPlayerInstance.stopBackGroundSound();
	}

	/**
	 * Must run on the UI thread, because it sets the hall money text directly.
	 */
	public void updataCoins(long playerCoin) {
		player.coin = playerCoin;
		textMoney.setText((player.coin) + "");

	}

	@Override
	public void BackButtonToHall() {
		// Handles the in-game back button from GameMJ. It does nothing in the hall, and in game it
		// asks for confirmation in the same way as the back key.
		if (50 == clientState) {

		} else if (60 == clientState) {
			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			if (GameView.desk.deskInfo.isGameing) {
				new AlertDialog.Builder(PhoneMajiongActivity.this)
						.setTitle("提示")
						.setMessage("您正在游戏中,退出会扣除金币,确定要退出？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (GameView == null)
											return;
										byte msg[] = SendMsgHall.sendQuitMsg(
												(short) 16,
												GameView.desk.deskInfo.players[0].serverseat);
										AddMsgToSend(msg);
										Debugs.debug("退出游戏到大厅1111!");
										GameView.closeGame();
										GameView = null;
										control_handler.sendEmptyMessage(2);
										soundPlayerInstance.startBackGroundSound(R.raw.hall, true);
									}
								}).show();
			} else {
				new AlertDialog.Builder(PhoneMajiongActivity.this)
						.setTitle("提示")
						.setMessage("确认退出游戏到大厅？")
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (GameView == null) {
											Debugs.debug("lxxGameView");
											return;
										}
										byte msg[] = SendMsgHall.sendQuitMsg(
												(short) 16,
												GameView.desk.deskInfo.players[0].serverseat);
										AddMsgToSend(msg);
										Debugs.debug("退出游戏到大厅2222!");
										GameView.closeGame();
										GameView = null;
										control_handler.sendEmptyMessage(2);
										soundPlayerInstance.startBackGroundSound(R.raw.hall, true);
									}
								}).show();
			}
		}
	}
	
	/**
	 * isUpdate 1 stores new results and shows them, 2 shows the stored results again, and 3 hides
	 * the popup. All three go through handler case 202 so the views are touched on the UI thread.
	 */
	public void  showZhanjiToHall(StringBuffer[] sb,int isUpdate){
		Debugs.debug("phone-->showZhanjiToHall-->isUpdate="+isUpdate);
		if(isUpdate == 1){
			this.sb = sb;
			Message msg = new Message();
			msg.what = 202;
			msg.arg1 = 1;//显示战绩
			control_handler.sendMessage(msg);
		}
		else if(isUpdate == 2){
			Message msg = new Message();
			msg.what = 202;
			msg.arg1 = 1;//不更新战绩
			control_handler.sendMessage(msg);
		}
		else if(isUpdate == 3){
			Message msg = new Message();
			msg.what = 202;
			msg.arg1 = 2;//不显示战绩
			control_handler.sendMessage(msg);
		}		
	}
	/**
	 * Each heading shows blue when it contains the loss marker and red otherwise, with the
	 * bracketed marker removed from the text. The remaining eight buffers fill the content and
	 * final rows. The popup is shown only in game, and its close button posts the hide message.
	 */
	public void aboutZhanji(){//关于战绩。
		if(zhanjiKuang!=null)
		{
			String str = null;
			if(sb[0].toString().contains("负"))
			{
				firstHead.setTextColor(Color.BLUE);//蓝色字体
				str = sb[0].toString().replace("(负)", "");
			}
			else if(sb[0].toString().contains("胜"))
			{
				firstHead.setTextColor(Color.RED);//红色字体
				str = sb[0].toString().replace("(胜)", "");
			}
			else{
				firstHead.setTextColor(Color.RED);//红色字体
				str = (sb[0].toString());
			}
			firstHead.setText(str);
			if(sb[1].toString().contains("负"))
			{
				secondHead.setTextColor(Color.BLUE);//蓝色字体
				str = sb[1].toString().replace("(负)", "");
			}
			else if(sb[1].toString().contains("胜"))
			{
				secondHead.setTextColor(Color.RED);//红色字体
				str = sb[1].toString().replace("(胜)", "");
			}
			else{
				secondHead.setTextColor(Color.RED);//红色字体
				str = (sb[1].toString());
			}
			secondHead.setText(str);
			if(sb[2].toString().contains("负"))
			{
				thirdHead.setTextColor(Color.BLUE);//蓝色字体
				str = sb[2].toString().replace("(负)", "");
			}
			else if(sb[2].toString().contains("胜"))
			{
				thirdHead.setTextColor(Color.RED);//红色字体
				str = sb[2].toString().replace("(胜)", "");
			}	
			else{
				thirdHead.setTextColor(Color.RED);//红色字体
				str = (sb[2].toString());
			}
			thirdHead.setText(str);
			if(sb[3].toString().contains("负"))
			{
				forthHead.setTextColor(Color.BLUE);//蓝色字体
				str = sb[3].toString().replace("(负)", "");
			}
			else if(sb[3].toString().contains("胜"))
			{
				forthHead.setTextColor(Color.RED);//红色字体
				str = sb[3].toString().replace("(胜)", "");
			}
			else{
				forthHead.setTextColor(Color.RED);//红色字体
				str = (sb[3].toString());
			}
			forthHead.setText(str);
			
			firstContent.setText(sb[4].toString());
			secondContent.setText(sb[5].toString());
			thirdContent.setText(sb[6].toString());
			forthContent.setText(sb[7].toString());
			firstFinal.setText(sb[8].toString());
			secondFinal.setText(sb[9].toString());
			thirdFinal.setText(sb[10].toString());
			forthFinal.setText(sb[11].toString());			
			
			if(clientState == 60)
			zhanjiKuang.showAtLocation(zhanjiView, Gravity.CENTER, 0, 0);
			closeZhanji.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						Debugs.debug("AboutZhanJi OnClick");
						Message msg = new Message();
						msg.what = 202;
						msg.arg1 = 2;
						control_handler.sendMessage(msg);
					}
					catch(Exception e)
					{
						Debugs.debug("Exception AboutZhanJi Err:"+e.toString());
					}
					
				}
			});
		}
		
	}
	private static final int BUYOK = 220;
	/**
	 * A purchase confirmation stops the poll thread and posts the amount, a long at offset 0, to
	 * handler case 220.
	 */
	private void GetBuyCoin(MsgStyle msg) {
		if (1 == msg.valueA) {
			running_coinThread = false;
			buyCoin = Tool.byteArrayTolong(msg.arr, (short) 0);
			control_handler.sendEmptyMessage(BUYOK);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000) {
			if (data != null) {
				// A missing result extra defaults to 1 and counts as a failure. A null intent,
				// such as when the shop is closed without a result, is ignored.
				if (data.getIntExtra("result", 1) == 0) {
					Debugs.debug("PhoneMajiongActivity  支付成功!");
					ShowProgressDialog("购买成功,正在给您领取金币,如果没有领取成功,请重新登陆领取");
					buyCoin_Time = System.currentTimeMillis();
					initGetBuyCoinThread();
					// A fresh thread is built for every successful purchase, because a started
					// Thread cannot be restarted.
					GetBuyCoinThread.start();
				} else {
					Toast.makeText(PhoneMajiongActivity.this, "购买失败", Toast.LENGTH_LONG)
							.show();
					Debugs.debug("PhoneMajiongActivity  支付失败!");
				}
			}
		}
	}
	/**
	 * Sends the buy-coin request every 3 seconds until GetBuyCoin clears the flag or 60 seconds
	 * pass. If the flag is still set when the loop ends, the timeout notice (1000) is posted.
	 */
	private void initGetBuyCoinThread() {
		GetBuyCoinThread = new Thread() {
			public void run() {
				running_coinThread = true;
				while (running_coinThread && (System.currentTimeMillis() - buyCoin_Time < timeDiff)) {
					byte msg[] = SendMsgHall.sendGetBuyCoin(MSGGETBUYCOIN, player.token);
					AddMsgToSend(msg);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {

					}
				}
				if (running_coinThread) {
					control_handler.sendEmptyMessage(1000);
				}
			}
		};
	}
	/**
	 * Asks the server for the current coin count using the player's token.
	 */
	public void sendRefreshCoins(){//发送刷新金币的消息。
		byte msg_coin[] = SendMsgHall.sendCoinsMsg(player.token);
		AddMsgToSend(msg_coin);
		
	}
	/**
	 * Passes safe-box results to SafeBoxView through handler code 1002, with valueB as arg1 and
	 * valueA as arg2. Only subtype 2 carries a message string of up to 99 bytes.
	 */
	private void DealSafeBoxMsg(MsgStyle msg){
		Message hmsg = new Message();
		hmsg.what = MSGFRESHMONEY;
		hmsg.arg1 = msg.valueB;
		hmsg.arg2 = msg.valueA;
		if(msg.valueB ==2){
			hmsg.obj = Tool.byteArrayToString(msg.arr, 0, Tool.Strlen(msg.arr, 0, 99));
		}
		control_handler.sendMessage(hmsg);
	}
}
