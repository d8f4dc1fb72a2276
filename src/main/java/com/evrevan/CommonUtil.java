/*
 * Helpers for the payment code: POST requests and stream reading are handed to Tool, an order-id
 * reply is cleaned up, and the SIM operator code is mapped to a carrier number.
 */
package com.evrevan;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tools.Tool;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CommonUtil {

	// Post 请求, 失败时返回 null; params 为 null 时不带表单字段
	public static InputStream getInputStreamByPost(String url, Map<String, String> params, String encode) {
		// Replacing null with an empty map means Tool always receives a map.
		if (params == null)
			params = new HashMap<String, String>();
		return Tool.getInputStreamByPost(url, params, encode);
	}

	public static String InputStreamToString(InputStream is) {
		return Tool.InputStreamToString(is);
	}

	// 订单号接口的回复: 空或 "0" 为没有取到订单号, 这时返回 null
	public static String orderId(String result) {
		// For example, " 0 " trims to "0" and returns null, while " A12\n" returns "A12". A null
		// reply is treated like an empty one.
		String id = result == null ? "" : result.trim();
		return id.length() == 0 || id.equals("0") ? null : id;
	}

	// 手机卡运营商: 0 未知或无卡, 1 移动, 2 联通, 3 电信
	public static int getPhoneCardStyle(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = (tm == null) ? null : tm.getSimOperator();
		if (op == null)
			return 0;
		// An empty operator string matches none of these codes and falls through to 0.
		if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008"))
			return 1;
		if (op.equals("46001") || op.equals("46006") || op.equals("46009"))
			return 2;
		if (op.equals("46003") || op.equals("46005") || op.equals("46011"))
			return 3;
		return 0;
	}
}
