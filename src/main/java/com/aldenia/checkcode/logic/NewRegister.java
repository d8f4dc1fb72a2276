/*
 * A singleton that completes account registration. The six-argument doRegister stores the account
 * fields. The three-argument form, called from the code dialog, DES-encrypts id, nick and password
 * and posts them with phone, code, game, spid and actid on a background thread. Results go to
 * OnRegisterListener on the worker thread, to toasts through its own handler (message 3), and on
 * success to the dialog's handler as message 2. As GetNetCode's listener, it sets haveGetCode when
 * a number arrives.
 */
package com.aldenia.checkcode.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.aldenia.checkcode.des.DES;
import com.tools.Debugs;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NewRegister implements GetNetCode.OnNetCodeListener {

	private String uname = "";
	private String unick = "";
	private String upwd = "";
	private String caption = "";
	private String spid = "";
	private String actid = "";

	private Handler handler;
	public Handler dialogHandler;
	public static NewRegister instance = null;
	public OnRegisterListener listener;
	private boolean haveGetCode = false;
	public Activity activity;

	public void setOnRegisterListener(OnRegisterListener listener) {
		this.listener = listener;
	}

	/**
	 * The activity is bound only when the instance is created. Later calls return the same
	 * instance with the first activity.
	 */
	public static synchronized NewRegister getInstance(Activity activity) {
		if (instance == null) {
			instance = new NewRegister();
			instance.activity = activity;
		}
		return instance;
	}

	public NewRegister() {
		// new Handler() binds to the Looper of the constructing thread, so the first getInstance
		// call must run on a looper thread such as the main thread.
		initHandler();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only 2 and 3 have cases, so the 1 and 4 sent by netCodeResult do nothing.
				switch (msg.what) {
				case 2:
					showToast("获取验证码失败, 请重试!");
					break;
				case 3:
					if (msg.obj != null) {
						showToast((String) msg.obj);
					}
					break;
				}
			}
		};
	}

	public void showToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public void getCode() {
		// This only shows progress and registers as the listener. The fetch itself starts through
		// GetNetCode.getNetCode.
		if (GetNetCode.getInstance().getCode() == null) {
			ShowProgress.getInstance(activity).Show("正在获取验证码");
			GetNetCode.getInstance().setOnNetCodeListener(this);
		}
	}

	@Override
	public void netCodeResult(String number, String code) {
		ShowProgress.getInstance(activity).Close();
		// A null number means a timeout or a status reply. code is then null or "0"/"1", and it is
		// passed on to OnCodeResult.
		if (number == null) {
			handler.sendEmptyMessage(2);
			handler.sendEmptyMessage(4);
			listener.OnCodeResult(false, code);
		} else {
			haveGetCode = true;
			handler.sendEmptyMessage(1);
		}
	}

	public void doRegister(String id, String nick, String pwd, String game,
			String spid, String aid) {
		uname = id;
		unick = nick;
		upwd = pwd;
		caption = game;
		this.spid = spid;
		actid = aid;
	}

	/**
	 * The six-argument doRegister should run first; otherwise the empty-string defaults are sent.
	 * listener must also be set.
	 */
	public void doRegister(final String editcode, final String telphone,
			Handler codeDialogHandler) {
		dialogHandler = codeDialogHandler;
		new Thread() {

			@Override
			public void run() {
				String userid = DES.encrypt(uname, "PLACEHOLDER_DES_KEY_2");
				String username = DES.encrypt(unick, "PLACEHOLDER_DES_KEY_2");
				String userpwd = DES.encrypt(upwd, "PLACEHOLDER_DES_KEY_2");
				final String tel = telphone;
				Map<String, String> uInfoMap = new HashMap<String, String>();
				uInfoMap.put("userid", userid);
				uInfoMap.put("username", username);
				uInfoMap.put("userpwd", userpwd);
				uInfoMap.put("tel", tel);
				uInfoMap.put("code", editcode);
				uInfoMap.put("game", caption);
				uInfoMap.put("spid", spid);
				uInfoMap.put("actid", actid);
				InputStream reg = HttpResult
						.getInstance()
						.getInputStreamByPost(
								"http://func.regserver.example:81/reg/mobile_zmreg_site.php",
								uInfoMap, "UTF-8");
				int sum = 0;
				while (reg == null && sum <= 5) {
					reg = HttpResult
							.getInstance()
							.getInputStreamByPost(
									"http://func.regserver.example:81/reg/mobile_zmreg_site.php",
									uInfoMap, "UTF-8");
					sum++;
				}
				if (reg == null) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = "注册失败,请重试";
					listener.OnRegisterResult(0, null);
					handler.sendMessage(msg);
					ShowProgress.getInstance(activity).Close();
				} else {
					String regstr = HttpResult.getInstance().InputStreamToString(
							reg);
					Debugs.debug(" 在注册的时候regstr  ==" + regstr);
					System.out.println(regstr);
					Debugs.debug(" 在注册的时候regstr  ==222222" + regstr);
					// The first character of the reply is the state. For example, "1|text" shows
					// "text", calls OnRegisterOK and sends message 2 to the dialog.
					char regstate = regstr.charAt(0);
					Debugs.debug(" 在注册的时候regstr  ==333333" + regstr);
					Message msg = new Message();
					msg.what = 3;
					if ('1' == regstate) {
						msg.obj = regstr.split("[|]")[1];
						handler.sendMessage(msg);
						// The listener gets the plain id and password, not the encrypted forms.
						listener.OnRegisterOK(uname, upwd);
						dialogHandler.sendEmptyMessage(2);
					} else if ('2' == regstate) {
						msg.obj = "用户信息不合法";
						listener.OnRegisterResult(0, null);
						handler.sendMessage(msg);
					} else if ('3' == regstate) {
						msg.obj = "验证码填写不正确";
						listener.OnRegisterResult(0, null);
						handler.sendMessage(msg);
					} else {
						msg.obj = "注册失败,请重试";
						listener.OnRegisterResult(0, null);
						handler.sendMessage(msg);
					}
					ShowProgress.getInstance(activity).Close();
				}
			}
		}.start();
	}

	/**
	 * Only the static reference is cleared; the object and its fields stay as they are.
	 */
	public void release() {
		instance = null;
	}

	public boolean isCodeOutTimer() {
		return haveGetCode;
	}

	public void stop() {
		Debugs.debug("listener = " + listener);
		// Reports a cancelled registration as result 0 with no error text.
		listener.OnRegisterResult(0, null);
	}

	public interface OnRegisterListener {
		public void OnRegisterOK(String userid, String pwd);

		public void OnRegisterResult(int result, String err);

		public void OnCodeResult(boolean result, String err);
	}
}
