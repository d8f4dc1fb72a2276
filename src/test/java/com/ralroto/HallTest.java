/*
 * Exercises the logged-in hall against the stub servers: logging in and saving it, a wrong
 * password, the room list and sitting down, reconnecting a dropped link, pushed tips and coins,
 * switching accounts, exiting, settings, and the customer-service popup. Most tests log in through
 * logIn or enterHall, which keep the login activity in a field so a test can later check that it
 * stays open. Waits go through Harness.waitFor, which pumps the main looper in real time, because
 * the app's network threads answer asynchronously. One test drives MyNetWork directly over a local
 * socket to check how it splits a burst into 272-byte frames.
 */
package com.ralroto;

import static com.ralroto.Harness.find;
import static com.ralroto.Harness.exitStatusOf;
import static com.ralroto.Harness.openLogin;
import static com.ralroto.Harness.waitFor;
import static com.ralroto.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bean.Record;
import com.data.InfoControl;
import com.network.MyNetWork;
import com.tools.MD5;
import com.tools.SoundPlayer;
import com.uimanager.UIButton;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Accounts;

@RunWith(RobolectricTestRunner.class)
public class HallTest {
	/**
	 * Set by each logIn call; tests read it after the hall closes to see whether the login screen
	 * stays open or is finishing.
	 */
	private LoginActivity login;

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	/** Logs in from the login screen (ticking remember-password if asked); the hall activity, on its wait screen. */
	private PhoneMajiongActivity logIn(String name, String pwd, boolean remember) {
		login = openLogin();
		return Harness.logIn(login, name, pwd, remember);
	}

