/*
 * Runs a game "safe box" dialog in which the player opens the box with a password, changes that
 * password, and deposits or withdraws coins. One inflated layout holds five overlapping panels
 * (main, open, change password, deposit, withdraw), and setLayoutVisible shows one at a time;
 * onClick moves between them and sets isInMain, which decides whether the close button exits or
 * goes back. Each confirm button validates its input, hashes any password with MD5 twice, queues a
 * request through the activity's AddMsgToSend, shows a blocking progress dialog and starts a
 * timer. The reply arrives in dealSafeBoxMsg, or the timer fires doEvent_step first; either one
 * stops the timer and closes the progress dialog through the dialog's own Handler.
 */
package com.cyvizo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvatia.SendMsgHall;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.MD5;
import com.tools.MyTimer;
import com.tools.Tool;
import com.ralroto.PhoneMajiongActivity;
import com.ralroto.R;

/**
 * Acts as its own click listener for every button and its own timer listener, so one instance
 * holds both the panel state and the pending-request state.
 */
public class SafeBoxView extends Dialog implements View.OnClickListener, MyTimer.OnTimerListener {

	private final RelativeLayout layout;
	private final PhoneMajiongActivity context;
	/**
	 * True while the main panel is shown; onClick uses it to choose between dismissing the dialog
	 * and returning to the main panel.
	 */
	private boolean isInMain = true;
	private ImageButton btnClose;// 关闭按钮
	private TextView txtTitle;
	private TextView txtTitleMoney;

	private RelativeLayout layoutMain;// 主界面
	private ImageButton btnOpen;
	private RelativeLayout layoutMainOpen;
	private ImageButton btnSet;
	private RelativeLayout layoutMainSet;
	private ImageButton btnSafeMoney1;
	private ImageButton btnSafeMoney2;
	private ImageButton btnGetMoney1;
	private ImageButton btnGetMoney2;

	private RelativeLayout layoutOpen;// 开通界面
	private TextView txtOpen1;
	private TextView txtOpen2;
	private TextView txtTip;
	private EditText edtOpen1;
	private EditText edtOpen2;
	private ImageButton btnOpenConfirm;

	private RelativeLayout layoutSet;// 修改密码
	private TextView txtSet1;
	private TextView txtSet2;
	private TextView txtSet3;
	private EditText edtSet1;
	private EditText edtSet2;
	private EditText edtSet3;
	private ImageButton btnSetConfirm;

	private RelativeLayout layoutSafeMoney;// 存款界面
	private TextView txtSafeMoney1;
	private EditText edtSafeMoney1;
	private ImageButton btnSafeMoneyConfirm;

	private RelativeLayout layoutGetMoney;// 取款界面
	private TextView txtGetMoney1;
	private TextView txtGetMoney2;
	private EditText edtGetMoney1;
	private EditText edtGetMoney2;
	private ImageButton btnGetMoneyConfirm;

	private boolean isOpenOrSet = false;// 标志是否已经开通或设置密码
	private Handler handler; // 消息控制器
	private long boxDeposit;// 保存金币数,用于修改密码、取款、存款后刷新
	/**
	 * Millisecond timestamp of the last accepted confirm press, shared by all four confirm
	 * buttons; a press within 1500 ms of it on any of them is ignored.
	 */
	private long clicktime = 0;
	private MyTimer timer;// 计时器,主要防止连接超时
	private ProgressDialog tip;// 进度条

	public SafeBoxView(Activity context, Handler handler, int theme) {

		super(context, theme);
		// Lets the back key dismiss the dialog even while a sub-panel is shown.
		this.setCancelable(true);

		// Replaced by initHandler at the end of the constructor, so every message this class sends
		// goes to the Handler created there, not to this argument.
		this.handler = handler;
		// The cast needs the Activity to be a PhoneMajiongActivity, or it throws
		// ClassCastException; player, safeFlag, AddMsgToSend and sendRefreshCoins are all read
		// from it.
		this.context = (PhoneMajiongActivity) context;
		timer = new MyTimer();
		timer.setOnTimerListener(this);
		// eventType 10 is the value doEvent_step tests to show its toast; stoptimer restores these
		// same two values after each request.
		timer.eventType = 10;
		timer.time_step = 8;
		// Inflated without a parent, so the RelativeLayout becomes the dialog's whole content
		// view.
		layout = (RelativeLayout) RelativeLayout.inflate(this.context, R.layout.safebox, null);
		this.setContentView(layout);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Window size is a 753 by 529 base scaled by the zoom factors, truncated by the int cast;
		// for example xZoom 1.5 gives 1129.5, stored as 1129.
		lp.width = (int) (753 * ConstVar.xZoom);
		lp.height = (int) (529 * ConstVar.yZoom);
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);

		// Must come after the layout is inflated because it looks every view up in layout; the
		// handler messages later touch txtTitleMoney, which is set here.
		findView();

