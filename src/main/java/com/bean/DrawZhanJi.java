/*
 * Turns one settled mahjong hand into the text of a four-seat score sheet. The caller fills the
 * per-seat ZhanJi records and sets deskInfo, huangzhuang and mutiple, then calls getZhanji.
 * getZhanji reads the winner's packed pattern flags and many per-seat result slots, and writes one
 * text block per scoring item. Each block adds one line to every seat's column, blank where that
 * seat has no entry, so that the columns line up row by row. releaseMem drops the per-seat records
 * when the sheet is no longer needed.
 */
package com.bean;

import android.content.Context;

import com.tools.Debugs;
import com.tools.Tool;
import com.ralroto.DeskInfo;

import java.util.ArrayList;

public class DrawZhanJi {
	/**
	 * Four per-seat records, indexed by the same seat number that deskInfo.Winner uses; getZhanji
	 * reads names, money and the result slots from them.
	 */
	public ZhanJi zhanji[] = null;
	/**
	 * seat0 is passed with the constructor's seat argument and is used only to map the robbed seat
	 * in the 抢杠胡 row.
	 */
	public byte lianlai, seat0, gang_value;
	/**
	 * Printed as the multiplier on the 财富加倍 line; it must be set before getZhanji runs.
	 */
	public int mutiple;
	public DeskInfo deskInfo = null;
	/**
	 * When huangzhuang is true, getZhanji prints only names, 黄庄 and final scores and skips all
	 * winner logic.
	 */
	public boolean draw = false,
			huangzhuang = false;
	public byte isUpdate = 0;

	/**
	 * zhanji is always null at this point, so four empty ZhanJi records are created here; the
	 * caller must fill them before asking for the sheet.
	 */
	public DrawZhanJi(Context context, GameMap map, DeskInfo desk, byte seat) {
		seat0 = seat;
		deskInfo = desk;
		draw = false;
		if (zhanji == null) {
			zhanji = new ZhanJi[4];
			for (byte i = 0; i < 4; i++)
				zhanji[i] = new ZhanJi();
		}

	}

	/**
	 * After this runs zhanji is null, and getZhanji reads it without a null check, so the sheet
	 * can't be built again unless zhanji is reassigned.
	 */
	public void releaseMem() {
		draw = false;
		if (zhanji != null)
			zhanji = null;
	}

