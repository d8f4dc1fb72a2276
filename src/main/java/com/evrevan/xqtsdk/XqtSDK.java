/*
 * Runs the "xqt" payment flow as a process-wide singleton. initSDK loads the goods list from a raw
 * XML resource. doPay fetches an order id on a background thread and reports through
 * PayHallActivity's xqtHandler. goToPay then hands the stored order id and price to Billing, whose
 * callback is routed through onActivityResult. The orderId and payGoods fields carry state between
 * these calls, so goToPay does nothing until doPay has succeeded.
 */
package com.evrevan.xqtsdk;

import android.app.Activity;
import android.content.Intent;

import com.evrevan.CommonUtil;
import com.evrevan.MyContentHandler;
import com.evrevan.PayHallActivity;
import com.evrevan.ShopListInfo;
import com.evrevan.billing.Billing;
import com.ralroto.R;
import com.tools.Debugs;
import com.tools.Tool;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// 微信充值: 商品列表来自 raw/gameshop_xqt, 取订单号后交给微信支付,
// 支付结果经 onActivityResult 返回; 过程通过 PayHallActivity.xqtHandler 通知 (1 取订单失败, 2 购买失败, 3 去支付)
public class XqtSDK {

	/**
	 * Tags Billing results so onActivityResult accepts them; other request codes are ignored.
	 */
	private static final int REQUEST_PAY = 2001;
	private static XqtSDK instance = null;

	public List<ShopListInfo> goodsXqtPay = null;

	private Activity activity = null;
	private String orderId = null;
	private ShopListInfo payGoods = null;

	public static synchronized XqtSDK getInstance() {
		if (instance == null)
			instance = new XqtSDK();
		return instance;
	}

	public void initSDK(Activity activity) {
		// The activity is replaced on every call, but the goods list is parsed only the first
		// time.
		this.activity = activity;
		if (goodsXqtPay != null)
			return;
		List<ShopListInfo> list = new ArrayList<ShopListInfo>();
		try {
			InputStream is = activity.getResources().openRawResource(R.raw.gameshop_xqt);
			XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
			xr.setContentHandler(new MyContentHandler(list));
			xr.parse(new InputSource(new StringReader(Tool.InputStreamToString(is))));
		} catch (Exception e) {
			Debugs.debug("XqtSDK goods list err:" + e.toString());
		}
		// Assigned even after a parse error, holding whatever was parsed before the failure, so
		// parsing is not retried.
		goodsXqtPay = list;
	}

	public void showGoodsListView(int type) {
		if (activity instanceof PayHallActivity)
			((PayHallActivity) activity).loadWxGoodlistView(type);
	}

	// 取订单号: 成功 xqtHandler 3, 失败 xqtHandler 1
	public void doPay(final String uname, int position) {
		payGoods = goodsXqtPay.get(position);
		// Cleared first so goToPay cannot reuse an earlier order id while this request runs.
		orderId = null;
		new Thread() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userid", uname);
				map.put("money", payGoods.prize);
				map.put("goodsid", payGoods.itemid);
				InputStream is = Tool.getInputStreamByPost("http://pay.example:81/xqt/getorder.php", map, "UTF-8");
				String result = CommonUtil.orderId(is == null ? null : Tool.InputStreamToString(is));
				Debugs.debug("xqt 订单号为:" + result);
				// Without a live PayHallActivity the result is dropped and orderId stays null.
				if (PayHallActivity._instance == null)
					return;
				if (result == null) {
					PayHallActivity._instance.xqtHandler.sendEmptyMessage(1);
				} else {
					orderId = result;
					PayHallActivity._instance.xqtHandler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	public void goToPay() {
		if (orderId == null || payGoods == null)
			return;
		Billing.pay(activity, "xqt", orderId, payGoods.prize, new Billing.Callback() {
			@Override
			public void onResult(boolean paid) {
				onActivityResult(REQUEST_PAY, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PAY || PayHallActivity._instance == null)
			return;
		// Cleared before reporting, so one order id is paid at most once.
		orderId = null;
		if (resultCode == Activity.RESULT_OK)
			PayHallActivity._instance.result(true);
		else
			PayHallActivity._instance.xqtHandler.sendEmptyMessage(2);
	}
}
