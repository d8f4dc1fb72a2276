/*
 * Caches decoded bitmaps by resource id for the whole process. Bitmaps are decoded on first use
 * and decoded again after being recycled. Until setRes is called nothing can be decoded, so sizes
 * read 0 and draws are skipped. Every public instance method locks the instance, which also guards
 * the shared Paint and the reused RectF.
 */
package com.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 按资源id缓存的图片, 麻将牌等都从这里取图和绘制。使用前要setRes。
 */
public class ImageCache {
	private static ImageCache instance;
	private final HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final RectF dst = new RectF();
	private Resources res;

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public synchronized void setRes(Resources res) {
		this.res = res;
	}

	private Bitmap get(int rid) {
		Bitmap bmp = cache.get(rid);
		// A recycled cached bitmap counts as missing and is replaced by a fresh decode.
		if ((bmp == null || bmp.isRecycled()) && res != null) {
			bmp = BitmapFactory.decodeResource(res, rid);
			if (bmp != null) {
				cache.put(rid, bmp);
			}
		}
		return bmp;
	}

	public synchronized int getWidth(int rid) {
		Bitmap bmp = get(rid);
		return bmp == null ? 0 : bmp.getWidth();
	}

	public synchronized int getHeight(int rid) {
		Bitmap bmp = get(rid);
		return bmp == null ? 0 : bmp.getHeight();
	}

	/** 在(x,y)画图片rid, 宽或高为0时按原大小画 */
	public synchronized void doDraw(int rid, float x, float y, short w, short h, Canvas canvas) {
		Bitmap bmp = get(rid);
		if (bmp == null) {
			return;
		}
		// With either size 0 the bitmap is drawn unscaled; otherwise it is stretched into x..x+w
		// and y..y+h.
		if (w == 0 || h == 0) {
			canvas.drawBitmap(bmp, x, y, paint);
		} else {
			dst.set(x, y, x + w, y + h);
			canvas.drawBitmap(bmp, null, dst, paint);
		}
	}

	/** 释放除rid以外的所有图片 */
	public synchronized void recycleExcept(int rid) {
		Iterator<Map.Entry<Integer, Bitmap>> it = cache.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, Bitmap> e = it.next();
			// Each recycled bitmap is also removed from the map, so a later get decodes it again.
			if (e.getKey() != rid) {
				e.getValue().recycle();
				it.remove();
			}
		}
	}

	public synchronized void recycle() {
		for (Bitmap bmp : cache.values()) {
			bmp.recycle();
		}
		cache.clear();
	}
}
