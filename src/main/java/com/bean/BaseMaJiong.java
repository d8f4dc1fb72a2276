/*
 * Holds one image's resource id, position and draw size, and draws it through the shared
 * ImageCache. A rid of 0 means there is nothing to draw.
 */
package com.bean;

import android.graphics.Canvas;

import com.tools.ImageCache;

/**
 * 
 * 基础麻将类，里面只用显示的麻将，如清一色，花牌
 */
public class BaseMaJiong {
	/**
	 * x,y麻将所在的真实坐标
	 */
	public short x=0,y=0;
	/**
	 * sx,sy图片时显示在麻将的相对移动值
	 */
	public short sx=0,sy=0;
	/**
	 *是否绘制了
	 */
	public boolean draw=false;
	/**
	 * 麻将的值
	 */
	public int rid = 0;//麻将图片的rid
	/**
	 * 麻将的放大系数
	 */
	public float scale = 1.0f;
	/**
	 * 麻将的宽度
	 */
	public short width = 0;
	/**
	 * 麻将的高度
	 */
	public short height = 0;
	/**
	 * 绘制时的宽度
	 */
	public short swidth = 0;
	/**
	 * 绘制时的高度
	 */
	public short sheight = 0;
	
	/**
	 * 空构造方法
	 */
	public BaseMaJiong(){};
	
	/**
	 * 父构造方法
	 */
	public BaseMaJiong(short thex , short they, int id){
		x = thex;
		y = they;
		rid = id;
	};
	
	/**
	 * 获取Height ，缩略图专门用
	 */
	public short getHeight(){
		if(rid == 0) return 0;
		// A height of 0 means the size has not been read yet, so it is fetched from ImageCache
		// once and then cached.
		if(height == 0)
			height = (short)ImageCache.getInstance().getHeight(rid);
		return height;
	}
	
	/**
	 * 获取width ，缩略图专门用
	 */
	public short getWidth(){
		if(rid == 0) return 0;
		if(width == 0)
			width = (short)ImageCache.getInstance().getWidth(rid);
		return width;
	}
	
	/**
	 *doDraw 绘制图片的具体函数
	 */
	public void doDraw(Canvas canvas){
		if(rid!=0){
			// Scale is applied after the offset: x=100, sx=10 and scale=1.5 draw at 165, and
			// swidth=40 becomes 60.
			ImageCache.getInstance().doDraw(rid,((int)(x+sx))*scale,((int)(y+sy))*scale,(short)((int)(swidth*scale)),(short)((int)(sheight*scale)),canvas);
		}
	}
	
	/**
	 * 释放baseMaJiong
	 */
	public void releaseBaseMaJiong(){
		// Clearing rid makes doDraw and the size getters skip this object.
		rid = 0;
	}
}
