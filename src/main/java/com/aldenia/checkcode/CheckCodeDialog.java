/*
 * Shows a fixed-size landscape window where the user enters a phone number, asks for an SMS
 * verification code and submits it to finish registering. The number is saved under "register_tel"
 * in the "uInfo3" store when a code is requested, and it is restored on create. A request starts a
 * one-second Timer that drives a 60-second countdown through the Handler. At the same time a
 * background thread posts the number and stores the server reply in ConstVar.SAVE_YZM. Confirming
 * hands the code and number to NewRegister, which sends message 2 on success to clear the saved
 * number and close.
 */
package com.aldenia.checkcode;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.data.InfoControl;
import com.aldenia.checkcode.logic.NewRegister;
import com.aldenia.checkcode.logic.ShowProgress;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.MD5;
import com.tools.Tool;
import com.ralroto.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CheckCodeDialog extends Activity implements OnClickListener {
	private RelativeLayout layout;
	private EditText input;
	private ImageButton btnCancel, btnConfirm;
	// 获取验证码
	private ImageButton clickgetcodeBtn;
	private EditText edit_uphone;

	private Handler handler;

	// 倒计时
	private TextView daojishi;
	private Timer mTimer;
	/**
	 * Seconds passed since the countdown began. It is changed on the Timer thread and read on the
	 * main thread, and it is reset to 0 after reaching 60.
	 */
	private int daojishi_count = 0;

	private InfoControl infocontrol3;
	private Map<String, ?> uInfo3;

	private String uPhonenum;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (infocontrol3 == null) {
			infocontrol3 = new InfoControl(CheckCodeDialog.this);
		}
		uInfo3 = infocontrol3.getAll("uInfo3");
		// If no number was ever saved, uPhonenum stays null and the phone field starts empty.
		if (uInfo3.containsKey("register_tel")) {
			uPhonenum = infocontrol3.getValue("register_tel", "uInfo3");
		}

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		layout = (RelativeLayout) RelativeLayout.inflate(this,
				R.layout.checkcode, null);
		setContentView(layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The 800x480 design size is scaled per axis. For example, xZoom 1.5 and yZoom 1.0 give a
		// 1200x480 window.
		lp.width = (int) (800 * ConstVar.xZoom);
		lp.height = (int) (480 * ConstVar.yZoom);
		lp.gravity = Gravity.CENTER;
		dialogWindow.setAttributes(lp);
		// The handler must exist before findView attaches click listeners, because those listeners
		// post to it.
		inithandler();
		findView();
	}

	private void inithandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 2 comes from NewRegister on success, 203 and 204 come from the countdown
				// task, and 205 to 208 come from the code-request thread.
				switch (msg.what) {
				case 2:
					infocontrol3.deleteContent("register_tel", "uInfo3");
					finish();
					break;
				case 203:
					// The label shows the seconds left. After 15 ticks it shows 45.
					updatetime(60 - daojishi_count, true);
					break;
				case 204:
					updatetime(0, false);
					break;
				case 205:
					Toast.makeText(CheckCodeDialog.this, "获取手机验证码失败，请稍后再试！",
							Toast.LENGTH_LONG).show();
					break;

				case 206:
					Toast.makeText(CheckCodeDialog.this, "您当前IP注册次数过多！",
							Toast.LENGTH_LONG).show();
					break;
				case 207:
					Toast.makeText(CheckCodeDialog.this,
							" 您的手机号今日获取验证码次数已达上限！", Toast.LENGTH_LONG)
							.show();
					break;
				case 208:
					Toast.makeText(CheckCodeDialog.this, "您的手机号今日注册次数已达上限！",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}

	// 初始化控件
	private void findView() {
		input = (EditText) layout.findViewById(R.id.checkcode_ucode);
		daojishi = (TextView) findViewById(R.id.daojishi);
		edit_uphone = (EditText) layout.findViewById(R.id.edit_uphone);
		Debugs.debug("在findView 中uPhonenum  = " + uPhonenum);
		edit_uphone.setText(uPhonenum);
		btnConfirm = (ImageButton) layout.findViewById(R.id.checkcode_btn1);
		btnCancel = (ImageButton) layout.findViewById(R.id.checkcode_btn2);
		clickgetcodeBtn = (ImageButton) layout
				.findViewById(R.id.click_getcode);
		btnConfirm.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		clickgetcodeBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checkcode_btn2:
			Debugs.debug("点了取消context = " + this);
			// Before closing, this tells NewRegister's listener that registration ended with
			// result 0.
			NewRegister.getInstance(this).stop();
			Debugs.debug("点了取消context 后 = " + this);
			finish();
			break;
		case R.id.checkcode_btn1:
			String ucode = input.getText().toString().trim();
			uPhonenum = edit_uphone.getText().toString().trim();
			Debugs.debug("点击了确认输入验证码  ucode =  " + ucode);
			// A code needs at least two characters, because the next branch takes substring(0, 2).
			if (ucode.length() < 2) {
				Toast.makeText(CheckCodeDialog.this, "验证码过短,请重新输入",
						Toast.LENGTH_SHORT).show();
			} else {
				String code = ucode.substring(0, 2);
				Debugs.debug("点击了确认输入验证码后  code =  " + code);
				// SAVE_YZM holds the raw reply from the last request. Only a two-character prefix
				// is compared here, and the full typed code goes to the server.
				if (code.equals(ConstVar.SAVE_YZM)) {
					ShowProgress.getInstance(this).Show("正在加载中...");
					NewRegister.getInstance(this).doRegister(ucode,
							uPhonenum, handler);
				} else {
					Toast.makeText(CheckCodeDialog.this, "验证码不正确,请重新输入",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.click_getcode:
			uPhonenum = edit_uphone.getText().toString().trim();
			// The check is on length only: any 11 characters pass.
			if (uPhonenum.trim().length() != 11) {
				Toast.makeText(CheckCodeDialog.this, "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The number is saved before the request, so reopening the dialog refills it.
			infocontrol3.setContent("register_tel", uPhonenum, "uInfo3");

			// The countdown shows 60 at once, and the first tick follows one second later.
			updatetime(60, true);
			if (mTimer == null) {
				mTimer = new Timer();
			}
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					// Runs 1 to 60 each post 203. The 61st run cancels the timer, clears it and
					// the count, and posts 204 to bring the button back.
					if (daojishi_count < 60) {
						daojishi_count++;
						handler.sendEmptyMessage(203);
					} else {
						mTimer.cancel();
						mTimer = null;
						daojishi_count = 0;
						handler.sendEmptyMessage(204);

					}

				}
			};

			mTimer.schedule(task, 1000, 1000);
			new Thread() {
				@Override
				public void run() {
					String tel = uPhonenum;
					Map<String, String> uInfoMap = new HashMap<String, String>();
					uInfoMap.put("tel", tel);
					// mstr is the MD5 of the phone number joined with ConstVar.YZMKEY, and the
					// server uses it alongside tel.
					uInfoMap.put("mstr", MD5.getMD5(uPhonenum + ConstVar.YZMKEY));
					InputStream reg = Tool.getInputStreamByPost(
							"http://func.regserver.example:81/reg/mobile_sendmsg_2f.php",
							uInfoMap, "UTF-8");
					// A null stream is retried while sum goes 0 to 5, which allows up to 7
					// attempts in all with no pause between them.
					int sum = 0;
					while (reg == null && sum <= 5) {
						reg = Tool.getInputStreamByPost(
								"http://func.regserver.example:81/reg/mobile_sendmsg_2f.php",
								uInfoMap, "UTF-8");
						sum++;
					}
					if (reg == null) {
						Debugs.debug("游戏获取验证码失败");
						handler.sendEmptyMessage(205);
					} else {
						String regstr = Tool.InputStreamToString(reg);
						// The reply is stored before it is sorted, so status replies "0" to "4"
						// also end up in SAVE_YZM.
						ConstVar.SAVE_YZM = regstr;
						Debugs.debug("返回验证码regstr = " + regstr);
						// "0" maps to 206, "1" to 207, "2" to 208, and "3" or "4" to 205. Any
						// other reply counts as a sent code: the thread just sleeps 3 s and ends
						// without a message.
						if (regstr.equals("0")) {
							handler.sendEmptyMessage(206);
						} else if (regstr.equals("1")) {
							handler.sendEmptyMessage(207);
						} else if (regstr.equals("2")) {
							handler.sendEmptyMessage(208);
						} else if (regstr.equals("3")) {
							handler.sendEmptyMessage(205);
						} else if (regstr.equals("4")) {
							handler.sendEmptyMessage(205);
						} else {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further 203 and 204 posts after the activity is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	public void reSetCode() {

	}

	/**
	 * Switches between the countdown label and the get-code button. When counting is false, count
	 * is ignored.
	 */
	public void updatetime(int count, boolean counting) {
		if (counting) {

			clickgetcodeBtn.setVisibility(View.GONE);
			daojishi.setVisibility(View.VISIBLE);
			daojishi.setText(count + "秒后可再次获取");
		} else {
			daojishi.setVisibility(View.GONE);
			clickgetcodeBtn.setVisibility(View.VISIBLE);
		}
	}
}
