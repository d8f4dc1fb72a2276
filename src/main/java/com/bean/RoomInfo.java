package com.bean;

/**
 * 房间列表中的一个房间(房间信息回复里28字节的一条记录:
 * 名字0..15, roomId@16, peoples@20, doorSill@24)。
 */
public class RoomInfo {
	public String roomName;
	public int roomId;
	/** 房间人数 */
	public int peoples;
	/** 进入房间的最低金币 */
	public int doorSill;
}
