package com.cyvizo;

import com.bean.MsgStyle;
import com.tools.ConstVar;
import com.tools.Tool;

/**
 * Builds safe-box (保险柜) packets. All use cmd 850 with the operation in valueA
 * (1 开通, 2 取款, 3 存款, 4 修改密码), the same numbers the 850 reply carries.
 * Payload: first password hash at arr 0 (32 bytes), second hash at 32 (32 bytes),
 * amount as a little-endian long at 64.
 */
public class SendMsgSafeBox {
	public static final short CMD_SAFEBOX = 850;

	private static MsgStyle newSafeBoxMsg(int opt) {
		MsgStyle send = new MsgStyle();
		send.cmd = CMD_SAFEBOX;
		send.cmdH = -1;
		send.valueA = opt;
		send.index = (short) ((ConstVar.msg_index++) % 65535);
		return send;
	}

	private static void fillPwd(MsgStyle send, String pwd, int offset) {
		send.arr = Tool.FillMsg(pwd.getBytes(), 0, send.arr, offset, Math.min(pwd.length(), 32));
	}

	private static void fillMoney(MsgStyle send, long money) {
		send.arr = Tool.intTobyteArray(send.arr, 64, (int) money);
		send.arr = Tool.intTobyteArray(send.arr, 68, (int) (money >>> 32));
	}

	/**
	 * 开通保险柜(设置密码)
	 * @param pwd 密码的两次MD5
	 */
	public static byte[] sendOpenMsg(String pwd) {
		MsgStyle send = newSafeBoxMsg(1);
		fillPwd(send, pwd, 0);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 取款
	 * @param pwd 密码的两次MD5
	 * @param money 取款金额
	 */
	public static byte[] sendWithdrawMsg(String pwd, long money) {
		MsgStyle send = newSafeBoxMsg(2);
		fillPwd(send, pwd, 0);
		fillMoney(send, money);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 存款
	 * @param money 存款金额
	 */
	public static byte[] sendDepositMsg(long money) {
		MsgStyle send = newSafeBoxMsg(3);
		fillMoney(send, money);
		return Tool.converMsgStyleToByteArray(send);
	}

	/**
	 * 修改密码
	 * @param oldPwd 旧密码的两次MD5
	 * @param newPwd 新密码的两次MD5
	 */
	public static byte[] sendChangePwdMsg(String oldPwd, String newPwd) {
		MsgStyle send = newSafeBoxMsg(4);
		fillPwd(send, oldPwd, 0);
		fillPwd(send, newPwd, 32);
		return Tool.converMsgStyleToByteArray(send);
	}
}
