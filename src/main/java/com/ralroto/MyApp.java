/*
 * Application object that runs once per process. On creation it ensures a "szmj" folder exists on
 * external storage and publishes its path in ConstVar.filePath. It then loads the music and sound
 * switches from the "record" store into Record, defaulting each to true when absent. It also holds
 * a Handler that other components can set and read.
 */
package com.ralroto;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.bean.Record;
import com.data.InfoControl;
import com.tools.ConstVar;
import com.tools.Debugs;

import java.io.File;
import java.util.Map;

public class MyApp extends Application {
	String _SDCard = null;
	// SD卡上存放文件的文件夹 修改这里改变路径
	String path = "szmj";

	@Override
	public void onCreate() {
		super.onCreate();
		Make_path();
		// 从保存的本地文件中取出相应的值，记录音乐音效的播放状态
		Map<String, ?> saveinfo = new InfoControl(this).getAll("record");
		if (saveinfo.containsKey("music")) {
			Record.musicFlag = (Boolean) saveinfo.get("music");
			Debugs.debug("musicFlag = " + Record.musicFlag);
		} else {
			Record.musicFlag = true;
		}

		if (saveinfo.containsKey("sound")) {
			Record.gameSoundFlag = (Boolean) saveinfo.get("sound");
			Debugs.debug("gameSoundFlag = " + Record.gameSoundFlag);
		} else {
			Record.gameSoundFlag = true;
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		System.gc();
		// Ends the whole process instead of leaving it cached.
		System.exit(0);
	}

	@Override
	public void onLowMemory() {
		Debugs.debug("in application onLowMemory!");
		super.onLowMemory();
	}

	/**
	 * 创建文件夹
	 * */
	public void Make_path() {
		try {
			File SDFile = Environment.getExternalStorageDirectory();

			Log.v("loc", "SDFile.getAbsolutePath():" + SDFile.getAbsolutePath());

			// For a storage root of /sdcard, both ConstVar.filePath and _SDCard become
			// /sdcard/szmj/ with a trailing separator.
			_SDCard = SDFile.getAbsolutePath() + File.separator;
			ConstVar.filePath = _SDCard + path + File.separator;
			_SDCard = _SDCard + path + File.separator;
			File f = new File(_SDCard);

			if (!f.exists()) {
				// 如果没有该目录，则创建该目录
				if (f.mkdirs()) {
					Log.v("loc", "In Make_path 创建目录成功    目录:" + _SDCard);
				}

			}

		} catch (Exception e) {
			Log.v("loc", "In Service Make_Path err:" + e.toString());
		}

	}

	/**
	 * Null until setHandler is called; callers of getHandler must check for that.
	 */
	private Handler myhandler = null;

	public void setHandler(Handler theHandler) {
		this.myhandler = theHandler;
	}

	public Handler getHandler() {
		return this.myhandler;
	}
}
