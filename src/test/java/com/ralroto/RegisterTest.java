/*
 * Runs the register panel of LoginActivity: field checks when a field loses focus, the dice button
 * that fetches a nickname, the SMS-code dialog that creates an account, and the cancel button.
 * Native graphics mode is needed because the check marks are compared pixel by pixel with decoded
 * drawable resources. setUp clears NewRegister.instance, opens the login screen, switches to the
 * register panel and keeps the three fields for every test. Results are checked against the shared
 * Accounts store. Names come from unique so that repeated runs do not collide with accounts
 * already held there.
 */
package com.ralroto;

import static com.ralroto.Harness.follow;
import static com.ralroto.Harness.openLogin;
import static com.ralroto.Harness.waitFor;
import static com.ralroto.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldenia.checkcode.CheckCodeDialog;
import com.aldenia.checkcode.logic.NewRegister;
import com.tools.ConstVar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.Accounts;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
	private LoginActivity login;
	private EditText name, nick, pwd;

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	@Before
	public void setUp() throws Exception {
		NewRegister.instance = null; // a singleton bound to the first login screen it meets
		login = openLogin();
		login.findViewById(R.id.login_imgButton_register1).performClick();
		// Pressing register swaps the panels: loginPart goes GONE and register becomes VISIBLE.
		assertEquals(View.GONE, login.findViewById(R.id.loginPart).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.register).getVisibility());
		name = login.findViewById(R.id.register_edit_username);
		nick = login.findViewById(R.id.register_edit_usernickname);
		pwd = login.findViewById(R.id.register_edit_password);
	}

	/** Types into a field and leaves it for the next one; then the field's mark shows {@code mark}, with the toast if any. */
	private void leave(EditText field, String text, EditText next, int check, int mark, String toast) {
		field.requestFocus(); // the field left before may toast now
		// Resetting here means shownToastCount counts only toasts from this field, not the one the
		// previous field may have raised.
		ShadowToast.reset();
		field.setText(text);
		// Moving focus away is what triggers the check on the field just filled.
		next.requestFocus();
		if (toast != null) // the toast comes with the mark
			waitForToast(toast, 10000);
		ImageView view = login.findViewById(check);
		// The mark must be visible and its bitmap must equal the decoded resource by sameAs. The
		// expected icon may be valid or invalid, so only a pixel comparison tells them apart.
		waitFor(text + " marked", () -> view.getVisibility() == View.VISIBLE && view.getDrawable() != null
				&& ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(
						BitmapFactory.decodeResource(login.getResources(), mark)), 10000);
		// A valid entry must raise no toast at all since the reset.
		if (toast == null)
			assertEquals(0, ShadowToast.shownToastCount());
	}

	private static String unique(String head) {
		// Appends the last eight decimal digits of nanoTime in base 36, at most six characters.
		// For example, digits 12345678 give "7clzi", so the name becomes "newbie7clzi".
		return head + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	@Test
	public void leavingFieldsChecksThem() {
		// This account is added before the name checks so that "taken01" is reported as taken.
		Accounts.shared().add("taken01", "占用昵称", "123456");
		leave(name, "", nick, R.id.check1, R.drawable.invalid, "用户名不能为空");
		// "abc12" has five characters, one short of the minimum of six.
		leave(name, "abc12", nick, R.id.check1, R.drawable.invalid, "用户名不能少于6个字符");
		leave(name, "taken01", nick, R.id.check1, R.drawable.invalid, "该用户名已经被人使用了,请换个试试");
		leave(name, unique("newbie"), nick, R.id.check1, R.drawable.valid, null);
		leave(nick, "小明", pwd, R.id.check2, R.drawable.invalid, "用户昵称不能少于6位"); // 4 GB2312 bytes
		// This nickname is reported as taken although this test never adds it.
		leave(nick, "测试一号", pwd, R.id.check2, R.drawable.invalid, "用户昵称已经被人使用了,请换个昵称试试");
		leave(nick, "小明明", pwd, R.id.check2, R.drawable.valid, null);
		// Five digits are rejected as too simple, while six digits pass in the next step.
		leave(pwd, "12345", name, R.id.check3, R.drawable.invalid, "用户密码太过简单");
		leave(pwd, "123456", nick, R.id.check3, R.drawable.valid, null);
	}

	@Test
	public void diceFillsNicknameFromPortal() {
		login.findViewById(R.id.shaizi).performClick();
		waitFor("a nickname", () -> nick.getText().length() > 0, 10000);
		assertTrue(ShadowToast.showedToast("获取昵称成功"));
		assertTrue(nick.hasFocus());
		// The fetched nickname must not already belong to an account in the shared store.
		assertFalse(Accounts.shared().hasNickname(nick.getText().toString()));
	}

	@Test
	public void smsCodeRegistersAccountThatLogsIn() {
		String user = unique("reg");
		leave(name, user, nick, R.id.check1, R.drawable.valid, null);
		leave(nick, unique("新手"), pwd, R.id.check2, R.drawable.valid, null);
		pwd.setText("abc123");
		login.findViewById(R.id.register_imgButton_ok).performClick();
		CheckCodeDialog dialog = follow(login, CheckCodeDialog.class, 5000).get();

		// The number is "139" plus the last eight digits of nanoTime, zero-padded to eleven
		// digits. The first attempt drops the leading 1, giving ten digits, which the dialog
		// rejects.
		String tel = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		((EditText) dialog.findViewById(R.id.edit_uphone)).setText(tel.substring(1));
		dialog.findViewById(R.id.click_getcode).performClick();
		waitForToast("请输入正确的手机号", 2000);
		((EditText) dialog.findViewById(R.id.edit_uphone)).setText(tel);
		// Clearing the static first means the wait can only be satisfied by the value this request
		// stores.
		ConstVar.SAVE_YZM = null;
		dialog.findViewById(R.id.click_getcode).performClick();
		waitFor("the SMS code", () -> Harness.portal.smsCode(tel) != null && ConstVar.SAVE_YZM != null, 10000);
		String code = Harness.portal.smsCode(tel);
		// The app keeps only the code's first two characters in SAVE_YZM.
		assertEquals(code.substring(0, 2), ConstVar.SAVE_YZM);
		waitFor("the countdown", () -> ((TextView) dialog.findViewById(R.id.daojishi)).getText().toString()
				.endsWith("秒后可再次获取"), 5000);

		EditText input = dialog.findViewById(R.id.checkcode_ucode);
		// The altered code keeps the two-character prefix and changes only the third character:
		// "4830" becomes "4800" and "4805" becomes "4815".
		input.setText(code.substring(0, 2) + (code.charAt(2) == '0' ? "1" : "0") + code.substring(3));
		dialog.findViewById(R.id.checkcode_btn1).performClick();
		waitForToast("验证码填写不正确", 10000);
		// A rejected code must not create the account.
		assertFalse(Accounts.shared().hasName(user));

		input.setText(code);
		dialog.findViewById(R.id.checkcode_btn1).performClick();
		waitForToast("注册成功,您的帐号是" + user, 10000);
		assertTrue(Accounts.shared().hasName(user));
		// After a successful registration the hall starts. The login screen then returns to its
		// login part with the new username filled in, and the code dialog finishes.
		PhoneMajiongActivity hall = follow(login, PhoneMajiongActivity.class, 20000).get();
		waitFor("the hall", () -> hall.findViewById(R.id.imgRoom) != null, 20000);
		waitFor("the login part", () -> login.findViewById(R.id.loginPart).getVisibility() == View.VISIBLE, 5000);
		assertEquals(user, ((EditText) login.findViewById(R.id.login_userName)).getText().toString());
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void backReturnsToLoginAndClearsFields() {
		name.setText("someone1");
		nick.setText("某某某");
		pwd.setText("123456");
		login.findViewById(R.id.register_imgButton_cancel).performClick();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginPart).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.register).getVisibility());
		// Cancel empties all three fields and sets the first mark to INVISIBLE, not GONE.
		assertEquals("", name.getText().toString() + nick.getText() + pwd.getText());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.check1).getVisibility());
	}
}
