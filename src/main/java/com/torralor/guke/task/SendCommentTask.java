/*
 * Posts a status id to the server's delete endpoint and returns the list position from args[2], so
 * the receiver knows which row to drop.
 */
package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.Map;

/**
 * Removes a post that Weibo no longer has from the app server (NetData.deleteWeiBo's endpoint):
 * execute(code, String statusId, Integer position, String authorUid). 0 answers the position.
 */
public class SendCommentTask extends BaseTask {

	public SendCommentTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("weiboId", (String) args[1]);
		call("PointSinaAPI.php?t=7", params);
		return args[2];
	}
}
