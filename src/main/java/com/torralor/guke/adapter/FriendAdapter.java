/*
 * Adapter for picking friends to mention. Rows show the name and the avatar through
 * AttentionAdapter's loader, and a check box mirrors whether the friend's id is in
 * MyFriendActivity.pickedFriends. That map is the only record of the picks: each tap toggles the
 * entry and then sets the box from the map again.
 */
package com.torralor.guke.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torralor.guke.MyFriendActivity;
import com.torralor.guke.R;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;

/**
 * 选择要@的好友: a tap on a row picks the friend into MyFriendActivity.pickedFriends, or drops it.
 */
public class FriendAdapter extends AttentionAdapter {

	private MyFriendActivity activity;

	public FriendAdapter(MyFriendActivity activity, AttentionList friends) {
		super(activity, friends, null);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.myfriend_item, null);
		final AttentionBean bean = (AttentionBean) getItem(position);
		((TextView) view.findViewById(R.id.myfriend_item_name)).setText(bean.getNickName());
		showIcon((ImageView) view.findViewById(R.id.myfriend_item_icon), bean.getIconUrl());
		final CheckBox check = (CheckBox) view.findViewById(R.id.myfriend_item_check);
		// Set from the map on every getView, so a rebuilt row keeps its checked state.
		check.setChecked(activity.pickedFriends.containsKey(bean.getId()));
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// remove returns null only when the id was not picked, and only then is the friend
				// added, so each tap flips the state.
				if (activity.pickedFriends.remove(bean.getId()) == null) {
					activity.pickedFriends.put(bean.getId(), bean);
				}
				check.setChecked(activity.pickedFriends.containsKey(bean.getId()));
			}
		});
		return view;
	}
}
