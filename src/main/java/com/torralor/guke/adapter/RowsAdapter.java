/*
 * Holds the caller's list itself, not a copy, so changes to it show after notifyDataSetChanged.
 * getCount and getItem read the list directly, and getItemId is just the position.
 */
package com.torralor.guke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a list of rows, one item per row, its id the position; subclasses make the
 * row views in getView with inflater.
 */
public abstract class RowsAdapter<T> extends BaseAdapter {

	protected List<T> data;
	protected LayoutInflater inflater;

	public RowsAdapter(Context context, List<T> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids change whenever rows shift.
		return position;
	}
}
