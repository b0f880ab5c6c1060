/*
 * The token goes to Weibo's getUid with a WeiboCall listener. The code depends on how call.await()
 * ends: a return gives 0, Refused gives 2, IOException gives 1, and anything else gives 3.
 */
package com.torralor.guke.task;

import com.torralor.guke.callback.DataReceiver;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.api.AccountAPI;

/**
 * Checks that a Weibo token is still valid: execute(code, String accessToken). 0 valid; 2 Weibo
 * refused it (expired or unknown).
 */
public class CheckAuthTask extends BaseTask {

	public CheckAuthTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Oauth2AccessToken token = new Oauth2AccessToken();
		token.setToken((String) args[1]);
		WeiboCall call = new WeiboCall();
		new AccountAPI(token).getUid(call);
		call.await();
		return null;
	}
}
