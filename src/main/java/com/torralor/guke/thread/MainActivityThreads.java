/*
 * Builds the main screen's worker threads. Each factory method fills a BaseThread subclass with
 * its inputs and a MyGuKe data-access object, then returns it without starting it. When a thread
 * runs, its process method sets threadType, points the Message at mainHandler and puts results
 * into the Message's Bundle under fixed keys. Remote calls go through dataGettor and local storage
 * through dao; delete, move and advise updates call the remote side first and then apply the
 * change locally.
 */
package com.torralor.guke.thread;

import android.os.Message;

import com.torralor.common.sqlite.MyGuKe;
import com.torralor.common.sqlite.MyGuKeDao;
import com.torralor.common.util.Utils;
import com.torralor.guke.MainActivity;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.MainActivityHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@linkplain MainActivity} 业务线程
 * 
 */
public final class MainActivityThreads extends
		BaseThreadFactory<MainActivity, MainActivityHandler> {

	/**
	 * isEmpty set to true makes the thread download every collection for loginUser and rebuild the
	 * local table before paging. loginUser must not be null, because process calls
	 * loginUser.getUserId().
	 */
	public Thread CreateInitThread(int page,UserInfo loginUser) {
		InitThread t = new InitThread();
		t.page = page;
		t.pageSize = Utils.PAGE_SIZE;
		t.dao = MyGuKe.getInstance(this.activity);
		t.loginUser=loginUser;
		t.isBack = false;
		t.isEmpty = true;// 所有数据都是从网络获取，排除游客
		return t;
	}

	/**
	 * Reads only the local table. loginUser is left unset here, which is fine because isEmpty
	 * false skips the only branch that uses it.
	 */
	public Thread CreateFirstPageThread(int page) {
		InitThread t = new InitThread();
		t.page = page;
		t.pageSize = Utils.PAGE_SIZE;
		t.dao = MyGuKe.getInstance(this.activity);
		t.isBack = false;
		t.isEmpty = false;
		return t;
	}

	/**
	 * Same local-only read as CreateFirstPageThread, except that isBack true is passed to the
	 * handler as "isBack".
	 */
	public Thread CreateBackInitThread(int page) {
		InitThread t = new InitThread();
		t.page = page;
		t.pageSize = Utils.PAGE_SIZE;
		t.dao = MyGuKe.getInstance(this.activity);
		t.isBack = true;
		t.isEmpty = false;
		return t;
	}
	
	/**
	 * The dao is not set here because UpdateThread's constructor obtains it.
	 */
	public Thread CreateUpdateAdviseThread(List<CollectBean> source){
		UpdateThread u = new UpdateThread();
		u.source = source;
		u.updateType = UpdateType.ADVISE;
		return u;
	}
	

	/**
	 * 移动古客业务线程
	 * 
	 * @param dests
	 *            移动顺序Map对象
	 */
	public Thread CreateMoveThread(final Map<CollectBean, CollectBean> dests) {
		MoveThread m = new MoveThread();
		m.dests = dests;
		m.dao = MyGuKe.getInstance(this.activity);
		return m;
	}
	/**
	 * 删除古客业务线程 
	 * @param deleteList 删除集合
	 * @param loginuser 当前用户
	 */
	public Thread CreateDeleteThread(final List<CollectBean> deleteList,
			final UserInfo loginuser) {
		DeleteThread thread = new DeleteThread();
		thread.deleteList = deleteList;
		thread.dao = MyGuKe.getInstance(this.activity);
		thread.loginUser = loginuser;
		return thread;
	}

	private class DeleteThread extends BaseThread {

		private List<CollectBean> deleteList;
		private MyGuKeDao dao;

		@Override
		protected void process(Message msg) throws Exception {
			threadType = MainActivityHandler.FROMDELETE;
			msg.setTarget(mainHandler);
			// Only a list of exactly one item is handled. An empty, null or longer list leaves
			// "deleteResult" unset and the local table unchanged.
			if (deleteList != null && deleteList.size() == 1) {
				List<Integer> ids = new ArrayList<Integer>();
				for (CollectBean item : deleteList) {
					ids.add(item.getFid());
					msg.getData().putSerializable("deleteResult",dataGettor.removeGuKe(item, this.loginUser));
				}
				// Runs after the remote removal, so if removeGuKe throws, the local rows are kept.
				dao.deleteGuKe(ids);
			}
		}

		@Override
		protected void onException(final Message msg, final Exception e) {
		}
	
	}

	private class MoveThread extends BaseThread {

		private Map<CollectBean, CollectBean> dests;
		private MyGuKeDao dao;

		@Override
		protected void process(final Message msg) throws Exception {
			threadType = MainActivityHandler.FROMMOVE;
			msg.setTarget(mainHandler);
			// Only a map with exactly one entry is processed. Any other size sends no "moveResult"
			// and leaves the local order unchanged.
			if (dests != null && dests.size() == 1) {
				Map<Integer, Integer> local = new HashMap<Integer, Integer>();
				Iterator<CollectBean> destIterator = dests.keySet().iterator();
				while (destIterator.hasNext()) {
					CollectBean from = destIterator.next();
					CollectBean to = dests.get(from);
					// Turns the bean pair into a from-fid to to-fid pair, which is the form that
					// dao.moveGuKe takes.
					local.put(from.getFid(), to.getFid());
					msg.getData().putSerializable("moveResult",dataGettor.moveGuKe(from, to));
				}
				dao.moveGuKe(local);
			}
		}

		@Override
		protected void onException(final Message msg, final Exception e) {
		}
	}

	private class InitThread extends BaseThread {

		private int page;
		private int pageSize;
		private boolean isBack;
		private boolean isEmpty = false;
		private MyGuKeDao dao;

		@Override
		protected void process(final Message msg) throws Exception {
			threadType = MainActivityHandler.FROMINIT;
			msg.setTarget(mainHandler);
			if (isEmpty) {
				List<CollectBean> allData = dataGettor
						.getAllCollect(String.valueOf(loginUser.getUserId()));
				// Clearing the table before inserting makes the local copy match the downloaded
				// list exactly, so paging below reads only fresh rows.
				dao.deleteAll();
				for (CollectBean item : allData) {
					dao.insertGuKeRecord(item);
				}
				msg.getData().putBoolean("emptyAction", true);
				msg.getData().putParcelableArrayList("all",
						(ArrayList<CollectBean>) allData);
			}
			msg.getData().putParcelableArrayList("data",
					dao.getList(this.page, this.pageSize));
			// The total row count lets the handler work out the page range together with curPage
			// and pageSize.
			msg.getData().putInt("count", dao.getCount());
			msg.getData().putInt("curPage", this.page);
			msg.getData().putInt("pageSize", this.pageSize);
			msg.getData().putBoolean("isBack", this.isBack);

			// Reads the page before the current one, clamped to page 1, and sets hasPrev only when
			// that page is full. With page 3 and pageSize 20, page 2 must hold 20 rows. Page 1 has
			// no previous page.
			List<CollectBean> prevList = dao.getList(Math
					.max(1, this.page - 1),
					this.pageSize);
			if (prevList == null || this.page <= 1) {
				msg.getData().putBoolean("hasPrev", false);
			} else {
				msg.getData().putBoolean("hasPrev",
						prevList.size() == this.pageSize);
			}
		}

		@Override
		protected void onException(final Message msg, final Exception e) {
		}
	}

	private class UpdateThread extends BaseThread {
		
		private MyGuKeDao dao ;
		private List<CollectBean> source;
		private UpdateType updateType;
		public UpdateThread(){
			dao = MyGuKe.getInstance(MainActivityThreads.this.activity);
		}
		
		@Override
		protected void process(final Message msg) throws Exception {
			// A null or empty source, or a null type, returns before threadType or the Message
			// target is set.
			if(source==null||source.size()==0)return ;
			if(updateType==null)return ;
			switch (updateType) {
			case ADVISE:
				this.updateAdvise(msg);
				break;
			}
		}

		@Override
		protected void onException(final Message msg, final Exception e) {
		}

		private void updateAdvise(Message msg) throws Exception {
			threadType = MainActivityHandler.UPDATE_ADVISE;
			msg.setTarget(mainHandler);
			// The fetched beans are saved locally and then sent under "data". A null result leaves
			// both the table and the Bundle untouched.
			List<CollectBean> data=dataGettor.getAllCollectBlog(source);
			if(data!=null){
				dao.updateGuKeAdvise(data);
				msg.getData().putParcelableArrayList("data", (ArrayList<CollectBean>) data);
			}
		}
		
	}
	
	/**
	 * Picks the branch in UpdateThread.process. ADVISE is its only value.
	 */
	private enum UpdateType {
		ADVISE;
	}
}
