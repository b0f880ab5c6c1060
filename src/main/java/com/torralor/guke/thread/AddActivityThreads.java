/*
 * Builds the worker threads for AddActivity: one loads a page of entries, optionally filtered by a
 * search term, and one sends an add request for a GuKeBean. Each factory method fills a private
 * thread's fields and returns the thread without starting it. The work runs through
 * BaseThread.run, which calls process and then sends the tagged message to mainHandler.
 * setActivity and setMainHandler must therefore be called on this factory before a thread runs.
 */
package com.torralor.guke.thread;

import android.os.Message;

import com.torralor.guke.AddActivity;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.AddActivityHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public final class AddActivityThreads extends
		BaseThreadFactory<AddActivity, AddActivityHandler> {

	/**
	 * fromId is a 1-based page number that process turns into an offset. endId is fixed at 10,
	 * matching the page size of 10 used there. A null search becomes an empty string, so
	 * isNoSearch is true.
	 */
	public Thread CreateInitThread(int fromId, UserInfo userInfo) {
		InitThread initThread = new InitThread();
		initThread.search = null;
		initThread.fromId = fromId;
		initThread.endId = 10;
		initThread.loginUser = userInfo;
		
		return initThread;
	}
	/**
	 * A blank search term behaves exactly like CreateInitThread and yields isNoSearch true.
	 */
	public Thread CreateSearchThread(String search, int fromId, UserInfo userInfo) {
		InitThread initThread = new InitThread();
		initThread.search = search;
		initThread.fromId = fromId;
		initThread.endId = 10;
		initThread.loginUser = userInfo;
		
		return initThread;
	}
	
	public Thread CreateAddThread(GuKeBean add, UserInfo user, String from) {
		AddThread addThread = new AddThread();
		addThread.adder = add;
		addThread.user = user;
		// Copied unchanged into the result message under fromInstance.
		addThread.fromInstance = from;
		
		return addThread;
	}
	private class InitThread extends BaseThreadFactory<AddActivity, AddActivityHandler>.BaseThread {

		private String search;
		private int fromId;
		private int endId;
		
		@Override
		protected void process(Message msg) throws Exception {
			// Setting threadType and the target first means a failure later in process still
			// reaches mainHandler, as FAIL tagged FROMINIT.
			threadType = AddActivityHandler.FROMINIT;
			msg.setTarget(mainHandler);
			
			/**
			 * 需要对搜索参数进行URL编码
			 */
			search = URLEncoder.encode(StringUtils.trimToEmpty(search));
			
			// 页码转换为起始偏移量，每页10条
			fromId = (fromId - 1) * 10;
			
			// Example: page 1 gives offset 0, so isFirstHot is true; page 3 gives offset 20.
			msg.getData().putBoolean("isFirstHot", fromId == 0);
			msg.getData().putBoolean("isNoSearch", StringUtils.trimToEmpty(search).length() == 0);
			// The raw cast requires getAllGuke to return an ArrayList. Any other list type throws
			// here, and run then reports FAIL.
			msg.getData().putParcelableArrayList(
					"data",
					(ArrayList) dataGettor.getAllGuke(search, loginUser,
							fromId, endId));
		}

		@Override
		protected void onException(Message msg, Exception e) {
		}
	}
	private class AddThread extends BaseThreadFactory<AddActivity, AddActivityHandler>.BaseThread {

		private GuKeBean adder;
		private UserInfo user;
		private String fromInstance;
		
		@Override
		protected void process(Message msg) throws Exception {
			threadType = AddActivityHandler.FROMADD;
			msg.setTarget(mainHandler);
			
			msg.getData().putSerializable("result", dataGettor.addGuKe(adder, user));
			// adder must not be null, because getId is read from it after the add call.
			msg.getData().putInt("addid", adder.getId());
			msg.getData().putString("fromInstance", fromInstance);
		}
		@Override
		protected void onException(Message msg, Exception e) {
		}
	}
}
