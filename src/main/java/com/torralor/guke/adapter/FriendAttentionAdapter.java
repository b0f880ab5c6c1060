/*
 * Adapter for a friend's watched stocks built on RowsAdapter, which supplies the data list and the
 * inflater; each row shows the stock's name, code and closing price as plain text.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torralor.guke.R;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;

import java.util.List;

/**
 * A friend's watched stocks: name, code and last close.
 */
public class FriendAttentionAdapter extends RowsAdapter<GuKeBean> {

	public FriendAttentionAdapter(Context context, List<GuKeBean> data, String name, String code, UserInfo userInfo) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused when given; every text is set again below, so no value from an
		// earlier row stays.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.friend_atten_item, null);
		GuKeBean stock = data.get(position);
		((TextView) view.findViewById(R.id.friend_atten_item_name)).setText(stock.getName());
		((TextView) view.findViewById(R.id.friend_atten_item_code)).setText(stock.getCode());
		((TextView) view.findViewById(R.id.friend_atten_item_price)).setText(String.valueOf(stock.getCloseP()));
		return view;
	}
}
