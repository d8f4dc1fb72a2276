package com.ralroto;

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
}
