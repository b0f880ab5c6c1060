/*
 * Stacks a pull-to-refresh header, a ListView and a loading footer in a vertical LinearLayout. A
 * negative top margin keeps the header hidden until a downward pull at the list's top.
 * onInterceptTouchEvent decides that a pull has begun, and onTouchEvent then moves the header by
 * half the finger's travel. A release past the header's height calls onRefresh, and the header
 * stays open until notifyDidRefresh. Scrolling near the list's end calls onLoadMore through
 * fetchMore, and no further call is made until notifyDidLoadMore or notifyDidDataLoad. Both
 * actions need a listener, and auto fetch must be turned on with enableAutoFetchMore.
 */
package com.torralor.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.guke.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A ListView between a pull-to-refresh header (pulldown_header, hidden above the list) and a
 * footer (pulldown_footer) that stays a child of this view, so its ids are always in the view
 * tree. Neither is a header or footer view of the ListView, so list positions are the caller's
 * own. The footer shows the loading state; its pulldown_otherContainer holds the caller's tips.
 */
public class PullDownView extends LinearLayout {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private final ListView listView;
	private final View header;
	private final ImageView headerArrow;
	private final TextView headerText;
	private final TextView headerDate;
	private final View headerLoading;
	/**
	 * Read straight from the layout params, so pulldown_header needs a fixed pixel height; it is
	 * both the hidden offset and the pull needed to refresh.
	 */
	private final int headerHeight;
	private final TextView footerText;
	private final View footerLoading;
	private final ViewGroup otherContainer;
	private final int touchSlop;
	private OnPullDownListener listener;
	private boolean autoFetchMore = false;
	/**
	 * How many rows before the end the load-more is triggered.
	 */
	private int fetchIndex = 0;
	/**
	 * True from fetchMore until endLoading; it keeps onScroll from calling onLoadMore again while
	 * a page is loading.
	 */
	private boolean loading = false;
	private boolean noMore = false;
	private boolean refreshing = false;
	/**
	 * Set in onInterceptTouchEvent; while true, this view rather than the list handles the
	 * gesture.
	 */
	private boolean pulling = false;
	private float downY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);

		// Inflated with this as parent so its LayoutParams are LinearLayout's, which
		// setHeaderMargin casts and changes.
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		headerArrow = (ImageView) header.findViewById(R.id.pulldown_header_arrow);
		headerText = (TextView) header.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) header.findViewById(R.id.pulldown_header_date);
		headerLoading = header.findViewById(R.id.pulldown_header_loading);
		headerHeight = header.getLayoutParams().height;
		addView(header);
		setHeaderMargin(-headerHeight);

		listView = new ListView(context);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: fetchIndex 2, total 20, first 12 and visible 6 give 18 >= 18, so more
				// is fetched. onScroll also runs after layout, so a short list that fits on screen
				// asks at once.
				if (firstVisibleItem + visibleItemCount >= totalItemCount - fetchIndex) {
					fetchMore();
				}
			}
		});
		// Height 0 with weight 1 gives the list all the room left between the header and the
		// footer.
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

		View footer = inflater.inflate(R.layout.pulldown_footer, this, false);
		footerText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		footerLoading = footer.findViewById(R.id.pulldown_footer_loading);
		otherContainer = (ViewGroup) footer.findViewById(R.id.pulldown_otherContainer);
		addView(footer);
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** With enable on, reaching the last index rows of the list calls onLoadMore. */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		fetchIndex = index;
	}

	/**
	 * The first page is in (or, with noMoreData true, not yet asked for: no load-more until the
	 * next call). A first page with rows clears the tips of the previous list.
	 */
	public void notifyDidDataLoad(boolean noMoreData) {
		endLoading(noMoreData);
		if (rowCount() > 0) {
			otherContainer.removeAllViews();
		}
	}

	/** A load-more finished; noMoreData true ends loading more. */
	public void notifyDidLoadMore(boolean noMoreData) {
		endLoading(noMoreData);
	}

	/** Ends the refresh state; the paging state stays as it was. */
	public void notifyDidRefresh(boolean noMoreData) {
		refreshing = false;
		headerLoading.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(0);
		headerText.setText("下拉刷新");
		// Stamps the time of this refresh; the user sees it on the next pull.
		headerDate.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setHeaderMargin(-headerHeight);
	}

	private void endLoading(boolean noMoreData) {
		loading = false;
		noMore = noMoreData;
		footerLoading.setVisibility(View.GONE);
		// The footer text is hidden here and fetchMore shows it again.
		footerText.setVisibility(View.GONE);
	}

	private void fetchMore() {
		// An empty list never asks for more, and neither does a list marked noMore until a notify
		// call clears it.
		if (!autoFetchMore || loading || noMore || listener == null || rowCount() == 0) {
			return;
		}
		loading = true;
		footerLoading.setVisibility(View.VISIBLE);
		footerText.setText("加载中...");
		footerText.setVisibility(View.VISIBLE);
		listener.onLoadMore();
	}

	/** The caller's rows, without the ListView's header and footer views. */
	private int rowCount() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// ListView wraps the adapter when header or footer views are added, so their count is
		// taken off.
		return adapter.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
	}

	private boolean listAtTop() {
		// An empty list counts as at the top; otherwise the first row must be fully shown below
		// the padding.
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private void setHeaderMargin(int topMargin) {
		LayoutParams params = (LayoutParams) header.getLayoutParams();
		params.topMargin = topMargin;
		header.setLayoutParams(params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the slop starts a pull; upward moves and pulls during a
			// refresh stay with the list.
			if (!refreshing && listener != null && ev.getY() - downY > touchSlop && listAtTop()) {
				pulling = true;
			}
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return super.onTouchEvent(ev);
		}
		// Half the finger's travel. Example: headerHeight 100 and a 150 px pull give pulled 75 and
		// margin -25; a 200 px pull gives 100 and "release to refresh".
		int pulled = (int) (ev.getY() - downY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The max keeps the header from going above its hidden position when the finger moves
			// back up.
			setHeaderMargin(Math.max(-headerHeight, pulled - headerHeight));
			boolean ready = pulled >= headerHeight;
			headerArrow.setRotation(ready ? 180 : 0);
			headerText.setText(ready ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// A cancel never refreshes, however far the pull went.
			if (ev.getAction() == MotionEvent.ACTION_UP && pulled >= headerHeight) {
				refreshing = true;
				// Margin 0 keeps the whole header in view until notifyDidRefresh hides it.
				setHeaderMargin(0);
				headerArrow.setVisibility(View.GONE);
				headerLoading.setVisibility(View.VISIBLE);
				headerText.setText("正在刷新...");
				listener.onRefresh();
			} else {
				setHeaderMargin(-headerHeight);
			}
			break;
		}
		return true;
	}
}
