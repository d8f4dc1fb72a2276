/*
 * Holds the hall's room list and room count as public mutable fields.
 */
package com.zenvevan;

import com.bean.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 大厅房间列表:已收到的房间(按名字去重)以及房间数。roomNum 为0表示需要重新向服务器请求。
 */
public class Room {
	public List<RoomInfo> roomList = new ArrayList<RoomInfo>();
	public int roomNum = 0;
}
