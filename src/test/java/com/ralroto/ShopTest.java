/*
 * Runs the shop, PayHallActivity, opened from the hall. The tests cover which pay types and goods
 * lists appear, the VIP tab, card payments, and the results the hall reports for unpaid and paid
 * purchases. The SIM operator set through the TelephonyManager shadow decides which SMS channel a
 * purchase uses. The static Billing.paid decides whether a payment succeeds. backToHall passes the
 * shop's result to the hall by hand before any hall toast or dialog is awaited. billed reads the
 * "Billing" log tag to check the channel and order id of the last payment.
 */
package com.ralroto;

import static com.ralroto.Harness.enterHall;
import static com.ralroto.Harness.follow;
import static com.ralroto.Harness.waitFor;
import static com.ralroto.Harness.waitForDialog;
import static com.ralroto.Harness.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrevan.BuyUrl;
import com.evrevan.PayHallActivity;
import com.evrevan.billing.Billing;

import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	@Rule
	public final Harness.Servers servers = new Harness.Servers();

	@After
	public void tearDown() {
		// Billing.paid is static and outlives the test, so it is reset to keep a paid test from
		// affecting the next one.
		Billing.paid = false;
	}

	/** The SIM operator (MCC+MNC) the device reports. */
	private static void sim(String operator) {
		// The tests use 46000, 46001 and 46003, which select the sms_mobile, sms_union and
		// sms_telecom channels respectively.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimOperator(operator);
	}

	/** The hall's 商城 button; the shop once its goods are loaded. */
	private static PayHallActivity openShop(PhoneMajiongActivity hall) {
		// The reset keeps a later toast wait from matching a toast raised earlier in the hall.
		ShadowToast.reset();
		hall.findViewById(R.id.shangcheng).performClick();
		PayHallActivity shop = follow(hall, PayHallActivity.class, 5000).get();
		// The shop is treated as loaded once BuyUrl.goodsAliPay is set.
		waitFor("the goods lists", () -> BuyUrl.goodsAliPay != null, 15000);
		return shop;
	}

	/** Opens a pay type's goods list and waits for its rows. */
	private static ListView goods(PayHallActivity shop, int payButton, String title) {
		shop.findViewById(payButton).performClick();
		ListView list = shop.findViewById(R.id.goodList);
		// getChildCount counts rows that are laid out, not adapter items, so the wait ensures
		// getChildAt(0) exists for buyFirst.
		waitFor("rows of " + title, () -> list.getChildCount() > 0, 5000);
		assertEquals(title, text(shop.getWindow().getDecorView(), R.id.goodList_title));
		return list;
	}

	private static void buyFirst(PayHallActivity shop, int payButton, String title) {
		goods(shop, payButton, title).getChildAt(0).findViewById(R.id.btnbuy).performClick();
	}

	/** The shop's result handed to the hall as the system does when the shop finishes. */
	private static void backToHall(PhoneMajiongActivity hall, PayHallActivity shop) {
		waitFor("the shop to close", shop::isFinishing, 20000);
		// The hall receives the shop's own intent, result code and result intent, as it would from
		// onActivityResult.
		shadowOf(hall).receiveResult(shop.getIntent(), shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
	}

	/** The last payment handed to the billing stand-in went through this channel with an order id. */
	private static void billed(String channel) {
		waitFor("billing via " + channel, () -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Billing");
			// The last log entry must read "pay channel=<channel> order=<id> ... -> unpaid". The
			// lookahead rejects an order id of exactly 0: "order=A17 x -> unpaid" matches, but
			// "order=0 x -> unpaid" does not.
			return !logs.isEmpty() && logs.get(logs.size() - 1).msg.matches("pay channel=" + channel + " order=(?!0 )\\S+ .*-> unpaid");
		}, 5000);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void payTypesGoodsListsAndVipGrades() {
		// SIM 46000 makes the pay1 button show the mobile SMS list.
		sim("46000");
		PhoneMajiongActivity hall = enterHall("rich1", "888888");
		PayHallActivity shop = openShop(hall);
		assertEquals(View.VISIBLE, shop.findViewById(R.id.pay1).getVisibility());
		ListView list = goods(shop, R.id.pay1, "移动短信充值");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("2万金币", text(list.getChildAt(0), R.id.moneyNum));
		assertEquals("2元", text(list.getChildAt(0), R.id.moneyPrice));
		shop.findViewById(R.id.close).performClick();
		assertEquals(7, goods(shop, R.id.pay2, "支付宝充值").getAdapter().getCount());
		shop.findViewById(R.id.close).performClick();
		list = goods(shop, R.id.pay5, "微信充值");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("6万金币", text(list.getChildAt(0), R.id.moneyNum));
		shop.findViewById(R.id.close).performClick();

		// VIP tab: rich1 is grade 3 (白银); lower grades cannot be bought
		shop.findViewById(R.id.layout_buyMember).performClick();
		assertEquals(View.VISIBLE, shop.findViewById(R.id.linear_member_center).getVisibility());
		assertEquals(View.GONE, shop.findViewById(R.id.linear_coin_center).getVisibility());
		assertEquals("您当前是  白银会员", text(shop.getWindow().getDecorView(), R.id.textGrade));
		// Member grades below rich1's own grade cannot be bought, so the buy button is unclickable
		// for member1 and clickable for member6.
		shop.findViewById(R.id.member1).performClick();
		assertFalse(shop.findViewById(R.id.imgBuyMember).isClickable());
		shop.findViewById(R.id.member6).performClick();
		assertTrue(shop.findViewById(R.id.imgBuyMember).isClickable());
		assertEquals("1.立即赠送:10000000金币", text(shop.getWindow().getDecorView(), R.id.testDesc1));
		assertEquals("500元/月", text(shop.getWindow().getDecorView(), R.id.moneyShow));
	}

	@Test
	public void cardPaymentRefusesEmptyFieldsAndPortalAnswersUnpaid() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		PayHallActivity shop = openShop(hall);
		shop.findViewById(R.id.pay4).performClick(); // 神州行 card
		EditText num = shop.findViewById(R.id.cardnum);
		EditText pwd = shop.findViewById(R.id.cardpwd);
		num.setText("12345678901234567");
		// Two spaces count as an empty password.
		pwd.setText("  ");
		shop.findViewById(R.id.buy).performClick();
		waitForToast("卡号或者密码不能为空", 2000);
		pwd.setText("123456789012345678");
		shop.findViewById(R.id.buy).performClick();
		// The card is refused as not credited. Only after the shop's result reaches the hall does
		// the hall toast the failure.
		waitForToast("充值卡未到账,请稍后查询", 15000);
		backToHall(hall, shop);
		waitForToast("购买失败", 5000);

		shop = openShop(hall);
		shop.findViewById(R.id.pay3).performClick(); // all cards: order id first, then the card
		shop.findViewById(R.id.radio1).performClick();
		num = shop.findViewById(R.id.cardnum);
		pwd = shop.findViewById(R.id.cardpwd);
		pwd.setText("123456789012345678");
		shop.findViewById(R.id.allcardpay_buy).performClick();
		// Here the card number is the empty field.
		waitForToast("卡号或者密码不能为空", 2000);
		num.setText("12345678901234567");
		shop.findViewById(R.id.allcardpay_buy).performClick();
		waitForToast("充值卡未到账,请稍后查询", 15000); // the portal's two-field "1|<message>" reply
		backToHall(hall, shop);
		waitForToast("购买失败", 5000);
	}

	@Test
	public void unpaidChannelsReturnFailureToHall() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		// Each row holds the SIM operator to set, the expected list title and the channel id
		// expected in the Billing log.
		String[][] channels = {{"46000", "支付宝充值", "alipay"}, {"46000", "移动短信充值", "sms_mobile"},
				{"46001", "联通短信充值", "sms_union"}, {"46003", "电信短信充值", "sms_telecom"}};
		for (String[] c : channels) {
			sim(c[0]);
			PayHallActivity shop = openShop(hall);
			// The alipay row uses the pay2 list; the SMS rows use pay1, whose title changes with
			// the SIM.
			buyFirst(shop, c[2].equals("alipay") ? R.id.pay2 : R.id.pay1, c[1]);
			backToHall(hall, shop);
			waitForToast("购买失败", 5000);
			billed(c[2]);
		}

		PayHallActivity shop = openShop(hall);
		shop.findViewById(R.id.layout_buyMember).performClick();
		shop.findViewById(R.id.member2).performClick();
		shop.findViewById(R.id.imgBuyMember).performClick();
		// Confirming the member purchase goes through an AlertDialog whose title states the grade,
		// the term and the price.
		waitForDialog("您确定要购买1个月的【高级会员】总共花费￥10元", 2000);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		backToHall(hall, shop);
		waitForToast("购买失败", 5000);
		billed("alipay_member");

		shop = openShop(hall); // WeChat: the failure shows in the shop, which stays open
		buyFirst(shop, R.id.pay5, "微信充值");
		waitForToast("购买失败", 10000);
		billed("xqt");
		assertFalse(shop.isFinishing());
	}

	@Test
	public void paidPurchaseIsCreditedElseFailsAfterAMinute() {
		PhoneMajiongActivity hall = enterHall("test1", "123456");
		TextView coins = hall.findViewById(R.id.textMoney);
		long before = Long.parseLong(coins.getText().toString());
		// Billing.paid makes the payment succeed, and creditPurchase has the game server credit
		// 20000 coins to test1.
		Billing.paid = true;
		GameServer.creditPurchase("test1", 20000);
		PayHallActivity shop = openShop(hall);
		buyFirst(shop, R.id.pay2, "支付宝充值");
		backToHall(hall, shop);
		// A progress dialog is showing after the result. The success dialog replaces it, and the
		// hall's coin label rises by 20000.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitForDialog("您购买的20000金币已经成功到账", 15000);
		assertFalse(progress.isShowing());
		assertEquals(String.valueOf(before + 20000), coins.getText().toString());

		// paid, but the game server credits nothing: the 854 polling gives up after 60 s
		shop = openShop(hall);
		// No credit is queued this time, so the 80 s wait covers the 60 s of polling, and the coin
		// label stays unchanged.
		buyFirst(shop, R.id.pay2, "支付宝充值");
		backToHall(hall, shop);
		Dialog progress2 = ShadowDialog.getLatestDialog();
		assertTrue(progress2.isShowing());
		waitForDialog("领取金币失败,请重新登陆领取金币,如果未领取成功,请联系客服!", 80000);
		assertFalse(progress2.isShowing());
		assertEquals(String.valueOf(before + 20000), coins.getText().toString());
	}
}
