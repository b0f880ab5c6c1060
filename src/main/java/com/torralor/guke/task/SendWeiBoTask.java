/*
 * Chooses one of four server endpoints by mode and fills the params for it. Every mode sends uid,
 * and every mode except 4 sends the target id.
 */
package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Sends a post for the user through the app's server: execute(mode, userId, content, targetId,
 * stockCode, stockName, statusId, tmsgId). Mode 4 publishes a new post, 1 reposts, 2 comments,
 * 3 comments and reposts; the mode comes back as the task code.
 */
public class SendWeiBoTask extends BaseTask {

	public SendWeiBoTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		int mode = (Integer) args[0];
		// trimToEmpty turns null content into "", so the encoding below never sees null.
		String content = StringUtils.trimToEmpty((String) args[2]);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		if (mode == 4) {
			params.put("code", StringUtils.trimToEmpty((String) args[4]));
			params.put("name", StringUtils.trimToEmpty((String) args[5]));
			params.put("comment", URLEncoder.encode(content, "UTF-8"));
			return call("PointSinaAPI.php?t=6", params);
		}
		params.put("id", (String) args[3]);
		if (mode == 1) {
			// A plain repost sends status only when text was typed; an empty status is left out
			// rather than sent blank.
			if (content.length() > 0) {
				params.put("status", content);
			}
			return call("PointSinaAPI.php?t=4", params);
		}
		params.put("comment", URLEncoder.encode(content, "UTF-8"));
		// Mode 2 goes to t=3; mode 3, and any value other than 1 and 4, goes to t=5.
		return call(mode == 2 ? "PointSinaAPI.php?t=3" : "PointSinaAPI.php?t=5", params);
	}
}
