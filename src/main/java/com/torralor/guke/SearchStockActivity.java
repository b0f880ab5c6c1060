/*
 * Shows a list of stocks and searches stocks by keyword. On open, DefaultListTask loads a default
 * list into stockList. Each edit of the search box starts SearchStocksTask, whose results go into
 * searchResults. Both tasks report back through ReceiveData, which uses the flag passed to execute
 * to choose between the default result, a first search page and a load-more page. The static
 * fields AppUtils.searchText and AppUtils.searchState are shared with other code: search replies
 * are only handled while searchState is non-null, and both fields are cleared when the box is
 * emptied, when the clear button is pressed and in onDestroy. Pull-to-refresh and load-more are
 * turned on only by runSearch.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.DataHelper;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.StockListAdapter;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.DefaultListTask;
import com.torralor.guke.task.SearchStocksTask;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchStockActivity extends FragmentActivity implements
		View.OnClickListener, XListView.IXListViewListener, DataReceiver {

	private DataHelper dataHelper;
	private SettingsStore prefs;

	private TextView backText;
	private UserInfo userInfo;
	// 显示股票列表结果
	private XListView listView;
	/**
	 * Recreated each time the list switches between stockList and searchResults, so it is not
	 * always bound to the same list.
	 */
	public StockListAdapter adapter;
	// 显示结果
	private TextView noResultText;
	private Button clearButton;
	private EditText searchInput;

	private DefaultListTask loadTask;
	private SearchStocksTask searchTask;

	private String searchKeyword;

	/**
	 * Default list, replaced as a whole on each successful default load and redisplayed when the
	 * search box is cleared.
	 */
	private ArrayList<GuKeBean> stockList = new ArrayList<GuKeBean>();
	/**
	 * Keyword results: a first page replaces it, load-more appends to it, and its size is the
	 * offset for the next page.
	 */
	private ArrayList<GuKeBean> searchResults = new ArrayList<GuKeBean>();

	/**
	 * Flags 1, 3 and 4 come back unchanged in ReceiveData and pick its branch, so they must stay
	 * distinct.
	 */
	private int defaultFlag = 1;
	// 记录第一次加载点击刷新的标志
	public int searchStockNewFlag = 3;
	// 记录点击加载更多的标志
	public int searchStockMoreFlag = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.search_guke_black);
		} else {
			setContentView(R.layout.search_guke);
		}
		prefs = new SettingsStore(getApplicationContext());

		userInfo = prefs.getUserInfo();
		dataHelper = new DataHelper();

		bindViews();
		// setOnClickListener in bindViews makes the view clickable, so clicking is turned off
		// here; it is turned back on only after a failed or empty result, turning the text into a
		// retry button.
		noResultText.setClickable(false);
		runDefaultLoad(0, defaultFlag);
	}

	/**
	 * 绑定视图
	 */
	private void bindViews() {
		backText = (TextView) findViewById(R.id.txt_back);
		backText.setOnClickListener(this);

		noResultText = (TextView) findViewById(R.id.search_noresult);
		noResultText.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.add_clsBtn);
		clearButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.add_txtSearch);
		searchInput.setOnClickListener(this);
		searchInput.addTextChangedListener(new SearchTextWatcher());

		listView = (XListView) findViewById(R.id.add_search);
		adapter = new StockListAdapter(SearchStockActivity.this, stockList);
		listView.setDivider(null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new SearchStockItemClickListener(this));
		listView.setXListViewListener(this);
		// 默认关闭加载更多和下拉刷新
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	@Override
	public void onClick(View v) {
		if (AppUtils.isFastDoubleClick()) {
			return;
		}

		// noResultText is clickable only after an error or empty result. The tap shows the loading
		// text and disables the view again, so a second tap cannot start a second request while
		// the reload is running.
		if (v == noResultText) {
			noResultText.setText("\u6b63\u5728\u67e5\u627e\u4e2d,\u8bf7\u7a0d\u540e...");
			noResultText.setClickable(false);
			reload();
		} else if (v == backText) {
			SearchStockActivity.this.finish();
		} else if (v == clearButton) {
			// Clearing the text also fires afterTextChanged with empty text, which clears the same
			// statics and calls setDefaultData.
			searchInput.setText("");
			AppUtils.searchText = null;
			AppUtils.searchState = null;
			setDefaultData();
		}
	}

	/**
	 * 设置默认显示数据
	 */
	public void setDefaultData() {
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		// An empty stockList means the default load has not succeeded yet, so it is retried.
		// Otherwise the cached default rows are shown again without a request.
		if (stockList.size() == 0) {
			listView.setVisibility(View.GONE);
			noResultText.setVisibility(View.VISIBLE);
			noResultText.setText("\u6b63\u5728\u67e5\u627e\u4e2d,\u8bf7\u7a0d\u540e...");
			noResultText.setClickable(false);
			runDefaultLoad(0, defaultFlag);
		} else {
			noResultText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter = new StockListAdapter(SearchStockActivity.this, stockList);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 执行默认加载
	 */
	private void runDefaultLoad(int pageOffset, int flag) {
		// pageOffset is not passed to the task; only the flag and user id are.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);

		loadTask = new DefaultListTask(this);
		loadTask.execute(flag, userInfo.getUserId());
	}

	/**
	 * 执行查询
	 */
	private void runSearch(int pageOffset, int flag, String keyword) {
		// Search mode is the only mode with pull-to-refresh and load-more, and they stay on until
		// a default path turns them off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);

		searchTask = new SearchStocksTask(this);
		// The page offset goes to the task in third position, after the flag and user id, together
		// with the token and keyword.
		searchTask.execute(flag, userInfo.getUserId(), pageOffset,
				10, prefs.getToken(), 2,
				keyword, 1);
	}

	@Override
	public void onRefresh() {
		reload();
	}

	/**
	 * Refresh repeats the current search from offset 0 when a keyword is stored, otherwise the
	 * default load.
	 */
	private void reload() {
		if (AppUtils.searchText != null) {
			runSearch(0, searchStockNewFlag, AppUtils.searchText);
		} else {
			runDefaultLoad(0, defaultFlag);
		}
	}

	@Override
	public void onLoadMore() {
		// Continues from the number of rows already shown; with 10 results listed, the next
		// request starts at offset 10.
		runSearch(searchResults.size(), searchStockMoreFlag, AppUtils.searchText);
	}

	/**
	 * Ends both spinner animations and stamps the header with the current time in the given
	 * pattern; a new SimpleDateFormat is made on each call.
	 */
	private void finishLoading() {
		if (null != listView) {
			listView.stopRefresh();
			listView.stopLoadMore();
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy\u5e74MM\u6708dd\u65e5  HH:mm");
			Date date = new Date();
			String dateStr = format.format(date);
			listView.setRefreshTime(dateStr);
		}
	}

	/**
	 * 返回的结果 0：返回数据成功 1：请求超时，返回数据失败 2：没有查询到任何股票 3：请求异常，返回数据失败
	 */
	@Override
	public void ReceiveData(int status, int flag, Object data) {
		// 默认结果
		if (flag == defaultFlag) {
			// A default reply always turns the pull gestures off, even if the user has since typed
			// a keyword.
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			switch (status) {
			case BaseTask.SUCCESS:
				noResultText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				List<GuKeBean> topStockList = (List<GuKeBean>) data;
				// Contents are replaced rather than appended, so repeated default loads never
				// duplicate rows.
				stockList.clear();
				stockList.addAll(0, topStockList);
				adapter = new StockListAdapter(SearchStockActivity.this,
						stockList);
				listView.setAdapter(adapter);
				break;
			case BaseTask.NETWORK:
				Toast.makeText(SearchStockActivity.this,
						"\u62b1\u6b49,\u8bf7\u6c42\u8d85\u65f6\u4e86...", Toast.LENGTH_SHORT).show();
				// On a failure the old rows stay visible if there are any; only an empty list
				// falls back to the clickable retry text.
				if (stockList.size() == 0) {
					listView.setVisibility(View.GONE);
					noResultText.setVisibility(View.VISIBLE);
					noResultText.setClickable(true);
					noResultText.setText("\u7f51\u7edc\u5f02\u5e38,\u70b9\u51fb\u5237\u65b0");
				} else {
					listView.setVisibility(View.VISIBLE);
					noResultText.setVisibility(View.GONE);
				}
				break;
			case BaseTask.NO_DATA:
				Toast.makeText(SearchStockActivity.this,
						"\u60a8\u6ca1\u6709\u5173\u6ce8\u4efb\u4f55\u80a1\u7968", Toast.LENGTH_SHORT).show();
				if (stockList.size() == 0) {
					listView.setVisibility(View.GONE);
					noResultText.setVisibility(View.VISIBLE);
					noResultText.setClickable(true);
					noResultText.setText("\u60a8\u6ca1\u6709\u5173\u6ce8\u4efb\u4f55\u80a1\u7968");
				} else {
					listView.setVisibility(View.VISIBLE);
					noResultText.setVisibility(View.GONE);
				}
				break;
			case BaseTask.FAILURE:
				Toast.makeText(SearchStockActivity.this,
						"\u62b1\u6b49,\u8bf7\u6c42\u5f02\u5e38\u4e86", Toast.LENGTH_SHORT)
						.show();
				if (stockList.size() == 0) {
					listView.setVisibility(View.GONE);
					noResultText.setVisibility(View.VISIBLE);
					noResultText.setClickable(true);
					noResultText.setText("\u8bf7\u6c42\u5f02\u5e38,\u70b9\u51fb\u5237\u65b0");
				} else {
					listView.setVisibility(View.VISIBLE);
					noResultText.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
			// 点击第一次进行刷新
		} else if (flag == searchStockNewFlag && AppUtils.searchState != null) {

			// A reply that arrives after searchState was cleared matches no branch and is dropped
			// without touching the views.
			finishLoading();
			switch (status) {
			case BaseTask.SUCCESS:
				noResultText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				@SuppressWarnings("unchecked")
				List<GuKeBean> foundStocks = (List<GuKeBean>) data;
				// A first search page replaces earlier results and rebinds the adapter to
				// searchResults.
				searchResults.clear();
				searchResults.addAll(0, foundStocks);
				adapter = new StockListAdapter(SearchStockActivity.this,
						searchResults);
				listView.setAdapter(adapter);
				break;
			case BaseTask.NETWORK:
				Toast.makeText(SearchStockActivity.this,
						"\u62b1\u6b49,\u8bf7\u6c42\u8d85\u65f6\u4e86...", Toast.LENGTH_SHORT).show();
				// As in the default branch, earlier search rows stay on screen if there are any;
				// otherwise the retry text is shown.
				if (searchResults.size() == 0) {
					listView.setVisibility(View.GONE);
					noResultText.setVisibility(View.VISIBLE);
					noResultText.setClickable(true);
					noResultText.setText("\u7f51\u7edc\u5f02\u5e38,\u70b9\u51fb\u5237\u65b0");
				} else {
					listView.setVisibility(View.VISIBLE);
					noResultText.setVisibility(View.GONE);
				}
				break;
			case BaseTask.NO_DATA:
				Toast.makeText(SearchStockActivity.this,
						"\u6ca1\u6709\u67e5\u8be2\u5230\u4efb\u4f55\u80a1\u7968", Toast.LENGTH_SHORT).show();
				// Nothing matches the keyword now: earlier results are dropped.
				searchResults.clear();
				// Unlike the failure cases, an empty result always hides the list, even if earlier
				// rows existed.
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				noResultText.setVisibility(View.VISIBLE);
				noResultText.setClickable(true);
				noResultText.setText("\u6ca1\u6709\u67e5\u8be2\u5230\u4efb\u4f55\u80a1\u7968");
				break;
			case BaseTask.FAILURE:
				Toast.makeText(SearchStockActivity.this,
						"\u62b1\u6b49,\u8bf7\u6c42\u5f02\u5e38\u4e86", Toast.LENGTH_SHORT)
						.show();
				if (searchResults.size() == 0) {
					listView.setVisibility(View.GONE);
					noResultText.setVisibility(View.VISIBLE);
					noResultText.setClickable(true);
					noResultText
							.setText("\u8bf7\u6c42\u5f02\u5e38,\u70b9\u51fb\u5237\u65b0");
				} else {
					listView.setVisibility(View.VISIBLE);
					noResultText.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		} else if (flag == searchStockMoreFlag && AppUtils.searchState != null) {
			finishLoading();
			// Load-more replies always keep the list visible, because existing rows stay on screen
			// whatever the status.
			noResultText.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			switch (status) {
			case BaseTask.SUCCESS:
				@SuppressWarnings("unchecked")
				List<GuKeBean> moreStocks = (List<GuKeBean>) data;
				// Appended after the current rows, so the next onLoadMore offset grows by the size
				// of this page.
				searchResults.addAll(moreStocks);
				adapter.notifyDataSetChanged();
				break;
			case BaseTask.NETWORK:
				Toast.makeText(SearchStockActivity.this,
						"\u62b1\u6b49,\u8bf7\u6c42\u8d85\u65f6\u4e86...", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				// An empty page puts a fixed message in the footer; load-more stays enabled.
				listView.setFooterTextView("\u5168\u90e8\u6570\u636e\u52a0\u8f7d\u5b8c\u6bd5");
				adapter.notifyDataSetChanged();
				break;
			case BaseTask.FAILURE:
				Toast.makeText(SearchStockActivity.this,
						"\u62b1\u6b49,\u8bf7\u6c42\u5f02\u5e38\u4e86", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Runs on every edit, so each keystroke starts a new first-page search from offset 0.
			// Text that trims to empty, for example "   ", goes back to the default list instead.
			searchKeyword = s.toString().trim();
			AppUtils.searchText = s.toString().trim();
			if (searchKeyword.equals("")) {
				AppUtils.searchText = null;
				AppUtils.searchState = null;
				setDefaultData();
			} else {
				listView.setVisibility(View.GONE);
				noResultText.setVisibility(View.VISIBLE);

				noResultText.setText("\u6b63\u5728\u67e5\u627e\u4e2d,\u8bf7\u7a0d\u540e...");
				noResultText.setClickable(false);
				runSearch(0, searchStockNewFlag, searchKeyword);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so that the next instance starts in default mode and a late search reply for
		// this screen is ignored.
		AppUtils.searchText = null;
		AppUtils.searchState = null;
		super.onDestroy();
	}

}
