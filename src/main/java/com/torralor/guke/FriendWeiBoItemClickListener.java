/*
 * Maps a tapped list position to an index in FriendMainActivity.weiBoList, records that index as
 * currentWeiBoPosition, and asks the activity to check the post with action 0.
 */
package com.torralor.guke;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A tap on a post of the friend's page opens its comments (action 0). The list's pull header is
 * position 0, so rows start after the header views.
 */
public class FriendWeiBoItemClickListener implements AdapterView.OnItemClickListener {

	private FriendMainActivity activity;

	public FriendWeiBoItemClickListener(FriendMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// E.g. with one header, position 3 is row 2; the header gives -1 and a footer gives an
		// index past the list, and both are ignored.
		int row = position - ((ListView) parent).getHeaderViewsCount();
		if (row >= 0 && row < activity.weiBoList.size()) {
			activity.currentWeiBoPosition = row;
			activity.netForCheckWeiBoExist(activity.weiBoList.get(row), 0);
		}
	}
}
