/*
 * work runs off the UI thread and fills only its own page. apply runs on the UI thread and merges
 * page into the caller's list, so the shared list is only ever touched there. A failed or refused
 * load leaves the list unchanged.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The people the user follows on Weibo, a page at a time (FriendAPI.php?t=5).
 * execute(code, accessToken, uid, nickName, AttentionList list): code 0 puts the first page in place
 * of the list, code 1 appends the page at list.getNextCursor(); the list's nextCursor becomes the
 * next page's (0 = no more). 2 = nobody on that page (or no page left), or the server refused.
 */
public class AttentionLoadTask extends BaseTask {

	/** 每页人数 */
	public static final int PAGE_SIZE = 10;

	private AttentionList list;
	private AttentionList page = new AttentionList();

	public AttentionLoadTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		list = (AttentionList) args[4];
		// Any taskCode other than 0 means load more. Example: after a page whose next_cursor was
		// 20, code 1 sends cursor 20 and count 10.
		long cursor = taskCode == 0 ? 0 : list.getNextCursor();
		if (taskCode != 0 && cursor <= 0) {
			throw new Refused("全部数据加载完毕");
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", (String) args[1]);
		params.put("uid", (String) args[2]);
		params.put("cursor", String.valueOf(cursor));
		params.put("count", String.valueOf(PAGE_SIZE));
		JSONObject json = call("FriendAPI.php?t=5", params);
		JSONArray users = json.getJSONArray("users");
		// An empty page is refused, so apply never runs and the list keeps its old nextCursor.
		if (users.length() == 0) {
			throw new Refused("没有获取到关注的好友");
		}
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			AttentionBean bean = new AttentionBean();
			bean.setId(user.getString("id"));
			bean.setNickName(user.getString("screen_name"));
			// A missing avatar leaves iconUrl null, and a missing invitee reads as 0.
			bean.setIconUrl(user.optString("avatar", null));
			bean.setInvitee(user.optInt("invitee"));
			page.getAttentionList().add(bean);
		}
		// A missing next_cursor reads as 0, which ends paging.
		page.setNextCursor(json.optLong("next_cursor"));
		return null;
	}

	@Override
	protected void apply(Object result) {
		if (taskCode == 0) {
			list.getAttentionList().clear();
		}
		list.getAttentionList().addAll(page.getAttentionList());
		list.setNextCursor(page.getNextCursor());
	}
}
