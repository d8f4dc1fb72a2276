/*
 * Runs a two-step purchase. getOrderID starts AliPayGetOrderIDTask with the user name and the
 * item's price, and the task calls back onFinished. Only a usable order id goes on to Billing.pay,
 * and each failure path posts PAY_FAILED to the handler.
 */
package com.evrevan.alibaba;

import android.app.Activity;
import android.os.Handler;

import com.evrevan.BuyUrl;
import com.evrevan.CommonUtil;
import com.evrevan.PayHallActivity;
import com.evrevan.ShopListInfo;
import com.evrevan.billing.Billing;
import com.tools.Debugs;

import task.AliPayGetOrderIDTask;

// 支付宝购买金币: 先向服务器取订单号, 再交给支付宝付款, 结果发给 handler (1 成功, 0 失败)
public class AlixPayBlock implements AliPayGetOrderIDTask.AliPayListener {

	private final Activity activity;
	private final String uname;
	private final ShopListInfo goods;
	private final Handler handler;

	public AlixPayBlock(Activity activity, String uname, int position, Handler handler) {
		this.activity = activity;
		this.uname = uname;
		// The item is fixed at construction from goodsAliPay by position, so that list must
		// already be filled; a null list or an out-of-range position throws here.
		this.goods = BuyUrl.goodsAliPay.get(position);
		this.handler = handler;
	}

	public void getOrderID() {
		new AliPayGetOrderIDTask(activity, this).execute(uname, goods.prize);
	}

	@Override
	public void onFinished(String result) {
		final String orderId = CommonUtil.orderId(result);
		// A blank or "0" reply stops here, before any charge is attempted.
		if (orderId == null) {
			Debugs.debug("支付宝获取订单号失败");
			handler.sendEmptyMessage(PayHallActivity.PAY_FAILED);
			return;
		}
		Billing.pay(activity, "alipay", orderId, goods.prize, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				handler.sendEmptyMessage(paid ? PayHallActivity.PAY_SUCCESS : PayHallActivity.PAY_FAILED);
			}
		});
	}
}
