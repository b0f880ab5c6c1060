/*
 * Renders rows of MyStockFriendBean from RowsAdapter's list and turns a tap on a row's button into
 * an AttentionTask follow request with type 1. Each button carries its bean as a tag, so a
 * recycled row always acts on the bean it last showed. The activity's progress dialog spans the
 * request. On success the bean's isFriend becomes 1 and the redraw disables the button, so a
 * friend can be followed only once from here.
 */
package com.torralor.guke.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.guke.NewFriendActivity;
import com.torralor.guke.R;
import com.torralor.guke.bean.MyStockFriendBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.AttentionTask;

import java.util.ArrayList;

/**
 * The new friends: each row's button follows the friend on the server for the given user; a
 * follow marks the row and sets the screen's isChangeFlag.
 */
public class NewFriendAdapter extends RowsAdapter<MyStockFriendBean> implements View.OnClickListener {

	private NewFriendActivity activity;
	private UserInfo userInfo;

	public NewFriendAdapter(NewFriendActivity activity, ArrayList<MyStockFriendBean> data, UserInfo userInfo) {
		super(activity, data);
		this.activity = activity;
		this.userInfo = userInfo;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.newfriend_item, null);
		MyStockFriendBean friend = data.get(position);
		((TextView) view.findViewById(R.id.newfriend_item_name)).setText(friend.getName());
		Button follow = (Button) view.findViewById(R.id.newfriend_item_btn);
		follow.setText(friend.getIsFriend() == 1 ? "已关注" : "关注");
		// Disabled once followed, so onClick only ever runs for rows whose isFriend is not 1.
		follow.setEnabled(friend.getIsFriend() != 1);
		follow.setBackgroundColor(friend.getIsFriend() == 1 ? 0xFF9E9E9E : 0xFFE64A19);
		follow.setTag(friend);
		follow.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The bean is captured, not the position, so a list reordered during the request still
		// marks the right friend.
		final MyStockFriendBean friend = (MyStockFriendBean) v.getTag();
		activity.showRoundProcessDialog();
		new AttentionTask(new DataReceiver() {
			@Override
			public void ReceiveData(int resultCode, int taskCode, Object result) {
				// Closed first so that the dialog ends on every outcome, errors included.
				activity.stopDialog();
				if (resultCode == BaseTask.SUCCESS) {
					friend.setIsFriend(1);
					activity.isChangeFlag = true;
					notifyDataSetChanged();
				} else if (resultCode == BaseTask.NO_DATA) {
					Toast.makeText(activity, String.valueOf(result), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, resultCode == BaseTask.NETWORK ? "网络异常,请稍后再试" : "服务器异常,请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		}).execute(0, userInfo, friend, 1);
	}
}
