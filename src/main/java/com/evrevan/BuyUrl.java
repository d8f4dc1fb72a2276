package com.evrevan;

import java.util.ArrayList;

// 商城的商品列表(全部商品及按支付方式分开的列表)和支付模块用到的地址
public class BuyUrl {
	// 充值卡支付获取订单号的地址
	public static String ONE9PAY_ORDERID = "http://pay.example:81/19pay/getorder.php";

	// 从 gameshop_xunfei.xml 解析出的全部商品, null 表示还未加载
	public static ArrayList<ShopListInfo> shopLists = null;

	// itemid 第三段的位标志: 1 充值卡, 2 联通短信, 4 电信短信, 8 支付宝, 0x10 移动短信
	public static ArrayList<ShopListInfo> goodsCardPay = null;
	public static ArrayList<ShopListInfo> goodsSmsPay_union = null;
	public static ArrayList<ShopListInfo> goodsSmsPay_telecom = null;
	public static ArrayList<ShopListInfo> goodsAliPay = null;
	public static ArrayList<ShopListInfo> goodsSmsPay_mobile = null;

	// ConstVar.xZoom/yZoom 的副本
	public static float xZoom = 1.0f;
	public static float yZoom = 1.0f;
}
