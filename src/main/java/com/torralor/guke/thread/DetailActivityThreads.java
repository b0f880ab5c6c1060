/*
 * Builds unstarted background threads for the stock detail screen: loading a page of posts with
 * chart data, fetching chart images and post avatars, voting, publishing, refreshing a post after
 * a forward or comment, and deleting a post. Most workers fill the Message bundle in process, set
 * threadType to name the job and aim the message at mainHandler. InitThread copies chart URLs and
 * the point flag onto the shared CollectBean, and the image thread and Vote read those fields from
 * the same bean. Image results and the status lookup post their own messages to mainHandler
 * instead.
 */
package com.torralor.guke.thread;

import android.os.Bundle;
import android.os.Message;

import com.torralor.common.network.DownloadImage;
import com.torralor.common.network.ReturnInfo;
import com.torralor.common.sqlite.ImageDao;
import com.torralor.common.sqlite.ImageDaoImpl;
import com.torralor.common.util.Utils;
import com.torralor.guke.BaseActivity;
import com.torralor.guke.DetailActivity;
import com.torralor.guke.R;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.handler.DetailActivityHandler;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * {@link DetailActivityThreads} 服务于 {@link com.torralor.guke.DetailActivity}
 */
public final class DetailActivityThreads extends BaseThreadFactory<DetailActivity, DetailActivityHandler> {

	/** 获取各项数据的线程 */
	private class InitThread extends BaseThread {
		/**
		 * Shared bean; its chart URLs and point are overwritten from the fetched data.
		 */
		private CollectBean stock;
		/**
		 * Page number from the factory, turned into a row offset in process.
		 */
		private int fromId;
		private ImageDao dao;
		
		private InitThread() {
			dao = ImageDaoImpl.getInstance(activity);
		}

		@Override
		protected void process(Message msg) throws Exception {

			// threadType tells the handler which job produced msg, and msg is aimed at
			// mainHandler.
			threadType = DetailActivityHandler.FROM_INIT;
			msg.setTarget(mainHandler);
			// Page to offset at 10 rows per page: page 1 gives 0, page 3 gives (3 - 1) * 10 = 20.
			fromId = (fromId - 1) * 10;
			CollectBean data = dataGettor.getAllWeiBo(stock, String.valueOf(fromId), loginUser);
			// isFirst is true only for offset 0, which is page 1.
			msg.getData().putBoolean("isFirst", fromId == 0);
			msg.getData().putParcelable("data", data);

			// On a null result only isFirst and a null data entry are sent, and stock is left
			// unchanged.
			if (data != null) {
				stock.setQuotationPicUrl(data.getQuotationPicUrl());
				stock.setDayKPicUrl(data.getDayKPicUrl());
				stock.setMonthKPicUrl(data.getMonthKPicUrl());
				stock.setWeekKPicUrl(data.getWeekKPicUrl());
				stock.setPoint(data.getPoint());
				
				// Point 1 is the state Vote treats as already voted, so the stockView result for
				// VOTETYPE.ALL is attached under vote.
				if (data.getPoint() == 1) {
					msg.getData().putSerializable("vote", dataGettor.stockView(stock, loginUser, DetailActivityHandler.VOTETYPE.ALL));
				}
			}
		}

		@Override
		protected void onException(Message msg, Exception e) {

		}

	}

	/** 处理图片下载 */
	private class GetImageThread extends Thread {
		/** 要下载图片的对象 */
		private CollectBean bean;
		/** 表示要加载的图片的类型：0表示加载4张图和微博头像，1表示只加载4张图，其他的只加载微博的头像 */
		private int type = 0;
		
		private ImageDao dao;
		private DownloadImage downer;
		
		private GetImageThread() {
			dao = ImageDaoImpl.getInstance(activity);
			downer = DownloadImage.getInstance();
		}

