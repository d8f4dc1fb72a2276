// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent, old static API with
// updateOnlineConfig, which Maven Central lacks). Only the members the app calls; it sends nothing
// and only logs to android.util.Log when debug mode is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean debug = false;

	public static void setDebugMode(boolean flag) {
		debug = flag;
	}

	private static void log(String what, Context context) {
		if (debug) {
			Log.d(TAG, what + " " + (context == null ? "" : context.getClass().getSimpleName()));
		}
	}

	public static void updateOnlineConfig(Context context) {
		log("updateOnlineConfig", context);
	}

	public static void onResume(Context context) {
		log("onResume", context);
	}

	public static void onPause(Context context) {
		log("onPause", context);
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent " + eventId, context);
	}
}
