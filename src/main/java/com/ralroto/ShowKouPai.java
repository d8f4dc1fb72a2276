/*
 * Describes one mahjong tile image on the table: its position and offset, its scale, a packed tile
 * code, flags, and an image id that ImageCache resolves. The tile code keeps the value in its low
 * four bits and the style in the next four bits. Width and height are read from ImageCache on
 * first request and cached until clear resets them. doDraw asks ImageCache to draw the image at
 * the scaled position.
 */
package com.ralroto;

import android.graphics.Canvas;

import com.tools.ImageCache;

//这个适合于牌桌上麻将的显示，它是成桌的效果,
//此处显示麻将的布局都在这里控制
public class ShowKouPai {
	public short x = 0, y = 0, mj_value, sheight, swidth, height, width, sx = 0, sy = 0;
	public float scale = 1.0f;// 缩放的比例
	public boolean draw = false, isMingFeng = false, isChiPengGang = false,isHua = false;
	public int rid = 0;// 图片的id

	public ShowKouPai() {

	}

	/**
	 * 返回麻将的原始值
	 * 
	 * @return
	 */
	public short getMj() {
		return mj_value;
	}

	/***
	 * 设置麻将的原始值
	 * 
	 * @param themj
	 */
	public void setMj(short themj) {
		this.mj_value = themj;
	}

	/***
	 * 返回麻将的mj值,不包含风格的号码
	 * 
	 * @return
	 */
	public byte getmjValue() {
		// Low four bits only; for example, mj_value 0x25 gives value 5.
		return (byte) (mj_value & 0xf);
	}

	/**
	 * 返回麻将牌值的16进制
	 * 
	 * @return
	 */
	public short getmjValueWithStyle() {
		// The mask already makes the number non-negative, so the +256 %256 step leaves 0..255
		// unchanged; for example, 0x125 gives 0x25.
		short themj = (short) (mj_value & 0xff);
		return (short) ((themj + 256) % 256);
	}

	/***
	 * 获取麻将的风格
	 * 
	 * @return
	 */
	public byte getmjStyle() {
		// Bits 4 to 7; for example, 0x25 gives style 2.
		return (byte) ((mj_value >> 4) & 0xf);
	}

	public void clear() {
		y = 0;
		x = 0;
		mj_value = 0;
		draw = false;
		isMingFeng = false;
		isChiPengGang = false;
		isHua = false;

		ReleaseShowKouPai();
	}

	// 返回高度
	public short getHeight() {
		short result = 0;
		if (rid == 0)
			return result;

		// Zero means not measured yet, so the size comes from ImageCache once and is reused until
		// ReleaseShowKouPai sets it back to 0.
		if (height == 0)

		{
			height = (short) ImageCache.getInstance().getHeight(rid);
		}
		result = height;
		return result;

	}

	public short getWidth() {
		short result = 0;
		if (rid == 0)
			return result;

		if (width == 0) {

			width = (short) ImageCache.getInstance().getWidth(rid);
		}
		result = width;
		return result;
	}

	// 画牌
	public void doDraw(Canvas canvas) {

		if (rid == 0)
			return;

		// Position is (x+sx, y+sy) times scale; the drawn size uses swidth and sheight, not the
		// cached width and height.
		ImageCache.getInstance().doDraw(rid, (x + sx) * scale,
				(y + sy) * scale, (short) (swidth * scale),
				(short) (sheight * scale), canvas);
	}

	private void ReleaseShowKouPai() {

		rid = 0;
		width = 0;
		height = 0;

	}
}
