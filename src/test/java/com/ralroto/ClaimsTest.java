package com.ralroto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bean.GangMaJiong;
import com.uimanager.UIButton;
import com.zenvevan.MaJiong;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Claims and the end of a hand: chi, peng, gang, hu, pass, the reveal, the results sheet, continue. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest extends AtTable {
	private static final int[] HEADS = {R.id.firstHead, R.id.secondHead, R.id.thirdHead, R.id.forthHead},
			CONTENTS = {R.id.firstContent, R.id.secondContent, R.id.thirdContent, R.id.forthContent},
			FINALS = {R.id.firstFinal, R.id.secondFinal, R.id.thirdFinal, R.id.forthFinal};

	/** Waits for a prompt offering b; only the offered buttons (cmd 6 option bits) can be pressed. */
	private void offered(UIButton b, UIButton... offered) {
		until("the offer of " + b.getId(), () -> info().opt_flag && b.getState() == 0);
		for (UIButton x : new UIButton[] {info().eatButton, info().pengButton, info().gangButton, info().huButton,
				info().passButton})
			assertEquals("button " + x.getId(), Arrays.asList(offered).contains(x) ? 0 : 2, x.getState());
	}

	/** Every column of the sheet has as many lines as the first: its rows line up. */
	private void rowsLineUp() {
		for (int i = 1; i < 4; i++)
			assertEquals(sheetText(CONTENTS[0]).split("\n", -1).length, sheetText(CONTENTS[i]).split("\n", -1).length);
	}

	private static int[] sorted(int[] t) {
		int[] c = t.clone();
		Arrays.sort(c);
		return c;
	}

	@Test
	public void claimsShowOnlyTheOfferedButtonsSendTheirFramesAndShowTheMelds() {
		seat(50000);
		int[] mine = {0x44, 0x44, 0x22, 0x23, 0x25, 0x85, 0x85, 0x85, 0x89, 0x89, 0x89, 0x81, 0x82, 0x48};
		playHand(wall(mine, R2, R4, R8, tiles(0x49, 0x28, 0x21, 0x44, 0x44, 0x49, 0x28, 0x24, 0x85), 0x89, 0x26, 0x27));
		discard(0x48);

		// my left (0x8) plays 0x21: chi is offered, and I pass
		offered(info().eatButton, info().eatButton, info().passButton);
		int n = sent.size();
		tap(info().passButton);
		frame(7, n, 1 << 16, 0);
		assertEquals(0, me().optCount);

		// I draw the third 0x44; 0x2 plays the fourth: peng and ming gang offered, I peng
		discard(0x81);
		offered(info().pengButton, info().pengButton, info().gangButton, info().passButton);
		n = sent.size();
		tap(info().pengButton);
		assertEquals(2, frame(7, n, 8 << 16 | 0x2044, 0x2044 << 16 | 0x2044).arr[1]);
		until("the peng on the table", () -> me().optCount == 1 && me().optMaJiong.get(0).draw && me().inHandCount == 11);

		// 0x8 plays 0x24: two ways to chi, so the picker shows; I take 0x23 0x24 0x25
		discard(0x82);
		offered(info().eatButton, info().eatButton, info().passButton);
		n = sent.size();
		tap(info().eatButton);
		assertTrue(info().chi_flag && info().showChi.get(0).draw && info().showChi.get(1).draw && !info().showChi.get(2).draw);
		ShowChi way = info().showChi.get(1);
		tap(way.x + way.width / 2f, way.y + way.height / 2f);
		frame(7, n, 4 << 16 | 0x2023, 0x2025 << 16 | 0x2024);
		until("the chi on the table", () -> me().optCount == 2 && me().optMaJiong.get(1).draw && me().inHandCount == 8);

		// 0x2 plays the fourth 0x85: ming gang
		discard(0x22);
		offered(info().gangButton, info().pengButton, info().gangButton, info().passButton);
		n = sent.size();
		tap(info().gangButton);
		frame(7, n, 16 << 16 | 0x2085, 0x2085 << 16 | 0x2085);
		until("the gang on the table", () -> me().optCount == 3 && me().optMaJiong.get(2).draw);

		// its replacement is the fourth 0x89: a concealed gang, or 0x44 added to the peng, from the picker
		until("the replacement", () -> tile(0x89) != null && me().inHandCount == 5);
		offered(info().gangButton, info().gangButton, info().passButton);
		n = sent.size();
		tap(info().gangButton);
		assertTrue(info().gang_flag && info().showGang.draw);
		MaJiong concealed = null;
		int ways = 0;
		for (GangMaJiong g : info().showGang.gang)
			if (g.draw) {
				ways++;
				assertEquals(g.getmjValueWithStyle() == 0x89 ? 32 : 64, g.gang_type);
				concealed = g.getmjValueWithStyle() == 0x89 ? g : concealed;
			}
		assertEquals(2, ways);
		tap(concealed);
		frame(7, n, 32 << 16 | 0x2089, 0x2089 << 16 | 0x2089);
		until("the concealed gang on the table", () -> me().optCount == 4 && tile(0x89) == null);

		// the next replacement: adding to the peng, the one way left, goes without the picker
		until("the replacement", () -> tile(0x26) != null);
		offered(info().gangButton, info().gangButton, info().passButton);
		n = sent.size();
		tap(info().gangButton);
		assertFalse(info().gang_flag);
		frame(7, n, 64 << 16 | 0x2044, 0x2044 << 16 | 0x2044);
		until("the added gang on the table", () -> tile(0x44) == null && me().inHandCount == 1);
	}

	@Test
	public void huIsRelayedHandsRevealedAndTheSheetListsFourPlayers() {
		seat(50000);
		// ming gangs on 0x85 and 0x89 played by 0x2, concealed ones on 0x44 and 0x24 drawn, then 0x48 wins
		int[] mine = {0x85, 0x85, 0x85, 0x89, 0x89, 0x89, 0x44, 0x44, 0x44, 0x24, 0x24, 0x24, 0x48, 0x49};
		playHand(wall(mine, R2, R4, R8, tiles(0x85, 0x89, 0x48), 0x44, 0x24, 0x28, 0x81));
		String[] nicks = new String[4];
		for (int i = 0; i < 4; i++)
			nicks[i] = info().players[i].nickname;
		discard(0x49);
		for (int gang : new int[] {0x85, 0x44, 0x24}) {
			choose(info().gangButton);
			until("the gang of " + Integer.toHexString(gang), () -> tile(gang) == null);
		}
		discard(0x28);
		choose(info().gangButton);
		discard(0x81);

		offered(info().huButton, info().huButton, info().passButton);
		assertFalse(info().zhahuButton.getVisible());
		int n = sent.size();
		tap(info().huButton);
		frame(7, n, 0x80 << 16, 0);
		until("the win relayed", () -> info().Winner == 0 && (info().hupai_seat & 1) != 0);
		until("the hands revealed", () -> Arrays.equals(sorted(hand(info().players[1])), sorted(R8)));
		assertArrayEquals(sorted(R4), sorted(hand(info().players[2])));
		assertArrayEquals(sorted(R2), sorted(hand(info().players[3])));

		until("the results sheet", () -> sheet().isShowing());
		for (int i = 0; i < 4; i++)
			assertEquals(nicks[i], sheetText(HEADS[i]).trim());
		String lines = sheetText(CONTENTS[0]);
		for (String line : new String[] {"房间底金:100金", "五筒杠 20分", "九筒杠 20分", "四条暗杠 40分", "四万暗杠 40分"})
			assertTrue(lines, lines.contains("\n" + line + "\n"));
		assertTrue(sheetText(CONTENTS[1]).contains("房间底金:100金"));
		rowsLineUp();
		// 碰碰胡: 2 fan of 100, paid by 0x2 (my slot 3) who played the tile
		assertEquals("最终分:200金币", sheetText(FINALS[0]));
		assertEquals("最终分:0金币", sheetText(FINALS[1]));
		assertEquals("最终分:-200金币", sheetText(FINALS[3]));
	}

	@Test
	public void huOfferedWithoutPassIsZhaHu() {
		seat(50000);
		// my first fourteen are complete and concealed: the stand-in offers the win as 诈胡; the first
		// four, 北风 红中 发财 白板, are kou with 明, the later kou offers given up
		int[] mine = {0x14, 0x15, 0x16, 0x17, 0x14, 0x15, 0x16, 0x17, 0x14, 0x15, 0x16, 0x17, 0x89, 0x89},
				robot = {0x11, 0x12, 0x13, 0x21, 0x23, 0x25, 0x27, 0x41, 0x43, 0x45, 0x47, 0x81, 0x83};
		Harness.server.presetWall(wall(mine, robot, robot, robot, tiles()));
		tap(info().beginButton);
		choose(info().mingButton);
		choose(info().fangqiButton);
		choose(info().fangqiButton);
		waitForHand();
		until("the 诈胡 offer", () -> info().opt_flag && info().zhahuButton.getVisible() && info().zhahuButton.getState() == 0);
		assertFalse(info().huButton.getVisible());
		assertEquals(0, info().passButton.getState());
		int n = sent.size();
		tap(info().zhahuButton);
		frame(7, n, 0x80 << 16, 0);
		until("the results sheet", () -> sheet().isShowing());
		String lines = sheetText(CONTENTS[0]);
		for (String line : new String[] {"诈胡 胡牌基数120起胡", "明白板 200分", "明发财 200分", "明红中 200分", "明北风 200分"})
			assertTrue(lines, lines.contains("\n" + line + "\n"));
		rowsLineUp();
	}

	@Test
	public void exhaustedWallGivesTheHuangZhuangSheet() {
		seat(50000);
		playHand(wall(PLAIN, R2, R4, R8, tiles()));
		discard(0x89);
		until("the results sheet", () -> sheet().isShowing());
		for (int i = 0; i < 4; i++) {
			assertEquals(info().players[i].nickname, sheetText(HEADS[i]));
			assertEquals("黄庄", sheetText(CONTENTS[i]));
			assertEquals("最终分：0金", sheetText(FINALS[i]));
		}
	}

	@Test
	public void continueOrItsCountdownStartsTheNextHandAndBackLeaves() {
		seat(50000);
		int[] wall = wall(PLAIN, R2, R4, R8, tiles());
		playHand(wall);
		Harness.server.presetWall(wall);
		discard(0x89);
		until("the results sheet", () -> sheet().isShowing());
		// the continue prompt counts down from 20
		until("the continue prompt", () -> info().continue_flag && info().timer_flag
				&& info().continueButton.getVisible() && info().backButton.getVisible());
		until("the countdown", () -> info().showTimer.count != 20);
		assertEquals(19, info().showTimer.count);
		int n = sent.size();
		tap(info().continueButton);
		frame(16, n, 0, 1);
		until("the next hand, without the old sheet", () -> info().isGameing && !sheet().isShowing());
		waitForHand();
		Harness.server.presetWall(wall);
		discard(0x89);
		until("the results sheet", () -> sheet().isShowing());

		// left alone, the countdown continues by itself
		until("the continue prompt", () -> info().continue_flag);
		n = sent.size();
		frame(16, n, 0, 1);
		until("the next hand, without the old sheet", () -> info().isGameing && !sheet().isShowing());
		waitForHand();
		discard(0x89);
		until("the continue prompt", () -> info().continue_flag);
		tap(info().backButton);
		confirm("确认退出游戏到大厅？");
		waitForHall();
	}

	@Test
	public void coinsWonOrLostShowAtTheTableAndReachTheHall() {
		seat(50000);
		int[] mine = {0x85, 0x85, 0x85, 0x44, 0x44, 0x44, 0x24, 0x24, 0x24, 0x81, 0x82, 0x83, 0x48, 0x49};
		playHand(wall(mine, R2, R4, R8, tiles(0x85, 0x48), 0x28));
		long robot = info().players[3].coin;
		discard(0x49);
		// a ming gang on 0x2's tile is paid at once: 0x5B for me, 0x5C for him
		choose(info().gangButton);
		until("the gang paid", () -> me().coin == 50100 && info().players[3].coin == robot - 100);
		discard(0x28);
		// the win on 0x2's 0x48 (1 fan of 100): cmd 17 moves the coins at the table
		choose(info().huButton);
		until("the result", () -> me().coin == 50200 && info().players[3].coin == robot - 200);
		until("the continue prompt and the server's coins", () -> info().continue_flag && hall.player.coin == 50200);
		tap(info().backButton);
		confirm("确认退出游戏到大厅？");
		waitForHall();
		assertEquals("50200", ((TextView) hall.findViewById(R.id.textMoney)).getText().toString());
		assertEquals(50200, coins());
	}
}
