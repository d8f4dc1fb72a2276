package com.ralroto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bean.MsgStyle;
import com.zenvevan.MaJiong;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table: sit down, seats, ready, dice and deal, kou, draw and discard, leave. */
@RunWith(RobolectricTestRunner.class)
public class TableTest extends AtTable {

	@Test
	public void tableOpensReadiesAndDealsSortedHand() {
		newPlayer(50000);
		sitDown(0);
		assertEquals("牌手" + name.substring(5), me().nickname);
		assertEquals(50000, me().coin);
		for (int i = 1; i < 4; i++)
			assertTrue(info().players[i].nickname.length() > 0 && info().players[i].coin >= 2000);
		assertTrue(info().begin_flag && info().beginButton.getVisible() && info().backButton.getVisible());

		int[] mine = {0x28, 0x21, 0x45, 0x83, 0x26, 0x41, 0x87, 0x22, 0x13, 0x49, 0x24, 0x81, 0x44, 0x29};
		Harness.server.presetWall(wall(mine, R2, R4, R8, tiles()));
		tap(info().beginButton);
		MsgStyle ready = frame(16, 0);
		assertEquals(1, ready.valueB);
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

		// my third four hold an honour: the kou offer, given up
		choose(info().fangqiButton);
		MsgStyle kou = frame(1, 0);
		assertEquals(0, kou.valueA);
		assertEquals(0, kou.valueB);
		waitForHand();
		int[] sorted = Arrays.copyOf(mine, 13);
		Integer[] order = Arrays.stream(sorted).boxed().toArray(Integer[]::new);
		Arrays.sort(order, (a, b) -> a >> 4 != b >> 4 ? (b >> 4) - (a >> 4) : a - b);
		int[] h = hand();
		assertEquals(14, h.length);
		assertArrayEquals(Arrays.stream(order).mapToInt(Integer::intValue).toArray(), Arrays.copyOf(h, 13));
		assertEquals(0x29, h[13]);
		for (int i = 0; i < 14; i++) {
			MaJiong t = me().inHandMaJiong.get(i);
			assertTrue(t.draw && t.rid != 0 && t.y > 600);
			assertTrue(i == 0 || t.x > me().inHandMaJiong.get(i - 1).x);
		}
		int wallLeft = 0;
		for (int i = 0; i < info().MaJiongBack.length; i++)
			wallLeft += info().MaJiongBack[i].draw ? 1 : 0;
		assertTrue(wallLeft > 0 && wallLeft < info().MaJiongBack.length - 50);
	}
}
