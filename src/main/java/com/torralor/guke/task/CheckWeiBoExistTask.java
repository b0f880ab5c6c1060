/*
 * Follows the same pattern as CheckAuthTask but asks StatusesAPI.show for the post. The result
 * code follows how call.await() ends, mapped by BaseTask.
 */
package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.StatusesAPI;

/**
 * Asks Weibo whether a post still exists: execute(code, String accessToken, String statusId).
 * 0 it exists; 2 Weibo answered an error (the post is gone or the token is bad).
 */
public class CheckWeiBoExistTask extends BaseTask {

	public CheckWeiBoExistTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken((String) args[1]);
		WeiboCall call = new WeiboCall();
		// A statusId that is not a decimal long throws NumberFormatException here, which BaseTask
		// reports as 3.
		new StatusesAPI(token).show(Long.parseLong((String) args[2]), call);
		call.await();
		return null;
	}
}
