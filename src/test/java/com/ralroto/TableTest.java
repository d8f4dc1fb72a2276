package com.ralroto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bean.MsgStyle;
import com.tools.Tool;
import com.zenvevan.MaJiong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The table: sit down, seats, ready, dice and deal, kou, draw and discard, leave. */
@RunWith(RobolectricTestRunner.class)
public class TableTest extends AtTable {

	@Test
	public void tableOpensReadiesAndDealsSortedHand() {
		seat(50000);
		assertEquals("牌手" + name, me().nickname);
		assertEquals(50000, me().coin);
		for (int i = 1; i < 4; i++)
			assertTrue(info().players[i].nickname.length() > 0 && info().players[i].coin >= 2000);
		assertTrue(info().begin_flag && info().beginButton.getVisible() && info().backButton.getVisible());

		int[] mine = {0x28, 0x21, 0x45, 0x83, 0x26, 0x41, 0x87, 0x22, 0x13, 0x49, 0x24, 0x81, 0x44, 0x29};
		Harness.server.presetWall(wall(mine, R2, R4, R8, tiles()));
		tap(info().beginButton);
		MsgStyle ready = frame(16, 0, 0, 1);
		assertEquals(1, ready.seat);
		assertTrue(info().ready[0].draw);
		boolean[] seen = new boolean[6];
		until("the robots' ready marks, the wall and the dice", () -> {
			for (int i = 1; i < 4; i++)
				seen[i] |= info().ready[i].draw;
			seen[4] |= info().wallFlag;
			seen[5] |= info().rollFlag;
			return seen[1] && seen[2] && seen[3] && seen[4] && seen[5];
		});
		assertTrue(info().isGameing);
		int d1 = info().sezhi & 0xFF, d2 = info().sezhi >> 8 & 0xFF;
		assertTrue(d1 >= 1 && d1 <= 6 && d2 >= 1 && d2 <= 6);

		// my third four hold an honour: the kou offer, given up (放弃)
		choose(info().fangqiButton);
		frame(1, 0, 0, 0);
		waitForHand();
		Integer[] order = Arrays.stream(mine).limit(13).boxed().toArray(Integer[]::new);
		Arrays.sort(order, (a, b) -> a >> 4 != b >> 4 ? (b >> 4) - (a >> 4) : a - b);
		int[] h = hand(me());
		assertArrayEquals(Arrays.stream(order).mapToInt(Integer::intValue).toArray(), Arrays.copyOf(h, 13));
		assertEquals(0x29, h[13]);
		for (int i = 0; i < 14; i++) {
			MaJiong t = me().inHandMaJiong.get(i);
			assertTrue(t.draw && t.rid != 0 && t.y > 600 && (i == 0 || t.x > me().inHandMaJiong.get(i - 1).x));
		}
		int wallLeft = 0;
		for (int i = 0; i < info().MaJiongBack.length; i++)
			wallLeft += info().MaJiongBack[i].draw ? 1 : 0;
		assertTrue(wallLeft > 0 && wallLeft < info().MaJiongBack.length - 50);

		// the surface comes back (as from the background) without holding up the main thread
		long start = System.currentTimeMillis();
		game.surfaceDestroyed(game.getHolder());
		game.surfaceCreated(game.getHolder());
		assertTrue(System.currentTimeMillis() - start < 1000);
	}

	@Test
	public void kouPhaseSendsKouMingAndGiveUpAndShowsTheServersKouRows() {
		seat(50000);
		int[] mine = {0x11, 0x12, 0x21, 0x22, 0x13, 0x14, 0x23, 0x24, 0x15, 0x16, 0x25, 0x26, 0x27, 0x28};
		Harness.server.presetWall(wall(mine, R2, R4, R8, tiles()));
		tap(info().beginButton);
		// first four: the offer is left to run out, which gives up
		until("the first kou offer", () -> info().opt_flag && info().kouButton.getVisible()
				&& info().mingButton.getVisible() && info().fangqiButton.getVisible());
		frame(1, 0, 0, 0);
		assertFalse(info().kouButton.getVisible());

		// second four: the hand's first four are raised; I keep the two honours raised and kou them
		until("the second kou offer", () -> info().seatKou >= 5 && info().opt_flag && info().kouButton.getVisible());
		tap(tile(0x21));
		tap(tile(0x22));
		assertTrue(tile(0x11).isKou && tile(0x12).isKou && !tile(0x21).isKou && !tile(0x22).isKou);
		int n = sent.size();
		tap(info().kouButton);
		frame(1, n, 0x11 << 24 | 0x12 << 16, 2 << 24 | 0x79 << 16);

		// third four: the server's reply put those two in my kou row; I show 红中 and 发财 (明)
		until("the third kou offer", () -> info().seatKou >= 9 && info().opt_flag && info().mingButton.getVisible());
		assertEquals(2, me().kouMaJiong.size());
		assertEquals(0x11, me().kouMaJiong.get(0).getmjValueWithStyle());
		assertEquals(0x12, me().kouMaJiong.get(1).getmjValueWithStyle());
		tap(tile(0x25));
		tap(tile(0x26));
		n = sent.size();
		tap(info().mingButton);
		frame(1, n, 0x15 << 24 | 0x16 << 16, 4 << 24 | (16 | 32) << 16);
		waitForHand();
		assertEquals(4, me().kouCount);
		assertTrue(me().kouMaJiong.get(1).isMingFeng && me().kouMaJiong.get(3).isMingFeng);
		assertFalse(me().kouMaJiong.get(0).isMingFeng || me().kouMaJiong.get(2).isMingFeng);
		assertFalse(info().kouButton.getVisible() || info().mingButton.getVisible());
		assertEquals(10, me().inHandCount);
	}

