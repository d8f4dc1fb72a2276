/*
 * Logs the manufacturer, model, Android release, SDK level, screen size and density through Debugs
 * once per process; later calls return at once.
 */
package com.tools;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 启动时记录一次设备信息(型号、系统版本、屏幕)。
 */
public class PhoneInfo {
	private static boolean inited = false;

	public static void init(Context context) {
		if (inited) {
			return;
		}
		inited = true;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		Debugs.debug("phone: " + Build.MANUFACTURER + " " + Build.MODEL + " android " + Build.VERSION.RELEASE
				+ " sdk " + Build.VERSION.SDK_INT + " screen " + dm.widthPixels + "x" + dm.heightPixels
				+ " density " + dm.density);
	}
}
