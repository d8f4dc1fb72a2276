package com.ralroto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bean.GangMaJiong;
import com.bean.MsgStyle;
import com.uimanager.UIButton;
import com.zenvevan.MaJiong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Claims and the end of a hand: chi, peng, gang, hu, pass, the reveal, the results sheet, continue. */
@RunWith(RobolectricTestRunner.class)
public class ClaimsTest extends AtTable {

	/** Only the offered buttons (cmd 6 option bits) can be pressed. */
	private void assertOffered(UIButton... offered) {
		UIButton[] all = {info().eatButton, info().pengButton, info().gangButton, info().huButton, info().passButton};
		for (UIButton b : all)
			assertEquals("button " + b.getId(), java.util.Arrays.asList(offered).contains(b) ? 0 : 2, b.getState());
	}

	private void offer(UIButton b) {
		until("the offer of " + b.getId(), () -> info().opt_flag && b.getState() == 0);
	}

	@Test
	public void claimsShowOnlyTheOfferedButtonsSendTheirFramesAndShowTheMelds() {
		newPlayer(50000);
		sitDown(0);
		int[] mine = {0x44, 0x44, 0x22, 0x23, 0x25, 0x85, 0x85, 0x85, 0x89, 0x89, 0x89, 0x81, 0x82, 0x48};
		playHand(wall(mine, R2, R4, R8, tiles(0x49, 0x28, 0x21, 0x44, 0x44, 0x49, 0x28, 0x24, 0x85), 0x89, 0x26, 0x27));
		discard(0x48);

		// my left (0x8) plays 0x21: chi is offered, and I pass
		offer(info().eatButton);
		assertOffered(info().eatButton, info().passButton);
		int n = sent.size();
		tap(info().passButton);
		MsgStyle pass = frame(7, n);
		assertEquals(1 << 16, pass.valueA);
		assertEquals(0, me().optCount);

		// I draw the third 0x44; 0x2 plays the fourth: peng (and ming gang) offered, I peng
		discard(0x81);
		offer(info().pengButton);
		assertOffered(info().pengButton, info().gangButton, info().passButton);
		n = sent.size();
		tap(info().pengButton);
		MsgStyle peng = frame(7, n);
		assertEquals(8 << 16 | 0x2044, peng.valueA);
		assertEquals(0x2044 << 16 | 0x2044, peng.valueB);
		assertEquals(2, peng.arr[1]);
		until("the peng on the table", () -> me().optCount == 1 && me().inHandCount == 11);

		// 0x8 plays 0x24: two ways to chi, so the picker shows; I take 0x23 0x24 0x25
		discard(0x82);
		offer(info().eatButton);
		n = sent.size();
		tap(info().eatButton);
		assertTrue(info().chi_flag && info().showChi.get(0).draw && info().showChi.get(1).draw && !info().showChi.get(2).draw);
		ShowChi way = info().showChi.get(1);
		tap(way.x + way.width / 2f, way.y + way.height / 2f);
		MsgStyle chi = frame(7, n);
		assertEquals(4 << 16 | 0x2023, chi.valueA);
		assertEquals(0x2025 << 16 | 0x2024, chi.valueB);
		until("the chi on the table", () -> me().optCount == 2 && me().inHandCount == 8);

		// 0x2 plays the fourth 0x85: ming gang
		discard(0x22);
		offer(info().gangButton);
		assertOffered(info().pengButton, info().gangButton, info().passButton);
		n = sent.size();
		tap(info().gangButton);
		MsgStyle gang = frame(7, n);
		assertEquals(16 << 16 | 0x2085, gang.valueA);
		assertEquals(0x2085 << 16 | 0x2085, gang.valueB);
		until("the gang on the table", () -> me().optCount == 3);

		// the replacement is the fourth 0x89: concealed gang or adding 0x44 to the peng, from the picker
		until("the replacement", () -> tile(0x89) != null && me().inHandCount == 5);
		offer(info().gangButton);
		assertOffered(info().gangButton, info().passButton);
		n = sent.size();
		tap(info().gangButton);
		assertTrue(info().gang_flag && info().showGang.draw);
		MaJiong concealed = null;
		int ways = 0;
		for (GangMaJiong g : info().showGang.gang)
			if (g.draw) {
				ways++;
				if (g.getmjValueWithStyle() == 0x89) {
					assertEquals(32, g.gang_type);
					concealed = g;
				} else {
					assertEquals(0x44, g.getmjValueWithStyle());
					assertEquals(64, g.gang_type);
				}
			}
		assertEquals(2, ways);
		tap(concealed);
		MsgStyle an = frame(7, n);
		assertEquals(32 << 16 | 0x2089, an.valueA);
		until("the concealed gang on the table", () -> me().optCount == 4 && tile(0x89) == null);

		// the next replacement: adding to the peng is the one way left, sent without the picker
		until("the replacement", () -> tile(0x26) != null);
		offer(info().gangButton);
		n = sent.size();
		tap(info().gangButton);
		assertFalse(info().gang_flag);
		MsgStyle added = frame(7, n);
		assertEquals(64 << 16 | 0x2044, added.valueA);
		until("the added gang on the table", () -> tile(0x44) == null && me().inHandCount == 1);
	}

