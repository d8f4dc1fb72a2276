/*
 * Fetches the version line with a blocking POST and returns it trimmed, or null when no stream or
 * only a blank reply comes back.
 */
package com.tools;

import java.io.InputStream;

/**
 * 取服务器上的版本信息: "最新版本 最低版本 安装包地址"(空格分隔), 失败返回null。阻塞调用。
 */
public class GetVersionInfo {
	private static final String URL = "http://m.mahjong-portal.example/reg/version.php";

	public String getInfo() {
		InputStream in = Tool.getInputStreamByPost(URL, null, "UTF-8");
		if (in == null) {
			return null;
		}
		String info = Tool.InputStreamToString(in);
		if (info == null || info.trim().length() == 0) {
			return null;
		}
		return info.trim();
	}
}
