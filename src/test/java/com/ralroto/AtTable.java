package com.ralroto;

import static com.ralroto.Harness.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.MsgStyle;
import com.tools.ConstVar;
import com.tools.Tool;
import com.uimanager.UIButton;
import com.zenvevan.CommonPlayer;
import com.zenvevan.MaJiong;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Rule;

import stub.Accounts;

/**
 * What the table tests share: a player of his own seated with the stand-in's robots, the frames his
 * desk sends, touches at the coordinates the desk computes, and preset walls.
 */
abstract class AtTable {
	/** Robots' hands (0x2, 0x4, 0x8) without pairs or neighbours: they never claim nor win. */
	static final int[] R2 = {0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x21, 0x25, 0x29, 0x43, 0x47, 0x86},
			R4 = {0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x22, 0x26, 0x42, 0x46, 0x83, 0x87},
			R8 = {0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x23, 0x27, 0x41, 0x45, 0x84, 0x88},
			/** My fourteen with nothing to claim, kou or win. */
			PLAIN = {0x21, 0x23, 0x25, 0x27, 0x29, 0x42, 0x44, 0x46, 0x48, 0x81, 0x83, 0x85, 0x87, 0x89};
	/** Generous waits: the table's animations run slowly on a loaded machine. */
	static final int LONG = 120000;
	private static final AtomicInteger players = new AtomicInteger();
	PhoneMajiongActivity hall;
	GameMJ game;
	String name;
	/** The frames the desk sent, in order. */
	final List<MsgStyle> sent = new CopyOnWriteArrayList<>();

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	DeskInfo info() {
		return game.desk.deskInfo;
	}

	CommonPlayer me() {
		return info().players[0];
	}

	/** A player of this test's own with these coins logs in and sits down in 新手场 (entry 1000, stake 100). */
	void seat(long coins) {
		name = "table" + players.incrementAndGet();
		Accounts.shared().add(name, "牌手" + name, "123456");
		Accounts.shared().find(name).coins = coins;
		hall = Harness.enterHall(name, "123456");
		enterRoom();
	}

	long coins() {
		synchronized (Accounts.shared()) {
			return Accounts.shared().find(name).coins;
		}
	}

	/** Taps the room icon and the first room's row, then records what the desk sends. */
	void enterRoom() {
		hall.findViewById(R.id.imgRoom).performClick();
		ListView rooms = hall.findViewById(R.id.roomList);
		until("the room list", () -> rooms.isShown() && rooms.getAdapter().getCount() > 0);
		rooms.performItemClick(null, 0, 0);
		until("the table", () -> (game = Harness.find(hall.getWindow().getDecorView(), GameMJ.class)) != null);
		Desk.OnSendMsgListener own = game;
		game.desk.setOnSendMsgListener((Desk.OnSendMsgListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {Desk.OnSendMsgListener.class}, (proxy, method, args) -> {
					if (method.getName().equals("SendMsg"))
						sent.add(Tool.converMsgArrayToMsgStyle(new MsgStyle(), (byte[]) args[0]));
					return method.invoke(own, args);
				}));
		until("the players", () -> info().players[1].draw && info().players[2].draw && info().players[3].draw);
	}

	/** Presets the next hand's wall, taps 开始 and waits for the deal. */
	void playHand(int[] wall) {
		Harness.server.presetWall(wall);
		tap(info().beginButton);
		waitForHand();
	}

	/** Waits until the deal has ended: the kou phase is over and the 53 tiles are in the hands. */
	void waitForHand() {
		until("the deal", () -> {
			int n = 0;
			for (CommonPlayer p : info().players)
				n += p.inHandCount + p.kouCount;
			return info().seatKou >= 13 && !info().handout_flag && n == 53;
		});
	}

	/** The first frame of that cmd the desk sent after its first {@code from} frames. */
	MsgStyle frame(int cmd, int from) {
		MsgStyle[] f = new MsgStyle[1];
		until("a frame " + cmd, () -> {
			for (int i = from; i < sent.size(); i++)
				if (sent.get(i).cmd == cmd)
					return (f[0] = sent.get(i)) != null;
			return false;
		});
		return f[0];
	}

