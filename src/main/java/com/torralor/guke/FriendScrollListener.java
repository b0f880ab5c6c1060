/*
 * Scroll listener for MyFriendActivity's list that marks the friend adapter busy during a fling
 * and idle in any other scroll state; onScroll does nothing.
 */
package com.torralor.guke;

import android.widget.AbsListView;

/**
 * MyFriendActivity's list: no avatar downloads start while it flings.
 */
public class FriendScrollListener implements AbsListView.OnScrollListener {

	private MyFriendActivity activity;

	public FriendScrollListener(MyFriendActivity activity) {
		this.activity = activity;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A null adapter is skipped.
		if (activity.friendAdapter != null) {
			activity.friendAdapter.setBusy(scrollState == SCROLL_STATE_FLING);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
