package com.bean;

import android.graphics.Bitmap;

/**
 * 帧动画(出牌时围绕打出的牌显示)。绘制方每隔 time_diff 毫秒把 index 加一,
 * 并绘制 pic[index % length]。
 */
public class Animation {
	//每帧时间(毫秒)
	public long time_diff;
	//帧图片
	public Bitmap[] pic;
	//帧数
	public int length;
	//当前帧计数
	public int index = 0;
	//上次换帧的时间
	public long last_time = 0;
	//出牌玩家的位置(0~3),决定动画的偏移
	public int seatindex = 0;

	public Animation(int time_diff, Bitmap[] pic) {
		this.time_diff = time_diff;
		this.pic = pic;
		this.length = pic.length;
		this.last_time = System.currentTimeMillis();
	}
}
