/*
 * Lets a trial account change its nickname and password, or fetch a random nickname. onCreate
 * reads the account name, nickname and password from the intent and rescales the views. Clicks
 * validate the input and start a worker thread that posts to one endpoint. The reply comes back
 * through the private handler, which runs on the main thread and may finish the activity. Cancel
 * and Back both report an exit to the hall handler that MyApp keeps.
 */
package com.ralroto;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.data.InfoControl;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.MD5;
import com.tools.Tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// 试玩帐号修改昵称和密码; 结果通过 MyApp 的 handler 通知大厅: 200 昵称已修改 (arg1 = 1, obj = 新昵称), 201 退出程序
public class ModifyActivity extends Activity implements View.OnClickListener {
	private static final String MODIFY_URL = "http://m.mahjong-portal.example/reg/mobile_modify_recv_android.php";

	// {view id, left, top, width, height}
	private static final int[][] LAYOUT = {
			{ R.id.nickname, R.dimen.modify_nickname_marginleft, R.dimen.modify_nickname_margintop, R.dimen.modify_nickname_width, R.dimen.modify_nickname_height },
			{ R.id.password, R.dimen.modify_psword_marginleft, R.dimen.modify_psword_margintop, R.dimen.modify_psword_width, R.dimen.modify_psword_height },
			{ R.id.repeat_password, R.dimen.modify_reapeat_psword_marginleft, R.dimen.modify_reapeat_psword_margintop, R.dimen.modify_reapeat_psword_width, R.dimen.modify_reapeat_psword_height },
			{ R.id.edit_nickname, R.dimen.modify_edit1_marginleft, R.dimen.modify_edit1_margintop, R.dimen.modify_edit1_width, R.dimen.modify_edit1_height },
			{ R.id.edit_password, R.dimen.modify_edit2_marginleft, R.dimen.modify_edit2_margintop, R.dimen.modify_edit2_width, R.dimen.modify_edit2_height },
			{ R.id.edit_repeat_password, R.dimen.modify_edit3_marginleft, R.dimen.modify_edit3_margintop, R.dimen.modify_edit3_width, R.dimen.modify_edit3_height },
			{ R.id.check1, R.dimen.modify_check1_marginleft, R.dimen.modify_check1_margintop, R.dimen.modify_check1_width, R.dimen.modify_check1_height },
			{ R.id.check2, R.dimen.modify_check2_marginleft, R.dimen.modify_check2_margintop, R.dimen.modify_check2_width, R.dimen.modify_check2_height },
			{ R.id.check3, R.dimen.modify_check3_marginleft, R.dimen.modify_check3_margintop, R.dimen.modify_check3_width, R.dimen.modify_check3_height },
			{ R.id.imgButton_ok, R.dimen.modify_confirm_marginleft, R.dimen.modify_confirm_margintop, R.dimen.modify_confirm_width, R.dimen.modify_confirm_height },
			{ R.id.imgButton_cancel, R.dimen.modify_cancel_marginleft, R.dimen.modify_cancel_margintop, R.dimen.modify_cancel_width, R.dimen.modify_cancel_height },
			{ R.id.imgButton_sezi, R.dimen.modify_sezi_marginleft, R.dimen.modify_sezi_margintop, R.dimen.modify_sezi_width, R.dimen.modify_sezi_height },
			{ R.id.auto_get_nickname, R.dimen.modify_label_marginleft, R.dimen.modify_label_margintop, R.dimen.modify_label_width, R.dimen.modify_label_height } };

	private String name = null;
	private String nickname = null;
	private String pwd = null;
	private EditText edit_nickname = null;
	private EditText edit_pwd = null;
	private EditText edit_repeat = null;
	/**
	 * Validity marks for the nickname, the password and the repeated password, hidden until the
	 * first OK click.
	 */
	private ImageView[] checks = new ImageView[3];
	/**
	 * Set when a request starts and cleared by the handler on any message, so OK and the dice
	 * button do nothing while a reply is pending.
	 */
	private boolean busy = false;

