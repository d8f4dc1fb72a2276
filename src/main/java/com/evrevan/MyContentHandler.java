/*
 * A SAX callback that turns each item element into a ShopListInfo built from its attributes and
 * appends it to the caller's list. Other elements, text and end tags are ignored.
 */
package com.evrevan;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// 解析商品列表 xml:
// <shoplist><item itemid="101_20000_30" name="2万金币" prize="2"/>...</shoplist>
// 每个 <item> 加一个 ShopListInfo 到列表; 按支付方式分列表由 GetGoodsListAction 根据 itemid 完成
public class MyContentHandler extends DefaultHandler {

	private final List<ShopListInfo> list;

	public MyContentHandler(List<ShopListInfo> list) {
		this.list = list;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Without namespace awareness the parser can pass an empty localName, so the tag falls
		// back to qName.
		String tag = (localName == null || localName.length() == 0) ? qName : localName;
		if (!"item".equals(tag))
			return;
		ShopListInfo info = new ShopListInfo();
		info.itemid = attributes.getValue("itemid");
		info.name = attributes.getValue("name");
		info.prize = attributes.getValue("prize");
		// Items lacking itemid or prize are dropped; a missing name stays null.
		if (info.itemid != null && info.prize != null)
			list.add(info);
	}
}
