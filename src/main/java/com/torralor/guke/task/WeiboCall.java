/*
 * Turns the Weibo SDK's callback style into a blocking call. The SDK calls one of the three
 * listener methods, which stores a body or an error and then opens the latch that await() waits
 * on.
 */
package com.torralor.guke.task;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Waits in a task for a Weibo API call that answers a RequestListener: await() returns the body,
 * throws IOException on an I/O failure and BaseTask.Refused on a Weibo error.
 */
class WeiboCall implements RequestListener {

	private final CountDownLatch done = new CountDownLatch(1);
	private String body;
	private Exception error;

	String await() throws Exception {
		// Blocks the calling thread with no timeout until a callback arrives; the latch also makes
		// the callback's writes visible here.
		done.await();
		if (error != null) {
			throw error;
		}
		return body;
	}

	@Override
	public void onComplete(String response) {
		body = response;
		done.countDown();
	}

	@Override
	public void onIOException(IOException e) {
		error = e;
		done.countDown();
	}

	@Override
	public void onError(WeiboException e) {
		// A Weibo error becomes Refused carrying only its message.
		error = new BaseTask.Refused(e.getMessage());
		done.countDown();
	}
}
