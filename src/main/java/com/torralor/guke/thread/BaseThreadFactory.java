/*
 * Generic base for the per-activity thread factories: it holds the activity and handlers that
 * inner BaseThread subclasses read when they run. BaseThread.run is a fixed template: it checks
 * the network, calls process, pauses, and then delivers one Message whose what is NETWORK, SUCCESS
 * or FAIL. Subclasses store their payload in the message bundle, and set threadType and the target
 * inside process. The activity and mainHandler must be set before any thread runs, because run
 * uses both without checks.
 */
package com.torralor.guke.thread;

import android.os.Bundle;
import android.os.Message;

import com.torralor.common.network.DownloadImage;
import com.torralor.common.network.NetData;
import com.torralor.common.util.Utils;
import com.torralor.guke.BaseActivity;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.BaseHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class BaseThreadFactory<A extends BaseActivity, H extends BaseHandler> {

	protected A activity;
	/**
	 * otherHandler is only stored and returned here. BaseThread sends either to mainHandler or to
	 * the message's own target.
	 */
	protected H mainHandler, otherHandler;
	
	public A getActivity() {
		return activity;
	}
	public void setActivity(A activity) {
		this.activity = activity;
	}
	public H getMainHandler() {
		return mainHandler;
	}
	public void setMainHandler(H mainHandler) {
		this.mainHandler = mainHandler;
	}
	public H getOtherHandler() {
		return otherHandler;
	}
	public void setOtherHandler(H otherHandler) {
		this.otherHandler = otherHandler;
	}
	
	protected abstract class BaseThread extends Thread {

		protected UserInfo loginUser;
		protected NetData dataGettor = NetData.getInstance();
		protected DownloadImage imageDownloader = DownloadImage.getInstance();
		/**
		 * -1 means untagged. run then skips the final send, so a subclass that leaves it at -1
		 * must deliver its result another way.
		 */
		protected int threadType = -1;
		
		@Override
		public final void run() {
			Message msg = Message.obtain();
			Bundle data = new Bundle();
			msg.setData(data);

			try {
				// With no network, process never runs and the NETWORK message goes straight to
				// mainHandler without a FromThread tag.
				if (!activity.isNetworkAvailable(activity)) {
					msg.what = Utils.NETWORK;
					mainHandler.sendMessage(msg);
					return;
				}

				process(msg);
				// Pause of half a second, applied only after process returns normally.
				Thread.sleep(500);
				msg.what = Utils.SUCCESS;
			} catch (Exception e) {
				msg.what = Utils.FAIL;
				onException(msg, e);
			}

			// The result is sent only if process set both a target and a threadType. The
			// FromThread tag tells the receiving handler which thread produced it.
			if(msg.getTarget() != null && threadType != -1) {
				msg.getData().putInt("FromThread", threadType);
				msg.getTarget().sendMessage(msg);
			}
		}

		/**
		 * Returns, as a String, the stack trace text that printStackTrace would print.
		 */
		protected String printException(Throwable throwable) {
			StringWriter out = new StringWriter();
			PrintWriter pout = new PrintWriter(out);
			throwable.printStackTrace(pout);
			return out.getBuffer().toString();
		}
		
		protected abstract void process(Message msg) throws Exception;
		protected abstract void onException(Message msg, Exception e);
	}
}
