/*
 * Charges a price through SMS billing chosen by the operator style from
 * CommonUtil.getPhoneCardStyle. Styles 1 and 3 first fetch an order reply from their own task,
 * while style 2 builds or reuses an order locally. Each of these then goes through charge, which
 * parses the order id and hands it to Billing; any other style fails at once. The listener is told
 * onPaySuccess or onPayFail.
 */
package com.evrevan.xunfeiSDK;

import android.app.Activity;

import com.evrevan.CommonUtil;
import com.evrevan.billing.Billing;
import com.tools.Debugs;

import task.MobilePayGetOrderIdTask;
import task.TelecomGetOrderTask;

// 短信计费(移动/联通/电信): 按手机卡运营商取订单号, 再交给计费 SDK 扣费, 结果回调给大厅
public class CommonSDK {

	public interface OnPayToHallListener {
		void onPaySuccess();

		void onPayFail();
	}

	// caption 游戏标识, spid 渠道号, orderId "0" 表示还没有订单号, price 价格(元), uname 用户名
	public static void doPay(final Activity activity, final String caption, final String spid, final String orderId,
			final String price, final String uname, final OnPayToHallListener listener) {
		final int style = CommonUtil.getPhoneCardStyle(activity);
		Debugs.debug("sms pay style = " + style + " caption = " + caption + " spid = " + spid + " price = " + price);
		if (1 == style) {
			new MobilePayGetOrderIdTask(activity, new MobilePayGetOrderIdTask.Listener() {
				@Override
				public void onFinished(String result) {
					charge(activity, "sms_mobile", result, price, listener);
				}
			}).execute(uname, price);
		} else if (3 == style) {
			new TelecomGetOrderTask(activity, new TelecomGetOrderTask.TelecomListener() {
				@Override
				public void onFinished(String result) {
					charge(activity, "sms_telecom", result, price, listener);
				}
			}).execute("1", uname, price, caption);
		} else if (2 == style) {
			// 联通没有单独的订单服务, 订单由计费 SDK 按 游戏_渠道_用户 生成
			String order = "0".equals(orderId) ? caption + "_" + spid + "_" + uname : orderId;
			charge(activity, "sms_union", order, price, listener);
		} else {
			listener.onPayFail();
		}
	}

	private static void charge(Activity activity, String channel, String result, String price,
			final OnPayToHallListener listener) {
		// The same parse applies to server replies and to the locally built style-2 order; a null
		// result fails before Billing is called.
		String orderId = CommonUtil.orderId(result);
		if (orderId == null) {
			Debugs.debug(channel + " 获取订单号失败");
			listener.onPayFail();
			return;
		}
		Billing.pay(activity, channel, orderId, price, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				if (paid)
					listener.onPaySuccess();
				else
					listener.onPayFail();
			}
		});
	}
}
