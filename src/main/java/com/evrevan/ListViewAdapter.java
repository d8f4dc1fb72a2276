/*
 * Binds a list of ShopListInfo goods to rows inflated from shoplist_item, showing each item's name
 * and price. Buy-button clicks go to one optional listener together with the row position and the
 * paytype fixed at construction.
 */
package com.evrevan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroto.R;

import java.util.List;

// 商品列表: 每行显示商品名称、价格和购买按钮, 点击购买回调 doButtonEvent(位置, 支付方式)
public class ListViewAdapter extends BaseAdapter {

	public interface OnNotificationListener {
		void doButtonEvent(int position, int paytype);
	}

	private final LayoutInflater mInflater;
	/**
	 * The adapter holds the caller's list itself, not a copy, so edits to that list appear after
	 * notifyDataSetChanged.
	 */
	private final List<ShopListInfo> goods;
	private final int paytype;
	private OnNotificationListener listener = null;

	public ListViewAdapter(Context context, List<ShopListInfo> goods, int paytype) {
		mInflater = LayoutInflater.from(context);
		this.goods = goods;
		this.paytype = paytype;
	}

	public void setNotification(OnNotificationListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks for a row.
		return goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.shoplist_item, null);
		ShopListInfo info = goods.get(position);
		((TextView) convertView.findViewById(R.id.moneyNum)).setText(info.name);
		((TextView) convertView.findViewById(R.id.moneyPrice)).setText(info.prize + "元");
		// The position is captured per bind, and the listener is read at click time, so
		// setNotification still takes effect for rows already on screen.
		convertView.findViewById(R.id.btnbuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.doButtonEvent(position, paytype);
			}
		});
		return convertView;
	}
}
