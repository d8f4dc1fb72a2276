/*
 * Holds up to four tiles laid down together at a given position, plus a value that decides whether
 * the fourth tile is shown.
 */
package com.ralroto;

import android.graphics.Canvas;

import com.bean.BaseMaJiong;

/*
 * 用于倒铺时的玩家手上的麻将
 * */
public class ShowDaoPu {

	public BaseMaJiong mj1, mj2, mj3, mj4;
	public short x, y;
	public short y4, x4;
	public short mj_value;
	// 是否允许画
	public boolean draw;

	/*
	 * x是第一张麻将的位置，其他麻将以此展开 y是麻将的y坐标
	 * */
	public ShowDaoPu(short thex, short they) {
		// All four tile objects are created up front, so onDraw and releaseShowDaoPu never see
		// null tiles.
		this.x = thex;
		this.y = they;
		this.y4 = 0;
		this.x4 = 0;
		this.mj_value = 0;
		this.draw = false;
		this.mj1 = new BaseMaJiong();
		this.mj2 = new BaseMaJiong();
		this.mj3 = new BaseMaJiong();
		this.mj4 = new BaseMaJiong();
	}

	/*
	 * 重置状态并释放各张麻将的资源
	 * */
	public void Clear() {
		// Resets the state and releases each tile's resources, but keeps the tile objects for
		// reuse.
		this.y4 = 0;
		this.x4 = 0;
		this.mj_value = 0;
		this.draw = false;
		releaseShowDaoPu();
	}

	/**
	 * order picks the paint order of the first three tiles, so it decides which overlapping tile
	 * ends up on top.
	 */
	public void onDraw(Canvas canvas, boolean order) {

		// 由于目前用的是同一个首个麻将的位置，所以只要他们的位置正确align，那么他们的宽度也就正确了
		if (order) {
			//如果先杠手上的（从左向右排）
			mj3.doDraw(canvas);
			mj2.doDraw(canvas);
			mj1.doDraw(canvas);
		} else {
			//后杠（在打出的麻将之间，从打出的麻将位置开始向左画）
			mj1.doDraw(canvas);
			mj2.doDraw(canvas);
			mj3.doDraw(canvas);
		}
		// The fourth tile is painted last, and only when mj_value is nonzero.
		if (0 != this.mj_value) {
			mj4.doDraw(canvas);
		}

	}
	
	public void releaseShowDaoPu(){
		this.mj1.releaseBaseMaJiong();
		this.mj2.releaseBaseMaJiong();
		this.mj3.releaseBaseMaJiong();
		this.mj4.releaseBaseMaJiong();
	}
}