	/** 创建战绩所用的StringBuffer **/
	public StringBuffer[] getZhanji() {
		// Slots 0-3 hold each seat's name header, slots 4-7 that seat's itemised lines, and slots
		// 8-11 its final-score line, all indexed by seat.
		StringBuffer stringbuffer_seat[] = new StringBuffer[12];
		try {
			// 创建StringBuffer
			for (int i = 0; i < 12; i++) {
				stringbuffer_seat[i] = new StringBuffer();
			}
			String zhuangjia = "庄家";
			String fan = "";
			// A drawn hand has no winner, so it returns after writing one line per slot group and
			// never reads deskInfo.Winner.
			if (huangzhuang) {
				// 黄庄
				for (byte m = 0; m < 4; m++) {
					stringbuffer_seat[m].append(zhanji[m].name);
					stringbuffer_seat[m + 4].append("黄庄");
					stringbuffer_seat[m + 8].append(
							"最终分：" + zhanji[m].deFen + "金");
				}
				return stringbuffer_seat;
			}
			byte seat = (byte) deskInfo.Winner;
			// A negative winner with huangzhuang false yields null rather than buffers, so callers
			// must handle both outcomes.
			if (seat < 0)
				return null;
			boolean lackflag = true, onlyPihu = false, dragon = false, qidui14 = false;
			Debugs.debug("DrawZhanJi seat = " + seat);
			// 写入名字
			for (byte m = 0; m < 4; m++) {
				// temp_top is cleared for every seat on each call, before any rows are written.
				zhanji[m].temp_top = 0;
				// 胜负
				if (m == seat)
					stringbuffer_seat[m].append(zhanji[m].name + " (胜)");
				else
					stringbuffer_seat[m].append(zhanji[m].name + " (负)");
			}
			// These two lines and the divider are written for every seat, so every column starts
			// with the same three rows.
			for (byte m = 0; m < 4; m++) {
				// 初始金币
				fan = "初始金币:" + zhanji[m].startMoney + "金币";
				stringbuffer_seat[m + 4].append(fan);
				// 底金
				fan = "房间底金:" + zhanji[m].result[0] + "金";
				stringbuffer_seat[m + 4].append("\n" + fan);
				stringbuffer_seat[m + 4].append("\n----------------");
			}
			// 庄家
			boolean write = false;
			ArrayList<String> brr_write = new ArrayList<String>();
			// Each item block fills brr_write with one string per seat in seat order: a real line
			// or just "\n". The block is appended only if some seat set write. This keeps all four
			// columns the same height and omits rows nobody scored.
			for (byte m = 0; m < 4; m++) {
				if (1 == zhanji[m].result[17]) {
					fan = zhuangjia;
					fan = "\n" + fan;
					write = true; // 有做该项分数的，写入
					brr_write.add(fan);
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte m = 0; m < brr_write.size(); m++) {
					stringbuffer_seat[m + 4].append(brr_write.get(m));
				}

			}
			// 番数
			short huxing[] = new short[5];
			// Each result slot packs two 4-bit flag groups. For example, result[4] = 17 gives
			// huxing[4] = 17 / 16 = 1 (十三幺) and huxing[0] = 17 % 16 = 1 (a plain 七对).
			huxing[4] = (short) (zhanji[seat].result[4] / 16);// 十三幺
			huxing[0] = (short) (zhanji[seat].result[4] % 16);// 七对
			huxing[1] = (short) (zhanji[seat].result[5] / 16);// 风一色、屁胡、门清
			huxing[2] = (short) (zhanji[seat].result[5] % 16);// 清一色、混一色、碰碰胡、一条龙
			huxing[3] = (short) (zhanji[seat].result[6] / 16);// 捉五魁、四归一
			Debugs.debug(" hp[0] = " + huxing[0] + " hp[1] = "
					+ huxing[1] + " hp[2] = " + huxing[2]
					+ " hp[3] = " + huxing[3]);
			// One slot per pattern line, so each printed pattern gets its own row in a fixed order
			// regardless of the order in which the flags are decoded.
			String[] fans = { "", "", "", "", "", "", "", "", "", "", "", "" };
			// onlyPihu is set only when 屁胡 (huxing[1] == 4) is the winner's sole flag. It decides
			// whether the bare "屁胡" line is printed at all.
			if (huxing[0] == 0 && huxing[1] == 4 && huxing[2] == 0
					&& huxing[3] == 0 && huxing[4] == 0)
				onlyPihu = true; // 只有屁胡
			// A 七对 flag of exactly 1 together with the 清一色 bit (>= 8) is shown as 14张七对 1600分, and
			// the separate 清一色 line is suppressed.
			if (1 == huxing[0] && huxing[2] >= 8)
				qidui14 = true;// 14张七对
			// Each pass takes at most the highest remaining bit from each flag group and subtracts
			// it, so four passes clear every bit of a 4-bit group. For example, huxing[2] = 10
			// gives 清一色 on the first pass (10 - 8 = 2) and 碰碰胡 on the second.
			for (byte m = 0; m < 4; m++) {
				// 七对
				if (huxing[0] >= 4) {
					fan = fans[0];
					fan = fan + "12七对 800分";
					fans[0] = fan;
					huxing[0] -= 4;
				} else if (huxing[0] >= 2) {
					fan = fans[1];
					fan = fan + "10七对 400分";
					fans[1] = fan;
					huxing[0] -= 2;
				} else if (huxing[0] >= 1) {
					fan = fans[2];
					fan = fan + (!qidui14 ? "七对 200分" : "14张七对 1600分");
					fans[2] = fan;
					huxing[0] -= 1;
				}
				// 风一色
				if (huxing[1] >= 8) {
					fan = fans[3];
					fan = fan + "风一色 1000分";
					fans[3] = fan;
					huxing[1] -= 8;
				} else if (huxing[1] >= 4) {
					if (onlyPihu) {
						fan = fans[4];
						fan = fan + "屁胡";
						fans[4] = fan;
					}
					huxing[1] -= 4;
				} else if (huxing[1] >= 2) {
					fan = fans[5];
					fan = fan + "门清 100分";
					fans[5] = fan;
					huxing[1] -= 2;
				}

				// 清一色
				if (huxing[2] >= 8) {
					// Under qidui14 the 清一色 bit is still consumed, so it can't fall through to a
					// lower branch on a later pass.
					if (!qidui14) {
						fan = fans[6];
						fan = fan + "清一色 300分";
						fans[6] = fan;
					}
					huxing[2] -= 8;
					// Once 清一色 or 混一色 is decoded, the 缺门 row later prints for nobody.
					lackflag = false;
				} else if (huxing[2] >= 4) {
					fan = fans[7];
					fan = fan + "混一色 100分";
					fans[7] = fan;
					huxing[2] -= 4;
					lackflag = false;
				} else if (huxing[2] >= 2) {
					fan = fans[8];
					fan = fan + "碰碰胡 100分";
					fans[8] = fan;
					huxing[2] -= 2;
				} else if (huxing[2] >= 1) {
					fan = fans[9];
					fan = fan + "一条龙 200分";
					fans[9] = fan;
					// dragon later chooses 包龙胡 over 包胡 in the 包牌 row.
					dragon = true;
					huxing[2] -= 1;
				}
				// 捉五魁、四归一
				if (huxing[3] >= 8) {
					fan = fans[10];
					fan = fan + "捉五魁 100分";
					fans[10] = fan;
					huxing[3] -= 8;
				} else if (huxing[3] >= 4) {
					fan = fans[11];
					fan = fan + "四归一 100分";
					fans[11] = fan;
					huxing[3] -= 4;
				}
			}
			// huxing[4] is not consumed by the loop; only the value 1 prints 十三幺, and it shares
			// slot 10 with 捉五魁.
			if (1 == huxing[4]) {
				// 十三幺
				fan = fans[10];
				fan = fan + "十三幺 2600分";
				fans[10] = fan;
			}
			// Only the winner's column gets the pattern text; the other three columns get blank
			// lines so the row still lines up.
			for (byte m = 0; m < 12; m++) {
				if ("" == fans[m])
					continue;
				else {
					write = false;
					brr_write.clear();
					for (byte k = 0; k < 4; k++) {
						if (k == seat) {
							fan = fans[m];
							fan = "\n" + fan;
							write = true;
							brr_write.add(fan);
						} else {
							fan = "\n";
							brr_write.add(fan);
						}
					}
					if (write) {
						for (byte k = 0; k < brr_write.size(); k++) {
							stringbuffer_seat[k + 4].append(brr_write.get(k));
						}
					}
				}
			}
			// 缺门
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				// 缺门 is shown for any seat whose result[11] is nonzero, but only while no 清一色 or
				// 混一色 was decoded.
				if (zhanji[m].result[11] != 0 && lackflag) {
					fan = "缺门 20分";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 底胡
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					fan = "底胡 40分";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 毛毛奖
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				// The bonus is 20 per item; result[12] = 3 prints 毛毛 3 个 60分.
				if (zhanji[m].result[12] != 0) {
					fan = "毛毛 " + zhanji[m].result[12] + " 个 "
							+ zhanji[m].result[12] * 20 + "分";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 杠开
			fan = "";
			write = false;
			brr_write.clear();
			// gangkai is set by either 杠滋 or 白砣 for any seat, and when set it hides the 提溜 line in
			// the 吃炮 block.
			boolean gangkai = false;
			for (byte m = 0; m < 4; m++) {
				if (1 == zhanji[m].result[19]) {
					fan = "杠滋 × 4";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
					gangkai = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 白砣
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				// The multiplier shown is twice the count; result[13] = 2 prints 白砣 2 个 ×4.
				if (zhanji[m].result[13] != 0) {
					fan = "白砣 " + zhanji[m].result[13] + " 个 ×"
							+ zhanji[m].result[13] * 2;
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
					gangkai = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 海捞
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (1 == zhanji[m].result[20]) {
					fan = "海捞 × 4";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 吃炮、提溜、点炮
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				// result[8] picks one line per seat: 1 for 吃炮, 2 for 提溜, and any other value falls
				// to 点炮, which prints only when result[14] is nonzero.
				switch (zhanji[m].result[8]) {
				case 1:
					// A seat flagged 海捞 in result[20] gets a blank instead of 吃炮.
					if (1 != zhanji[m].result[20]) {
						fan = "吃炮 ";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
					break;
				case 2:
					// 提溜 is hidden when any seat had 杠滋 or 白砣, or when the winner's result[63] is
					// nonzero.
					if (!gangkai && zhanji[seat].result[63] == 0) {
						fan = "提溜 × 2";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
					break;
				default:
					if (zhanji[m].result[14] != 0) {
						fan = "点炮  -50分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
					break;
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 扣牌
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				// Each withheld tile is worth 20; result[9] = 4 prints 扣4张牌 80分.
				if (zhanji[m].result[9] != 0) {
					fan = "扣" + zhanji[m].result[9] + "张牌 "
							+ zhanji[m].result[9] * 20 + "分";
					fan = "\n" + (fan != null ? fan : "");
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4]
							.append(brr_write.get(k) != null ? brr_write.get(k)
									: "");
				}
			}
			// 东南西北中发白
			fan = "";
			write = false;
			brr_write.clear();
			// Indices 1-7 stand for 东, 南, 西, 北, 红中, 发财 and 白板, and index 0 is never set. A set
			// entry hides the matching 明 line further down.
			boolean dafan_item[] = new boolean[8];
			// 胡者独吃 追东风
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					// Only a count above 1 prints; result[55] = 2 prints 追东风200分 and marks
					// dafan_item[1].
					if (zhanji[m].result[55] > 1) {
						fan = "追东风" + zhanji[m].result[55] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[1] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}

			// 南风
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					if (zhanji[m].result[56] > 1) {
						fan = "追南风" + zhanji[m].result[56] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[2] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}

			// 西风
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					if (zhanji[m].result[57] > 1) {
						fan = "追西风" + zhanji[m].result[57] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[3] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}

			// 北风
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					if (zhanji[m].result[58] > 1) {
						fan = "追北风" + zhanji[m].result[58] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[4] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 追红中
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					if (zhanji[m].result[59] > 1) {
						fan = "追红中" + zhanji[m].result[59] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[5] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 追发财
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					if (zhanji[m].result[60] > 1) {
						fan = "追发财" + zhanji[m].result[60] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[6] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 追白板
			fan = "";
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					if (zhanji[m].result[61] > 1) {
						fan = "追白板" + zhanji[m].result[61] * 100 + "分";
						fan = "\n" + fan;
						brr_write.add(fan);
						write = true;
						dafan_item[7] = true;
					} else {
						fan = "\n";
						brr_write.add(fan);
					}
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 明东南西北中发白
			boolean dafan_write[] = new boolean[7];
			// The seven rows are filled only for the winner's column; every other cell stays "\n"
			// so the flagged rows keep all four columns aligned.
			String rows[][] = new String[7][4];
			// 全部初始化
			for (byte k = 0; k < 7; k++)
				for (byte i = 0; i < 4; i++)
					rows[k][i] = "\n";
			fan = "";
			write = false;
			byte num = 0; // 小分累计
			// result[10] is a bit set for exposed honour tiles: 64 白板, 32 发财, 16 红中, 8 北风, 4 西风, 2
			// 南风, 1 东风. Row 0 of rows is 白板 and row 6 is 东风, the reverse of the dafan_item
			// order.
			short exposed = zhanji[seat].result[10];
			// Only the winner's exposed honour tiles are listed; the other seats are skipped.
			for (byte m = 0; m < 4; m++) {
				if (m == seat) {
					// The bits are tested from highest to lowest, subtracting each one found. For
					// example, exposed = 65 prints 明白板 (65 - 64 = 1) and then 明东风, unless the
					// matching 追 line already printed.
					if (exposed >= 64) {
						// 明白板
						if (!dafan_item[7]) {
							fan = "明白板 200分";
							fan = "\n" + fan;
							rows[0][m] = fan;
							fan = "";
							dafan_write[0] = true;
							num++;
						} else
							rows[0][m] = "\n";
						exposed -= 64;
					}
					if (exposed >= 32) {
						// 明发财
						if (!dafan_item[6]) {
							fan = "明发财 200分";
							fan = "\n" + fan;
							rows[1][m] = fan;
							fan = "";
							dafan_write[1] = true;
							num++;
						} else
							rows[1][m] = "\n";
						exposed -= 32;
					}
					if (exposed >= 16) {
						// 红中
						if (!dafan_item[5]) {
							fan = "明红中 200分";
							fan = "\n" + fan;
							rows[2][m] = fan;
							fan = "";
							dafan_write[2] = true;
							num++;
						} else
							rows[2][m] = "\n";
						exposed -= 16;
					}
					if (exposed >= 8) {
						// 北风
						if (!dafan_item[4]) {
							fan = "明北风 200分";
							fan = "\n" + fan;
							rows[3][m] = fan;
							fan = "";
							dafan_write[3] = true;
							num++;
						} else
							rows[3][m] = "\n";
						exposed -= 8;
					}
					if (exposed >= 4) {
						// 西风
						if (!dafan_item[3]) {
							fan = "明西风 200分";
							fan = "\n" + fan;
							rows[4][m] = fan;
							fan = "";
							dafan_write[4] = true;
							num++;
						} else
							rows[4][m] = "\n";
						exposed -= 4;
					}
					if (exposed >= 2) {
						// 南风
						if (!dafan_item[2]) {
							fan = "明南风 200分";
							fan = "\n" + fan;
							rows[5][m] = fan;
							fan = "";
							dafan_write[5] = true;
							num++;
						} else
							rows[5][m] = "\n";
						exposed -= 2;
					}
					if (exposed >= 1) {
						// 东风
						if (!dafan_item[1]) {
							fan = "明东风 200分";
							fan = "\n" + fan;
							rows[6][m] = fan;
							fan = "";
							dafan_write[6] = true;
							num++;
						} else
							rows[6][m] = "\n";
						exposed -= 1;
					}
				} else
					continue;

			}
			// 依次写入
			for (byte k = 0; k < 7; k++) {
				for (byte i = 0; i < 4; i++) {
					if (dafan_write[k])
						stringbuffer_seat[i + 4].append(rows[k][i]);
					else
						continue;
				}
			}
			write = false;
			brr_write.clear();
			// 包牌
			for (byte m = 0; m < 4; m++) {
				// 包 lines go to non-winning seats with result[18] set to 1; the winner's own flag
				// is ignored.
				if (1 == zhanji[m].result[18] && m != seat) {
					if (dragon)
						fan = "包龙胡";
					else
						fan = "包胡";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}
			// 诈胡
			write = false;
			brr_write.clear();
			for (byte m = 0; m < 4; m++) {
				// 诈胡 is shown only on the winner's column, even if another seat's result[62] is
				// positive.
				if (zhanji[m].result[62] > 0 && m == seat) {
					fan = "诈胡 胡牌基数120起胡";
					fan = "\n" + fan;
					brr_write.add(fan);
					write = true;
				} else {
					fan = "\n";
					brr_write.add(fan);
				}
			}
			if (write) {
				for (byte k = 0; k < brr_write.size(); k++) {
					stringbuffer_seat[k + 4].append(brr_write.get(k));
				}
			}

			// 抢杠胡
			String[] brr_gang = new String[4];
			// Every seat whose result[63] is positive gets 抢杠胡 × 2, and the seat that value names,
			// mapped through Tool.seatToindex with seat0, gets 被抢杠 in the same row.
			write = false;
			if (brr_gang != null) {
				for (byte i = 0; i < 4; i++)
					brr_gang[i] = "";
				for (byte m = 0; m < 4; m++) {
					if (zhanji[m].result[63] > 0) {
						brr_gang[m] = "抢杠胡 × 2";
						// num is reused here as a column index, replacing the count kept while
						// listing the exposed honours.
						num = Tool.seatToindex(
								(byte) zhanji[m].result[63], seat0);
						brr_gang[num] = "被抢杠";
						write = true;
					}
				}
				// Every column gets the row, blank where a seat neither robbed nor was robbed.
				for (byte m = 0; m < 4; m++)
					if (write)
						stringbuffer_seat[m + 4].append("\n" + brr_gang[m]);
			}
			// 初始化结构体
			for (byte m = 0; m < 7; m++)
				dafan_write[m] = false;
			// rows and dafan_write are cleared before each of the three gang kinds so that one
			// kind's lines can't reappear under the next.
			for (byte l = 0; l < 7; l++)
				for (byte k = 0; k < 4; k++)
					rows[l][k] = "\n";
			for (byte m = 0; m < 4; m++) {
				// Gang[m][base] is a count at base 9 (开杠), 0 (杠) and 18 (暗杠), followed by tile
				// pairs. Row i reads the pair at base+(i+1)*2-1 and base+(i+1)*2; for example, the
				// second gang at base 9 reads entries 12 and 13. Only rows flagged in dafan_write
				// are appended.
				for (byte i = 0; i < deskInfo.Gang[m][9]; i++) {
					// Only the winner's gangs are printed; a zero first tile code leaves that row
					// blank. Each line is the Tool.GetMaj text for the pair plus the label and
					// score.
					if (deskInfo.Gang[m][9 + (i + 1) * 2 - 1]
							> 0 && m == seat) {
						// 开杠
						fan = Tool
								.GetMaj(
										(byte) deskInfo.Gang[m][9 + (i + 1) * 2 - 1],
										(byte) deskInfo.Gang[m][9
												+ (i + 1) * 2]);
						fan += "开杠 20分";
						rows[i][m] = fan;
						rows[i][m] = "\n" + rows[i][m];
						fan = "";
						dafan_write[i] = true;
					} else {
						rows[i][m] = "\n";
					}
				}
			}
			// 依次写入
			for (byte l = 0; l < 7; l++)
				for (byte k = 0; k < 4; k++) {
					if (dafan_write[l]) {
						stringbuffer_seat[k + 4].append(rows[l][k]);
					}
				}
			// 初始化结构体
			for (byte m = 0; m < 7; m++)
				dafan_write[m] = false;
			for (byte l = 0; l < 7; l++)
				for (byte k = 0; k < 4; k++)
					rows[l][k] = "\n";
			for (byte m = 0; m < 4; m++) {
				// Same layout as the 开杠 block, with the count at index 0, so the second gang reads
				// entries 3 and 4.
				for (byte i = 0; i < deskInfo.Gang[m][0]; i++) {
					if (deskInfo.Gang[m][0 + (i + 1) * 2 - 1]
							> 0 && m == seat) {
						// 杠
						fan = Tool
								.GetMaj(
										(byte) deskInfo.Gang[m][0 + (i + 1) * 2 - 1],
										(byte) deskInfo.Gang[m][0
												+ (i + 1) * 2]);
						fan += "杠 20分";
						rows[i][m] = fan;
						rows[i][m] = "\n" + rows[i][m];
						dafan_write[i] = true;
					} else {
						rows[i][m] = "\n";
					}
				}
			}
			// 依次写入
			for (byte l = 0; l < 7; l++)
				for (byte k = 0; k < 4; k++) {
					if (dafan_write[l]) {
						stringbuffer_seat[k + 4].append(rows[l][k]);
					}
				}
			// 初始化结构体
			for (byte m = 0; m < 7; m++)
				dafan_write[m] = false;
			for (byte l = 0; l < 7; l++)
				for (byte k = 0; k < 4; k++)
					rows[l][k] = "\n";
			for (byte m = 0; m < 4; m++) {
				// Same layout with the count at index 18, so the first 暗杠 reads entries 19 and 20;
				// each is worth 40 instead of 20.
				for (byte i = 0; i < deskInfo.Gang[m][18]; i++) {
					if (deskInfo.Gang[m][18 + (i + 1) * 2 - 1]
							> 0 && m == seat) {
						// 暗杠
						fan = Tool
								.GetMaj(
										(byte) deskInfo.Gang[m][18 + (i + 1) * 2 - 1],
										(byte) deskInfo.Gang[m][18
												+ (i + 1) * 2]);
						fan += "暗杠 40分";
						rows[i][m] = fan;
						rows[i][m] = "\n" + rows[i][m];
						dafan_write[i] = true;
					} else {
						rows[i][m] = "\n";
					}
				}
			}
			// 依次写入
			for (byte l = 0; l < 7; l++)
				for (byte k = 0; k < 4; k++) {
					if (dafan_write[l]) {
						stringbuffer_seat[k + 4].append(rows[l][k]);
					}
				}
			// 是否流局
			boolean liuju = true;
			// The hand counts as 流局 only when every seat's deFen is exactly zero; the first
			// nonzero score ends the scan.
			for (byte m = 0; m < 4; m++) {
				if (0 == zhanji[m].deFen) {
					continue;
				} else {
					liuju = false;
					break;
				}
			}
			// This footer is written for every seat whether or not it won. Under 流局 the 小计 and
			// 财富加倍 lines are left out for all four seats, so the columns stay even.
			for (byte i = 0; i < 4; i++) {
				// 分界线
				stringbuffer_seat[i + 4].append("\n==============");
				// 小计
				if (!liuju) {
					fan = "小计:" + zhanji[i].xiaoji;
					stringbuffer_seat[i + 4].append("\n" + fan);
				}
				if (!liuju) {
					fan = "财富加倍 ×" + mutiple;
					stringbuffer_seat[i + 4].append("\n" + fan);
				}
				// Only the low byte of result[1] is compared: 1 labels the total in 金币, and any
				// other value labels it 金条.
				if (1 == (zhanji[i].result[1] & 0xff)) {
					// 金币
					fan = "胡牌总分:" + zhanji[i].totalmoney + " 金币";
					stringbuffer_seat[i + 4].append("\n" + fan);
				} else {// 金条
					fan = "胡牌总分:" + zhanji[i].totalmoney + " 金条";
					stringbuffer_seat[i + 4].append("\n" + fan);
				}
				// 金币封顶
				if (zhanji[i].isFengDing && zhanji[i].deFen < 0) {
					fan = "金币封顶";
					stringbuffer_seat[i + 4].append("\n" + fan);
				} else {
					stringbuffer_seat[i + 4].append("\n" );
				}
				// The final score goes into slot i + 8, apart from the itemised column, and its
				// unit comes from the low four bits of result[1].
				if (1 == (zhanji[i].result[1] & 0xf)) {
					// 最终分
					fan = "最终分:" + zhanji[i].deFen + "金币";
					stringbuffer_seat[i + 8].append(fan);
				} else {// 金条
					fan = "最终分:" + zhanji[i].deFen + "金条";
					stringbuffer_seat[i + 8].append(fan);
				}				
			}
		} catch (Exception e) {
			// Any exception stops the build partway; it is only logged, and the buffers filled so
			// far are still returned.
			Debugs.debug("Exception in getZhanJi err:" + e.toString());
		}
		// Every non-null return holds twelve non-null buffers, though some may be empty after an
		// exception.
		return stringbuffer_seat;
	}
}