		@Override
		public void run() {
			// Runs at the lowest thread priority, so queuing and cache checks yield to other
			// threads.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			// A null bean sends nothing at all.
			if (bean != null) {
				// Types 0 and 1 queue the four chart images; createPictureMessage clears any
				// cached copy first, so charts are always fetched anew.
				if (type == 0 || type == 1) {
					downer.addQueue(bean.getQuotationPicUrl(), createPictureMessage(bean, 0));
					downer.addQueue(bean.getDayKPicUrl(), createPictureMessage(bean, 1));
					downer.addQueue(bean.getWeekKPicUrl(), createPictureMessage(bean, 2));
					downer.addQueue(bean.getMonthKPicUrl(), createPictureMessage(bean, 3));
				}

				// type为1时只下载4张图，不下载微博头像
				if (type != 1 && bean.getList() != null && bean.getList().size() != 0) {
					for (WeiBoBean weibo : bean.getList()) {
						String weiBoIcon = StringUtils.trimToEmpty(weibo.getIconUrl());

						if (StringUtils.isNotBlank(weiBoIcon)) {
							// The stored path may be Error, blank, or a file that no longer
							// exists; each case drops the record and falls through to a new
							// download.
							String oldFile = StringUtils.trimToEmpty(dao.getLocation(weiBoIcon));
							if ("Error".equals(oldFile)) {
								dao.deleteImageRecord(weiBoIcon);
							} else {
								if (StringUtils.isBlank(oldFile)) {
									dao.deleteImageRecord(weiBoIcon);
								} else {
									// A cached file that still exists is reported straight to
									// mainHandler, and the download is skipped.
									if (new File(oldFile).exists()) {
										Message msg = createIconMessage(weibo);
										msg.getData().putString("down_path", oldFile);
										mainHandler.sendMessage(msg);
										continue;
									} else {
										dao.deleteImageRecord(weiBoIcon);
									}
								}
							}

							// The map carries what DownloadImage needs to report back: the
							// handler, the prepared message, the url and the context.
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("handler", mainHandler);
							map.put("msg", createIconMessage(weibo));
							map.put("url", weiBoIcon);
							map.put("context", activity);
							downer.addQueue(weiBoIcon, map);
						} else {
							// A blank icon URL is reported at once with down_path Error instead of
							// being queued.
							Message msg = createIconMessage(weibo);
							msg.getData().putString("down_path", "Error");
							mainHandler.sendMessage(msg);

						}
					}

				}
			}
		}

		/**
		 * Each icon message carries its WeiBoBean as fromBean, which tells the handler which post
		 * the image belongs to.
		 */
		private Message createIconMessage(WeiBoBean bean) {
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.DOWNIMAGE;
			msg.setData(new Bundle());
			msg.getData().putParcelable("fromBean", bean);
			return msg;
		}

		/**
		 * Type 0 to 3 picks the quotation, day, week or month URL and tags the message time, day,
		 * week or month. For example, type 2 reads getWeekKPicUrl and puts type=week. Any other
		 * type leaves url empty and takes the Error path.
		 */
		private Map createPictureMessage(CollectBean bean, int type) {
			Message msg = mainHandler.obtainMessage();
			String url = "";
			msg.what = Utils.DOWNIMAGE;
			msg.setData(new Bundle());
			msg.getData().putParcelable("fromBean", bean);

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("handler", mainHandler);
			if (type == 0) {
				url = bean.getQuotationPicUrl();
				msg.getData().putString("type", "time");
			} else if (type == 1) {
				url = bean.getDayKPicUrl();
				msg.getData().putString("type", "day");
			} else if (type == 2) {
				url = bean.getWeekKPicUrl();
				msg.getData().putString("type", "week");
			} else if (type == 3) {
				url = bean.getMonthKPicUrl();
				msg.getData().putString("type", "month");
			}

			url = StringUtils.trimToEmpty(url);
			if (StringUtils.isNotBlank(url)) {
				// The cached file and its record are removed before queuing, so a stale chart is
				// never reused.
				String oldFile = dao.getLocation(url);
				if (StringUtils.isNotBlank(oldFile)) {
					new File(oldFile).delete();
				}
				dao.deleteImageRecord(url);

				map.put("url", url);
				map.put("msg", msg);
				map.put("context", activity);

			} else {
				// A blank URL returns null instead of a map and reports Error right away.
				map = null;
				msg.getData().putString("down_path", "Error");
				mainHandler.sendMessage(msg);
			}

			return map;
		}
	}

