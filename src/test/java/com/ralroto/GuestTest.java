/*
 * Drives guest play from the login screen: each test enters the hall through enterAsGuest, which
 * clicks the hidden guest button and follows the started hall activity. The Servers rule gives
 * every test freshly started stub portal and game servers, so the guest account each test creates
 * comes from that portal's shared account store. The tests then check how the guest's credentials
 * are recorded, the rename offered on exit, and the claim of the daily award.
 */
package com.ralroto;

import static com.ralroto.Harness.exitStatusOf;
import static com.ralroto.Harness.follow;
import static com.ralroto.Harness.openLogin;
import static com.ralroto.Harness.signInDialog;
import static com.ralroto.Harness.waitFor;
import static com.ralroto.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tools.MD5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Accounts;

/** Guest play (hidden 试玩 button), the guest's ModifyActivity, and the daily sign-in award dialog. */
@RunWith(RobolectricTestRunner.class)
public class GuestTest {

	/**
	 * Before each test it starts the stub portal and game server; after each test it stops them
	 * and closes any hall still open.
	 */
	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	/** Runs the click of the hidden 试玩 button and returns the hall the guest reaches. */
	private PhoneMajiongActivity enterAsGuest() {
		LoginActivity login = openLogin();
		View tryGame = login.findViewById(R.id.login_imgButton_tryGame);
		// The button is invisible, yet performClick still runs its listener, so the guest path is
		// reachable from code.
		assertEquals(View.INVISIBLE, tryGame.getVisibility());
		tryGame.performClick();
		// The portal has to create the guest account before the hall starts, so this wait allows
		// up to 30 seconds.
		PhoneMajiongActivity hall = follow(login, PhoneMajiongActivity.class, 30000).get();
		waitFor("the hall", () -> hall.findViewById(R.id.imgRoom) != null, 20000);
		return hall;
	}

	/**
	 * Sends a back key-down straight to onKeyDown and checks the title of the newest dialog, which
	 * differs for a guest ("退出提示") and for a renamed account ("提示").
	 */
	private static AlertDialog pressBack(PhoneMajiongActivity hall, String title) {
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(title, shadowOf(exit).getTitle().toString());
		return exit;
	}

	@Test
	public void guestAccountFromPortalLogsInAndIsRecordedAsSms() {
		PhoneMajiongActivity hall = enterAsGuest();
		// The first insert the hall makes goes into the SMS inbox and holds the guest's
		// credentials.
		assertEquals("content://sms/inbox", shadowOf(hall.getContentResolver()).getInsertStatements().get(0).getUri().toString());
		String body = shadowOf(hall.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("body");
		// Group 1 captures the account name and group 2 the plain password; neither may contain
		// whitespace.
		Matcher m = Pattern.compile("试玩账号是：(\\S+)\\s+密码是:(\\S+)").matcher(body);
		assertTrue(body, m.find());
		Accounts.Account guest = Accounts.shared().find(m.group(1));
		// The store keeps MD5 applied twice to the plain password, so hashing the parsed password
		// twice must match it.
		assertEquals(MD5.getMD5(MD5.getMD5(m.group(2))), guest.pwdHash);
		assertEquals(guest.nickname, ((TextView) hall.findViewById(R.id.textAccount)).getText().toString());
	}

	@Test
	public void guestExitOffersModifyWhichRenamesAndReportsToHall() {
		PhoneMajiongActivity hall = enterAsGuest();
		// The sign-in dialog appears first over a new hall; dismissing it means the dialog read
		// after the back key is the exit prompt.
		signInDialog().dismiss();
		pressBack(hall, "退出提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ModifyActivity modify = follow(hall, ModifyActivity.class, 5000).get();
		// The "name" extra carries the guest account name, which is used to look the account up in
		// the store after the change.
		String name = modify.getIntent().getStringExtra("name");
		((EditText) modify.findViewById(R.id.edit_nickname)).setText("潇洒的雀友");
		((EditText) modify.findViewById(R.id.edit_password)).setText("654321");
		((EditText) modify.findViewById(R.id.edit_repeat_password)).setText("654321");
		modify.findViewById(R.id.imgButton_ok).performClick();
		// The hall's account label changes only after the server answers, so the test pumps the
		// looper for up to 20 seconds.
		waitFor("the new nickname in the hall",
				() -> "潇洒的雀友".equals(((TextView) hall.findViewById(R.id.textAccount)).getText().toString()), 20000);
		assertTrue(modify.isFinishing());
		Accounts.Account account = Accounts.shared().find(name);
		assertEquals("潇洒的雀友", account.nickname);
		assertEquals(MD5.getMD5(MD5.getMD5("654321")), account.pwdHash);
		pressBack(hall, "提示").dismiss(); // no longer a guest

		// giving up the change (cancel) exits the program through the hall (201)
		assertEquals(0, exitStatusOf(() -> Robolectric.buildActivity(ModifyActivity.class, modify.getIntent()).setup().get()
				.findViewById(R.id.imgButton_cancel).performClick(), 10000));
	}

	@Test
	public void dailySignInAwardIsClaimedFromItsDialog() {
		PhoneMajiongActivity hall = enterAsGuest();
		// A new guest's first sign-in shows day "1".
		Dialog dialog = signInDialog();
		assertEquals("1", ((TextView) dialog.findViewById(R.id.day_dialog)).getText().toString());
		AnimationDrawable bag = (AnimationDrawable) ((ImageView) dialog.findViewById(R.id.haveGetOneday)).getDrawable();
		// The gift-bag animation runs while the award is unclaimed and stops once it is claimed.
		assertTrue(bag.isRunning());
		String name = hall.getIntent().getStringExtra("username");
		long coins = Accounts.shared().find(name).coins;
		synchronized (Harness.portal) { // the portal answers under its lock: the claim waits, the screen does not
			dialog.findViewById(R.id.lingqu_dialog).performClick();
			// Holding the portal's lock keeps the claim unanswered, so a showing ProgressDialog
			// proves the click returned without blocking the main thread.
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		}
		waitForToast("签到成功,获得1000金币", 10000);
		assertFalse(bag.isRunning());
		assertFalse(dialog.isShowing());
		// The award of 1000 coins is written to the account in the store, not only shown in the
		// toast.
		assertEquals(coins + 1000, Accounts.shared().find(name).coins);
	}
}
