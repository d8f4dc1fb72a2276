package com.bean;

import com.zenvevan.MaJiong;

/**
 * 杠牌选择界面中的一张牌
 */
public class GangMaJiong extends MaJiong {
	//杠的类型: 16 明杠, 32 暗杠, 64 补杠, 0 没有
	public byte gang_type = 0;

	public GangMaJiong(short x, short y) {
		super(x, y);
	}

	/**
	 * 释放
	 */
	public void releaseGangMaJiong() {
		gang_type = 0;
		super.releaseMaJiong();
	}
}
