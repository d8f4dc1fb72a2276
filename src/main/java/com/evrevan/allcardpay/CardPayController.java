/*
 * Drives the recharge-card payment screen inside the host activity. showCardPayView builds the
 * layout once and refreshes it from BuyUrl.goodsCardPay on each call. A buy click stores the
 * chosen goods and the card data, then asks AllCardPayGetOrderIDTask for an order id. That
 * callback hands the order id to AllCardPayTask, whose result goes to the handler as PAY_SUCCESS
 * or PAY_FAILED, so both callbacks depend on the fields the click sets.
 */
package com.evrevan.allcardpay;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.evrevan.BuyUrl;
import com.evrevan.CommonUtil;
import com.evrevan.PayHallActivity;
import com.evrevan.ShopListInfo;
import com.ralroto.R;

import java.util.List;

import task.AllCardPayGetOrderIDTask;
import task.AllCardPayTask;

// 充值卡(移动/联通/电信)充值界面: 选卡类型和面额, 输入卡号密码,
// 先取订单号再把卡交给服务器扣卡, 结果发给 handler (1 成功, 0 失败)
public class CardPayController implements View.OnClickListener,
		AllCardPayGetOrderIDTask.AllCardPayListener, AllCardPayTask.AllCardPayTaskListener {

	/**
	 * Five amount buttons, so goods past the fifth are never offered and unused buttons are
	 * hidden.
	 */
	private static final int[] MONEY_IDS = { R.id.radiodesc1, R.id.radiodesc2, R.id.radiodesc3, R.id.radiodesc4, R.id.radiodesc5 };

	private final Activity activity;
	private final String uname;
	private final Handler handler;

	private View layout = null;
	private RadioGroup typeGroup = null;
	private RadioGroup moneyGroup = null;
	private EditText cardNum = null;
	private EditText cardPwd = null;

	/**
	 * Set on each buy click and read later by the order-id callback, because the tasks hand back
	 * only strings.
	 */
	private ShopListInfo goods = null;
	private String cardinfo = null;

	public CardPayController(Activity activity, String uname, Handler handler) {
		this.activity = activity;
		this.uname = uname;
		this.handler = handler;
	}

	public void showCardPayView() {
		// The view tree is built only on the first call, so the default card type is set once and
		// a type chosen earlier stays selected.
		if (layout == null) {
			layout = activity.getLayoutInflater().inflate(R.layout.allcardpay, null);
			typeGroup = (RadioGroup) layout.findViewById(R.id.typeGroup);
			moneyGroup = (RadioGroup) layout.findViewById(R.id.money);
			cardNum = (EditText) layout.findViewById(R.id.cardnum);
			cardPwd = (EditText) layout.findViewById(R.id.cardpwd);
			layout.findViewById(R.id.allcardpay_buy).setOnClickListener(this);
			layout.findViewById(R.id.cardpay_back).setOnClickListener(this);
			((RadioButton) layout.findViewById(R.id.radio0)).setChecked(true);
		}
		cardNum.setText("");
		cardPwd.setText("");
		List<ShopListInfo> list = BuyUrl.goodsCardPay;
		int count = list == null ? 0 : list.size();
		for (int i = 0; i < MONEY_IDS.length; i++) {
			RadioButton rb = (RadioButton) layout.findViewById(MONEY_IDS[i]);
			if (i < count) {
				// Label example: name "Card" with prize "50" gives "Card  50元".
				rb.setText(list.get(i).name + "  " + list.get(i).prize + "元");
				rb.setVisibility(View.VISIBLE);
			} else {
				rb.setVisibility(View.GONE);
			}
		}
		// The first amount is preselected whenever goods exist; with none, the no-goods panel
		// replaces the buy panel.
		if (count > 0)
			((RadioButton) layout.findViewById(MONEY_IDS[0])).setChecked(true);
		layout.findViewById(R.id.linear_noGood).setVisibility(count > 0 ? View.GONE : View.VISIBLE);
		layout.findViewById(R.id.linear_buy).setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		activity.setContentView(layout);
	}

	// 卡类型: 1 移动, 2 联通, 3 电信
	private int getCardType() {
		int id = typeGroup.getCheckedRadioButtonId();
		// radio0 or no selection gives type 1; radio1 maps to 2 and radio2 to 3.
		if (id == R.id.radio1)
			return 2;
		if (id == R.id.radio2)
			return 3;
		return 1;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cardpay_back) {
			if (activity instanceof PayHallActivity)
				((PayHallActivity) activity).changeViewToPayType();
			return;
		}
		// Only the buy and back buttons have this listener, so any click that is not back is a
		// buy.
		String num = cardNum.getText().toString().trim();
		String pwd = cardPwd.getText().toString().trim();
		if (num.length() < 1 || pwd.length() < 1) {
			Toast.makeText(activity, "卡号或者密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// With no amount button checked, index stays 0 and the first goods item is used.
		int index = 0;
		for (int i = 0; i < MONEY_IDS.length; i++) {
			if (MONEY_IDS[i] == moneyGroup.getCheckedRadioButtonId())
				index = i;
		}
		goods = BuyUrl.goodsCardPay.get(index);
		String type = String.valueOf(getCardType());
		// Example: type 2, number "123" and password "456" give "2,123,456".
		cardinfo = type + "," + num + "," + pwd;
		new AllCardPayGetOrderIDTask(activity, this).execute(uname, goods.prize, type);
	}

	// 取到订单号
	@Override
	public void onFinished(String result) {
		String orderId = CommonUtil.orderId(result);
		// A null order id ends the payment as failed before the card is sent.
		if (orderId == null) {
			Toast.makeText(activity, "获取订单号失败,请检查网络重试!", Toast.LENGTH_LONG).show();
			handler.sendEmptyMessage(PayHallActivity.PAY_FAILED);
			return;
		}
		new AllCardPayTask(activity, this).execute(uname, goods.itemid, cardinfo, orderId);
	}

	// 扣卡结果: 1 成功, 0 失败
	@Override
	public void onFinished(int resultCode, String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
		handler.sendEmptyMessage(resultCode == 1 ? PayHallActivity.PAY_SUCCESS : PayHallActivity.PAY_FAILED);
	}
}