	MsgStyle frame(int cmd, int from, int valueA, int valueB) {
		MsgStyle f = frame(cmd, from);
		assertEquals(Integer.toHexString(valueA), Integer.toHexString(f.valueA));
		assertEquals(Integer.toHexString(valueB), Integer.toHexString(f.valueB));
		return f;
	}

	void until(String what, BooleanSupplier condition) {
		waitFor(what, condition, LONG);
	}

	void touch(int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x * ConstVar.xZoom, y * ConstVar.yZoom, 0);
		game.onTouchEvent(e);
		e.recycle();
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	void tap(UIButton b) {
		tap(b.getX() + b.getWidth() / 2f, b.getY() + b.getHeight() / 2f);
	}

	void tap(MaJiong mj) {
		tap(mj.x + mj.getWidth() / 2f, mj.y + mj.getHeight() / 2f);
	}

	/** My (last) hand tile of that value, or null. */
	MaJiong tile(int value) {
		MaJiong found = null;
		for (int i = 0; i < me().inHandCount; i++)
			if (me().inHandMaJiong.get(i).getmjValueWithStyle() == value)
				found = me().inHandMaJiong.get(i);
		return found;
	}

	static int[] hand(CommonPlayer p) {
		int[] h = new int[p.inHandCount];
		for (int i = 0; i < h.length; i++)
			h[i] = p.inHandMaJiong.get(i).getmjValueWithStyle();
		return h;
	}

	/** Waits for my turn, then taps the tile twice: the first tap raises it, the second plays it. */
	void discard(int value) {
		until("my turn to play " + Integer.toHexString(value), () -> info().canOutmj && tile(value) != null);
		int from = sent.size();
		MaJiong mj = tile(value);
		tap(mj);
		tap(mj);
		frame(2, from);
	}

	/** Waits until a prompt offers that button, then taps it. */
	void choose(UIButton b) {
		until("the button " + b.getId(), () -> info().opt_flag && b.getVisible() && b.getState() == 0);
		tap(b);
	}

	/** The number of discards lying in the pool of the seat at that slot. */
	int pool(int slot) {
		return info().players[slot].outCount;
	}

	/**
	 * A wall for a hand I deal (as banker): my 14 tiles, the 13 of the robots at 0x2, 0x4 and 0x8 (my
	 * slots 3, 2 and 1), the draws from the front in turn order, and the gangs' replacements from the back.
	 */
	static int[] wall(int[] me, int[] r2, int[] r4, int[] r8, int[] front, int... back) {
		int[] w = new int[53 + front.length + back.length];
		int[][] seats = {me, r2, r4, r8};
		for (int i = 0; i < 48; i++)
			w[i] = seats[i / 4 % 4][i / 16 * 4 + i % 4];
		for (int s = 0; s < 4; s++)
			w[48 + s] = seats[s][12];
		w[52] = me[13];
		System.arraycopy(front, 0, w, 53, front.length);
		for (int i = 0; i < back.length; i++)
			w[w.length - 1 - i] = back[i];
		return w;
	}

	static int[] tiles(int... t) {
		return t;
	}

	/** Waits for the dialog with that message and presses its positive button. */
	void confirm(String message) {
		Harness.waitForDialog(message, LONG).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	void waitForHall() {
		until("the hall", () -> hall.findViewById(R.id.imgRoom) != null && hall.findViewById(R.id.imgRoom).isShown()
				&& Harness.find(hall.getWindow().getDecorView(), GameMJ.class) == null);
	}

	/** The results sheet (zhanjipop) of the hall activity. */
	PopupWindow sheet() {
		try {
			Field f = PhoneMajiongActivity.class.getDeclaredField("zhanjiKuang");
			f.setAccessible(true);
			return (PopupWindow) f.get(hall);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	String sheetText(int id) {
		return ((TextView) sheet().getContentView().findViewById(id)).getText().toString();
	}
}
