/*
 * A lazily created single instance whose two methods pass straight through to Tool's POST and
 * stream-reading helpers; it holds no state beyond the instance itself.
 */
package com.aldenia.checkcode.logic;

import com.tools.Tool;

import java.io.InputStream;
import java.util.Map;

// 验证码注册模块的 Http 工具, 由 com.tools.Tool 完成实际请求
public class HttpResult {

	private static HttpResult instance = null;

	/**
	 * Being synchronized keeps two threads from each creating an instance on the first call.
	 */
	public static synchronized HttpResult getInstance() {
		if (instance == null)
			instance = new HttpResult();
		return instance;
	}

	// Post 请求, 失败时返回 null
	public InputStream getInputStreamByPost(String url, Map<String, String> params, String encode) {
		return Tool.getInputStreamByPost(url, params, encode);
	}

	public String InputStreamToString(InputStream is) {
		return Tool.InputStreamToString(is);
	}
}
