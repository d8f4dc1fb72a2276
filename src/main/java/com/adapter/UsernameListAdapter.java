/*
 * Shows each name in mData as a vlist2 row with a button. Tapping the row calls selectName and
 * tapping the button calls deleteName on the OnNameListener, both with the row's position.
 * setListener has to run before any tap, since both click handlers call the listener directly.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralroto.R;

import java.util.List;

public class UsernameListAdapter extends BaseAdapter{
	
	  private LayoutInflater mInflater;
	  public List<String> mData;
	  private OnNameListener listener;
	  
	  public UsernameListAdapter(Context context, List<String> data) {
		   mData = data;
		   mInflater = LayoutInflater.from(context);
	  }
	  
	  public void setListener(OnNameListener thelistener) {
		listener = thelistener;
	  }

	  @Override
	  public int getCount() {
		   // The size of mData is read on every call, so edits to the public list show once the
		   // adapter is told the data changed.
		   return mData.size();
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
	  public View getView( final int position, View convertView, ViewGroup parent) {
		   
		   // Each call inflates a fresh row and ignores convertView.
		   View v = mInflater.inflate(R.layout.vlist2, null);
		   TextView name = (TextView)v.findViewById(R.id.name);
		   Button viewBtn = (Button)v.findViewById(R.id.view_btn);

		   //set data
		   name.setText(mData.get(position));
		   
		   v.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					listener.selectName(position);
				}
			});
		   // The button has its own listener, so its taps call deleteName rather than selectName.
		   viewBtn.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					listener.deleteName(position);
				}
			});
		   return v;
	  }
	  public interface OnNameListener{
		  /**
		   * 选中name项时，返回给activity处理的函数
		   * @param tPos 点击项在list中的位置
		   */
			public void selectName(int tPos);
			/**
			 * 关闭该项时，返回给activity处理的函数
			 * @param tPos 点击项在list中的位置
			 */
			public void deleteName(int tPos);
	  }

}
