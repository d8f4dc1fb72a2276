/*
 * Builds the outgoing byte messages for in-game actions such as discarding, passing, claiming
 * tiles and winning. Each method fills a new MsgStyle with the command, a cmdH of -1, the seat and
 * action-specific packed fields, then serializes it through Tool.converMsgStyleToByteArray. Every
 * method except SendKouCardMsg takes its sequence number from the shared static
 * ConstVar.msg_index, which is post-incremented, so each of those calls uses up one number. Tile
 * values keep their low 12 bits and carry flag bits in the top nibble of each 16-bit half.
 */
package com.ralvatia;

import com.bean.MsgStyle;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.Tool;

public class SendMsgGame {

	@SuppressWarnings("unused")
	public byte[] SendKouCardMsg(short cmd,byte seat, short mj1, short mj2,
			short mj3, short mj4,byte kouCount,short mingfeng) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;

		// Packs the four tiles into valueA from the high byte to the low byte: tiles 1, 2, 3 and 4
		// give 0x01020304. kouCount goes in the top byte of valueB and mingfeng in the byte below
		// it.
		send.valueA = (mj1 << 24) | (mj2 << 16)
				| (mj3 << 8) | mj4;
		send.valueB = (kouCount << 24) |(mingfeng << 16);
		Debugs.debug("SendKouCardMsg seat:" + seat);
		Debugs.debug("SendKouCardMsg cmd = " + cmd + " mj1 = " + mj1
				+ " mj2 = " + mj2 + " mj3 = " + mj3 + " mj4 = " + mj4
				+ " kouCount = " + kouCount + " mingfeng = "
				+ mingfeng);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendBeginGame(short cmd,byte seat, byte value) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.valueB = value;
		// The index wraps at 65535 and is then narrowed to short, so counter values from 32768 to
		// 65534 become negative: 40000 becomes -25536, and 65535 becomes 0.
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		Debugs.debug("send.index = " + send.index);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendOutCardMsg(short cmd,byte seat,short mj) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		// Keeps only the 12-bit tile value and sets flag bit 0x4000, so mj 0x1234 is sent as
		// 0x4234.
		send.valueB = mj & 0x0fff;
		send.valueB |= 0x4000;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		Debugs.debug("send.index = " + send.index);
		Debugs.debug("发送出牌指令:牌值为 " + send.valueB + " mj = " + mj+"  座位号为:"+seat);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendPassMsg(short cmd, byte seat) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		// 65536 puts 1 in the upper 16 bits of valueA, the same place where SendOptMsg and
		// SendHuMsg put their type.
		send.valueA = 65536;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		Debugs.debug("send.index = " + send.index);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendOptMsg(short cmd, byte seat, short type, long mj) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.valueA = type << 16;
		// The cast to byte followed by the 0xff mask leaves only the low byte of mj, as 0 to 255,
		// in valueA's low 16 bits.
		send.valueA |= (byte)mj & 0xff;
		// Clears bits 12 to 15 before flag 0x2000 is set: type 3 with mj 0x012304560007L gives
		// valueA 0x00032007.
		send.valueA = (send.valueA & 0xffff0fff) ;
		send.valueA |= 0x00002000;
		// The two 16-bit tiles above bit 16 of mj each keep 12 bits and get flag 0x2000, so
		// 0x012304560007L gives valueB 0x21232456.
		send.valueB = (int) (mj >> 16);
		send.valueB &= 0x0fff0fff;
		send.valueB |= 0x20002000;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		Debugs.debug("send.index = " + send.index);
		return Tool.converMsgStyleToByteArray(send);
	}

	
	@SuppressWarnings("unused")
	public byte[] SendOptMsg7(short cmd,byte seat,byte type,short mj,byte daonum) {
		MsgStyle send = new MsgStyle();
		// Flags the tile the same way as SendOptMsg: mj 0x15 becomes 0x2015, and valueB repeats it
		// in both halves as 0x20152015.
		short tmpmj = (short)((mj&0xfff)|0x2000);
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.valueA = type << 16;
		send.valueA |= tmpmj;
		send.valueB = tmpmj<<16;

		send.valueB |= tmpmj;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		send.arr[1] = daonum;
		Debugs.debug("send.index = " + send.index);
		Debugs.debug("SendOptMsg7: type = " + type + " mj = " + mj + "  seat = " + seat+" valueA = "+send.valueA+" valueB = "+send.valueB);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendMaiMaMsg(short cmd,byte seat,short[] MaimaIndex,byte MaimaNum) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.valueA = 1;
		send.valueB = MaimaNum;
		byte i;
		// MaimaIndex[10] holds the count, so the array needs at least 11 entries, and only entries
		// below that count are copied into arr.
		for (i = 0; i < MaimaIndex[10]; i++) {
			Debugs.debug("i = " + i + "  MaimaIndex = " + MaimaIndex[i] + "  MaimaIndex[10] = "+MaimaIndex[10]);
			if (MaimaIndex[i] > 127) {
				// Subtracting 256 keeps the same low eight bits that the plain byte cast below
				// would keep, so 200 is sent as -56.
				send.arr[i] = (byte) (MaimaIndex[i] - 256);
				continue;
			}
			send.arr[i] = (byte) MaimaIndex[i];
		}
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendHuMsg(short cmd,byte seat, short type) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.valueA = type << 16;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		Debugs.debug("send.index = " + send.index);
		return Tool.converMsgStyleToByteArray(send);
	}

	@SuppressWarnings("unused")
	public byte[] SendChiMsg(short cmd,byte seat, byte type, short mj1, short mj2,
			short mj3, short outcard) {

		MsgStyle send = new MsgStyle();
		Debugs.debug("发送吃牌消息,吃的3张牌为: mj1 = " + mj1 + "  mj2 = " + mj2 + "  mj3 = "
				+ mj3+" outcard = "+outcard);
		short mj_value1 = 0, mj_value2 = 0;

		// Removes the discarded tile from the three tiles of the chow and keeps the other two. If
		// outcard matches none of them, both values stay 0.
		if (outcard == mj1) {
			mj_value1 = mj2;
			mj_value2 = mj3;
		} else if (outcard == mj2) {
			mj_value1 = mj1;
			mj_value2 = mj3;
		} else if (outcard == mj3) {
			mj_value1 = mj1;
			mj_value2 = mj2;
		}
		
		// The swap happens only when both bits of 0x2800 are set in the first remaining tile, so a
		// tile such as 0x2001 stays first.
		if(0x2800 == (mj_value1&0x2800)){
			// 带有 0x2800 标志的牌放到 mj_value2
			short temp = mj_value2;
			mj_value2 = mj_value1;
			mj_value1 = temp;
		}

		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.valueA = type << 16;
		send.valueA |= mj_value1;
		// outcard takes the low half of valueB, below the second remaining tile. For tiles 0x2001,
		// 0x2002 and 0x2003 with outcard 0x2002, valueB is 0x20032002.
		send.valueB = mj_value2 << 16 |outcard;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		Debugs.debug("send.index = " + send.index);
		Debugs.debug("发送吃牌消息  valueA = "+send.valueA +"  valueB = "+send.valueB);
		return Tool.converMsgStyleToByteArray(send);
	}
}