	/** 处理用户投票所需要的线程，包括查看今天是否已经投票过，或投票 */
	private class Vote extends BaseThread {
		private CollectBean stock;
		private DetailActivityHandler.VOTETYPE voteType;

		@Override
		protected void process(Message msg) throws Exception {
			ReturnInfo result = null;
			threadType = DetailActivityHandler.FROM_VOTE;
			msg.setTarget(mainHandler);

			// Point 1 means a vote is already recorded. Only the current state is fetched, and the
			// user is told they have voted. A null reply becomes a ServerError message instead.
			if (stock.getPoint() == 1) {
				// 获取今天是否已经投票了
				result = dataGettor.stockView(stock, loginUser, DetailActivityHandler.VOTETYPE.ALL);
				if (result == null) {
					result = new ReturnInfo();
					result.setErrormsg(activity.getString(R.string.ServerError));
				} else {
					result.setErrormsg("你今天已经投票过了");
				}
			} else {
				// Otherwise the chosen vote is cast. Point is then set to 1, so a repeat request
				// takes the branch above, and the state is re-read with ALL.
				dataGettor.stockView(stock, loginUser, voteType);
				stock.setPoint(1);
				result = dataGettor.stockView(stock, loginUser, DetailActivityHandler.VOTETYPE.ALL);
			}

			// Both branches report type ALL, because voteType is reset before it is stored.
			voteType = DetailActivityHandler.VOTETYPE.ALL;
			msg.getData().putSerializable("result", result);
			msg.getData().putSerializable("type", voteType);
		}

		@Override
		protected void onException(Message msg, Exception e) {
		}

	}

	/** 发布微博所需要的线程 */
	private class PublishWeiBo extends BaseThread {
		private CollectBean stock;
		private String content;

		@Override
		protected void process(Message msg) throws Exception {
			threadType = DetailActivityHandler.FROM_PUBLISH;
			msg.setTarget(mainHandler);

			content = StringUtils.trimToEmpty(content);
			// Trimmed text must be 1 to 140 characters. For example, 141 characters or only spaces
			// return before any server call, and no result is added.
			if (content.length() == 0 || content.length() > 140) {
				return;
			}
			
			ReturnInfo info = dataGettor.publishWeiBo(stock, loginUser, content);
			msg.getData().putSerializable("result", info);

		}

		@Override
		protected void onException(Message msg, Exception e) {
		}
	}

	/** 监听转发 ，评论等事件的回调方法 */
	private class StatusReturnListener implements RequestListener {
		/**
		 * Bundle from CreateToCommentThread, holding the post under weibo; it becomes the reply's
		 * data.
		 */
		private Bundle parameter;

		@Override
		public void onComplete(String response) {
			// A completed show replies with the caller's bundle plus FromThread FROM_COMMENT; the
			// response text is not read.
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.SUCCESS;
			msg.setData(parameter);
			msg.getData().putInt("FromThread", DetailActivityHandler.FROM_COMMENT);
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onIOException(IOException e) {
			// A network failure sends FAIL with an empty bundle, so the handler gets no post data.
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.FAIL;
			msg.setData(new Bundle());
			mainHandler.sendMessage(msg);
		}

		@Override
		public void onError(WeiboException e) {
			// An API error is reported to mainHandler as SUCCESS with FromThread 4, so the delete
			// dialog is shown on the UI thread. A completed call goes there with FromThread 3.
			Message msg = mainHandler.obtainMessage();
			msg.what = Utils.SUCCESS;
			msg.setData(parameter);
			msg.getData().putInt("FromThread", DetailActivityHandler.FROM_NOCOMMENT);
			mainHandler.sendMessage(msg);
		}
	}

	/** 查看状态的线程，用于转发或评论后获取当前状态所需的信息 */
	private class StatusThread extends BaseThread {
		private Bundle parameter;

