/*
 * Hall-side player record extending BasePlayer with account fields; deposit starts at zero.
 */
package com.zenvevan;

import com.bean.BasePlayer;

public class HallPlayer extends BasePlayer {
	public int uid;
	public long deposit;
	public byte state;
	public int token;
	public int grade;
	public short index;
	public HallPlayer() {
		deposit = 0;
		
	}
}
