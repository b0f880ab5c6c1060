/*
 * Lists new-friend entries in a paged pull-to-refresh list. loadFirstPage and loadNextPage each
 * start a NewFriendTask with a type flag, the stored user, "0" and friendList, the one list the
 * adapter was built over, so ReceiveData only has to call notifyDataSetChanged and set the footer
 * text from the status. Leaving by the back key or the finish view returns RESULT_OK when
 * isChangeFlag is set, otherwise no result is set.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.NewFriendAdapter;
import com.torralor.guke.bean.MyStockFriendBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.NewFriendTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 新的好友管理界面
 */
public class NewFriendActivity extends BaseActivity<Object> implements View.OnClickListener, XListView.IXListViewListener, DataReceiver {
	private XListView listView;
	private NewFriendAdapter adapter;
	/**
	 * The same list object is given to the adapter and to every task; it is never replaced.
	 */
	private ArrayList<MyStockFriendBean> friendList;
	private TextView finishView;
	private UserInfo userInfo;
	private SettingsStore userHelper;
	private NewFriendTask friendTask;
	private int refreshType = 0;
	private int loadMoreType = 1;
	/**
	 * Public and not set by this class; read on each exit to decide whether to report RESULT_OK.
	 */
	public boolean isChangeFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_newfriend_black);
		} else {
			setContentView(R.layout.activity_newfriend);
		}
		
		userHelper = new SettingsStore(getApplicationContext());
		// Read before initListView because the adapter takes userInfo when it is built.
		userInfo = userHelper.getUserInfo();
		initListView();
		loadFirstPage();
	}
	
	//初始化视图
	private void initListView() {
		friendList = new ArrayList<MyStockFriendBean>();
		
		finishView = (TextView) findViewById(R.id.newfriend_finish);
		finishView.setOnClickListener(this);
		
		//初始化列表
		listView = (XListView) findViewById(R.id.listView_newfriend);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setDivider(null);
		adapter = new NewFriendAdapter(this, friendList, userInfo);
		listView.setAdapter(adapter);
		// Shown until the first load ends; ReceiveData replaces it according to the status.
		listView.setFooterTextView("加载中,请稍候");
	}
	
	//加载第一页数据
	private void loadFirstPage(){
		friendTask = new NewFriendTask(this);
		friendTask.execute(refreshType, userInfo, "0", friendList);
	}
	
	//加载下一页数据
	private void loadNextPage(){
		friendTask = new NewFriendTask(this);
		// Differs from loadFirstPage only in the type flag; the "0" argument is the same.
		friendTask.execute(loadMoreType, userInfo, "0", friendList);
	}
	
	//刷新
	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	//加载更多
	@Override
	public void onLoadMore() {
		loadNextPage();
	}
	
	//设置列表加载状态
	private void stopListLoading(){
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");
		String date = dateFormat.format(new Date());
		listView.setRefreshTime(date);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	//点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, so a held key does not finish twice; every key returns
		// false without reaching super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isChangeFlag) {
				setResult(RESULT_OK);
			}
			finish();
			return false;
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onClick(View v) {
		if (AppUtils.isFastDoubleClick()) {
			return;
		}
		if (v == finishView) {
			if (isChangeFlag) {
				setResult(RESULT_OK);
			}
			finish();
		}
	}

	//接收数据
	@Override
	public void ReceiveData(int statusCode, int resultType, Object result) {
		if (resultType == refreshType) {
			stopListLoading();
			switch (statusCode) {
			case BaseTask.SUCCESS:
				// SUCCESS on the first page turns the footer into a "查看更多" prompt; the other
				// statuses leave a message there instead of a toast.
				adapter.notifyDataSetChanged();
				listView.setFooterTextView("查看更多");
				break;
			case BaseTask.NETWORK:
				//网络异常
				listView.setFooterTextView("网络异常了,下拉刷新看看");
				break;
			case BaseTask.NO_DATA:
				listView.setFooterTextView("暂无新的朋友");
				break;
			case BaseTask.FAILURE:
				listView.setFooterTextView("加载异常了,下拉刷新看看");
				break;
			}
		}else if (resultType == loadMoreType) {
			stopListLoading();
			switch (statusCode) {
			case BaseTask.SUCCESS:
				adapter.notifyDataSetChanged();
				break;
			case BaseTask.NETWORK:
				//网络异常
				Toast.makeText(this, "网络异常了", Toast.LENGTH_LONG).show();
				break;
			case BaseTask.NO_DATA:
				listView.setFooterTextView("全部数据加载完毕");
				break;
			case BaseTask.FAILURE:
				Toast.makeText(this, "加载异常了", Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
}
