/*
 * Callback that each BaseTask calls exactly once, from onPostExecute, with its task code passed
 * back alongside the outcome.
 */
package com.torralor.guke.callback;

/**
 * Receives the answer of a task on the UI thread. resultCode: 0 success, 1 network error or
 * timeout, 2 nothing found or refused (result may be the message), 3 failure.
 */
public interface DataReceiver {

	void ReceiveData(int resultCode, int taskCode, Object result);
}
