/*
 * Logs each message to logcat and, once ConstVar.filePath is set, appends it with a millisecond
 * timestamp to debug.log. The writer opens lazily. One open or write failure disables file logging
 * for the rest of the process, while closeFile alone lets the next call reopen it. Both methods
 * lock the class, so lines from different threads do not interleave.
 */
package com.tools;

import android.util.Log;

import java.io.FileWriter;
import java.io.Writer;

/**
 * 调试日志: 写到logcat, 并追加到工作目录下的debug.log(closeFile关闭)。
 */
public class Debugs {
	private static final String TAG = "mahjong";
	private static Writer file;
	private static boolean fileFailed = false;

	public static synchronized void debug(String msg) {
		Log.d(TAG, msg);
		if (file == null && !fileFailed && ConstVar.filePath != null) {
			try {
				file = new FileWriter(ConstVar.filePath + "debug.log", true);
			} catch (Exception e) {
				fileFailed = true;
			}
		}
		if (file != null) {
			try {
				file.write(System.currentTimeMillis() + " " + msg + "\n");
				file.flush();
			} catch (Exception e) {
				closeFile();
				fileFailed = true;
			}
		}
	}

	public static synchronized void closeFile() {
		if (file != null) {
			try {
				file.close();
			} catch (Exception e) {
				Log.d(TAG, "closeFile err: " + e.toString());
			}
			file = null;
		}
	}
}
