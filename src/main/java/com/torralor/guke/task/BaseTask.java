/*
 * A subclass implements work() and may override apply(). doInBackground catches whatever work
 * throws and turns it into resultCode. onPostExecute runs apply only on success, then always tells
 * the receiver once. post sends a form and parses the JSON answer; call adds the errorno check
 * that most tasks use.
 */
package com.torralor.guke.task;

import android.os.AsyncTask;

import com.torralor.common.network.HttpUtil;
import com.torralor.common.network.NetData;
import com.torralor.guke.callback.DataReceiver;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared plumbing of the screens' server tasks: execute(taskCode, args...) runs work() in the
 * background and hands its result to the receiver on the UI thread as
 * ReceiveData(resultCode, taskCode, result). Result codes: 0 success, 1 network error or timeout,
 * 2 nothing found or refused, 3 failure.
 */
public abstract class BaseTask extends AsyncTask<Object, Void, Object> {

	public static final int SUCCESS = 0;
	public static final int NETWORK = 1;
	public static final int NO_DATA = 2;
	public static final int FAILURE = 3;

	private DataReceiver receiver;
	protected int taskCode;
	/** work() may set NO_DATA or FAILURE here; it stays SUCCESS otherwise. */
	protected int resultCode;

	public BaseTask(DataReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// args[0] must be an Integer, which execute(0, ...) supplies by autoboxing; any other type
		// throws here, outside the try.
		taskCode = (Integer) args[0];
		resultCode = SUCCESS;
		try {
			return work(args);
		} catch (Refused e) {
			resultCode = NO_DATA;
			// Only a refusal keeps a result, its message. Network errors and other failures answer
			// null.
			return e.getMessage();
		} catch (IOException e) {
			// JSON parse errors are not IOExceptions, so they end as FAILURE.
			resultCode = NETWORK;
		} catch (Exception e) {
			resultCode = FAILURE;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// resultCode was set in doInBackground, and AsyncTask makes that write visible here.
		if (resultCode == SUCCESS) {
			apply(result);
		}
		receiver.ReceiveData(resultCode, taskCode, result);
	}

	/** Runs in the background; args[0] is the task code. */
	protected abstract Object work(Object[] args) throws Exception;

	/** Runs on the UI thread before the receiver hears of a success: list tasks fill their list here. */
	protected void apply(Object result) {
	}

	/** Posts to HOST + "api/" + api (e.g. "LoginSinaAPI.php?t=1") and reads the JSON answer. */
	protected JSONObject post(String api, Map<String, String> params) throws Exception {
		return new JSONObject(HttpUtil.post(NetData.HOST + "api/" + api, params));
	}

	/** Posts and checks errorno: "000" answers the JSON, anything else is refused with errormsg. */
	protected JSONObject call(String api, Map<String, String> params) throws Exception {
		JSONObject json = post(api, params);
		// A missing errorno reads as "" and is refused, with errormsg also "" if it is missing
		// too.
		if (!"000".equals(json.optString("errorno"))) {
			throw new Refused(json.optString("errormsg"));
		}
		return json;
	}

	/** A refusal: the task answers NO_DATA with the message as its result. */
	protected static class Refused extends Exception {
		public Refused(String message) {
			super(message);
		}
	}
}
