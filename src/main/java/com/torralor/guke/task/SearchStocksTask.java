/*
 * Runs one stock search. onPreExecute claims AppUtils.searchState, and work posts the keyword and
 * converts the answer's list with DefaultListTask.stocks. onPostExecute then delivers the result
 * only if no later search has taken the claim.
 */
package com.torralor.guke.task;

import com.torralor.common.util.AppUtils;
import com.torralor.guke.callback.DataReceiver;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Searches the server's stocks by code or name: execute(taskCode, userId, offset, pageSize, token,
 * 2, keyword, 1) answers the page as a List of GuKeBean, or result 2 when nothing (more) matches.
 * The search marks itself in AppUtils.searchState while it is the latest one; an answer that a
 * later search or a cleared keyword has overtaken is dropped.
 */
public class SearchStocksTask extends BaseTask {

	public SearchStocksTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected void onPreExecute() {
		// This runs before work starts, so a newer search overwrites the claim before its own
		// request goes out.
		AppUtils.searchState = this;
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		params.put("firstId", String.valueOf(args[2]));
		params.put("lastId", String.valueOf(args[3]));
		// The keyword is trimmed and then URL-encoded as UTF-8; a null keyword would fail at trim.
		params.put("keyword", URLEncoder.encode(((String) args[6]).trim(), "UTF-8"));
		// optJSONArray gives null when "list" is absent or is not an array.
		return DefaultListTask.stocks(post("GetDataAPI.php?t=1", params).optJSONArray("list"));
	}

	@Override
	protected void onPostExecute(Object result) {
		// A stale task skips super.onPostExecute entirely, so its receiver never hears of it.
		if (AppUtils.searchState == this) {
			super.onPostExecute(result);
		}
	}
}
