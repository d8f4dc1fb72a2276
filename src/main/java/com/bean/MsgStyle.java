package com.bean;

/**
 * 一条协议消息在内存中的形式(固定272字节的一帧)。
 * Frame layout (little-endian): arr bytes 0..255, cmd@256, cmdH@258 (always 0xFFFF when sent),
 * index@260, valueA@262, valueB@266, num@270, seat@271. Tool.converMsgStyleToByteArray writes it.
 */
public class MsgStyle {
	/** 消息内容,发送方直接写入,所以必须先分配 */
	public byte[] arr = new byte[256];
	/** 消息类型 */
	public short cmd;
	/** 消息区分符,发送时为-1(0xffff) */
	public short cmdH;
	/** 消息序号 */
	public short index;
	/** 参数A */
	public int valueA;
	/** 参数B */
	public int valueB;
	/** 房间列表分页: 0 为最后一包 */
	public byte num;
	/** 服务器座位(1/2/4/8, 15为自己) */
	public byte seat;

	public MsgStyle() {
	}
}
