/*
 * Holds a countdown's background bitmap, anchors, remaining seconds and visibility flag.
 */
package com.bean;

import android.graphics.Bitmap;

/**
 * 桌面倒计时显示:背景图片加两位数字。count 由计时器回调减少, draw 控制是否显示。
 */
public class ShowTimer {
	//背景图片及其位置
	public Bitmap background;
	public short x, y;
	//数字的位置
	public short x1, y1;
	//显示的秒数
	public byte count;
	//是否显示
	public boolean draw;

	public ShowTimer() {
		count = 0;
		draw = false;
	}

	/**
	 * 释放背景图片
	 */
	public void releaseShowTimer() {
		draw = false;
		// The isRecycled check lets release run twice without recycling the same bitmap again.
		if (background != null && !background.isRecycled()) {
			background.recycle();
		}
		background = null;
	}
}
