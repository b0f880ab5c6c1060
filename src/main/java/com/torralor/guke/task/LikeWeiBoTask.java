/*
 * Posts the status id and user id and checks errorno itself instead of through call, because "001"
 * is a success here, not a refusal.
 */
package com.torralor.guke.task;

import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Switches the user's like of a post: execute(code, String statusId, UserInfo me). 0 answers the
 * server's code: "000" now liked, "001" now unliked; any other code is refused with its message.
 */
public class LikeWeiBoTask extends BaseTask {

	public LikeWeiBoTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("statusId", (String) args[1]);
		params.put("uid", ((UserInfo) args[2]).getUserId());
		JSONObject json = post("PointSinaAPI.php?t=8", params);
		String code = json.optString("errorno");
		if (!"000".equals(code) && !"001".equals(code)) {
			throw new Refused(json.optString("errormsg"));
		}
		// The code string itself is the result, so the receiver learns the new like state from it.
		return code;
	}
}
