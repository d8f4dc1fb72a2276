/*
 * Mahjong tile extending BaseMaJiong with state flags and a packed code mj. Bits 0–3 give the
 * value and bits 4–7 the style; for example, mj 0x23 gives value 3, style 2, and 35 with style.
 * Constructors without mj leave it at 0.
 */
package com.zenvevan;

import com.bean.BaseMaJiong;

/**
 * 麻将类，继承自麻将基类
 */
public class MaJiong extends BaseMaJiong{
	public boolean				isKou			= false;		//是否已经被扣
	
	public boolean				isKoued			= false;		//是否已经被扣

	public boolean				isChi			= false;		//是否会被吃
	public boolean				isGang			= false;		//是否会被杠
	private short				mj;
	public MaJiong(short x,short y,short mj,int id) {
		
		super(
				x,
				y,
				id
		);
		
		this.mj = mj;
	}
	public MaJiong() {
		
		super();
	}
	public MaJiong(short x,short y) {
		
		super(
				x,
				y,
				0
		);
	}
	public void releaseMaJiong(){
		super.releaseBaseMaJiong();
	}
	//get 和 set方法
	public short getMj() {
		return mj;
	}

	public void setMj(short mj) {
		this.mj = mj;
	}
	
	/**
	 * 获取牌值(低4位)
	 */
	public byte getmjValue(){
		return (byte) (mj & 0xf);
	}
	
	/**
	 * 获取带牌种的牌值(低8位)
	 */
	public short getmjValueWithStyle(){
		short s = (short) (mj%256);
		// For an mj of -1, mj % 256 is -1, and (-1 + 256) % 256 gives 255, the low byte.
		return (short) ((s+256)%256);				//这个算法是处理如果mj的值为负数的情况
	}
	
	/**
	 * 获取牌种(第5到8位)
	 */
	public byte getmjStyle(){
		return (byte) (mj >> 4 & 0xf);
	}
}