		this.initHandler();

	}

	/**
	 * 初始化消息控制器
	 */
	private final void initHandler() {
		// Handler() binds to the Looper of the thread running the constructor, so posting what 1,
		// 3 or 4 here runs the view update on that thread. what 1 shows boxDeposit, what 3 closes
		// the progress dialog, what 4 shows msg.obj as a toast.
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				// Any exception is swallowed, so a what 4 message whose obj is not a String is
				// dropped with no toast.
				try {
					switch (msg.what) {
					case 1:
						// boxDeposit is read when the message is handled, not when it was sent, so
						// the latest stored value is shown.
						txtTitleMoney.setText(boxDeposit + "");
						break;
					case 3:// 关闭进度条
						CloseProgressDialog();
						break;
					case 4:// 提示框
						Tool.makeToast(context, (String) msg.obj, Toast.LENGTH_SHORT, false);
						break;
					}
				} catch (Exception e) {
				}

			}
		};
	}

	/**
	 * Looks up each view, attaches this as the click listener, and sets the start state: the main
	 * panel and its not-yet-opened sub-panel are visible, all other panels hidden. It then
	 * rescales each child's layout params, with widths and left margins multiplied by xZoom and
	 * heights and top margins by yZoom.
	 */
	private void findView() {
		btnClose = (ImageButton) layout.findViewById(R.id.safebox_close);
		btnClose.setOnClickListener(this);
		txtTitle = (TextView) layout.findViewById(R.id.safebox_title);
		txtTitleMoney = (TextView) layout.findViewById(R.id.safebox_title_money);

		// 主界面
		layoutMain = (RelativeLayout) layout.findViewById(R.id.safebox_main);
		// This start state assumes the box is not opened yet; setMainView later picks the right
		// sub-panel.
		layoutMain.setVisibility(RelativeLayout.VISIBLE);
		// 开通保险柜
		layoutMainOpen = (RelativeLayout) layout.findViewById(R.id.safebox_main_open);
		layoutMainOpen.setVisibility(RelativeLayout.VISIBLE);
		btnOpen = (ImageButton) layout.findViewById(R.id.safebox_open);

		// The "1" buttons sit on the not-yet-opened sub-panel and only show a toast in onClick.
		btnSafeMoney1 = (ImageButton) layout.findViewById(R.id.safebox_safemoney1);
		btnGetMoney1 = (ImageButton) layout.findViewById(R.id.safebox_getmoney1);

		btnOpen.setOnClickListener(this);
		btnSafeMoney1.setOnClickListener(this);
		btnGetMoney1.setOnClickListener(this);
		// 已开通保险柜
		layoutMainSet = (RelativeLayout) layout.findViewById(R.id.safebox_main_set);
		// Hidden until setMainView finds the box opened, through isOpenOrSet or context.safeFlag.
		layoutMainSet.setVisibility(RelativeLayout.INVISIBLE);
		btnSet = (ImageButton) layout.findViewById(R.id.safebox_set);

		btnSafeMoney2 = (ImageButton) layout.findViewById(R.id.safebox_safemoney2);
		btnGetMoney2 = (ImageButton) layout.findViewById(R.id.safebox_getmoney2);

		btnSet.setOnClickListener(this);
		btnSafeMoney2.setOnClickListener(this);
		btnGetMoney2.setOnClickListener(this);
		// 开通保险柜输入界面
		layoutOpen = (RelativeLayout) layout.findViewById(R.id.safebox_openbox_main);
		layoutOpen.setVisibility(RelativeLayout.INVISIBLE);
		txtOpen1 = (TextView) layout.findViewById(R.id.safebox_openbox_txt1);
		edtOpen1 = (EditText) layout.findViewById(R.id.safebox_openbox_edt1);
		txtOpen2 = (TextView) layout.findViewById(R.id.safebox_openbox_txt2);
		edtOpen2 = (EditText) layout.findViewById(R.id.safebox_openbox_edt2);
		txtTip = (TextView) layout.findViewById(R.id.safebox_openbox_tip);
		btnOpenConfirm = (ImageButton) layout.findViewById(R.id.safebox_openbox_confirm);
		btnOpenConfirm.setOnClickListener(this);
		// 修改密码输入界面
		layoutSet = (RelativeLayout) layout.findViewById(R.id.safebox_setpwd_main);
		layoutSet.setVisibility(RelativeLayout.INVISIBLE);
		txtSet1 = (TextView) layout.findViewById(R.id.safebox_setpwd_txt1);
		edtSet1 = (EditText) layout.findViewById(R.id.safebox_setpwd_edt1);
		txtSet2 = (TextView) layout.findViewById(R.id.safebox_setpwd_txt2);
		edtSet2 = (EditText) layout.findViewById(R.id.safebox_setpwd_edt2);
		txtSet3 = (TextView) layout.findViewById(R.id.safebox_setpwd_txt3);
		edtSet3 = (EditText) layout.findViewById(R.id.safebox_setpwd_edt3);
		btnSetConfirm = (ImageButton) layout.findViewById(R.id.safebox_setpwd_confirm);
		btnSetConfirm.setOnClickListener(this);
		// 存款输入界面
		layoutSafeMoney = (RelativeLayout) layout.findViewById(R.id.safebox_safemoney_main);
		layoutSafeMoney.setVisibility(RelativeLayout.INVISIBLE);
		txtSafeMoney1 = (TextView) layout.findViewById(R.id.safebox_safemoney_txt1);
		edtSafeMoney1 = (EditText) layout.findViewById(R.id.safebox_safemoney_edt1);
		btnSafeMoneyConfirm = (ImageButton) layout.findViewById(R.id.safebox_safemoney_confirm);
		btnSafeMoneyConfirm.setOnClickListener(this);
		// 取款输入界面
		layoutGetMoney = (RelativeLayout) layout.findViewById(R.id.safebox_getmoney_main);
		layoutGetMoney.setVisibility(RelativeLayout.INVISIBLE);
		txtGetMoney1 = (TextView) layout.findViewById(R.id.safebox_getmoney_txt1);
		edtGetMoney1 = (EditText) layout.findViewById(R.id.safebox_getmoney_edt1);
		txtGetMoney2 = (TextView) layout.findViewById(R.id.safebox_getmoney_txt2);
		edtGetMoney2 = (EditText) layout.findViewById(R.id.safebox_getmoney_edt2);
		btnGetMoneyConfirm = (ImageButton) layout.findViewById(R.id.safebox_getmoney_confirm);
		btnGetMoneyConfirm.setOnClickListener(this);
		// -------------------------------------------------

		Resources res = context.getResources();
		// The params are changed in place with no requestLayout call; this runs in the constructor
		// before the dialog is shown, so the first layout pass uses them.
		RelativeLayout.LayoutParams lp_btnclose = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
		lp_btnclose.width = (int) (res.getDimension(R.dimen.btn_close_width) * ConstVar.xZoom);
		lp_btnclose.height = (int) (res.getDimension(R.dimen.btn_close_height) * ConstVar.yZoom);

		RelativeLayout.LayoutParams lp_txtcoin = (RelativeLayout.LayoutParams) txtTitleMoney.getLayoutParams();
		int left = (int) (res.getDimension(R.dimen.txtcoin_left) * ConstVar.xZoom);
		int top = (int) (res.getDimension(R.dimen.txtcoin_top) * ConstVar.yZoom);
		lp_txtcoin.setMargins(left, top, 0, 0);

		// All six main-panel buttons share this width, height and left margin; only the top margin
		// differs between them.
		int width = (int) (res.getDimension(R.dimen.btn_main_width) * ConstVar.xZoom);
		int height = (int) (res.getDimension(R.dimen.btn_main_height) * ConstVar.yZoom);
		left = (int) (res.getDimension(R.dimen.btn_main_left) * ConstVar.xZoom);

		RelativeLayout.LayoutParams lp_btnopen = (RelativeLayout.LayoutParams) btnOpen.getLayoutParams();
		lp_btnopen.width = width;
		lp_btnopen.height = height;
		top = (int) (res.getDimension(R.dimen.btn_main_top1) * ConstVar.yZoom);
		lp_btnopen.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btnsafemoney1 = (RelativeLayout.LayoutParams) btnSafeMoney1.getLayoutParams();
		lp_btnsafemoney1.width = width;
		lp_btnsafemoney1.height = height;
		top = (int) (res.getDimension(R.dimen.btn_main_top2) * ConstVar.yZoom);
		lp_btnsafemoney1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btngetmoney1 = (RelativeLayout.LayoutParams) btnGetMoney1.getLayoutParams();
		lp_btngetmoney1.width = width;
		lp_btngetmoney1.height = height;
		top = (int) (res.getDimension(R.dimen.btn_main_top3) * ConstVar.yZoom);
		lp_btngetmoney1.setMargins(left, top, 0, 0);

		// btnSet takes the third slot like btnGetMoney1 because the two sit in different
		// sub-panels; opened order is deposit top1, withdraw top2, change password top3, while
		// unopened order is open top1, deposit top2, withdraw top3.
		RelativeLayout.LayoutParams lp_btnset = (RelativeLayout.LayoutParams) btnSet.getLayoutParams();
		lp_btnset.width = width;
		lp_btnset.height = height;
		top = (int) (res.getDimension(R.dimen.btn_main_top3) * ConstVar.yZoom);
		lp_btnset.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btnsafemoney2 = (RelativeLayout.LayoutParams) btnSafeMoney2.getLayoutParams();
		lp_btnsafemoney2.width = width;
		lp_btnsafemoney2.height = height;
		top = (int) (res.getDimension(R.dimen.btn_main_top1) * ConstVar.yZoom);
		lp_btnsafemoney2.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btngetmoney2 = (RelativeLayout.LayoutParams) btnGetMoney2.getLayoutParams();
		lp_btngetmoney2.width = width;
		lp_btngetmoney2.height = height;
		top = (int) (res.getDimension(R.dimen.btn_main_top2) * ConstVar.yZoom);
		lp_btngetmoney2.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtopen1 = (RelativeLayout.LayoutParams) txtOpen1.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_open_top1) * ConstVar.yZoom);
		lp_txtopen1.setMargins(left, top, 0, 0);

		// Each edit field reuses the top of the label above it so the two sit on one row; only
		// left changes to txt_left2.
		RelativeLayout.LayoutParams lp_edtopen1 = (RelativeLayout.LayoutParams) edtOpen1.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.edt_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.edt_height) * ConstVar.yZoom);
		lp_edtopen1.width = width;
		lp_edtopen1.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtopen1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtopen2 = (RelativeLayout.LayoutParams) txtOpen2.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_open_top2) * ConstVar.yZoom);
		lp_txtopen2.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_edtopen2 = (RelativeLayout.LayoutParams) edtOpen2.getLayoutParams();
		lp_edtopen2.width = width;
		lp_edtopen2.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtopen2.setMargins(left, top, 0, 0);

		// The tip text gets only a top margin; its left margin is 0.
		RelativeLayout.LayoutParams lp_txttip = (RelativeLayout.LayoutParams) txtTip.getLayoutParams();
		top = (int) (res.getDimension(R.dimen.txt_open_top3) * ConstVar.yZoom);
		lp_txttip.setMargins(0, top, 0, 0);

		RelativeLayout.LayoutParams lp_btnopenconfirm = (RelativeLayout.LayoutParams) btnOpenConfirm.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.btn_confirm_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.btn_confirm_height) * ConstVar.yZoom);
		lp_btnopenconfirm.width = width;
		lp_btnopenconfirm.height = height;
		left = (int) (res.getDimension(R.dimen.btn_confirm_left) * ConstVar.xZoom);
		// The open and change-password confirm buttons use btn_confirm_top1, while the deposit and
		// withdraw confirm buttons use btn_confirm_top2.
		top = (int) (res.getDimension(R.dimen.btn_confirm_top1) * ConstVar.yZoom);
		lp_btnopenconfirm.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtset1 = (RelativeLayout.LayoutParams) txtSet1.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_set_top1) * ConstVar.yZoom);
		lp_txtset1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_edtset1 = (RelativeLayout.LayoutParams) edtSet1.getLayoutParams();
		// Recomputed from the same dimensions, because width and height were last set to the
		// confirm-button size.
		width = (int) (res.getDimension(R.dimen.edt_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.edt_height) * ConstVar.yZoom);
		lp_edtset1.width = width;
		lp_edtset1.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtset1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtset2 = (RelativeLayout.LayoutParams) txtSet2.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_set_top2) * ConstVar.yZoom);
		lp_txtset2.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_edtset2 = (RelativeLayout.LayoutParams) edtSet2.getLayoutParams();
		lp_edtset2.width = width;
		lp_edtset2.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtset2.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtset3 = (RelativeLayout.LayoutParams) txtSet3.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_set_top3) * ConstVar.yZoom);
		lp_txtset3.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_edtset3 = (RelativeLayout.LayoutParams) edtSet3.getLayoutParams();
		lp_edtset3.width = width;
		lp_edtset3.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtset3.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btnsetconfirm = (RelativeLayout.LayoutParams) btnSetConfirm.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.btn_confirm_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.btn_confirm_height) * ConstVar.yZoom);
		lp_btnsetconfirm.width = width;
		lp_btnsetconfirm.height = height;
		left = (int) (res.getDimension(R.dimen.btn_confirm_left) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.btn_confirm_top1) * ConstVar.yZoom);
		lp_btnsetconfirm.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtsafemoney1 = (RelativeLayout.LayoutParams) txtSafeMoney1.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_safe_top) * ConstVar.yZoom);
		lp_txtsafemoney1.setMargins(left, top, 0, 0);

		// The deposit panel has a single label and field, so no second row follows.
		RelativeLayout.LayoutParams lp_edtsafemoney1 = (RelativeLayout.LayoutParams) edtSafeMoney1.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.edt_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.edt_height) * ConstVar.yZoom);
		lp_edtsafemoney1.width = width;
		lp_edtsafemoney1.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtsafemoney1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btnsafemoneyconfirm = (RelativeLayout.LayoutParams) btnSafeMoneyConfirm.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.btn_confirm_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.btn_confirm_height) * ConstVar.yZoom);
		lp_btnsafemoneyconfirm.width = width;
		lp_btnsafemoneyconfirm.height = height;
		left = (int) (res.getDimension(R.dimen.btn_confirm_left) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.btn_confirm_top2) * ConstVar.yZoom);
		lp_btnsafemoneyconfirm.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtgetmoney1 = (RelativeLayout.LayoutParams) txtGetMoney1.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_get_top1) * ConstVar.yZoom);
		lp_txtgetmoney1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_edtgetmoney1 = (RelativeLayout.LayoutParams) edtGetMoney1.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.edt_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.edt_height) * ConstVar.yZoom);
		lp_edtgetmoney1.width = width;
		lp_edtgetmoney1.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtgetmoney1.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_txtgetmoney2 = (RelativeLayout.LayoutParams) txtGetMoney2.getLayoutParams();
		left = (int) (res.getDimension(R.dimen.txt_left1) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.txt_get_top2) * ConstVar.yZoom);
		lp_txtgetmoney2.setMargins(left, top, 0, 0);

		// Reuses the edit-field width and height computed just above and the top margin of
		// txtGetMoney2.
		RelativeLayout.LayoutParams lp_edtgetmoney2 = (RelativeLayout.LayoutParams) edtGetMoney2.getLayoutParams();
		lp_edtgetmoney2.width = width;
		lp_edtgetmoney2.height = height;
		left = (int) (res.getDimension(R.dimen.txt_left2) * ConstVar.xZoom);
		lp_edtgetmoney2.setMargins(left, top, 0, 0);

		RelativeLayout.LayoutParams lp_btngetmoneyconfirm = (RelativeLayout.LayoutParams) btnGetMoneyConfirm.getLayoutParams();
		width = (int) (res.getDimension(R.dimen.btn_confirm_width) * ConstVar.xZoom);
		height = (int) (res.getDimension(R.dimen.btn_confirm_height) * ConstVar.yZoom);
		lp_btngetmoneyconfirm.width = width;
		lp_btngetmoneyconfirm.height = height;
		left = (int) (res.getDimension(R.dimen.btn_confirm_left) * ConstVar.xZoom);
		top = (int) (res.getDimension(R.dimen.btn_confirm_top2) * ConstVar.yZoom);
		lp_btngetmoneyconfirm.setMargins(left, top, 0, 0);

	}

	/**
	 * Hides all five top-level panels, then shows lay. The sub-panels layoutMainOpen and
	 * layoutMainSet are not touched here, so their state stays as setMainView last left it.
	 */
	public void setLayoutVisible(RelativeLayout lay) {
		layoutMain.setVisibility(RelativeLayout.INVISIBLE);
		layoutOpen.setVisibility(RelativeLayout.INVISIBLE);
		layoutSet.setVisibility(RelativeLayout.INVISIBLE);
		layoutSafeMoney.setVisibility(RelativeLayout.INVISIBLE);
		layoutGetMoney.setVisibility(RelativeLayout.INVISIBLE);
		lay.setVisibility(RelativeLayout.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id; each confirm case returns early with break after the
		// first failed check.
		switch (v.getId()) {
		case R.id.safebox_close:
			// The close button doubles as a back button; its drawable is switched between
			// safe_close and safe_back to match isInMain.
			if (this.isInMain) {
				// 从主界面点击关闭 退出保险柜界面
				this.dismiss();
			} else {
				isInMain = true;
				btnClose.setBackgroundResource(R.drawable.safe_close);
				txtTitle.setText("保险柜");
				txtTitleMoney.setVisibility(RelativeLayout.VISIBLE);
				setLayoutVisible(layoutMain);
			}
			break;
		case R.id.safebox_open:
			isInMain = false;
			btnClose.setBackgroundResource(R.drawable.safe_back);
			txtTitleMoney.setVisibility(RelativeLayout.INVISIBLE);
			// The fields are cleared each time the panel is entered, so text from an earlier try
			// does not remain.
			edtOpen1.setText("");
			edtOpen2.setText("");
			txtTitle.setText("设置保险柜密码");
			this.setLayoutVisible(layoutOpen);
			break;
		case R.id.safebox_set:
			isInMain = false;
			btnClose.setBackgroundResource(R.drawable.safe_back);
			txtTitleMoney.setVisibility(RelativeLayout.INVISIBLE);
			edtSet1.setText("");
			edtSet2.setText("");
			edtSet3.setText("");
			txtTitle.setText("修改保险柜密码");
			this.setLayoutVisible(layoutSet);
			break;
		// Both buttons on the not-yet-opened sub-panel give the same toast and change no state.
		case R.id.safebox_safemoney1:
		case R.id.safebox_getmoney1:
			Tool.makeToast(context, "您还没有开通保险柜,请先开通!", Toast.LENGTH_SHORT, false);
			break;
		case R.id.safebox_safemoney2:
			// The player must hold more than 10000 coins; for example 10000 coins gives the toast,
			// while 10001 opens the panel, where the largest allowed deposit is 10001 - 10000 = 1.
			if (context.player.coin < 10001) {
				Tool.makeToast(context, "多余10000的金币方可存入保险柜!您现在没有多余的金币可以存!", Toast.LENGTH_SHORT, false);
			} else {
				txtTitleMoney.setVisibility(RelativeLayout.VISIBLE);
				edtSafeMoney1.setText("");
				isInMain = false;
				btnClose.setBackgroundResource(R.drawable.safe_back);
				txtTitle.setText("保险柜存款");
				this.setLayoutVisible(layoutSafeMoney);
			}
			break;
		case R.id.safebox_getmoney2:
			// The withdraw panel opens only when player.deposit is at least 1.
			if (context.player.deposit < 1) {
				Tool.makeToast(context, "您当前没有存款!", Toast.LENGTH_SHORT, false);
			} else {
				txtTitleMoney.setVisibility(RelativeLayout.VISIBLE);
				edtGetMoney1.setText("");
				edtGetMoney2.setText("");
				isInMain = false;
				btnClose.setBackgroundResource(R.drawable.safe_back);
				txtTitle.setText("保险柜取款");
				this.setLayoutVisible(layoutGetMoney);
			}
			break;
		case R.id.safebox_openbox_confirm:
			// clicktime is updated before any validation, so a rejected entry also starts the 1500
			// ms wait; a press at t=0 that fails validation makes a press at t=1000 do nothing,
			// not even a toast.
			if ((System.currentTimeMillis() - clicktime) >= 1500) {
				clicktime = System.currentTimeMillis();
				String pwd1 = edtOpen1.getText().toString().trim();
				String pwd2 = edtOpen2.getText().toString().trim();
				// Checks run in this order: empty, length 6 to 20 on the trimmed text, the confirm
				// field's own emptiness and length, equality, then isSimplePwd. A bad confirm
				// field reports the mismatch message, and every failure clears both fields.
				if (pwd1.compareTo("") == 0) {
					Tool.makeToast(context, "请先输入密码!",Toast.LENGTH_SHORT, true);
					edtOpen1.setText("");
					edtOpen2.setText("");
					break;
				}
				if (pwd1.length() < 6) {
					Tool.makeToast(context, "密码不能少于6个字符!",Toast.LENGTH_SHORT, false);
					edtOpen1.setText("");
					edtOpen2.setText("");
					break;
				}
				if (pwd1.length() > 20) {
					Tool.makeToast(context, "密码不能超过20个字符!",Toast.LENGTH_SHORT, false);
					edtOpen1.setText("");
					edtOpen2.setText("");
					break;
				}
				if (pwd2.compareTo("") == 0 || pwd2.length() < 6||pwd2.length()>20) {
					Tool.makeToast(context, "两次输入密码不相同,请重新输入!",Toast.LENGTH_SHORT, false);
					edtOpen1.setText("");
					edtOpen2.setText("");
					break;
				}
				if (pwd1.compareTo(pwd2) != 0) {
					Tool.makeToast(context, "两次输入密码不相同,请重新输入!",Toast.LENGTH_SHORT, false);
					edtOpen1.setText("");
					edtOpen2.setText("");
					break;
				}
				if (isSimplePwd(pwd1)) {
					Tool.makeToast(context, "密码过于简单,请重新输入!",Toast.LENGTH_SHORT, false);
					edtOpen1.setText("");
					edtOpen2.setText("");
					break;
				}
				// Only the double MD5 hash string goes into the request; the plain password is not
				// passed to sendOpenMsg.
				String mstr=MD5.getMD5(MD5.getMD5(pwd1));
				byte[] msg = SendMsgSafeBox.sendOpenMsg(mstr);
				context.AddMsgToSend(msg);
				this.ShowProgressDialog("开通中,请稍候");
				// Started after the request is queued; dealSafeBoxMsg stops it on a reply, and
				// doEvent_step stops it when it fires.
				timer.startTimer();
			}
			break;
		case R.id.safebox_setpwd_confirm:
			if ((System.currentTimeMillis() - clicktime) >= 1500) {
				clicktime = System.currentTimeMillis();
				String pwd1 = edtSet1.getText().toString().trim();
				String pwd2 = edtSet2.getText().toString().trim();
				String pwd3 = edtSet3.getText().toString().trim();
				// The old password is only checked for being non-empty; the length and simplicity
				// rules apply to the new one.
				if (pwd1.compareTo("") == 0) {
					Tool.makeToast(context, "请输入旧密码!",Toast.LENGTH_SHORT, true);
					edtSet1.setText("");
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				// For errors in the new password, only the two new-password fields are cleared and
				// the old password is kept.
				if (pwd2.compareTo("") == 0) {
					Tool.makeToast(context, "请输入新密码!",Toast.LENGTH_SHORT, true);
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				if (pwd2.length() < 6) {
					Tool.makeToast(context, "新密码不能少于6个字符!",Toast.LENGTH_SHORT, false);
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				if (pwd2.length() > 20) {
					Tool.makeToast(context, "新密码不能超过20个字符!",Toast.LENGTH_SHORT, false);
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				if (pwd3.compareTo("") == 0 || pwd3.length() < 6||pwd3.length()>20) {
					Tool.makeToast(context, "两次输入密码不相等,请重新输入!",Toast.LENGTH_SHORT, false);
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				if (pwd3.compareTo(pwd2) != 0) {
					Tool.makeToast(context, "两次输入密码不相等,请重新输入!",Toast.LENGTH_SHORT, false);
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				// pwd3 equals pwd2 at this point, so testing either one gives the same result.
				if (isSimplePwd(pwd3)) {
					Tool.makeToast(context, "密码过于简单,请重新输入!", Toast.LENGTH_SHORT, false);
					edtSet2.setText("");
					edtSet3.setText("");
					break;
				}
				// Both the old and the new password are hashed the same way as on opening, so the
				// two hashes can be compared with the stored one.
				String mstr1=MD5.getMD5(MD5.getMD5(pwd1));
				String mstr2=MD5.getMD5(MD5.getMD5(pwd2));
				byte[] msg = SendMsgSafeBox.sendChangePwdMsg(mstr1, mstr2);
				context.AddMsgToSend(msg);
				this.ShowProgressDialog("修改中,请稍候");
				timer.startTimer();
			}
			break;
		case R.id.safebox_safemoney_confirm:
			if ((System.currentTimeMillis() - clicktime) >= 1500) {
				clicktime = System.currentTimeMillis();
				String str = edtSafeMoney1.getText().toString().trim();
				if (str.compareTo("") == 0) {
					Tool.makeToast(context, "请输入存款金额!", Toast.LENGTH_SHORT, false);
					edtSafeMoney1.setText("");
					break;
				}
				long money;
				// A non-numeric or out-of-range value throws NumberFormatException and becomes -1,
				// so it fails the check below along with 0 and negative input such as "-5".
				try {
					money = Long.parseLong(str);
				} catch (NumberFormatException e) {
					money = -1;
				}
				if (money < 1) {
					Tool.makeToast(context, "请输入正确的存款金额!", Toast.LENGTH_SHORT, false);
					edtSafeMoney1.setText("");
					break;
				}
				// Keeps at least 10000 coins in hand; for example with 15000 coins a deposit of
				// 5000 passes and 5001 is rejected.
				if (money > (context.player.coin - 10000)) {
					Tool.makeToast(context, "存款金额已超出允许的额度(现金须留至少1万)!", Toast.LENGTH_SHORT, false);
					edtSafeMoney1.setText("");
					break;
				}
				// A deposit request carries only the amount, not a password.
				byte[] msg = SendMsgSafeBox.sendDepositMsg(money);
				context.AddMsgToSend(msg);
				this.ShowProgressDialog("存款中,请稍候");
				timer.startTimer();
			}
			break;
		case R.id.safebox_getmoney_confirm:
			if ((System.currentTimeMillis() - clicktime) >= 1500) {
				clicktime = System.currentTimeMillis();
				String mstr = edtGetMoney1.getText().toString().trim();
				String mpwd = edtGetMoney2.getText().toString().trim();
				if (mstr.compareTo("") == 0) {
					Tool.makeToast(context, "请输入取款金额!", Toast.LENGTH_SHORT, false);
					edtGetMoney1.setText("");
					edtGetMoney2.setText("");
					break;
				}
				// On a missing password only the password field is cleared, so the typed amount
				// stays.
				if (mpwd.compareTo("") == 0) {
					Tool.makeToast(context, "请输入密码!", Toast.LENGTH_SHORT, false);
					edtGetMoney2.setText("");
					break;
				}
				long amount;
				try {
					// Parsed the same way as the deposit amount: bad or overflowing text becomes
					// -1 and fails the check below.
					amount = Long.parseLong(mstr);
				} catch (NumberFormatException e) {
					amount = -1;
				}
				if (amount < 1) {
					Tool.makeToast(context, "请输入正确的取款金额!", Toast.LENGTH_SHORT, false);
					edtGetMoney1.setText("");
					break;
				}
				// The withdraw password gets the same double MD5 as on opening, so it can match
				// the hash stored then.
				byte[] msg = SendMsgSafeBox.sendWithdrawMsg(MD5.getMD5(MD5.getMD5(mpwd)), amount);
				context.AddMsgToSend(msg);
				this.ShowProgressDialog("取款中,请稍候");
				timer.startTimer();
			}
			break;
		}
	}

	// 密码简单性验证:所有字符都相同时返回true
	private boolean isSimplePwd(String pwdstr) {
		// Starts true, so an empty string or a single character returns true without entering the
		// loop.
		boolean isSameCharInStr = true;
		String str = pwdstr;
		int len = str.length();
		if (len != 0) {
			// Compares each character with the next one and stops at the first difference;
			// "aaaaaa" returns true, while "aaaaab" returns false when i is 4.
			for (int i = 0; i < len - 1; i++) {
				if (str.charAt(i) != str.charAt(i + 1)) {
					isSameCharInStr = false;
					break;
				}
			}
		}
		return isSameCharInStr;
	}

	/**
	 * 设置开通或修改密码的标志
	 */
	public void setOpenOrSetState(byte type, long deposit) {
		// type 1 marks the box as opened and stores the deposit argument. For any other type on an
		// opened box, the value is taken from player.deposit instead and the argument is ignored.
		// Either way the title amount is refreshed through handler message 1.
		Debugs.debug("setOpenOrSetState type = " + type);
		if (type == 1) {
			isOpenOrSet = true;
			boxDeposit = deposit;
			// Goes through the handler so the TextView is updated on the handler's thread, not the
			// caller's.
			handler.sendEmptyMessage(1);
		} else if (isOpenOrSet) {
			boxDeposit = context.player.deposit;
			handler.sendEmptyMessage(1);
		} else {
			isOpenOrSet = false;
		}
	}

	/**
	 * Returns to the main panel and picks the opened or not-yet-opened sub-panel from isOpenOrSet,
	 * then context.safeFlag. The safeFlag case also sets isOpenOrSet and boxDeposit, so later
	 * calls take the first branch.
	 */
	public void setMainView() {
		isInMain = true;
		this.btnClose.setBackgroundResource(R.drawable.safe_close);

		this.setLayoutVisible(layoutMain);

		Debugs.debug("setOpenOrSetState isOpenOrSet = " + isOpenOrSet + " context.safeFlag=" + context.safeFlag);
		if (isOpenOrSet) {
			// This text is replaced further down by boxDeposit, so boxDeposit is the value left on
			// screen.
			txtTitleMoney.setText(context.player.deposit + "");
			layoutMainSet.setVisibility(RelativeLayout.VISIBLE);
			layoutMainOpen.setVisibility(RelativeLayout.INVISIBLE);
		} else if (context.safeFlag) {
			isOpenOrSet = true;
			boxDeposit = context.player.deposit;
			layoutMainSet.setVisibility(RelativeLayout.VISIBLE);
			layoutMainOpen.setVisibility(RelativeLayout.INVISIBLE);
		} else {
			layoutMainSet.setVisibility(RelativeLayout.INVISIBLE);
			layoutMainOpen.setVisibility(RelativeLayout.VISIBLE);
		}
		txtTitle.setText("保险柜");
		txtTitleMoney.setVisibility(RelativeLayout.VISIBLE);
		txtTitleMoney.setText(boxDeposit + "");
		// Clears the entry fields so reopening any panel starts empty; each panel's onClick case
		// clears its own fields as well.
		edtOpen1.setText("");
		edtOpen2.setText("");
		edtSet1.setText("");
		edtSet2.setText("");
		edtSet3.setText("");
		edtSafeMoney1.setText("");
		edtGetMoney1.setText("");
	}

	/**
	 * 处理来自服务器的消息:开通、存款、取款、修改密码
	 * 
	 * @param arg1 2表示错误消息
	 * @param arg2 操作类型
	 * @param obj 错误提示文字
	 */
	public void dealSafeBoxMsg(int arg1, int arg2, Object obj) {
		// Closes the progress dialog through message 3 and stops the timer first, so a reply that
		// arrives before the timeout prevents doEvent_step's toast.
		Debugs.debug("dealSafeBoxMsg arg1=" + arg1 + " arg2=" + arg2);
		this.handler.sendEmptyMessage(3);
		this.stoptimer();
		if (arg1 == 2) {// 错误消息
			String str = (String) obj;
			Debugs.debug("dealSafeBoxMsg  str=" + str);
			// The error text comes from obj and is cast to String, so a non-String obj throws
			// ClassCastException here.
			Tool.makeToast(context, str, Toast.LENGTH_LONG, true);
			// Called directly, not through the handler, so the panel views change on the thread
			// that called dealSafeBoxMsg.
			this.setMainView();
		} else {
			switch (arg2) {
			case 1:// 开通
				// Setting the flag makes the setMainView call below show the opened sub-panel.
				isOpenOrSet = true;
				Tool.makeToast(context, "密码设置成功,保险柜已开通!", Toast.LENGTH_LONG, true);
				break;
			case 2:// 取款
				// After a withdrawal or deposit, a coin request built from player.token is queued
				// so the coin count can be reloaded.
				byte[] msg_coin = SendMsgHall.sendCoinsMsg(context.player.token);
				this.context.AddMsgToSend(msg_coin);
				Tool.makeToast(context, "取款成功!", Toast.LENGTH_LONG, true);
				break;
			case 3:// 存款
				byte[] msg_coin1 = SendMsgHall.sendCoinsMsg(context.player.token);
				this.context.AddMsgToSend(msg_coin1);
				Tool.makeToast(context, "存款成功!", Toast.LENGTH_LONG, true);
				break;
			case 4:// 修改密码
				Tool.makeToast(context, "密码修改成功!", Toast.LENGTH_LONG, true);
				break;
			}
			// Runs for every non-error reply, including an unknown arg2, which gets no toast but
			// still refreshes coins and returns to the main panel.
			context.sendRefreshCoins();
			this.setMainView();
		}

	}

	/**
	 * 停止计时器
	 */
	private void stoptimer() {
		// Restores eventType 10 and time_step 8 after stopping, so the next startTimer uses the
		// values set in the constructor.
		if (timer != null) {
			timer.stopTimer();
			timer.eventType = 10;
			timer.time_step = 8;
		}
	}

	/**
	 * 关闭进度条
	 */
	private void CloseProgressDialog() {
		// Sets tip to null after dismissing, so a second call does nothing; both dealSafeBoxMsg
		// and doEvent_step can trigger it.
		if (tip != null) {
			tip.cancel();
			tip.dismiss();
			tip = null;
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param msg
	 */
	private void ShowProgressDialog(String msg) {
		// Closes any earlier progress dialog first, so only one exists at a time.
		CloseProgressDialog();
		tip = new ProgressDialog(context);
		tip.setMessage(msg);
		tip.setCanceledOnTouchOutside(false);
		// Neither back nor an outside touch closes it; only a server reply or the timer closes it.
		tip.setCancelable(false);
		tip.show();
	}

	@Override
	public void doEvent_step(byte type) {
		// On the timer event of type 10, the toast is posted as handler message 4 rather than
		// shown directly, so it appears on the handler's thread.
		if (10 == type) {
			String str = "您的输入有误,请核实后再试";
			Message msg = new Message();
			msg.what = 4;
			msg.obj = str;
			this.handler.sendMessage(msg);
		}
		// Runs for every event type: the timer stops and the progress dialog closes, but the input
		// panel stays open so the user can try again.
		this.stoptimer();
		this.handler.sendEmptyMessage(3);
	}

	/**
	 * Required by MyTimer.OnTimerListener; this dialog takes no action on these events.
	 */
	@Override
	public void doReduceTimer(byte count) {
	}

	@Override
	public void doEvent_around(byte type) {
	}

	@Override
	public void doLooperEvent() {
	}

}
