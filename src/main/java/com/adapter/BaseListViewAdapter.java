/*
 * Lists RoomInfo entries as one-line rows, each showing the room's doorSill, name and player count
 * in the roomName TextView of the group layout. Recycled rows are reused through a ViewHolder
 * stored in the row's tag.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bean.RoomInfo;
import com.ralroto.R;

import java.util.List;

public class BaseListViewAdapter extends BaseAdapter {
	Context context;
	private List<RoomInfo> roomLists;

	public BaseListViewAdapter(Context context, List<RoomInfo> roomLists) {
		this.context = context;
		this.roomLists = roomLists;
	}

	@Override
	public int getCount() {
		return roomLists.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder vh = null;
		// With an empty list nothing is inflated and getView returns null.
		if (roomLists.size() != 0) {
			if (convertView == null) {
				convertView = RelativeLayout.inflate(context,
						R.layout.group, null);
				vh = new ViewHolder();
				vh.roomInfo = (TextView) convertView.findViewById(R.id.roomName);
				// The holder is kept in the tag so that a recycled convertView skips the
				// findViewById lookup.
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (vh != null) {
				// For doorSill 100, roomName "A" and peoples 4, the row reads "100金  A(4人)".
				vh.roomInfo
						.setText(roomLists.get(pos).doorSill + "金  "
								+ roomLists.get(pos).roomName + "("
								+ Integer.toString(roomLists.get(pos).peoples) + "人)");
			}
			view = convertView;
		}
		return view;
	}

	static class ViewHolder {
		TextView roomInfo;
	}
}
