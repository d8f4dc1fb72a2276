/*
 * Follows the same order-then-pay sequence as the coin purchase. Here the order request carries
 * the user, the monthly price, the month count and the grade, and the billed amount is the monthly
 * price times the months. goodName appears only in the failure log.
 */
package com.evrevan.alibaba;

import android.app.Activity;
import android.os.Handler;

import com.evrevan.CommonUtil;
import com.evrevan.PayHallActivity;
import com.evrevan.billing.Billing;
import com.tools.Debugs;

import task.AliPayMemberGetOrderIDTask;

// 支付宝开通会员: money 为每月价格(元), 共 month 个月, grade 为会员等级 1..6
public class AlixPayBlockMember implements AliPayMemberGetOrderIDTask.AliPayMemberListener {

	private final Activity activity;
	private final String uname;
	private final String money;
	private final String goodName;
	private final String month;
	private final String grade;
	private final Handler handler;

	public AlixPayBlockMember(Activity activity, String uname, String money, String goodName, String month, String grade, Handler handler) {
		this.activity = activity;
		this.uname = uname;
		this.money = money;
		this.goodName = goodName;
		this.month = month;
		this.grade = grade;
		this.handler = handler;
	}

	public void getOrderID() {
		new AliPayMemberGetOrderIDTask(activity, this).execute(uname, money, month, grade);
	}

	@Override
	public void onFinished(String result) {
		final String orderId = CommonUtil.orderId(result);
		// A blank or "0" reply reports PAY_FAILED before any charge is attempted.
		if (orderId == null) {
			Debugs.debug("会员订单号获取失败: " + goodName);
			handler.sendEmptyMessage(PayHallActivity.PAY_FAILED);
			return;
		}
		// For example, money "10" and month "3" give "30". Both must be whole-number strings:
		// "9.9" makes parseInt throw NumberFormatException, and this method does not catch it.
		String total = String.valueOf(Integer.parseInt(money) * Integer.parseInt(month));
		Billing.pay(activity, "alipay_member", orderId, total, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				handler.sendEmptyMessage(paid ? PayHallActivity.PAY_SUCCESS : PayHallActivity.PAY_FAILED);
			}
		});
	}
}
