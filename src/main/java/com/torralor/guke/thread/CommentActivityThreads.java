/*
 * Builds the threads behind CommentActivity: loading a page of comments for a WeiBoBean, fetching
 * avatar images, posting a comment, and looking up a status through the Weibo StatusesAPI. The
 * BaseThread subclasses report through the tagged message that BaseThread.run sends to
 * mainHandler. GetImageThread is a plain Thread that handles DOWNIMAGE messages itself: it sends
 * one at once when a cached file exists, or hands it with mainHandler to DownloadImage's queue.
 * StatusThread leaves threadType at -1 and replies from StatusReturnListener's callbacks instead.
 * activity and mainHandler must be set before any thread is created, because field initialisers
 * read activity at construction.
 */
package com.torralor.guke.thread;

import android.os.Bundle;
import android.os.Message;
import android.os.Process;

import com.torralor.common.network.DownloadImage;
import com.torralor.common.network.ReturnInfo;
import com.torralor.common.sqlite.ImageDao;
import com.torralor.common.sqlite.ImageDaoImpl;
import com.torralor.common.util.Utils;
import com.torralor.guke.BaseActivity;
import com.torralor.guke.CommentActivity;
import com.torralor.guke.bean.CommentBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.handler.CommentActivityHandler;
import com.torralor.guke.handler.CommentActivityHandler.CommentType;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public final class CommentActivityThreads extends
		BaseThreadFactory<CommentActivity, CommentActivityHandler> {

	/**
	 * fromId is a 1-based page number. process converts it to an offset of 10 per page and passes
	 * that offset to getAllComment as a string.
	 */
	public Thread CreateInitThread(WeiBoBean microBlog, UserInfo user, int fromId){
		InitThread thread = new InitThread();
		thread.weiBoBean = microBlog;
		thread.firstId = fromId;
		thread.loginUser = user;
		
		return thread;
	}
	
	/**
	 * type 0 fetches the blog icon and every comment icon, type 1 fetches only the blog icon, and
	 * any other value fetches only the comment icons.
	 */
	public Thread ImageDownloadThread(WeiBoBean bean, int type) {
		GetImageThread imageThread = new GetImageThread();
		imageThread.microBlog = bean;
		imageThread.type = type;
		
		return imageThread;
	}

	/**
	 * Content longer than 140 characters after trimming is not posted.
	 */
	public Thread CreateCommentThread(WeiBoBean microBlog, UserInfo user, String content, CommentType type) {
		CommentThread thread = new CommentThread();
		thread.microBlog = microBlog;
		thread.loginUser = user;
		thread.content = content;
		thread.type = type;
		
		return thread;
	}
	
	/**
	 * parameter must hold a WeiBoBean under the key weibo. The same bundle is reused as the reply
	 * message's data.
	 */
	public Thread CreateToCommentThread(Bundle parameter) {
		StatusThread thread = new StatusThread();
		thread.parameter = parameter;
		
		return thread;
	}
	
	private class InitThread extends BaseThreadFactory<CommentActivity, CommentActivityHandler>.BaseThread {

		private int firstId;
		private WeiBoBean weiBoBean;
		private ImageDao dao = ImageDaoImpl.getInstance(activity);

		@Override
		protected void process(Message msg) throws Exception {
			threadType = CommentActivityHandler.FROM_INIT;
			msg.setTarget(mainHandler);
			
			// Example: page 2 becomes offset 10. isFirst below is true only for page 1, where the
			// offset is 0.
			firstId = (firstId - 1) * 10;
			
			WeiBoBean info = dataGettor.getAllComment(weiBoBean, String.valueOf(firstId));

			msg.getData().putBoolean("isFirst", firstId == 0);
			msg.getData().putParcelable("data", info);
		}

		@Override
		protected void onException(Message msg, Exception e) {
		}
	}

	private class GetImageThread extends Thread {
		private WeiBoBean microBlog;
		private ImageDao dao = ImageDaoImpl.getInstance(activity);
		private DownloadImage downer = DownloadImage.getInstance();
		private int type = 0;

		private GetImageThread() {
		}
		
		@Override
		public void run() {
			// Runs at the lowest thread priority. A null bean sends nothing at all.
			Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
			if(microBlog == null) {
				return;
			}
			
			// type为0或1时获取原创微博头像
			if(type == 0 || type == 1) {
				/**
				 * 交给DownLoadImage将微博Icon资源放入下载队列中
				 */
				Map<String, Object> microMap = new HashMap<String, Object>();
				microMap.put("handler", mainHandler);
				// When the icon is already cached or its URL is blank, createMicroBlogIconMessage
				// sends the message itself and returns null. That null is what goes into the map.
				microMap.put("msg", createMicroBlogIconMessage());
				microMap.put("url", microBlog.getIconUrl());
				microMap.put("context", activity);
				// The untrimmed icon URL is queued, while the cache lookup uses the trimmed form.
				downer.addQueue(microBlog.getIconUrl(), microMap);
			}
			
			if(type == 1) {
				return;
			} else if(microBlog.getList() == null || microBlog.getList().size() == 0) {
				return;
			}
			for(CommentBean comment : microBlog.getList()) {
				String commIcon = StringUtils.trimToEmpty(comment.getCommIconUrl());
				
				/**
				 * 判断Icon的图片存储路径是否存在，如果存在则直接通知mainHandler，不存在则需要交给DownLoadImage下载
				 */
				if(StringUtils.isNotBlank(commIcon)) {
					// A cached location is reused only if it is not the Error marker, not blank,
					// and names an existing file. Otherwise the stale record is deleted and the
					// icon is queued for download again.
					String oldFile = StringUtils.trimToEmpty(dao.getLocation(commIcon));
					if("Error" .equals(oldFile)) {
						dao.deleteImageRecord(commIcon);
					} else if(StringUtils.isBlank(oldFile)) {
						dao.deleteImageRecord(commIcon);
					} else if(!new File(oldFile).exists()) {
						dao.deleteImageRecord(commIcon);
					} else {
						Message msg = createCommentIconMessage(comment);
						msg.getData().putString("down_path", oldFile);
						mainHandler.sendMessage(msg);
						continue;
					}
				} else {
					// A blank comment icon URL is reported at once with down_path Error and no
					// download.
					Message msg = createCommentIconMessage(comment);
					msg.getData().putString("down_path", "Error");
					mainHandler.sendMessage(msg);
					continue;
				}
				/**
				 * 交给DownLoadImage将评论Icon资源放入下载队列中
				 */
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("handler", mainHandler);
				// A fresh, unsent message is built for the queue. The messages in the branches
				// above were already sent directly.
				map.put("msg", createCommentIconMessage(comment));
				map.put("url", commIcon);
				map.put("context", activity);
				downer.addQueue(commIcon, map);
			}
		}
		/**
		 * Returns an unsent DOWNIMAGE message when the icon must be downloaded, or null after it
		 * has already sent one with a down_path. It uses the same cache rules as the comment loop.
		 */
		private Message createMicroBlogIconMessage() {
			String iconUrl = StringUtils.trimToEmpty(microBlog.getIconUrl());
			// obtainMessage sets mainHandler as the message target.
			Message microMsg = mainHandler.obtainMessage();
			microMsg.what = Utils.DOWNIMAGE;
			microMsg.setData(new Bundle());
			microMsg.getData().putParcelable("fromBean", microBlog);
			
			if(StringUtils.isNotBlank(iconUrl)) {
				String oldFile = StringUtils.trimToEmpty(dao.getLocation(iconUrl));
				if("Error" .equals(oldFile)) {
					dao.deleteImageRecord(iconUrl);
				} else if(StringUtils.isBlank(oldFile)) {
					dao.deleteImageRecord(iconUrl);
				} else if(!new File(oldFile).exists()) {
					dao.deleteImageRecord(iconUrl);
				} else {
					microMsg.getData().putString("down_path", oldFile);
					mainHandler.sendMessage(microMsg);
					// Setting the reference to null keeps the message that was already sent from
					// being returned for queueing.
					microMsg = null;
				}
			} else {
				microMsg.getData().putString("down_path", "Error");
				mainHandler.sendMessage(microMsg);
				microMsg = null;
			}
			
			return microMsg;
		}
		
		/**
		 * Builds an unsent DOWNIMAGE message carrying the comment bean. The caller either adds
		 * down_path and sends it, or queues it.
		 */
		private Message createCommentIconMessage(CommentBean comment) {
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.DOWNIMAGE;
			msg.setData(new Bundle());
			msg.getData().putParcelable("fromBean", comment);
			return msg;
		}
	}
	
	public class CommentThread extends BaseThreadFactory<CommentActivity, CommentActivityHandler>.BaseThread {

		private WeiBoBean microBlog;
		private String content;
		private CommentType type;

		@Override
		protected void process(Message msg) throws Exception {
			// Because threadType and the target are set first, every outcome is delivered tagged
			// FROM_COMMENT.
			threadType = CommentActivityHandler.FROM_COMMENT;
			msg.setTarget(mainHandler);
			
			ReturnInfo info = null;
			
			content = StringUtils.trimToEmpty(content);
			
			// Over 140 characters the post is skipped, yet process returns normally. The message
			// therefore goes out as SUCCESS tagged FROM_COMMENT, with neither result nor type.
			if(content.length() <= 140) {
				// Each CommentType value selects one NetData call. A null type matches none, which
				// leaves info null.
				if(type == CommentType.ALL) {
					info = dataGettor.commentPinLunAndZhuangFa(microBlog, loginUser, content);
				} else if(type == CommentType.COMMENT) {
					info = dataGettor.commentPinLun(microBlog, loginUser, content);
				} else if(type == CommentType.FORWARD) {
					info = dataGettor.commentZhuangFa(microBlog, loginUser, content);
				}
				
				// result is stored only when a call ran. type is always stored within the length
				// check.
				if(info != null)
				msg.getData().putSerializable("result", info);
				msg.getData().putSerializable("type", type);
			}
		}

		@Override
		protected void onException(Message msg, Exception e) {
		}
		
	}
	
	/**
	 * Reports the status lookup to mainHandler: success tagged 3, an API error as SUCCESS tagged
	 * 4, an IO failure as FAIL with no tag.
	 */
	private class StatusReturnListener implements RequestListener {
		private Bundle parameter;
		@Override
		public void onComplete(String response) {
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.SUCCESS;
			// The caller's bundle becomes the reply data, so the handler receives the original
			// parameters plus the FromThread tag. The IO failure path below sends an empty bundle
			// instead.
			msg.setData(parameter);
			msg.getData().putInt("FromThread", CommentActivityHandler.FROM_GOCOMMENT);
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onIOException(IOException e) {
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.FAIL;
			msg.setData(new Bundle());
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e) {
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.SUCCESS;
			msg.setData(parameter);
			msg.getData().putInt("FromThread", CommentActivityHandler.FROM_NOCOMMENT);
			mainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 进行更新评论和转发的评论数目
	 * 线程(3)+(4)
	 */
	private class StatusThread extends BaseThreadFactory<CommentActivity, CommentActivityHandler>.BaseThread {
	
		private Bundle parameter;
	
		@Override
		protected void process(Message msg) throws Exception {
			// With threadType at -1, run never sends its own message on success, and the target is
			// never set here either. The reply arrives asynchronously from the listener.
			threadType = -1;
			WeiBoBean microBlog = parameter.getParcelable("weibo");
			// A null parameter, a missing bean, or a status id that is blank or not a number
			// throws here. run then marks the message FAIL and onException delivers it.
			long statusId = Long.parseLong(StringUtils.trimToEmpty(microBlog.getStatusId()));
			
			StatusReturnListener returnListener = new StatusReturnListener();
			returnListener.parameter = this.parameter;
			
			StatusesAPI statusesAPI = new StatusesAPI(BaseActivity.accessToken);
			// The outcome arrives through returnListener's callbacks, not in msg.
			statusesAPI.show(statusId, returnListener);
		}
	
		@Override
		protected void onException(Message msg, Exception e) {
			// run skips its own send because threadType is -1, so this is the only way a failed
			// StatusThread reaches mainHandler: as FAIL, with no tag and an empty bundle.
			mainHandler.sendMessage(msg);
		}
	}

}
