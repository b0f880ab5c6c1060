/*
 * Turns a tap in SearchStockActivity's result list into that activity's result: the picked stock's
 * name goes back to the caller and the screen closes.
 */
package com.torralor.guke;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A tap on a stock in SearchStockActivity returns its name under "stock" with RESULT_OK.
 */
public class SearchStockItemClickListener implements AdapterView.OnItemClickListener {
	private SearchStockActivity activity;

	public SearchStockItemClickListener(SearchStockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list's pull-to-refresh header is position 0.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		// A tap on the header or a footer gives an index outside the adapter; nothing is returned
		// and the screen stays open.
		if (index < 0 || index >= activity.adapter.getCount()) {
			return;
		}
		Intent data = new Intent();
		data.putExtra("stock", activity.adapter.getItem(index).getName());
		// The result is set before finish, so the caller receives RESULT_OK with the name under
		// "stock".
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