	private static int[] sortedHand(com.zenvevan.CommonPlayer p) {
		int[] h = new int[p.inHandCount];
		for (int i = 0; i < h.length; i++)
			h[i] = p.inHandMaJiong.get(i).getmjValueWithStyle();
		java.util.Arrays.sort(h);
		return h;
	}

	private static int[] sorted(int[] t) {
		int[] c = t.clone();
		java.util.Arrays.sort(c);
		return c;
	}

	private void openSheet() {
		until("the results sheet", () -> sheet().isShowing());
	}

	@Test
	public void huIsRelayedHandsRevealedAndTheSheetListsFourPlayers() {
		newPlayer(50000);
		sitDown(0);
		// two ming gangs (0x85, 0x89 played by 0x2) and two concealed ones (0x44, 0x24 drawn), then 0x48 wins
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

		offer(info().huButton);
		assertOffered(info().huButton, info().passButton);
		assertFalse(info().zhahuButton.getVisible());
		int n = sent.size();
		tap(info().huButton);
		assertEquals(0x80 << 16, frame(7, n).valueA);
		until("the win relayed", () -> info().Winner == 0 && (info().hupai_seat & 1) != 0);
		until("the hands revealed", () -> java.util.Arrays.equals(sortedHand(info().players[1]), sorted(R8)));
		assertArrayEquals(sorted(R4), sortedHand(info().players[2]));
		assertArrayEquals(sorted(R2), sortedHand(info().players[3]));

		openSheet();
		int[] heads = {R.id.firstHead, R.id.secondHead, R.id.thirdHead, R.id.forthHead};
		for (int i = 0; i < 4; i++)
			assertEquals(nicks[i], sheetText(heads[i]).trim());
		String mineLines = sheetText(R.id.firstContent);
		for (String line : new String[] {"房间底金:100金", "五筒杠 20分", "九筒杠 20分", "四条暗杠 40分", "四万暗杠 40分"})
			assertTrue(mineLines, mineLines.contains("\n" + line) || mineLines.startsWith(line));
		assertTrue(sheetText(R.id.secondContent).contains("房间底金:100金"));
		// 碰碰胡: 2 fan of 100, paid by 0x2 (my slot 3) who played the tile
		assertEquals("最终分:200金币", sheetText(R.id.firstFinal));
		assertEquals("最终分:-200金币", sheetText(R.id.forthFinal));
		assertEquals("最终分:0金币", sheetText(R.id.secondFinal));
	}

