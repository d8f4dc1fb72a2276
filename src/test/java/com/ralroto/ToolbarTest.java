package com.ralroto;

import static com.ralroto.Harness.find;
import static com.ralroto.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bean.Dormer;
import com.bean.GameMap;
import com.chat.ChatView;
import com.tools.ConstVar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest {
	/**
	 * Set by sitDown, so each test must call it before touching either.
	 */
	private PhoneMajiongActivity hall;
	private GameMJ table;

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	@Test
	public void chatPhraseShowsBubbleAtSendersSeat() {
		sitDown();
		Dormer dormer = get(table.desk, "dormer");
		GameMap map = get(table.desk, "gameMap");
		openToolbar();
		assertTrue(dormer.draw_flag);
		tapButton(dormer.chatButton);
		ChatView chat = get(hall, "chatView");
		assertTrue(chat.getpopWindow().isShowing());
		ListView list = chat.getpopView().findViewById(R.id.listmsg);
		assertEquals(ConstVar.CHATMSG1.length, list.getAdapter().getCount());
		for (int i = 0; i < ConstVar.CHATMSG1.length; i++)
			assertEquals(ConstVar.CHATMSG1[i], ((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.txtChat)).getText().toString());
		list.getAdapter().getView(1, null, list).performClick();
		assertTrue(!chat.getpopWindow().isShowing());
		// Phrase index 1 was clicked; my own bubble must sit at the player0 chat coordinates.
		waitFor("my bubble", () -> ConstVar.CHATMSG1[1].equals(dormer.chatStr)
				&& dormer.chatToast.x == map.player0_chattoast_left && dormer.chatToast.y == map.player0_chattoast_top, 10000);

		// The phrase number is 1-based, so phrase 3 is CHATMSG1[2], which the wait below expects.
		Harness.server.robotChat("test1", 1, 3); // seat 0x2 sits at my right, client index 3
		waitFor("the robot's bubble", () -> ConstVar.CHATMSG1[2].equals(dormer.chatStr)
				&& dormer.chatToast.x == map.player3_chattoast_left && dormer.chatToast.y == map.player3_chattoast_top, 10000);
	}

	@Test
	public void toolbarOpensHidesShowsSettingsRulesAndRecords() {
		sitDown();
		Dormer dormer = get(table.desk, "dormer");
		DeskInfo info = table.desk.deskInfo;
		openToolbar();
		assertTrue(dormer.draw_flag);
		tapButton(dormer.backButton); // 隐藏
		assertFalse(dormer.draw_flag);
		openToolbar();
		tapButton(dormer.settingButton);
		PopupWindow settings = get(hall, "popup");
		waitFor("the settings popup", settings::isShowing, 5000);
		assertNotNull(settings.getContentView().findViewById(R.id.syssetting_cb_bgmusic));
		openToolbar();
		tapButton(dormer.settingButton);
		waitFor("the settings popup to close", () -> !settings.isShowing(), 5000);

		tapButton(info.ruleButton);
		assertTrue(info.rule_flag);
		tapButton(info.ruleButton);
		assertFalse(info.rule_flag);
		tapButton(info.ruleButton);
		// A tap elsewhere on the table, not only the rule button, closes the rules.
		tap(640, 200);
		assertFalse(info.rule_flag);

		openToolbar();
		tapButton(dormer.zhanjiButton); // no records before a hand ends
		// Before any hand has ended, the records button does nothing: no button is selected and
		// the toolbar stays open.
		assertEquals(-1, dormer.selectButton);
		assertTrue(dormer.draw_flag);

		// A two-second countdown on my prompts lets the timed-out hand finish within the wait.
		Harness.server.userCountdown = 2;
		presetWall(HANDS, 0x89, 0x44); // seat 0x2 draws its winning tile after my first discard
		tapButton(info.beginButton);
		PopupWindow records = get(hall, "zhanjiKuang");
		waitFor("the results", records::isShowing, 90000);
		((View) get(hall, "closeZhanji")).performClick();
		waitFor("the results to close", () -> !records.isShowing(), 5000);
		openToolbar();
		tapButton(dormer.zhanjiButton);
		waitFor("the records popup", records::isShowing, 5000);
	}

	@Test
	public void autoPlayOnByTimeoutsOrToolbarPlaysOnTwoSecondTimersOffByTouch() {
		sitDown();
		Dormer dormer = get(table.desk, "dormer");
		DeskInfo info = table.desk.deskInfo;
		// With a four-second countdown, an auto-play prompt counting from 2 can be told apart from
		// a normal one.
		Harness.server.userCountdown = 4;
		// my two turns time out; then I discard the 0x11 and the 0x14 drawn, pass on 0x47 (chi) between
		presetWall(HANDS, 0x89, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x11, 0x12, 0x13, 0x47, 0x14, 0x44);
		tapButton(info.beginButton);
		waitFor("my first timeout", () -> info.timeoutCount == 1, 60000);
		assertFalse(dormer.tuoguan_flag);
		// Two discards for me mean both timed-out turns were played by the client.
		waitFor("my second timeout", () -> info.timeoutCount > 1 && info.players[0].outCount == 2, 30000);
		tap(640, 200); // any touch on the table
		// Any touch clears the timeout count, which cancels the pending switch to auto play.
		assertEquals(0, info.timeoutCount);

		openToolbar();
		tapButton(dormer.tuoGuanButton);
		assertTrue(dormer.tuoguan_flag && info.timeoutCount > 1);
		int[] seen = new int[2]; // the longest countdown of my prompts, whether chi was offered
		waitFor("two discards by auto play", () -> {
			if (info.timer_flag && (info.canOutmj || info.opt_flag))
				seen[0] = Math.max(seen[0], info.showTimer.count);
			if (info.opt_flag && info.eatButton.getState() == 0)
				seen[1] = 1;
			return info.players[0].outCount == 4;
		}, 40000);
		// Under auto play my prompts count down from 2 rather than from the four seconds set
		// above.
		assertEquals(2, seen[0]);
		assertEquals(1, seen[1]);
		PopupWindow results = get(hall, "zhanjiKuang");
		waitFor("the results", results::isShowing, 30000);
	}

	/** Logs in as test1, opens the room list and sits down in its first room; returns with the robots seated. */
	private void sitDown() {
		hall = Harness.enterHall("test1", "123456");
		hall.findViewById(R.id.imgRoom).performClick();
		waitFor("the room list", () -> {
			ListView rooms = hall.findViewById(R.id.roomList);
			return rooms != null && rooms.getVisibility() == View.VISIBLE && rooms.getAdapter().getCount() > 0;
		}, 20000);
		ListView rooms = hall.findViewById(R.id.roomList);
		rooms.performItemClick(rooms.getAdapter().getView(0, null, rooms), 0, 0);
		waitFor("the table with three robots", () -> {
			table = find(hall.getWindow().getDecorView(), GameMJ.class);
			// The robots join one by one; the table is ready only when seats 1 to 3 all have
			// nicknames.
			return table != null && table.desk.deskInfo.players[1].nickname != null
					&& table.desk.deskInfo.players[2].nickname != null && table.desk.deskInfo.players[3].nickname != null;
		}, 20000);
	}

	/** Thirteen tiles of each seat; mine (0x1, the banker) hold no honours, so no kou is offered. Seat 0x2 waits on 0x41 and 0x44. */
	private static final int[][] HANDS = {
			{0x21, 0x21, 0x27, 0x28, 0x29, 0x42, 0x43, 0x45, 0x46, 0x47, 0x48, 0x49, 0x86},
			{0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28, 0x29, 0x41, 0x42, 0x43, 0x44},
			{0x45, 0x46, 0x47, 0x48, 0x49, 0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88},
			{0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17, 0x21, 0x22, 0x23, 0x24, 0x25, 0x26}};

	/** The next hand deals these hands (seat 0x1 first), then my 14th tile and the draws in turn; the rest follows. */
	private static void presetWall(int[][] hands, int... next) {
		List<Integer> wall = new ArrayList<>(), rest = new ArrayList<>();
		// Deals as the server reads the wall: three rounds of four tiles per seat, seat 0x1 first,
		// so wall[0..3] is hands[0][0..3] and wall[4..7] is hands[1][0..3].
		for (int round = 0; round < 3; round++)
			for (int[] hand : hands)
				for (int i = 0; i < 4; i++)
					wall.add(hand[round * 4 + i]);
		// The 13th tile of each seat follows the three rounds.
		for (int[] hand : hands)
			wall.add(hand[12]);
		for (int t : next)
			wall.add(t);
		// The full set: suits 0x20, 0x40 and 0x80 with ranks 1 to 9 and 0x10 with ranks 1 to 7,
		// four copies each, 4 × 34 = 136 tiles.
		for (int suit : new int[] {0x20, 0x40, 0x80, 0x10})
			for (int r = 1; r <= (suit == 0x10 ? 7 : 9); r++)
				for (int k = 0; k < 4; k++)
					rest.add(suit | r);
		// The cast makes remove take out an element, not an index; a tile used a fifth time finds
		// no copy left and fails the test.
		for (int t : wall)
			assertTrue(rest.remove((Integer) t));
		// The unused tiles follow in fixed order, so the wall is always 136 tiles long, above the
		// server's 53-tile minimum.
		wall.addAll(rest);
		Harness.server.presetWall(wall.stream().mapToInt(Integer::intValue).toArray());
	}

	/** A touch (down, up) at a point of the 1280x720 layout, as the screen reports it. */
	private void tap(float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Both events share down time t, and the up comes 80 ms later, so the view sees one short
		// tap.
		table.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x * ConstVar.xZoom, y * ConstVar.yZoom, 0));
		table.onTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x * ConstVar.xZoom, y * ConstVar.yZoom, 0));
	}

	/** Taps the window button, which opens the toolbar. */
	private void openToolbar() {
		GameMap m = get(table.desk, "gameMap");
		// Aims at the centre of the window button's rectangle in the map's layout coordinates.
		tap(m.window_closeButoon_left + m.window_closeButoon_width / 2f, m.window_closeButoon_top + m.window_closeButoon_height / 2f);
	}

	private void tapButton(com.uimanager.UIButton b) {
		// Aims at the button's centre, by the same scaling as tap.
		tap(b.getX() + b.getWidth() / 2f, b.getY() + b.getHeight() / 2f);
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) {
		try {
			// getDeclaredField looks only at the runtime class, so a field inherited from a
			// superclass is not found.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			// A missing or unreadable field fails the test, not the whole run.
			throw new AssertionError(e);
		}
	}
}
