/*
 * Shows the stored user's followed friends in a pull-to-refresh list, narrows the rows by nickname
 * as the user types, and on leaving copies pickedFriends into AppUtils.selectedFriends.
 * loadFriends and loadMoreFriends start an AttentionLoadTask, handing it a type flag, the stored
 * user's token, id and nickname, and attentionList. ReceiveData branches on that flag, ignores its
 * result object and redraws from attentionList, so any new rows have to arrive through that list.
 * searchResultList is either the very same object as attentionList, meaning no filter, or a fresh
 * filtered copy; refreshAdapter and the clear button rely on that identity.
 */
package com.torralor.guke;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.FriendAdapter;
import com.torralor.guke.bean.AttentionBean;
import com.torralor.guke.bean.AttentionList;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.AttentionLoadTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 我的好友列表
 */
public class MyFriendActivity extends BaseActivity implements XListView.IXListViewListener,DataReceiver {
	private TextView backView;
	private ImageView clearButton;
	private EditText searchEdit;
	private LinearLayout loadingLayout;
	private LinearLayout refreshLayout;
	private TextView completeView;
	private Context context;
	/**
	 * ReceiveData matches resultType against refreshType (0) and loadMoreType (1) to pick its
	 * branch; the same value is the first argument of each task.
	 */
	private int refreshType = 0;
	private int loadMoreType = 1;
	private XListView listView;
	private AttentionList attentionList = new AttentionList();
	/**
	 * Compared by identity in refreshAdapter: the same object as attentionList means the full list
	 * is showing, a different object means a filter result.
	 */
	private AttentionList searchResultList = new AttentionList();
	private AttentionLoadTask friendTask;
	private SettingsStore userHelper;
	FriendAdapter friendAdapter;
	/** 选中的好友 (id → friend, in the order picked); finish() hands them to AppUtils.selectedFriends */
	public Map<String, AttentionBean> pickedFriends = new LinkedHashMap<String, AttentionBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Only the exact flag "Y" picks the dark layout; any other value, null included, gives the
		// light one.
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_friend_black);
		} else {
			setContentView(R.layout.activity_friend);
		}
		backView = (TextView) findViewById(R.id.friend_back);
		backView.setOnClickListener(new ViewClickHandler());
		loadingLayout = (LinearLayout) findViewById(R.id.loading_date);
		refreshLayout = (LinearLayout) findViewById(R.id.refresh_data);
		refreshLayout.setOnClickListener(new ViewClickHandler());
		completeView = (TextView) findViewById(R.id.complete);
		completeView.setOnClickListener(new ViewClickHandler());
		clearButton = (ImageView) findViewById(R.id.add_clsBtn);
		clearButton.setOnClickListener(new ViewClickHandler());
		searchEdit = (EditText) findViewById(R.id.edt_friend);
		context = getApplicationContext();
		listView = (XListView) findViewById(R.id.listView_sina);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setDivider(null);
		listView.setOnScrollListener(new FriendScrollListener(this));
		
		// Every edit of the search box rebuilds searchResultList from attentionList and swaps in a
		// new adapter.
		searchEdit.addTextChangedListener(new SearchWatcher());
		loadFriends();
	}

	@Override
	protected void onDestroy() {
		if (friendAdapter != null) {
			AppUtils.log("--------------" + this.getClass().getName() + "清楚缓存");
			// Cleared here only when a load or search has created an adapter.
			friendAdapter.clearCache();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Cleared first so the shared map holds only this screen's picks, in pick order; the back
		// key and the back and done views all leave through here.
		AppUtils.selectedFriends.clear();
		AppUtils.selectedFriends.putAll(pickedFriends);
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returns false after finish(), so the key is not passed on to the default handling.
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//加载首页数据
	private void loadFriends() {
		friendTask = new AttentionLoadTask(this);
		// The user is re-read from SettingsStore on each load, so a changed token is picked up.
		userHelper = new SettingsStore(getApplicationContext());
		UserInfo userInfo = userHelper.getUserInfo();
		friendTask.execute(refreshType, userInfo.getAccess_token(),
				userInfo.getUserId(), userInfo.getNickName(), attentionList);
	}
	
	//加载更多用户
	private void loadMoreFriends() {
		friendTask = new AttentionLoadTask(this);
		userHelper = new SettingsStore(getApplicationContext());
		UserInfo userInfo = userHelper.getUserInfo();
		friendTask.execute(loadMoreType, userInfo.getAccess_token(),
				userInfo.getUserId(), userInfo.getNickName(), attentionList);
	}

	//设置适配器
	private void refreshAdapter() {
		// A load shows the whole list again: an adapter over a search result is replaced by one
		// over attentionList.
		if (friendAdapter == null || searchResultList != attentionList) {
			// Resetting the alias here is what lets the next successful load take the notify
			// branch below instead of rebuilding.
			searchResultList = attentionList;
			friendAdapter = new FriendAdapter(this, attentionList);
			listView.setAdapter(friendAdapter);
		} else {
			// notifyDataSetChanged is enough only because this adapter was built over the
			// attentionList object itself.
			friendAdapter.notifyDataSetChanged();
		}
	}
	
	//搜索的时候刷新
	public void refreshSearchData() {
		// Always a new adapter, since searchResultList may be a different object on each call.
		friendAdapter = new FriendAdapter(this, searchResultList);
		listView.setAdapter(friendAdapter);
	}
	
	//按钮点击类
	private class ViewClickHandler implements View.OnClickListener {

		public void onClick(View v) {
			if (AppUtils.isFastDoubleClick())
				return;
			if (v == refreshLayout) {
				// Retry: swap the retry panel for the loading panel, which ReceiveData hides again
				// when the load ends.
				refreshLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				loadFriends();
			}else if (v == completeView || v == backView) {
				finish();
			}else if (v == clearButton) {
				// Clearing the text fires SearchWatcher, whose empty condition matches every
				// friend and yields a copy; the next line replaces that copy with attentionList
				// itself so later loads see the unfiltered state.
				searchEdit.setText("");
				searchResultList = attentionList;
				refreshSearchData();
				hideInput(v);
			}
		}

	}
	
	//搜索框的监听器
	private class SearchWatcher implements TextWatcher{
		public void afterTextChanged(Editable searchText) {
			String condition = searchText.toString();
			//查询匹配
			searchResultList = new AttentionList();
			for (AttentionBean bean : attentionList.getAttentionList()) {
				// Case-sensitive substring match: "li" keeps "Alice" but not "Lily"; an empty
				// condition keeps every friend.
				if (bean.getNickName().contains(condition)) {
					searchResultList.getAttentionList().add(bean);
				}
			}
			refreshSearchData();
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
	
	//接收数据
	public void ReceiveData(int statusCode, int resultType, Object result) {
		if (resultType == refreshType) {
			// The refresh branch hides the loading panel and shows the list whatever the status.
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			finishListLoading();
			switch (statusCode) {
			case BaseTask.SUCCESS:
				//加载到新的数据,刷新列表
				refreshAdapter();
				break;
			// NETWORK falls through to FAILURE, so both show the same toast.
			case BaseTask.NETWORK:
				//网络异常
			case BaseTask.FAILURE:
				Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				// The retry panel appears only when the list is empty, so rows from an earlier
				// load stay on screen after a failed refresh.
				if (attentionList.getAttentionList().size() == 0) {
					refreshLayout.setVisibility(View.VISIBLE);
				}
				break;
			case BaseTask.NO_DATA:
				if (attentionList.getAttentionList().size() == 0) {
					refreshLayout.setVisibility(View.VISIBLE);
				}
				Toast.makeText(context, "没有获取到关注的好友", Toast.LENGTH_SHORT).show();
				break;
			}
		}else if (resultType == loadMoreType) {
			// A failed or empty page leaves the list as it was and never shows the retry panel.
			finishListLoading();
			switch (statusCode) {
			case BaseTask.SUCCESS:
				//加载到新的数据,刷新列表
				refreshAdapter();
				break;
			case BaseTask.NETWORK:
				//网络异常
			case BaseTask.FAILURE:
				Toast.makeText(context, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				Toast.makeText(context, "没有获取到关注的好友", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	private void finishListLoading(){
		if (listView != null) {
			listView.stopRefresh();
			listView.stopLoadMore();
			// Stamped with the device's local time in this pattern, with two spaces before the
			// hour.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
			String date = dateFormat.format(new Date());
			listView.setRefreshTime(date);
		}
	}

	@Override
	public void onRefresh() {
		loadFriends();
	}

	@Override
	public void onLoadMore() {
		// A next cursor above zero means another page can be asked for; at zero or below, the
		// footer is stopped and a toast says there is no more.
		if (attentionList.getNextCursor() > 0) {
			loadMoreFriends();
		}else {
			finishListLoading();
			Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
		}
	}
	
}
