package com.evrevan;

// 商城中的一个商品, 对应商品列表 xml 中的一个 <item> 节点
public class ShopListInfo {
	// "商品编号_金币数_支付方式位标志"
	public String itemid = null;
	// 商品名称
	public String name = null;
	// 价格(元)
	public String prize = null;
}