	@Test
	public void huOfferedWithoutPassIsZhaHu() {
		newPlayer(50000);
		sitDown(0);
		// my first fourteen are complete and concealed: the stand-in offers the win as 诈胡
		int[] mine = {0x21, 0x22, 0x23, 0x24, 0x25, 0x26, 0x41, 0x42, 0x43, 0x81, 0x82, 0x83, 0x89, 0x89};
		playHand(wall(mine, R2, R4, R8, tiles()));
		until("the 诈胡 offer", () -> info().opt_flag && info().zhahuButton.getVisible() && info().zhahuButton.getState() == 0);
		assertFalse(info().huButton.getVisible());
		assertEquals(0, info().passButton.getState());
		int n = sent.size();
		tap(info().zhahuButton);
		assertEquals(0x80 << 16, frame(7, n).valueA);
		openSheet();
		assertTrue(sheetText(R.id.firstContent).contains("诈胡 胡牌基数120起胡"));
	}

	@Test
	public void exhaustedWallGivesTheHuangZhuangSheet() {
		newPlayer(50000);
		sitDown(0);
		int[] mine = {0x21, 0x23, 0x25, 0x27, 0x29, 0x42, 0x44, 0x46, 0x48, 0x81, 0x83, 0x85, 0x87, 0x89};
		playHand(wall(mine, R2, R4, R8, tiles()));
		discard(0x89);
		openSheet();
		int[] heads = {R.id.firstHead, R.id.secondHead, R.id.thirdHead, R.id.forthHead};
		int[] contents = {R.id.firstContent, R.id.secondContent, R.id.thirdContent, R.id.forthContent};
		int[] finals = {R.id.firstFinal, R.id.secondFinal, R.id.thirdFinal, R.id.forthFinal};
		for (int i = 0; i < 4; i++) {
			assertEquals(info().players[i].nickname, sheetText(heads[i]));
			assertEquals("黄庄", sheetText(contents[i]));
			assertEquals("最终分：0金", sheetText(finals[i]));
		}
	}

	@Test
	public void continueOrItsCountdownStartsTheNextHandAndBackLeaves() {
		newPlayer(50000);
		sitDown(0);
		int[] mine = {0x21, 0x23, 0x25, 0x27, 0x29, 0x42, 0x44, 0x46, 0x48, 0x81, 0x83, 0x85, 0x87, 0x89};
		int[] wall = wall(mine, R2, R4, R8, tiles());
		playHand(wall);
		Harness.server.presetWall(wall);
		discard(0x89);
		openSheet();
		// the continue prompt counts down from 20
		until("the continue prompt", () -> info().continue_flag && info().timer_flag
				&& info().continueButton.getVisible() && info().backButton.getVisible());
		until("the countdown", () -> info().showTimer.count != 20);
		assertEquals(19, info().showTimer.count);
		int n = sent.size();
		tap(info().continueButton);
		assertEquals(1, frame(16, n).valueB);
		until("the next hand, without the old sheet", () -> info().isGameing && !sheet().isShowing());
		waitForHand();
		Harness.server.presetWall(wall);
		discard(0x89);
		openSheet();

		// left alone, the countdown continues by itself
		until("the continue prompt", () -> info().continue_flag);
		n = sent.size();
		assertEquals(1, frame(16, n).valueB);
		until("the next hand, without the old sheet", () -> info().isGameing && !sheet().isShowing());
		waitForHand();
		discard(0x89);
		until("the continue prompt", () -> info().continue_flag);
		tap(info().backButton);
		dialog("确认退出游戏到大厅？").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitForHall();
	}

	@Test
	public void coinsWonOrLostShowAtTheTableAndReachTheHall() {
		newPlayer(50000);
		sitDown(0);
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
		dialog("确认退出游戏到大厅？").getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		waitForHall();
		assertEquals("50200", ((android.widget.TextView) hall.findViewById(R.id.textMoney)).getText().toString());
		assertEquals(50200, coins());
	}
}
