/*
 * Adapts a list of GuKeBean, showing each stock's name and code in a row. It repeats RowsAdapter's
 * pattern without extending it, and likewise holds the caller's list by reference.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torralor.guke.R;
import com.torralor.guke.bean.GuKeBean;

import java.util.List;

/**
 * Rows of stocks to pick from: name and code.
 */
public class StockListAdapter extends BaseAdapter {
	private List<GuKeBean> stocks;
	private LayoutInflater inflater;

	public StockListAdapter(Context context, List<GuKeBean> stocks) {
		this.inflater = LayoutInflater.from(context);
		this.stocks = stocks;
	}

	public int getCount() {
		return stocks.size();
	}

	/**
	 * Narrows the return type to GuKeBean so callers need no cast.
	 */
	public GuKeBean getItem(int position) {
		return stocks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating with the parent but attachToRoot false gives the row its XML root's layout
		// parameters without attaching it; the list attaches rows itself.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.search_stock_item, parent, false);
		GuKeBean stock = stocks.get(position);
		((TextView) view.findViewById(R.id.search_stock_name)).setText(stock.getName());
		((TextView) view.findViewById(R.id.search_stock_code)).setText(stock.getCode());
		return view;
	}
}