	private PhoneMajiongActivity enterHall(String name, String pwd) {
		return Harness.hallShown(logIn(name, pwd, false));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static AlertDialog dialog(String message) {
		return Harness.waitForDialog(message, 20000);
	}

	/** Clicks a dialog button; its listener runs from the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button's listener posts its work to the main looper; idling it here lets the effects
		// land before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(PhoneMajiongActivity hall) {
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Opens the room list and waits until it shows. */
	private static ListView roomList(PhoneMajiongActivity hall) {
		ListView list = hall.findViewById(R.id.roomList);
		hall.findViewById(R.id.imgRoom).performClick();
		// The list view already exists in the layout; it counts as open only once it becomes
		// visible.
		waitFor("the room list", () -> list.getVisibility() == View.VISIBLE, 20000);
		return list;
	}

	/** Sits down in row 0 (新手场) and waits for the table with its begin button. */
	private static GameMJ sitDown(PhoneMajiongActivity hall) {
		ListView list = roomList(hall);
		list.performItemClick(null, 0, 0);
		// find walks the decor view depth-first and returns the first GameMJ, or null while the
		// table is not yet in place.
		waitFor("the table", () -> find(hall.getWindow().getDecorView(), GameMJ.class) != null, 20000);
		GameMJ table = find(hall.getWindow().getDecorView(), GameMJ.class);
		// desk, deskInfo and beginButton are filled in later, so each is null-checked before the
		// button's visibility is read.
		waitFor("the begin button", () -> table.desk != null && table.desk.deskInfo != null
				&& table.desk.deskInfo.beginButton != null && table.desk.deskInfo.beginButton.getVisible(), 20000);
		return table;
	}

	@Test
	public void logInShowsWaitScreenThenHallAndSavesLogin() {
		PhoneMajiongActivity hall = logIn("test1", "123456", true);
		// An AnimationDrawable background on imgWait shows that the wait screen appears before the
		// hall.
		assertTrue(((ImageView) hall.findViewById(R.id.imgWait)).getBackground() instanceof AnimationDrawable);
		waitFor("the hall", () -> hall.findViewById(R.id.imgRoom) != null, 20000);
		assertEquals("测试一号", text(hall.findViewById(R.id.textAccount)));
		assertEquals(String.valueOf(Accounts.shared().find("test1").coins), text(hall.findViewById(R.id.textMoney)));
		InfoControl saved = new InfoControl(hall);
		// With remember ticked, the value stored under the account name is "0" followed by MD5
		// applied twice to the password, and "lastname" keeps the last account name.
		assertEquals("0" + MD5.getMD5(MD5.getMD5("123456")), saved.getValue("test1", "uInfo"));
		assertEquals("test1", saved.getValue("lastname", "uInfo"));
	}

	@Test
	public void wrongPasswordShowsServerReasonAndReturnsToLogin() {
		PhoneMajiongActivity hall = logIn("test1", "654321", true);
		// The server's reason is the message text; confirming it finishes the hall, leaves the
		// login screen open, and stores nothing despite remember being ticked.
		click(dialog("密码错误"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(hall.isFinishing());
		assertFalse(login.isFinishing());
		assertEquals(null, new InfoControl(hall).getValue("test1", "uInfo"));
	}

	@Test
	public void roomListSitsDownOrShowsRefusal() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		Harness.server.noRooms = true;
		hall.findViewById(R.id.imgRoom).performClick();
		waitForToast("没有获取到房间信息,请稍后再试", 20000);
		// The flag is reset before the second click so the server sends rooms again.
		Harness.server.noRooms = false;
		ListView list = roomList(hall);
		assertEquals(2, Harness.server.received(0x0344));
		// Five rooms come back: row 0 asks for 1000 coins and row 4 for 200000, as their labels
		// show.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("1000金  新手场(0人)", text(list.getAdapter().getView(0, null, list).findViewById(R.id.roomName)));
		assertEquals("200000金  富豪场(0人)", text(list.getAdapter().getView(4, null, list).findViewById(R.id.roomName)));
		// test1 holds fewer than 200000 coins, so the row is refused with a toast and no table
		// appears.
		list.performItemClick(null, 4, 0);
		waitForToast("您的金币不足200000,不能进入该房间", 20000);
		assertEquals(null, find(hall.getWindow().getDecorView(), GameMJ.class));
		sitDown(hall);
	}

	@Test
	public void lostLinkReconnectsAndResendsUnacknowledgedGameFrames() {
		// The resent ready starts a hand, which the end of the test costs: an account of its own.
		if (Accounts.shared().find("relink") == null)
			Accounts.shared().add("relink", "重连测试", "123456");
		PhoneMajiongActivity hall = enterHall("relink", "123456");
		GameMJ table = sitDown(hall);
		// The link is cut only after keep-alive frames have started, so the drop lands on a
		// session that is already running.
		waitFor("a keep-alive", () -> Harness.server.received(0x0347) > 0, 20000);
		Harness.server.dropLinkOn(16);
		UIButton begin = table.desk.deskInfo.beginButton;
		// Touches the centre of the begin button, with a down and then an up at the same point, as
		// the table handles a tap.
		float x = begin.getX() + begin.getWidth() / 2f, y = begin.getY() + begin.getHeight() / 2f;
		table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		table.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		waitFor("the reconnect progress", () -> {
			// Every shown dialog is scanned, not just the latest, because the reconnect progress
			// may be covered by another dialog.
			for (Dialog d : ShadowDialog.getShownDialogs())
				if (d instanceof ProgressDialog
						&& "与服务器断开连接,正在重连...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())))
					return true;
			return false;
		}, 60000);
		waitFor("重连成功!", () -> ShadowToast.showedToast("重连成功!"), 30000);
		assertEquals(1, Harness.server.received(0x0345));
		// After the reconnect, frame 16 arrives once more, because the unacknowledged frame is
		// sent again.
		waitFor("the ready frame sent again", () -> Harness.server.received(16) == 1, 10000);
	}

	@Test
	public void linkTakesABurstLongerThanItsRing() throws Exception {
		// The link targets port 9898 on loopback with 8192 passed as its buffer size; the
		// listening socket is opened first so the connect can succeed.
		MyNetWork link = new MyNetWork((short) 9898, 8192, "127.0.0.1");
		try (ServerSocket listen = new ServerSocket(9898, 1, InetAddress.getLoopbackAddress())) {
			assertTrue(link.InitSocket());
			link.StartThread();
			// 31 frames of 272 bytes make 8432 bytes, more than the 8192 given to the link.
			byte[] burst = new byte[31 * 272]; // 31 frames in one write, more than the ring holds
			for (int i = 0; i < 31; i++)
				burst[i * 272 + 256] = (byte) i;
			listen.accept().getOutputStream().write(burst);
			List<Byte> got = new ArrayList<>();
			waitFor("31 frames", () -> {
				// A complete frame is waiting once more than 271 bytes, that is 272, are buffered;
				// each call removes one frame, and its byte 256 is collected.
				while (link.getRecBufUsed() > 271)
					got.add(link.getMessage272()[256]);
				return got.size() >= 31;
			}, 10000);
			for (int i = 0; i < 31; i++)
				assertEquals(i, (int) got.get(i));
		} finally {
			// Closed in finally so that a failed test leaves no link thread running.
			link.CloseSocket((byte) 1);
		}
	}

	@Test
	public void systemTipToastsAndCoinUpdateShowsInHall() {
		PhoneMajiongActivity hall = enterHall("test2", "123456");
		try {
			Harness.server.pushTip("今晚十点维护");
			waitForToast("今晚十点维护", 20000);
			sitDown(hall);
			// The coin push arrives while the player sits at the table, and the player object
			// updates before the hall is shown again.
			Harness.server.pushCoins("test2", 23456);
			waitFor("the coin update", () -> hall.player.coin == 23456, 20000);
			back(hall);
			// Back at the table asks about returning to the hall, not about exiting the program.
			click(dialog("确认退出游戏到大厅？"), DialogInterface.BUTTON_POSITIVE);
			waitFor("the hall", () -> hall.findViewById(R.id.textMoney) != null, 20000);
			assertEquals("23456", text(hall.findViewById(R.id.textMoney)));
		} finally {
			// Sets test2 back to 20000 coins even when the test fails, because the store is shared
			// between tests.
			Harness.server.pushCoins("test2", 20000);
		}
	}

	@Test
	public void switchAccountLogsOutToLoginScreen() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		// Switching account finishes the hall but keeps the login screen, and the server then sees
		// the account go offline.
		hall.findViewById(R.id.qiehuanzhanghao).performClick();
		assertTrue(hall.isFinishing());
		assertFalse(login.isFinishing());
		waitFor("the hall off the server", () -> !Harness.server.online("test1"), 10000);
	}

	@Test
	public void backKeyAsksBeforeExit() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		back(hall);
		click(dialog("确认退出游戏？"), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(hall.isFinishing());
		back(hall);
		AlertDialog ask = dialog("确认退出游戏？");
		// exitStatusOf intercepts System.exit, so confirming the exit gives status 0 instead of
		// ending the test run.
		assertEquals(0, exitStatusOf(() -> click(ask, DialogInterface.BUTTON_POSITIVE), 5000));
		assertTrue(login.isFinishing());
		waitFor("the hall off the server", () -> !Harness.server.online("test1"), 10000);
	}

	@Test
	public void musicButtonAndSettingsAreKeptForNextStart() throws Exception {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		// The hall's music button clears both Record.musicFlag and the SoundPlayer singleton's own
		// flag.
		hall.findViewById(R.id.musicButton).performClick();
		assertFalse(Record.musicFlag);
		assertFalse(soundPlayerFlag("musicFlag"));
		// The menu key opens the settings popup, whose background-music checkbox reflects the
		// music already turned off.
		hall.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(settings.isShowing());
		View popup = settings.getContentView();
		assertFalse(((CheckBox) popup.findViewById(R.id.syssetting_cb_bgmusic)).isChecked());
		popup.findViewById(R.id.syssetting_cb_bgeffect).performClick();
		assertFalse(Record.gameSoundFlag);
		assertFalse(soundPlayerFlag("soundFlag"));
		((SeekBar) popup.findViewById(R.id.syssetting_seekbar_volume)).setProgress(3);
		AudioManager audio = (AudioManager) hall.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		popup.findViewById(R.id.syssetting_cb_bgmusic).performClick();
		assertTrue(Record.musicFlag);
		assertTrue(soundPlayerFlag("musicFlag"));
		// Music is turned off again, so the saved state at the end is music off and effects off.
		hall.findViewById(R.id.musicButton).performClick();

		hall.findViewById(R.id.qiehuanzhanghao).performClick();
		// Both flags are forced on before the application restarts, so reading false afterwards
		// shows that the saved settings were reloaded.
		Record.musicFlag = Record.gameSoundFlag = true;
		RuntimeEnvironment.getApplication().onCreate();
		assertFalse(Record.musicFlag);
		assertFalse(Record.gameSoundFlag);
	}

	private static boolean soundPlayerFlag(String name) throws Exception {
		// Reads the private flag of the SoundPlayer singleton by reflection, since it cannot be
		// reached otherwise.
		java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getBoolean(SoundPlayer.getInstance(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void customerServicePopupSharesBySms() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		hall.findViewById(R.id.extendButton).performClick();
		PopupWindow kefu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(kefu.isShowing());
		// The share entry starts an ACTION_VIEW intent of the SMS type, carrying the promotion
		// text in "sms_body".
		kefu.getContentView().findViewById(R.id.tuiguang_info).performClick();
		Intent sms = shadowOf(hall).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("我在玩免费的手机版《示例游戏厅_张家口麻将》，地道的张家口本地配音，经典的本土实战打法!~3D立体仿真麻将界面，更有财富加倍激情不断！"
				+ "http://download.example/down/zjkmj.apk", sms.getStringExtra("sms_body"));
		kefu.getContentView().findViewById(R.id.kefu_close).performClick();
		assertFalse(kefu.isShowing());
	}
}
