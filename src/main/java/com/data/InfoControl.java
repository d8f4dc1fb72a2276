/*
 * Wraps private SharedPreferences files chosen by the last argument. Each call reopens the file by
 * name, and each write commits synchronously before returning, ignoring the boolean result.
 */
package com.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地保存(SharedPreferences), 最后一个参数为配置文件名。
 */
public class InfoControl {
	private Context context;

	public InfoControl(Context context) {
		this.context = context;
	}

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 取出全部内容(副本, 可修改) */
	public Map<String, ?> getAll(String name) {
		// Edits to this copy never reach the stored file; write values back through setContent.
		return new HashMap<String, Object>(prefs(name).getAll());
	}

	public String getValue(String key, String name) {
		// A missing key gives null. A stored boolean under the same key makes getString throw
		// ClassCastException.
		return prefs(name).getString(key, null);
	}

	public void setContent(String key, String value, String name) {
		prefs(name).edit().putString(key, value).commit();
	}

	public void setContent(String key, boolean value, String name) {
		prefs(name).edit().putBoolean(key, value).commit();
	}

	public void deleteContent(String key, String name) {
		prefs(name).edit().remove(key).commit();
	}
}
