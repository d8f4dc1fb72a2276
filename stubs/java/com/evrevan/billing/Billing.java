// Stand-in for the payment SDKs' billing step (Alipay "Alix", iFlytek/xunfei SMS billing,
// XQT WeChat pay): the absent SDKs would take the order id and charge the user. This stand-in
// charges nothing and answers "unpaid"; only test code sets Billing.paid = true.
package com.evrevan.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class Billing {

	// the SDK's answer; false = unpaid (tests only set it to true)
	public static volatile boolean paid = false;

	public interface Callback {
		void onResult(boolean paid);
	}

	// channel: "alipay", "alipay_member", "sms_mobile", "sms_union", "sms_telecom", "xqt"
	public static void pay(Activity activity, String channel, String orderId, String price, final Callback callback) {
		final boolean result = paid;
		Log.d("Billing", "pay channel=" + channel + " order=" + orderId + " price=" + price + " -> " + (result ? "paid" : "unpaid"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