	@Test
	public void kouOrMingWithFiveTilesMarkedKousNothing() {
		seat(50000);
		int[] mine = {0x11, 0x12, 0x21, 0x22, 0x13, 0x14, 0x23, 0x24, 0x15, 0x16, 0x25, 0x26, 0x27, 0x28};
		Harness.server.presetWall(wall(mine, R2, R4, R8, tiles()));
		tap(info().beginButton);
		// second four: a fifth tile marked beside the four raised; 扣 sends the give-up
		until("the second kou offer", () -> info().seatKou >= 5 && info().opt_flag && info().kouButton.getVisible());
		tap(tile(0x13));
		int n = sent.size();
		tap(info().kouButton);
		frame(1, n, 0, 0);
		assertTrue(info().seatKou < 9);

		// third four: five marked again; 明 sends no kou and lowers them
		until("the third kou offer", () -> info().seatKou >= 9 && info().opt_flag && info().mingButton.getVisible());
		tap(tile(0x13));
		tap(info().mingButton);
		assertTrue(tile(0x11).y == tile(0x23).y && tile(0x13).y == tile(0x23).y);
	}

	@Test
	public void drawAndDiscardByTapSwipeAndTimeoutWhileRobotsPlay() {
		seat(50000);
		playHand(wall(PLAIN, R2, R4, R8, tiles(0x82, 0x84, 0x11, 0x49, 0x12, 0x13, 0x14, 0x88)));
		// a tap raises the tile, a tap on the raised tile plays it: pass, then the discard
		until("my turn", () -> info().canOutmj);
		MaJiong t = tile(0x89);
		int low = t.y, n = sent.size();
		tap(t.x + t.getWidth() / 2f, t.y + t.getHeight() - 2);
		assertTrue(t.y < low);
		assertEquals(n, sent.size());
		tap(t);
		frame(2, n, 0, 0x4000 | 0x89);
		assertEquals(7, sent.get(n).cmd);
		assertEquals(1 << 16, sent.get(n).valueA);
		until("the echo", () -> me().inHandCount == 13 && tile(0x89) == null);
		until("my discard in my pool", () -> pool(0) == 1);
		assertEquals(rid(0, 0x89), me().outMaJiong.get(0).rid);

		// the robots (0x2, 0x4, 0x8: slots 3, 2, 1) draw and discard at their seats, then I draw
		until("my draw", () -> me().inHandCount == 14);
		assertEquals(0x49, hand(me())[13]);
		int[][] robots = {{3, 0x82}, {2, 0x84}, {1, 0x11}};
		for (int[] r : robots) {
			assertEquals(1, pool(r[0]));
			assertEquals(rid(r[0], r[1]), info().players[r[0]].outMaJiong.get(0).rid);
			assertEquals(13, info().players[r[0]].inHandCount);
		}

		// a swipe up plays the drawn tile
		until("my turn", () -> info().canOutmj);
		t = tile(0x49);
		n = sent.size();
		float x = t.x + t.getWidth() / 2f, y = t.y + t.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y - 100);
		touch(MotionEvent.ACTION_UP, x, y - 100);
		frame(2, n, 0, 0x4000 | 0x49);
		until("the echo", () -> me().inHandCount == 13 && tile(0x49) == null);