	// 1 修改成功, 2 修改失败 (obj = 提示), 3 获取到随机昵称 (obj = 昵称), 4 获取昵称失败
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is created with the activity on the main thread, so views are touched
			// only here and never from the worker threads.
			busy = false;
			switch (msg.what) {
			case 1:
				Tool.makeToast(ModifyActivity.this, "修改成功", Toast.LENGTH_SHORT, true);
				Message m = new Message();
				m.what = 200;
				m.arg1 = 1;
				// The new nickname from doModify goes on to the hall as obj.
				m.obj = msg.obj;
				sendToHall(m);
				finish();
				break;
			case 2:
				Tool.makeToast(ModifyActivity.this, (String) msg.obj, Toast.LENGTH_LONG, true);
				break;
			case 3:
				edit_nickname.setText((String) msg.obj);
				edit_nickname.requestFocus();
				break;
			case 4:
				Tool.makeToast(ModifyActivity.this, "获取昵称失败,请重新获取", Toast.LENGTH_SHORT, false);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		name = getIntent().getStringExtra("name");
		nickname = getIntent().getStringExtra("nickname");
		pwd = getIntent().getStringExtra("pwd");
		setContentView(R.layout.modify);
		Resources res = getResources();
		// Each row gives a view id, then left, top, width and height; width and left scale by
		// xZoom, and height and top by yZoom. Example: a 200 px width with xZoom 1.5 becomes 300
		// px. While the zoom factors are still at their initial 0, every view gets zero size.
		for (int[] v : LAYOUT) {
			View view = findViewById(v[0]);
			// Each listed view must sit in a RelativeLayout, or this cast fails.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
			lp.width = (int) (res.getDimension(v[3]) * ConstVar.xZoom);
			lp.height = (int) (res.getDimension(v[4]) * ConstVar.yZoom);
			lp.setMargins((int) (res.getDimension(v[1]) * ConstVar.xZoom), (int) (res.getDimension(v[2]) * ConstVar.yZoom), 0, 0);
			view.setLayoutParams(lp);
		}
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_pwd = (EditText) findViewById(R.id.edit_password);
		edit_repeat = (EditText) findViewById(R.id.edit_repeat_password);
		edit_nickname.setText(nickname);
		checks[0] = (ImageView) findViewById(R.id.check1);
		checks[1] = (ImageView) findViewById(R.id.check2);
		checks[2] = (ImageView) findViewById(R.id.check3);
		for (ImageView c : checks)
			c.setVisibility(View.INVISIBLE);
		findViewById(R.id.imgButton_ok).setOnClickListener(this);
		findViewById(R.id.imgButton_cancel).setOnClickListener(this);
		findViewById(R.id.imgButton_sezi).setOnClickListener(this);
	}

	private void sendToHall(Message msg) {
		// When the hall handler is null the message is dropped.
		Handler hall = ((MyApp) getApplication()).getHandler();
		if (hall != null)
			hall.sendMessage(msg);
	}

	private void setCheck(int i, boolean ok) {
		checks[i].setImageResource(ok ? R.drawable.valid : R.drawable.invalid);
		checks[i].setVisibility(View.VISIBLE);
	}

