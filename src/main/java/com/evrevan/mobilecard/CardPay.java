/*
 * Charges one recharge card in a single server call. The constructor resolves the goods by index
 * and trims both card fields. startPay sends card type 1 with the number and password, together
 * with the goods id and price, to CardPayTask, and onFinished reports the result.
 */
package com.evrevan.mobilecard;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.evrevan.BuyUrl;
import com.evrevan.PayHallActivity;
import com.evrevan.ShopListInfo;

import task.CardPayTask;

// 神州行(移动)充值卡支付: 卡号和密码交给服务器扣卡, 结果发给 handler (1 成功, 0 失败)
public class CardPay implements CardPayTask.CardPayTaskListener {

	// cardinfo 中的卡类型: 1 移动神州行
	private static final String CARD_TYPE_MOBILE = "1";

	private final Activity activity;
	private final String uname;
	private final ShopListInfo goods;
	private final Handler handler;
	private final String cardNum;
	private final String cardPwd;

	public CardPay(Activity activity, String uname, int index, Handler handler, String cardNum, String cardPwd) {
		this.activity = activity;
		this.uname = uname;
		// index must be a valid position in BuyUrl.goodsCardPay; it is resolved once, here.
		this.goods = BuyUrl.goodsCardPay.get(index);
		this.handler = handler;
		// Both card fields must be non-null because they are trimmed here.
		this.cardNum = cardNum.trim();
		this.cardPwd = cardPwd.trim();
	}

	public void startPay() {
		String cardinfo = CARD_TYPE_MOBILE + "," + cardNum + "," + cardPwd;
		new CardPayTask(activity, this).execute(uname, goods.itemid, cardinfo, goods.prize);
	}

	@Override
	public void onFinished(int resultCode, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		// Result code 1 maps to PAY_SUCCESS and any other code to PAY_FAILED.
		handler.sendEmptyMessage(resultCode == 1 ? PayHallActivity.PAY_SUCCESS : PayHallActivity.PAY_FAILED);
	}
}