		// left alone, my turn runs out and plays my last tile
		until("my next draw", () -> me().inHandCount == 14 && hand(me())[13] == 0x88);
		n = sent.size();
		long start = System.currentTimeMillis();
		frame(2, n, 0, 0x4000 | 0x88);
		assertTrue(System.currentTimeMillis() - start > 10000);
		until("the echo", () -> me().inHandCount == 13 && tile(0x88) == null);
	}

	@Test
	public void linkLostMidHandComesBackWithWhatTheStandInPlayedMeanwhile() {
		seat(50000);
		// each round's draws of 0x2, 0x4, 0x8 (nothing I could chi) and mine; the robots play what they draw
		int[][] rounds = {{0x24, 0x24, 0x49, 0x11}, {0x28, 0x28, 0x41, 0x12}, {0x82, 0x82, 0x44, 0x13},
				{0x86, 0x84, 0x48, 0x14}, {0x43, 0x43, 0x81, 0x15}, {0x47, 0x47, 0x85, 0x16},
				{0x22, 0x22, 0x89, 0x17}, {0x26, 0x26, 0x21, 0x49}};
		playHand(wall(PLAIN, R2, R4, R8, Arrays.stream(rounds).flatMapToInt(Arrays::stream).toArray()));
		discard(0x89);
		until("the echo", () -> pool(0) == 1);
		// the link drops while the robots play; the stand-in plays on, my turns run out while I am away
		Harness.server.dropLinkOn(0x0347);
		until("重连成功!", () -> ShadowToast.showedToast("重连成功!"));
		until("my turn with every discard and draw in order", () -> {
			int n = pool(0);
			if (!info().canOutmj || me().inHandCount != 14 || n < 1 || hand(me())[13] != rounds[n - 1][3])
				return false;
			for (int i = 0; i < n; i++) {
				if (me().outMaJiong.get(i).rid != rid(0, i == 0 ? 0x89 : rounds[i - 1][3]))
					return false;
				for (int k = 0; k < 3; k++) // 0x2, 0x4, 0x8 at my slots 3, 2, 1
					if (pool(3 - k) != n || info().players[3 - k].outMaJiong.get(i).rid != rid(3 - k, rounds[i][k]))
						return false;
			}
			return true;
		});
	}

	private int rid(int slot, int value) {
		return Tool.getResourceId(hall, "" + info().mjname[slot] + (info().mjpre[slot] + value));
	}

	@Test
	public void backButtonAndBackKeyLeaveTheTableForTheHall() {
		seat(50000);
		tap(info().backButton);
		confirm("确认退出游戏到大厅？");
		waitForHall();

		enterRoom();
		playHand(wall(PLAIN, R2, R4, R8, tiles()));
		hall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm("您正在游戏中,退出会扣除金币,确定要退出？");
		waitForHall();
		// the quit frame reached the stand-in, which charges a hand left in play four stakes
		until("the charge", () -> coins() == 50000 - 400);
	}

	@Test
	public void notEnoughCoinsAfterAHandSendsMeToTheHall() {
		seat(1000);
		// the robot at 0x2 waits on 0x47, which I discard
		int[] mine = {0x81, 0x82, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89, 0x29, 0x28, 0x48, 0x49, 0x47};
		int[] r2 = {0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47};
		playHand(wall(mine, r2, R4, R8, tiles()));
		discard(0x47);
		confirm("您的金币不够房间下限,退出了游戏,请返回大厅!");
		assertTrue(coins() < 1000);
		waitForHall();
	}

	@Test
	public void playerWhoLeavesAfterAHandDisappearsFromTheTable() {
		Harness.server.robotCoins = 1050;
		seat(50000);
		String leaver = info().players[1].nickname, stays = info().players[3].name;
		// I win on the discard of my left (0x8), who is then short of the room's 1000 and leaves
		int[] mine = {0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x41, 0x42, 0x43, 0x81, 0x82, 0x83, 0x89, 0x49};
		playHand(wall(mine, R2, R4, R8, tiles(0x11, 0x12, 0x89)));
		discard(0x49);
		choose(info().huButton);
		List<String> tips = new ArrayList<>();
		boolean[] gone = new boolean[1];
		until("the leave", () -> {
			if (!tips.contains(info().tip))
				tips.add(info().tip);
			gone[0] |= info().players[1].name == null && !info().players[1].draw;
			return gone[0] && info().players[1].name != null;
		});
		// 16 type 1 names him (seat bit 8), then 21 clears his slot
		assertTrue(tips.toString(), tips.contains("用户" + leaver + ",退出了游戏"));
		assertTrue(tips.contains(leaver + "退出了游戏"));
		assertEquals(stays, info().players[3].name);
		until("the players back", () -> info().players[1].draw && info().players[2].draw && info().players[3].draw);
	}
}
