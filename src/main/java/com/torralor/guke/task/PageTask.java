/*
 * Shared paging step for list tasks: a subclass's work() stores the target list and calls page(),
 * which decodes the rows, and apply() then merges those rows into that list.
 */
package com.torralor.guke.task;

import com.google.gson.Gson;
import com.torralor.guke.callback.DataReceiver;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

/**
 * A task that loads one page of rows into the list the screen shows: work() sets list and hands
 * the server's answer to page(). On success task code 0 (refresh) replaces the list's rows and
 * 1 (more) adds to them.
 */
public abstract class PageTask<T> extends BaseTask {

	protected List<T> list;
	/**
	 * Set only by page() and read by apply(), so work() must call page() before it returns.
	 */
	private List<T> rows;

	public PageTask(DataReceiver receiver) {
		super(receiver);
	}

	/** Reads the answer's "list" (of the given list type) as the page; refused with message when it is empty. */
	protected void page(JSONObject json, Type type, String message) throws Exception {
		rows = new Gson().fromJson(json.getJSONArray("list").toString(), type);
		if (rows.isEmpty()) {
			throw new Refused(message);
		}
	}

	@Override
	protected void apply(Object result) {
		// Refresh clears the list first, so the new first page replaces the old rows instead of
		// following them.
		if (taskCode == 0) {
			list.clear();
		}
		list.addAll(rows);
	}
}
