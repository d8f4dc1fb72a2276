/*
 * Runs LoginActivity under Robolectric against the Harness servers. The tests cover the hand-over
 * from the splash screen, how the portal's version reply decides whether an update dialog appears
 * and whether the user can decline it, saved accounts restored from InfoControl, and the checks
 * the login button makes before it starts the hall. The Servers rule gives each test its servers.
 * setUp then sets a default version reply, so a test that wants another reply must replace it
 * before it builds LoginActivity. Dialogs, toasts and started intents arrive asynchronously, so
 * the tests check them through polling helpers with time limits.
 */
package com.ralroto;

import static com.ralroto.Harness.follow;
import static com.ralroto.Harness.openLogin;
import static com.ralroto.Harness.waitFor;
import static com.ralroto.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.data.InfoControl;
import com.tools.ConstVar;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	@Before
	public void setUp() throws Exception {
		// Going by the test names, the fields are the newest version, the lowest allowed version
		// and the package address. The update tests raise the first field for an optional update
		// and also raise the second field to make the update compulsory.
		Harness.portal.setVersion("4.3 4.3 http://m.mahjong-portal.example/down/mahjong.apk");
	}

	private static AlertDialog waitForDialog(String title) {
		// Requiring a showing AlertDialog with exactly this title keeps the wait from matching an
		// older dialog that is still the latest one. The wait fails after 10 s.
		waitFor("dialog " + title, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()), 10000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void splashHandsOverToLoginScreen() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// follow waits up to 5 s for the splash screen to start LoginActivity, then builds that
		// activity so its views can be read.
		LoginActivity login = follow(welcome, LoginActivity.class, 5000).get();
		assertTrue(welcome.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_imgButton_login1).getVisibility());
		// The register panel stays hidden until the register button is pressed, as RegisterTest's
		// setUp shows.
		assertEquals(View.GONE, login.findViewById(R.id.register).getVisibility());
	}

	@Test
	public void newerVersionOffersUpdateThatDownloadsAndInstalls() {
		Harness.portal.setVersion("4.5 4.3 http://m.mahjong-portal.example/down/mahjong.apk");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog notice = waitForDialog("软件版本更新");
		// The positive button starts the download. The install intent appears only after the
		// download finishes, so the test polls for it.
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it polls for, because a lambda can
		// only capture effectively final locals.
		Intent[] install = new Intent[1];
		waitFor("the install intent", () -> (install[0] = shadowOf(login).getNextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The package must have been written under ConstVar.filePath and must be non-empty, which
		// proves bytes were actually downloaded.
		assertTrue(apk.getPath().startsWith(ConstVar.filePath));
		assertTrue(apk.length() > 0);
	}

	@Test
	public void minimumAboveOwnVersionMakesUpdateCompulsory() {
		Harness.portal.setVersion("4.5 4.4 http://m.mahjong-portal.example/down/mahjong.apk");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With the lowest allowed version raised to 4.4, the negative button does not dismiss the
		// update: the app toasts that it must be updated and finishes the login screen.
		waitForDialog("软件版本更新").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("本地版本号低于当前最低版本号,必须更新客户端", 5000);
		assertTrue(login.isFinishing());
	}

	@Test
	public void newerVersionWithoutPackageStillLetsUserLogIn() {
		// The reply has no package address, yet logging in still succeeds.
		Harness.portal.setVersion("4.5 4.3");
		Harness.logIn(openLogin(), "test1", "123456", false);
	}

	@Test
	public void unreachablePortalToastsUpdateCheckFailure() {
		// The servers are stopped before the activity is built, so the version check cannot
		// connect. The toast gets a longer wait than elsewhere to leave time for the failed
		// connection.
		Harness.stopServers();
		Robolectric.buildActivity(LoginActivity.class).setup();
		waitForToast("检测更新失败!", 15000);
	}

	@Test
	public void savedAccountsAreRestoredPickedAndDeleted() {
		InfoControl saved = new InfoControl(RuntimeEnvironment.getApplication());
		// Alice's value is "0" followed by 32 characters, the same shape as the password extra
		// checked at the end of the login-button test. Bob's value is a single blank.
		saved.setContent("alice", "0" + "a".repeat(32), "uInfo");
		saved.setContent("bob", " ", "uInfo");
		// The "lastname" entry selects which saved account is filled in on opening.
		saved.setContent("lastname", "alice", "uInfo");
		LoginActivity login = openLogin();
		EditText name = login.findViewById(R.id.login_userName);
		EditText pwd = login.findViewById(R.id.login_passWord);
		assertEquals("alice", name.getText().toString());
		// A saved password shows as eight asterisks, not the stored value. Bob's blank value shows
		// as an empty field once he is picked.
		assertEquals("********", pwd.getText().toString());

		login.findViewById(R.id.login_imgButton_accountManager).performClick();
		ListView list = accountList();
		// Only alice and bob are listed; the "lastname" entry is not a row.
		assertEquals(2, list.getAdapter().getCount());
		row(list, "bob").performClick();
		assertEquals("bob", name.getText().toString());
		assertEquals("", pwd.getText().toString());

		login.findViewById(R.id.login_imgButton_accountManager).performClick();
		list = accountList();
		row(list, "bob").findViewById(R.id.view_btn).performClick();
		// Running the main looper lets posted deletion work finish before the store and the list
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(saved.getAll("uInfo").containsKey("bob"));
		// The same ListView shrinks from two rows to one, so the dialog updates its adapter in
		// place.
		assertEquals(1, list.getAdapter().getCount());
	}

	private static ListView accountList() {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		return Harness.find(root, ListView.class);
	}

	/**
	 * getView with a null convertView builds a new, unattached row, and clicks on it still reach
	 * its listeners. Throws AssertionError when no row carries the name.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.name)).getText().toString()))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void loginButtonStartsHallWithCredentials() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_imgButton_login1).performClick();
		((EditText) login.findViewById(R.id.login_userName)).setText("");
		((EditText) login.findViewById(R.id.login_passWord)).setText("secret");
		login.findViewById(R.id.login_imgButton_login1).performClick();
		waitForToast("用户名不能为空,请输入用户名", 2000);
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		((EditText) login.findViewById(R.id.login_userName)).setText("alice");
		((EditText) login.findViewById(R.id.login_passWord)).setText("");
		login.findViewById(R.id.login_imgButton_login1).performClick();
		waitForToast("用户密码不能为空,请输入密码", 2000);

		((EditText) login.findViewById(R.id.login_passWord)).setText("secret");
		login.findViewById(R.id.login_imgButton_login1).performClick();
		Intent hall = shadowOf(login).getNextStartedActivity();
		assertEquals(PhoneMajiongActivity.class.getName(), hall.getComponent().getClassName());
		assertEquals("alice", hall.getStringExtra("username"));
		// The password extra is "0" followed by the MD5 of the MD5 of the typed text. The default
		// ' ' makes a missing tryaccount extra fail the assertion.
		assertEquals("0" + com.tools.MD5.getMD5(com.tools.MD5.getMD5("secret")), hall.getStringExtra("userpwd"));
		assertEquals('0', hall.getCharExtra("tryaccount", ' '));
	}
}