		@Override
		protected void process(Message msg) throws Exception {
			// This worker leaves msg untargeted and uses threadType -1; its answer arrives later
			// through StatusReturnListener.
			threadType = -1;
			WeiBoBean microBlog = parameter.getParcelable("weibo");
			// The status id must parse as a long. An empty or non-numeric id throws
			// NumberFormatException, and onException forwards msg to mainHandler.
			long statusId = Long.parseLong(StringUtils.trimToEmpty(microBlog.getStatusId()));

			StatusReturnListener returnListener = new StatusReturnListener();
			returnListener.parameter = parameter;

			// Uses the access token held by BaseActivity, and returnListener receives the outcome
			// of show.
			StatusesAPI statusesAPI = new StatusesAPI(BaseActivity.accessToken);
			statusesAPI.show(statusId, returnListener);
		}

		@Override
		protected void onException(Message msg, Exception e) {
			mainHandler.sendMessage(msg);
		}
	}

	/** 删除微博的线程 */
	private class DeleteThread extends BaseThread {
		private String statusId;

		@Override
		protected void process(Message msg) throws Exception {
			threadType = DetailActivityHandler.FROM_DELETE;
			msg.setTarget(mainHandler);
			// Stores the result of deleteWeiBo under return for the FROM_DELETE path.
			msg.getData().putSerializable("return", dataGettor.deleteWeiBo(statusId));

		}

		@Override
		protected void onException(Message msg, Exception e) {

		}

	}

	/**
	 * 获取各项数据的线程
	 * @param stock 需要获取数据的对象
	 * @param loginUser 当前登录用户
	 * @param fromId 页码，从1开始
	 * @return {@link Thread}
	 */
	public Thread CreateInitThread(CollectBean stock, UserInfo loginUser, int fromId) {
		// Fields are set after construction, and the thread is returned unstarted, so the caller
		// must start it. The constructor reads activity, which must already be set.
		InitThread thread = new InitThread();
		thread.stock = stock;
		thread.fromId = fromId;
		thread.loginUser = loginUser;
		return thread;
	}

	/**
	 * 下载各项图片的线程
	 * @param bean 需要下载图片的对象
	 * @param type 类型：0表示下载所有，1表示只下载4张图，其他表示只下载微博头像
	 * @return {@link Thread}
	 */
	public Thread ImageDownloadThread(CollectBean bean, int type) {
		GetImageThread thread = new GetImageThread();
		thread.bean = bean;
		thread.type = type;
		return thread;
	}

	/**
	 * 获取“我要投票”的线程
	 * @param stock
	 * @param loginUser
	 * @param voteType
	 * @return thread
	 */
	public Thread CreateVoteThread(CollectBean stock, UserInfo loginUser, DetailActivityHandler.VOTETYPE voteType) {
		Vote vote = new Vote();
		vote.loginUser = loginUser;
		vote.stock = stock;
		vote.voteType = voteType;
		return vote;
	}

	/**
	 * 发表微博
	 * @param stock 要发布到那个代码下
	 * @param user 当前登录的用户
	 * @param content 发表的内容
	 * @return {@link Thread}
	 */
	public Thread CreatePublishThread(CollectBean stock, UserInfo user, String content) {
		PublishWeiBo publish = new PublishWeiBo();
		publish.content = content;
		publish.loginUser = user;
		publish.stock = stock;
		return publish;
	}

	/**
	 * 转发或评论后获取当前状态的线程
	 * @param parameter
	 * @return {@link Thread}
	 */
	public Thread CreateToCommentThread(Bundle parameter) {
		// The bundle must hold a WeiBoBean under weibo that has a numeric status id.
		StatusThread thread = new StatusThread();
		thread.parameter = parameter;
		return thread;
	}

	/**
	 * 删除微博的线程
	 * @param statusId 要删除的微博ID
	 * @return {@link Thread}
	 */
	public Thread CreateDeleteThread(String statusId) {
		DeleteThread thread = new DeleteThread();
		thread.statusId = statusId;
		return thread;
	}
}
