/*
 * Adds a pull-to-refresh header and a load-more footer to a ListView. init adds the header row
 * with its content at height 0 and installs an internal scroll listener. That listener records the
 * scroll state, starts load-more at the end of a user scroll and passes events on to the caller's
 * listener. setAdapter adds the footer once, before the adapter is set. onTouchEvent grows the
 * header while the list is at its top and starts a refresh when it is released past headerHeight.
 * refreshing and loadingMore block repeats until stopRefresh and stopLoadMore.
 */
package com.torralor.common.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torralor.guke.R;

/**
 * A ListView with a pull-to-refresh header (its first header view, so it is position 0) and a
 * load-more footer (added as the last footer view by setAdapter). Pulling the header out past its
 * height calls onRefresh; scrolling to the last item, or tapping the footer, calls onLoadMore.
 * Each lasts until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listViewListener;
	private OnScrollListener scrollListener;
	private View header;
	private View headerContent;
	private ImageView headerArrow;
	private View headerLoading;
	private TextView headerText;
	private TextView headerTime;
	/**
	 * Full height of the header content from its layout; pulling beyond it arms the refresh.
	 */
	private int headerHeight;
	private View footer;
	private View footerContent;
	private View footerLoading;
	private TextView footerText;
	private boolean footerAdded = false;
	private boolean refreshEnabled = true;
	private boolean loadEnabled = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * -1 means no previous y: a move that arrives without a down starts from its own position.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerLoading = header.findViewById(R.id.xlistview_header_loading);
		headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerHeight = headerContent.getLayoutParams().height;
		// Must come after headerHeight is read, since it overwrites the same layout param.
		setHeaderHeight(0);
		addHeaderView(header);

		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerLoading = footer.findViewById(R.id.xlistview_footer_loading);
		footerText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		// A tap on the footer is a second way to load more, under the same guards as scrolling.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// Calls super because this class overrides setOnScrollListener to keep the caller's
		// listener apart.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
				if (scrollListener != null) {
					scrollListener.onScrollStateChanged(view, state);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a scroll by the user, not a layout pass, reaches the end and loads more.
				if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
					startLoadMore();
				}
				if (scrollListener != null) {
					scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			// Added as a non-selectable row, and only once, even if setAdapter runs again.
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	/** The caller's listener; XListView stays the list's own scroll listener and passes events on. */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		headerLoading.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerArrow.setRotation(0);
		headerText.setText("下拉刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		// Only the spinner is hidden; the footer text stays as the last setFooterTextView left it.
		footerLoading.setVisibility(View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setFooterTextView(String text) {
		footerText.setText(text);
	}

	private void startLoadMore() {
		if (!loadEnabled || loadingMore || listViewListener == null
				|| getAdapter() == null || getAdapter().getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		loadingMore = true;
		footerLoading.setVisibility(View.VISIBLE);
		listViewListener.onLoadMore();
	}

	/** Sets the content's height: ListView would measure a row whose own height is 0 at full size. */
	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		params.height = Math.max(0, height);
		headerContent.setLayoutParams(params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// Distance moved since the previous event.
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int shown = headerContent.getLayoutParams().height;
			// At the top (the header is the first visible row), a pull down shows the header.
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && (shown > 0 || dy > 0)) {
				// Half the finger's travel. Example: shown 0 and dy 60 give a header of 30.
				setHeaderHeight(shown + (int) (dy / 2));
				boolean ready = headerContent.getLayoutParams().height > headerHeight;
				headerArrow.setRotation(ready ? 180 : 0);
				headerText.setText(ready ? "松开刷新" : "下拉刷新");
				// Keeps the growing header row pinned at the top of the list.
				setSelection(0);
				// Consumed, so the ListView does not also scroll for this move.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerContent.getLayoutParams().height > 0) {
				if (ev.getAction() == MotionEvent.ACTION_UP && headerContent.getLayoutParams().height > headerHeight
						&& listViewListener != null) {
					refreshing = true;
					// The header is held at its full height while the refresh runs.
					setHeaderHeight(headerHeight);
					headerArrow.setVisibility(View.GONE);
					headerLoading.setVisibility(View.VISIBLE);
					headerText.setText("正在刷新...");
					listViewListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				// The list saw none of the pull's moves: a release ending it is no tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
