/*
 * Shows a friend's posts and routes taps on each row's three action views back to
 * FriendMainActivity, which does the network work. Each action view is tagged with its row
 * position when the row is bound. onClick maps the view id to an action number and records the
 * position before calling the activity, so the activity can find that row afterwards.
 * updateLikeState only reports the outcome of a like toggle as a toast.
 */
package com.torralor.guke.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.util.Utils;
import com.torralor.guke.FriendMainActivity;
import com.torralor.guke.R;
import com.torralor.guke.bean.WeiBoBean;

import java.util.List;

/**
 * A friend's posts. Each row's repost, comment and like views hand the row's post to
 * FriendMainActivity.netForCheckWeiBoExist with action 1, 2 or 3, after setting
 * currentWeiBoPosition to the row.
 */
public class WeiBoListAdapter extends RowsAdapter<WeiBoBean> implements View.OnClickListener {

	private FriendMainActivity activity;

	public WeiBoListAdapter(FriendMainActivity activity, List<WeiBoBean> data, String name, String code, int mode) {
		super(activity, data);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.friend_weibo_item, null);
		WeiBoBean weiBo = data.get(position);
		((TextView) view.findViewById(R.id.friend_weibo_nick)).setText(weiBo.getNick());
		((TextView) view.findViewById(R.id.friend_weibo_time)).setText(weiBo.getDatetime());
		((TextView) view.findViewById(R.id.friend_weibo_content)).setText(Utils.getContent(weiBo.getStatusContent()));
		bind(view, R.id.friend_weibo_repost, "转发 " + weiBo.getRepostCount(), position);
		bind(view, R.id.friend_weibo_comment, "评论 " + weiBo.getCommCount(), position);
		TextView like = bind(view, R.id.friend_weibo_like,
				(weiBo.getIsLiked() == 1 ? "已赞 " : "赞 ") + weiBo.getLikeCount(), position);
		// The like text colour follows isLiked, just as its label does.
		like.setTextColor(weiBo.getIsLiked() == 1 ? 0xFFE53935 : 0xFF888888);
		return view;
	}

	private TextView bind(View row, int id, String text, int position) {
		TextView view = (TextView) row.findViewById(id);
		view.setText(text);
		// onClick reads this Integer tag back as the row position. The tag is set again on every
		// getView, which keeps it right for recycled rows.
		view.setTag(position);
		view.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// Any tagged view other than repost or comment counts as like, action 3.
		int action = v.getId() == R.id.friend_weibo_repost ? 1 : v.getId() == R.id.friend_weibo_comment ? 2 : 3;
		activity.currentWeiBoPosition = position;
		activity.netForCheckWeiBoExist(data.get(position), action);
	}

	/** Tells the user how the like toggle ended: "000" liked, anything else unliked. */
	public void updateLikeState(String code) {
		Toast.makeText(activity, "000".equals(code) ? "已赞" : "已取消赞", Toast.LENGTH_SHORT).show();
	}
}