	// 放弃修改: 按退出处理
	private void exitGame() {
		Message m = new Message();
		m.what = 201;
		sendToHall(m);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handled the same as Cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitGame();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.imgButton_cancel) {
			exitGame();
		} else if (id == R.id.imgButton_sezi) {
			if (!busy) {
				busy = true;
				getNickName();
			}
		} else if (id == R.id.imgButton_ok && !busy) {
			String nick = edit_nickname.getText().toString().trim();
			String p1 = edit_pwd.getText().toString();
			String p2 = edit_repeat.getText().toString();
			boolean nickOk = false;
			try {
				// Length is counted in GB2312 bytes, where a Chinese character takes 2. Three
				// Chinese characters (6 bytes) pass, while "abc12" (5 bytes) fails. An encoding
				// error leaves nickOk false.
				nickOk = nick.getBytes("gb2312").length >= 6;
			} catch (Exception e) {
			}
			setCheck(0, nickOk);
			// The password is trimmed for the length rule but compared untrimmed with the repeat,
			// so surrounding spaces must match too.
			setCheck(1, p1.trim().length() >= 6);
			setCheck(2, p1.trim().length() >= 6 && p1.equals(p2));
			// Only the first failing rule is toasted, although all three marks are updated.
			if (!nickOk) {
				Tool.makeToast(this, "用户昵称不能少于6位", Toast.LENGTH_SHORT, false);
			} else if (p1.trim().length() < 6) {
				Tool.makeToast(this, "用户密码太过简单", Toast.LENGTH_SHORT, false);
			} else if (!p1.equals(p2)) {
				Tool.makeToast(this, "两次输入的密码不一致", Toast.LENGTH_SHORT, false);
			} else {
				busy = true;
				doModify(nick, p1, p2);
			}
		}
	}

	// type 1: 修改昵称和密码, 回复 "1|..." 成功, 其他为 "x|失败原因"
	private void doModify(final String nick, final String p1, final String p2) {
		new Thread() {
			@Override
			public void run() {
				// Both new passwords are sent hashed twice with MD5. mstr hashes the account name,
				// the old password and a fixed string.
				String newpwd = MD5.getMD5(MD5.getMD5(p1));
				String strreg = post(name, nickname, pwd, nick, newpwd, MD5.getMD5(MD5.getMD5(p2)), "1",
						MD5.getMD5(name + pwd + "MODIFY_SIGN_PLACEHOLDER"));
				Debugs.debug("modify--regstr = " + strreg);
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "修改失败,请检查网络重试!";
				// Success is a reply starting with '1'. Otherwise the text after the first '|'
				// becomes the toast, so "0|name taken" shows "name taken". With no '|' or no
				// reply, the network message stays.
				if (strreg != null && strreg.length() > 0 && strreg.charAt(0) == '1') {
					// 帐号不再是试玩帐号, 保存新密码
					new InfoControl(ModifyActivity.this).setContent(name, "0" + newpwd, "uInfo");
					msg.what = 1;
					msg.obj = nick;
				} else if (strreg != null && strreg.indexOf('|') >= 0) {
					msg.obj = strreg.substring(strreg.indexOf('|') + 1);
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	// type 2: 随机昵称, 回复 "3|昵称"
	private void getNickName() {
		new Thread() {
			@Override
			public void run() {
				String strreg = post("2", "2", "2", "2", "2", "2", "2", MD5.getMD5("NICKNAME_SIGN_PLACEHOLDER"));
				// Example: the reply "3|lucky" starts with '3' and is longer than 2, and
				// substring(2) yields "lucky". Anything else, including no reply, sends message 4.
				if (strreg != null && strreg.length() > 2 && strreg.charAt(0) == '3')
					handler.sendMessage(handler.obtainMessage(3, strreg.substring(2)));
				else
					handler.sendEmptyMessage(4);
			}
		}.start();
	}

	// 提交到修改接口, 返回回复内容, 失败时为null
	private static String post(String uname, String username, String pwd, String newdata, String newdata2,
			String newdata3, String type, String mstr) {
		Map<String, String> uInfoMap = new HashMap<String, String>();
		uInfoMap.put("uname", uname);
		uInfoMap.put("username", username);
		uInfoMap.put("pwd", pwd);
		uInfoMap.put("newdata", newdata);
		uInfoMap.put("newdata2", newdata2);
		uInfoMap.put("newdata3", newdata3);
		uInfoMap.put("type", type);
		uInfoMap.put("mstr", mstr);
		InputStream reg = Tool.getInputStreamByPost(MODIFY_URL, uInfoMap, "UTF-8");
		return reg == null ? null : Tool.InputStreamToString(reg);
	}
}
