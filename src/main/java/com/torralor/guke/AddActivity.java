/*
 * Screen for adding stocks to the user's collection. A paged hot list shows on open, and a search
 * typed in a full-screen popup fills a second paged list in its own panel. Both handlers are
 * passed to AddActivityThreads and its runnables are posted to the background handler; initMainUI
 * and afterAdd apply the Bundles the results come back in and close the progress dialog. Page
 * counters are pre-incremented before each request, so the first request asks for page 1, and
 * addCount picks the result code on exit.
 */
package com.torralor.guke;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torralor.common.custom.PullDownView;
import com.torralor.common.util.Utils;
import com.torralor.guke.adapter.AddAdapter;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.GuKeBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.AddActivityHandler;
import com.torralor.guke.thread.AddActivityThreads;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AddActivity extends BaseActivity {
	
	/**
	 * Rows behind hotListViewAdapter; since the adapter holds this list, it is only changed in
	 * place with clear and addAll.
	 */
	private final ArrayList<GuKeBean> data = new ArrayList<GuKeBean>();
	/**
	 * Rows behind searchListViewAdapter, changed in place like data; cancel clears it but keeps
	 * the same list.
	 */
	private final ArrayList<GuKeBean> searchResult = new ArrayList<GuKeBean>();
	
	/**
	 * Bundle from the intent extra "parameter"; its "user" entry becomes loginUser.
	 */
	private Bundle parameter;
	/**
	 * 登录的用户
	 */
	private UserInfo loginUser;
	/**
	 * 编辑按钮（本窗口内不可见）
	 */
	private TextView editButton;
	/**
	 * 返回按钮
	 */
	private TextView backButton;
	private EditText searchText;
	private Button searchButton;
	private Button searchCancle;

	private View searchPanel;
	private PullDownView searchListView;
	private AddAdapter searchListViewAdapter;

	private View hotPanel;
	private PullDownView hotListView;
	private AddAdapter hotListViewAdapter;

	/**
	 * Last hot page requested, 0 until init asks for page 1.
	 */
	private int dataCurPage = 0;
	/**
	 * Last search page requested; a new search resets it to 0 before asking for page 1.
	 */
	private int searchCurPage = 0;

	/**
	 * Trimmed text of the last search, reused by load-more so later pages follow the same query
	 * even if the field is edited.
	 */
	private String goSearchText;

	/**
	 * 新增个数
	 */
	private int addCount = 0;

	private AddActivityThreads threadFactory;
	/**
	 * Bound to the main looper, so work done through it runs on the UI thread.
	 */
	private AddActivityHandler mainHandler;
	/**
	 * Bound to the background HandlerThread's looper; every request runnable is posted here, and
	 * onDestroy quits its looper.
	 */
	private AddActivityHandler handler;

	/**
	 * Content view of the open popup and the popup itself; both are null whenever no popup is
	 * showing.
	 */
	private ViewGroup searchPopView;
	private SearchPopWindow searchPopWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addguke);

		// The intent has to carry a "parameter" bundle; without it parameter is null and reading
		// "user" throws.
		if (getIntent() != null) {
			parameter = getIntent().getBundleExtra("parameter");
			loginUser = (UserInfo) parameter.getSerializable("user");
		}

		init();
		iconImageInit(loginUser);
		MobclickAgent.onEvent(this, "Collect_AddList");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background looper ends with the screen.
		handler.getLooper().quit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean hasHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back with the search popup open only closes it (one the popup closed itself counts as
			// closed). Otherwise the result tells the caller whether at least one stock was added.
			if (searchPopWindow != null && searchPopWindow.isShowing()) {
				hidePopwindow();
			} else {
				searchPanel.setVisibility(View.GONE);
				hideInput(searchText);
				setResult(addCount < 1 ? RESULT_CANCELED : RESULT_FIRST_USER);
				finish();
			}

		} else {
			hasHandled = super.onKeyDown(keyCode, event);
		}
		return hasHandled;
	}

	private void init() {

		// One background thread per screen for the requests; it is started before its looper is
		// handed to a handler.
		final HandlerThread handlerThread = new HandlerThread("AddActivity");
		handlerThread.start();
		mainHandler = new AddActivityHandler(this, Looper.getMainLooper());
		handler = new AddActivityHandler(this, handlerThread.getLooper());
		mainHandler.removeMessages(0);

		threadFactory = new AddActivityThreads();
		threadFactory.setActivity(this);
		threadFactory.setMainHandler(mainHandler);
		threadFactory.setOtherHandler(handler);

		editButton = (TextView) findViewById(R.id.title_editBtn);
		editButton.setVisibility(View.GONE);

		backButton = (TextView) findViewById(R.id.title_backBtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClick());

		TextView title = (TextView) findViewById(R.id.title_txtTitle);
		title.setText("添加个股");

		searchCancle = (Button) findViewById(R.id.add_clsBtn);
		searchCancle.setOnClickListener(new OnClick());
		searchText = (EditText) findViewById(R.id.add_txtSearch);
		searchText.setOnClickListener(new OnClick());
		searchText.setOnFocusChangeListener(new SearchFocusListener());
		searchButton = (Button) findViewById(R.id.add_gosearch);
		searchButton.setOnClickListener(new OnClick());

		searchPanel = findViewById(R.id.add_searchPanel);
		searchPanel.setVisibility(View.GONE);
		searchListView = (PullDownView) findViewById(R.id.add_search);
		searchListView.enableAutoFetchMore(true, 0);
		searchListViewAdapter = new AddAdapter(this, searchResult);
		searchListView.getListView().setDivider(
				getResources().getDrawable(R.drawable.line));
		searchListView.getListView().setCacheColorHint(Color.TRANSPARENT);
		searchListView.getListView().setDividerHeight(1);
		searchListView.getListView().setFadingEdgeLength(0);
		searchListView.getListView().setAlwaysDrawnWithCacheEnabled(true);
		searchListView.getListView().setAdapter(searchListViewAdapter);
		searchListView.getListView().setOnItemClickListener(
				new OnClick(searchListView.getListView()));
		searchListView.setOnPullDownListener(new PullDownListener(
				searchListView));
		searchListView.notifyDidDataLoad(false);

		hotPanel = findViewById(R.id.add_hotPanel);
		hotPanel.setVisibility(View.VISIBLE);
		hotListView = (PullDownView) findViewById(R.id.add_hot);
		hotListView.enableAutoFetchMore(true, 0);
		hotListViewAdapter = new AddAdapter(this, data);
		hotListView.getListView().setDivider(
				getResources().getDrawable(R.drawable.line));
		hotListView.getListView().setCacheColorHint(Color.TRANSPARENT);
		hotListView.getListView().setDividerHeight(1);
		hotListView.getListView().setFadingEdgeLength(0);
		hotListView.getListView().setAlwaysDrawnWithCacheEnabled(true);
		hotListView.getListView().setAdapter(hotListViewAdapter);
		hotListView.getListView().setOnItemClickListener(
				new OnClick(hotListView.getListView()));
		hotListView.setOnPullDownListener(new PullDownListener(hotListView));
		hotListView.notifyDidDataLoad(true);
		
		showRoundProcessDialog();
		// The dialog shown here is closed by initMainUI when hot page 1 arrives.
		handler.post(threadFactory.CreateInitThread(++dataCurPage, loginUser));
	}

	public void initMainUI(Bundle bundle) {
		// 是否为第一页数据
		boolean isFirst = bundle.getBoolean("isFirstHot");
		// 为true时是热门列表的数据，否则是搜索列表的数据
		boolean isNoSearch = bundle.getBoolean("isNoSearch");
		List<GuKeBean> rtnData = bundle.getParcelableArrayList("data");
		// A null list means the request failed: the error is shown and the screen finishes with
		// RESULT_FIRST_USER whatever addCount is, without closing the dialog here.
		if (rtnData == null) {
			promptDialogBox(getString(R.string.ServerError));

			hideInput(searchText);
			setResult(RESULT_FIRST_USER);
			finish();
		} else {
			if (isNoSearch) {
				// A first page replaces the list contents; later pages are appended.
				if (isFirst) {

					data.clear();

					if (rtnData != null && rtnData.size() > 0) {
						data.addAll(0, rtnData);
					} else {
						// An empty first hot page leaves the list empty and shows a tip instead.
						switchToOtherTip(createTextView("暂无热门股"));
					}
					hotListView.notifyDidDataLoad(false);
				} else {
					if (rtnData != null && rtnData.size() > 0) {
						data.addAll(rtnData);
					} else {
						switchToOtherTip(createTextView("全部数据加载完成"));
					}

					// Passes true exactly when the page came back empty.
					hotListView
							.notifyDidLoadMore(rtnData == null
									|| rtnData.size() == 0);
				}
				hotListViewAdapter.notifyDataSetChanged();
			} else {
				// Any search reply, even an empty one, makes the search panel visible.
				searchPanel.setVisibility(View.VISIBLE);

				if (isFirst) {

					searchResult.clear();

					if (rtnData != null && rtnData.size() > 0) {
						searchResult.addAll(0, rtnData);
						searchListView.setVisibility(View.VISIBLE);
						findViewById(R.id.add_noresult).setVisibility(View.GONE);
					} else {
						// An empty first search page hides the list and its footer text and shows
						// the add_noresult view instead.
						searchListView.findViewById(R.id.pulldown_footer_text).setVisibility(View.GONE);
						switchToOtherTip(searchListView, createTextView("没有了"));
						searchListView.setVisibility(View.GONE);
						findViewById(R.id.add_noresult)
								.setVisibility(View.VISIBLE);
					}
					searchListView.notifyDidDataLoad(false);
				} else {
					if (rtnData != null && rtnData.size() > 0) {
						searchResult.addAll(rtnData);
					} else {
						switchToOtherTip(searchListView, createTextView("全部数据加载完成"));
					}

					searchListView
							.notifyDidLoadMore(rtnData == null
									|| rtnData.size() == 0);
				}
				searchListViewAdapter.notifyDataSetChanged();
			}

			stopDialog();

			hideInput(searchText);
		}
	}

	/**
	 * 添加收藏操作
	 */
	public void addItem(GuKeBean add, AddAdapter sender) {

		MobclickAgent.onEvent(AddActivity.this, "Collect_Add");

		showRoundProcessDialog();
		if (sender == hotListViewAdapter) {
			handler.post(threadFactory.CreateAddThread(add, loginUser, "hot"));
		} else if (sender == searchListViewAdapter) {
			handler.post(threadFactory
					.CreateAddThread(add, loginUser, "search"));
		}
	}

	/**
	 * Marks the first row whose id equals addid as collected ("1") in the list named by
	 * fromInstance, e.g. "search" with addid 42 marks the first searchResult row with id 42.
	 * fromInstance must be non-null because equals is called on it.
	 */
	public void afterAdd(Bundle bundle) {
		// 源（是搜索还是热门）
		String fromInstance = bundle.getString("fromInstance");
		int addId = bundle.getInt("addid");
		if (fromInstance.equals("hot")) {
			for (GuKeBean sel : data) {
				if (sel.getId() == addId) {
					sel.setCollect("1");
					break;
				}
			}
			hotListViewAdapter.notifyDataSetChanged();
		} else if (fromInstance.equals("search")) {
			for (GuKeBean sel : searchResult) {
				if (sel.getId() == addId) {
					sel.setCollect("1");
					break;
				}
			}
			searchListViewAdapter.notifyDataSetChanged();
		}
		// Counted even when no row matched the returned id.
		this.addCount++;
		stopDialog();
	}

	/**
	 * Focus on the inline field is taken away at once and the popup opens, so typing always
	 * happens in the popup.
	 */
	private class SearchFocusListener implements OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (v == AddActivity.this.searchText && hasFocus) {
				v.clearFocus();
				hideInput(v);
				createPop();
			}
		}
	}

	/**
	 * Serves both view clicks and list item clicks; listView is set only through the item
	 * constructor and tells onItemClick which list was tapped.
	 */
	private class OnClick implements android.view.View.OnClickListener,
			AdapterView.OnItemClickListener {
		private ListView listView;

		private OnClick(ListView listView) {
			this.listView = listView;
		}

		private OnClick() {
		}

		@Override
		public void onClick(View v) {

			// Every click first hides the keyboard for the inline field.
			hideInput(searchText);

			if (v == searchCancle) {

				searchText.setText("");

				searchPanel.setVisibility(View.GONE);
				if (searchResult != null) {
					searchResult.clear();
				}
				// A new adapter is built over the same searchResult list; addItem compares its
				// sender with this field, so the field must stay the adapter the list is using.
				searchListViewAdapter = new AddAdapter(AddActivity.this,
						searchResult);
				searchListView.getListView()
						.setAdapter(searchListViewAdapter);
			} else if (v == searchButton) {

				String search = searchText.getText().toString();
				// Blank or whitespace-only input only prompts and sends no request.
				if (search == null || search.trim().length() == 0) {
					promptDialogBox("请输入搜索的内容");
				} else {
					goSearchText = StringUtils.trimToEmpty(search);
					// A new search starts over: the counter goes to 0 and is pre-incremented to
					// page 1.
					searchCurPage = 0;
					showRoundProcessDialog();
					handler.post(threadFactory.CreateSearchThread(StringUtils
							.trimToEmpty(goSearchText), ++searchCurPage,
							loginUser));

				}
			} else if (v == backButton) {
				searchPanel.setVisibility(View.GONE);
				// Same result rule as the Back key in onKeyDown.
				setResult(addCount < 1 ? RESULT_CANCELED : RESULT_FIRST_USER);
				finish();
			} else if (v == searchText) {
				createPop();
			} else if (searchPopWindow != null && v == searchPopView) {
				hidePopwindow();
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			GuKeBean selectData = null;

			// 点击热门股
			if (listView == hotListView.getListView()) {
				// An empty list returns early, so get is never called on it.
				if (data == null || data.size() == 0) {
					return;
				}
				selectData = data.get(position);
			}
			// 点击搜索结果
			else if (listView == searchListView.getListView()) {
				if (searchResult == null || searchResult.size() == 0) {
					return;
				}
				selectData = searchResult.get(position);
			}

			if (selectData != null) {

				// Copies the fields the detail screen needs and sends them with the user under the
				// same "parameter" key this screen reads.
				CollectBean bean = new CollectBean();
				bean.setCode(selectData.getCode());
				bean.setName(selectData.getName());
				bean.setExchange(selectData.getExchange());
				bean.setQuotationPicUrl(selectData.getQuotationPicUrl());
				bean.setDayKPicUrl(selectData.getDayKPicUrl());
				bean.setMonthKPicUrl(selectData.getMonthKPicUrl());
				bean.setWeekKPicUrl(selectData.getWeekKPicUrl());

				// 跳转详情页
				Intent intent = new Intent(AddActivity.this,
						DetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", loginUser);
				bundle.putParcelable("data", bean);
				intent.putExtra("parameter", bundle);

				startActivity(intent);
			}

		}

	}

	/**
	 * Bound to one PullDownView. Refresh only ends the pull without reloading; load-more asks for
	 * the next page of whichever list sent it, using goSearchText for search.
	 */
	private class PullDownListener implements
			PullDownView.OnPullDownListener {

		private PullDownView sender;

		private PullDownListener(PullDownView sender) {
			this.sender = sender;
		}

		public void onRefresh() {
			sender.notifyDidRefresh(false);
		}

		public void onLoadMore() {

			showRoundProcessDialog();
			if (sender == hotListView) {
				handler.post(threadFactory.CreateInitThread(++dataCurPage,
						loginUser));
			} else if (sender == searchListView) {

				handler.post(threadFactory.CreateSearchThread(StringUtils
						.trimToEmpty(goSearchText), ++searchCurPage, loginUser));
			}

		}

	}

	/**
	 * Replaces any open popup with one as wide as the display and as tall as the display minus the
	 * status bar value, placed at y equal to that value, e.g. 1280 tall with 25 gives height 1255
	 * at y 25.
	 */
	private void createPop() {
		View parent = findViewById(R.id.add_main);
		Display display = getWindowManager().getDefaultDisplay();
		int statusBarHeight = Utils.getStatusBarHeight(this);
		hidePopwindow();

		searchPopView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.search_pop, null);

		// Alpha 200 of 255 keeps the backdrop partly see-through.
		searchPopView.getBackground().setAlpha(200);

		searchPopView.setOnClickListener(new OnClick());

		searchPopWindow = new SearchPopWindow(searchPopView, display.getWidth(),
				display.getHeight() - statusBarHeight);

		searchPopWindow.setFocusable(true);
		// A background drawable together with setOutsideTouchable lets a touch outside dismiss the
		// popup.
		searchPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		searchPopWindow.setOutsideTouchable(true);

		searchPopWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_FROM_FOCUSABLE);
		searchPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		searchPopWindow.update();
		searchPopWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0,
				statusBarHeight);

		// Called after showing, so the field it focuses is in a shown window when the keyboard is
		// requested.
		searchPopWindow.init();
	}

	/**
	 * Does nothing without a popup; otherwise dismisses it and nulls both fields, which is how
	 * onKeyDown and OnClick tell that no popup is open.
	 */
	private void hidePopwindow() {
		if (searchPopWindow != null) {
			searchPopWindow.dismiss();
			searchPopWindow = null;
			searchPopView = null;
			hideInput(searchText);
		}
	}

	/**
	 * Its fields shadow the activity's same-named ones. Button clicks are forwarded to the
	 * activity's OnClick with the activity's own views, so search and cancel follow the same path
	 * as the inline panel.
	 */
	private class SearchPopWindow extends PopupWindow implements
			View.OnClickListener {

		private EditText searchText;
		private Button searchButton;
		private Button searchCancle;

		private SearchPopWindow(View contentView, int width, int height) {
			super(contentView, width, height);
		}

		/**
		 * Must be called after construction, because the buttons get no listener until then.
		 */
		public void init() {

			searchCancle = (Button) getContentView().findViewById(
					R.id.pop_clsBtn);
			searchCancle.setOnClickListener(this);
			searchText = (EditText) getContentView().findViewById(
					R.id.pop_txtSearch);
			searchText.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
			searchButton = (Button) getContentView().findViewById(
					R.id.pop_gosearch);
			searchButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Built without a list view, so only its onClick is used.
			OnClick fatherClick = new OnClick();
			hideInput(searchText);
			if (v == searchCancle) {
				// Cancel resets the activity's search state but leaves the popup open.
				fatherClick.onClick(AddActivity.this.searchCancle);
				searchText.setText("");

			} else if (v == searchButton) {
				// The activity's search reads its own field, so the popup text is copied there
				// before the click is forwarded.
				AddActivity.this.searchText.setText(searchText.getText());
				searchText.setText("");

				fatherClick.onClick(AddActivity.this.searchButton);
				// The popup closes only after the search request has been posted.
				AddActivity.this.hidePopwindow();
			}
		}

	}
}
