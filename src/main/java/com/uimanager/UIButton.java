package com.uimanager;

import android.graphics.Bitmap;

/**
 * 在画布上绘制的按钮,有正常/按下/不可用三张图片。
 * 状态: 0 正常, 1 按下(选中), 2 不可用(不响应点击)。
 * 点击区域为 (x, y) 起、正常图片的宽高。
 */
public class UIButton {
	private float x, y;
	private short id;
	private boolean visible;
	private byte state = 0;
	private Bitmap normal, press, disable;

	/**
	 * @param x 左上角x
	 * @param y 左上角y
	 * @param id 按钮id
	 * @param visible 初始是否可见
	 * @param normal 正常图片
	 * @param press 按下图片
	 * @param disable 不可用图片
	 */
	public UIButton(float x, float y, short id, boolean visible,
			Bitmap normal, Bitmap press, Bitmap disable) {
		this.x = x;
		this.y = y;
		this.id = id;
		this.visible = visible;
		this.normal = normal;
		this.press = press;
		this.disable = disable;
	}

	/**
	 * 当前状态对应的图片
	 */
	public Bitmap getRes() {
		if (state == 1 && press != null) {
			return press;
		} else if (state == 2 && disable != null) {
			return disable;
		}
		return normal;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public int getWidth() {
		return normal == null ? 0 : normal.getWidth();
	}

	public int getHeight() {
		return normal == null ? 0 : normal.getHeight();
	}

	public short getId() {
		return id;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * 释放按钮图片(几张图片可能是同一个Bitmap,所以先判断是否已回收)
	 */
	public void releaseButton() {
		visible = false;
		Bitmap[] bmps = { normal, press, disable };
		for (Bitmap bmp : bmps) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		normal = null;
		press = null;
		disable = null;
	}
}
