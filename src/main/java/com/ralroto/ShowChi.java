/*
 * Holds one chi option: three tiles, a background, and the position and size used to draw it and
 * hit-test the user's tap.
 */
package com.ralroto;

import android.graphics.Bitmap;

import com.zenvevan.MaJiong;

/**
 * 用于吃牌的叠加
 *
 */
public class ShowChi {
	//三张牌
	public MaJiong chi1,chi2,chi3;
	//背景
	public Bitmap background;
	//三个值，x，y的坐标，以及该吃描画的范围，便于用户进行点选
	public short x,y,width,height;
	//是否画该项
	public boolean draw;
	
	/**
	 * Releases and drops each tile that is present; the background is left untouched.
	 */
	public void releaseShowChi(){
		if(null!=chi1){
			chi1.releaseMaJiong();
			chi1=null;
		}
		if(null!=chi2){
			chi2.releaseMaJiong();
			chi2=null;
		}
		if(null!=chi3){
			chi3.releaseMaJiong();
			chi3=null;
		}
	}
}
