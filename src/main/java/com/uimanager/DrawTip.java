package com.uimanager;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 桌面上的文字提示。设置 drawflag 为 true 后显示,
 * 同一提示显示 SHOW_TIME 毫秒后自动隐藏(drawflag 变回 false)。
 */
public class DrawTip {
	//提示显示的时间
	private static final long SHOW_TIME = 3000;
	//是否显示提示
	public boolean drawflag = false;
	//正在计时的提示及开始显示的时间
	private String curTip = null;
	private long startTime = 0;

	public DrawTip() {
		drawflag = false;
	}

	/**
	 * 以 (x, y) 为中心绘制提示文字(y 为基线)
	 */
	public void drawStringTip(Canvas canvas, String tip, int x, int y, Paint paint) {
		if (tip == null) {
			drawflag = false;
			return;
		}
		long now = System.currentTimeMillis();
		if (!tip.equals(curTip)) {
			curTip = tip;
			startTime = now;
		}
		if (now - startTime > SHOW_TIME) {
			drawflag = false;
			curTip = null;
			return;
		}
		canvas.drawText(tip, x - paint.measureText(tip) / 2, y, paint);
	}
}
