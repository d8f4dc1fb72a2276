/*
 * Builds the lobby messages: login and register, the room list request, logout, reconnect,
 * keep-alive, sitting down, quitting, chat, and coin requests. Each static method fills a new
 * MsgStyle with cmdH -1 and serializes it with Tool.converMsgStyleToByteArray. Most methods
 * post-increment the shared ConstVar.msg_index, but sendReconnectMsg and sendCoinsMsg only read
 * it, so the next message reuses the same number. Register sends exactly the same bytes as login,
 * because it differs only in the cmd passed in.
 */
package com.ralvatia;

import com.bean.MsgStyle;
import com.tools.ConstVar;
import com.tools.Debugs;
import com.tools.Tool;

import java.io.UnsupportedEncodingException;

public class SendMsgHall {

	/**
	 * 发送登陆消息
	 * @param cmd 类型
	 * @param uname 用户名
	 * @param pwd 密码
	 * @param imei 设备号，可为 null
	 * @return 消息字节码
	 */
	public static byte[] sendLoginMsg(short cmd, String uname, String pwd,String imei) {
		Debugs.debug("SendLoginMsg");
		final int USER_AUTH = 1;
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		// The index wraps at 65535 and is then narrowed to short, as in the game messages.
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		// Fixed payload layout: the username starts at arr offset 0, the password at 16 and the
		// imei at 48. Each copy length comes from String.length().
		send.arr = Tool.FillMsg(uname.getBytes(), 0, send.arr,
				0, uname.length());
		send.arr = Tool.FillMsg(pwd.getBytes(), 0, send.arr,
				16, pwd.length());
		Debugs.debug("imei = " +imei);
		if(imei != null){
			send.arr = Tool.FillMsg(imei.getBytes(),0, send.arr,
				48, imei.length());
		}
		// Writes the auth flag as a single byte at offset 112, then the int 9 starting at offset
		// 130.
		send.arr[112] = USER_AUTH;
		send.arr = Tool.intTobyteArray(send.arr, 130, 9);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送剩余房间列表请求消息
	 * @param cmd 类型
	 * @param gameid 游戏id
	 * @return 消息字节码
	 */
	public static byte[] sendRequestRoomInfo(final short cmd, final int gameid) {
		Debugs.debug("发送请求房间列表!");
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.valueA = gameid;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送退出消息
	 */
	public static byte[] sendLoginOutMsg(final short cmd, final int uid) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.valueA = uid;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送注册消息
	 */
	public static byte[] sendRegisterMsg(final short cmd, final String uname,
			final String pwd,String imei) {
		return SendMsgHall.sendLoginMsg(cmd, uname, pwd,imei);
	}

	/**
	 * 发送断线重连消息
	 */
	public static byte[] sendReconnectMsg(short cmd, int token,
			short msg_index , int uid) {
		Debugs.debug("发送重连指令    token = " + token +"msg_index = "+ msg_index);
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.valueA = uid;
		// Reuses the current counter without advancing it. The msg_index passed in goes into the
		// payload as a short at offset 4, after the four-byte token.
		send.index = (short) ((ConstVar.msg_index) % 65535);
		send.arr = Tool.intTobyteArray(send.arr, 0, token);
		send.arr = Tool.shortIntTobyteArray(send.arr, 4, msg_index);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送检查连接消息
	 */
	public static byte[] sendCheckAliveMsg(short cmd) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送坐下消息
	 */
	public static byte[] sendSitDownMsg(short cmd, int roomId, int gameId) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.valueA = roomId;
		send.valueB = gameId;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送退出游戏消息
	 */
	public static byte[] sendQuitMsg(short cmd, byte seat) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		send.seat = seat;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 发送聊天信息
	 */
	public static byte[] sendChatMsg( byte seat, String msgstr, int chatindex) {
		MsgStyle send = new MsgStyle();
		// The command number is fixed at 19 here instead of being passed in by the caller.
		send.cmd = 19;
		send.cmdH = -1;
		send.seat = seat;
		send.valueA = 65536;
		send.valueB = chatindex;
		// This method wraps at 65536, unlike the 65535 used elsewhere, so a counter of 65535
		// narrows to -1.
		send.index = (short) ((ConstVar.msg_index++) % 65536);
		try {
			// The text is encoded in GB2312. If that charset is unsupported, the stack trace is
			// printed and the message is still sent without the chat text.
			Tool.FillMsg(msgstr.getBytes("GB2312"), 0, send.arr, 0,
					Tool.strLength(msgstr));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Debugs.debug("发送聊天消息 index=" + send.index + " cmd=" + send.cmd
				+ " seat=" + send.seat + " valueA=" + send.valueA + " valueB="
				+ send.valueB);
		return Tool.converMsgStyleToByteArray(send);
	}
	
	/**
	 * 发送玩家破产补充金币
	 */
	public static byte[] sendGetBuyCoin(final short cmd, final int token) {
		MsgStyle send = new MsgStyle();
		send.cmd = cmd;
		send.cmdH = -1;
		// Wraps at 65536 like sendChatMsg, and sends the token in valueA.
		send.index = (short) ((ConstVar.msg_index++) % 65536);
		send.valueA = token;
		return Tool.converMsgStyleToByteArray(send);
	}
	
	/**
	 * 发送请求商城购买列表
	 */
	public static byte[] sendCoinsMsg(final int token) {
		MsgStyle send = new MsgStyle();
		// The command number is fixed at 868, and the counter is read without being incremented.
		send.cmd = 868;
		send.cmdH = -1;
		send.valueA = token;
		send.index = (short) ((ConstVar.msg_index) % 65535);
		Debugs.debug("发送聊天消息 index=" + send.index + " cmd=" + send.cmd
				+ " valueA=" + send.valueA);
		return Tool.converMsgStyleToByteArray(send);
	}
}
