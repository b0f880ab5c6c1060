/*
 * Posts the user id and maps the answer's "list" array to GuKeBean with Gson. It uses post, not
 * call, so errorno is not checked and only an empty or missing list is refused.
 */
package com.torralor.guke.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.callback.DataReceiver;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The user's watched stocks: execute(taskCode, userId) answers a List of GuKeBean, or result 2
 * when the user watches none.
 */
public class DefaultListTask extends BaseTask {

	public DefaultListTask(DataReceiver receiver) {
		super(receiver);
	}

	@Override
	protected Object work(Object[] args) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", (String) args[1]);
		return stocks(post("LoginSinaAPI.php?t=5", params).optJSONArray("list"));
	}

	/** The stocks of a JSON list; refused when there are none. */
	static List<GuKeBean> stocks(JSONArray list) throws Refused {
		if (list == null || list.length() == 0) {
			// A null message means the receiver gets code 2 with a null result.
			throw new Refused(null);
		}
		// The anonymous TypeToken subclass keeps the generic List<GuKeBean> type available to Gson
		// at run time.
		return new Gson().fromJson(list.toString(), new TypeToken<List<GuKeBean>>() {
		}.getType());
	}
}
