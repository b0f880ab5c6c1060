/*
 * Shows a user's saved stock entries as pages of two-column drag grids inside a horizontally
 * scrolling layout, with page-indicator dots, an edit mode and a drag-to-delete icon. Loading,
 * moving and deleting are not done on the UI thread: each action posts a runnable built by
 * MainActivityThreads to a handler on a private HandlerThread. The factory is also handed a
 * main-looper handler, and the public methods initMainUI, updateAdvise and noneDataUi take the
 * Bundles of results and redraw the screen. The current page number, the current page's bean list,
 * the page-to-grid map and the edit flag are state shared by the listeners and those result
 * methods.
 */
package com.torralor.guke;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralor.common.custom.DragGrid;
import com.torralor.common.custom.ScrollLayout;
import com.torralor.common.util.Configure;
import com.torralor.common.util.Utils;
import com.torralor.guke.adapter.DateAdapter;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.MainActivityHandler;
import com.torralor.guke.thread.MainActivityThreads;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity<Object> {
	private ScrollLayout lst_views;
	private LinearLayout nullViews;
	private ViewGroup bottomViews;
	private RelativeLayout relate;
	private TextView nullText;
	private TextView editButton;
	private Button bigAddButton;
	private ImageView delImage;
	private View refreshButton;
	private View smallAddButton;
	private TextView[] pageNumbers;
	private TextView tv_page;
	/**
	 * Each page's grid, keyed by its 1-based page number; the child view at index n of lst_views
	 * holds page n+1.
	 */
	private final Map<Integer, DragGrid> gridViews = new HashMap<Integer, DragGrid>();
	/**
	 * Rows of the page shown now; initMainUI may append a trailing null slot, which clicks,
	 * deletes and moves treat as empty.
	 */
	private ArrayList<CollectBean> curPageData;
	/**
	 * 1-based page number; it is converted to a 0-based screen index when scrolling or marking
	 * dots.
	 */
	private int curPage = 1;
	private Animation down, up;
	private TranslateAnimation left, right;

	/**
	 * True while the grid shows delete marks; it is toggled by the edit button or by a long press
	 * on an item.
	 */
	private boolean isEdit = false;
	private Bundle parameter;
	private UserInfo user;
	/**
	 * Time of the last ACTION_DOWN on a grid, reset to 0 after each item click, so it tells a
	 * short press from a long one.
	 */
	private long clickTime = 0;
	/**
	 * Runs on the background HandlerThread's looper; every load, move and delete runnable is
	 * posted here.
	 */
	private MainActivityHandler handler;
	/**
	 * Bound to the main looper and passed to the thread factory alongside the background handler.
	 */
	private MainActivityHandler mainHandler;
	private MainActivityThreads threadFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// The user read from the "parameter" bundle is needed before init(), because the first
		// load request carries it.
		if (getIntent() != null) {
			parameter = getIntent().getBundleExtra("parameter");
			user = (UserInfo) parameter.getSerializable("userinfo");
		}

		init();
		iconImageInit(user);
		MobclickAgent.onEvent(this, "Collect_List");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_FIRST_USER from the add or detail screens leaves edit mode and reloads the
		// current page in full.
		if (resultCode == RESULT_FIRST_USER) {
			isEdit = false;
			editButton.setText("编辑");
			showRoundProcessDialog();
			 refreshCurrentPage(true);
		}
	}

	private void init() {
		// The thread must be started before getLooper(), which waits until the looper exists.
		HandlerThread thread = new HandlerThread("MainActivity");
		thread.start();
		mainHandler = new MainActivityHandler(this, Looper.getMainLooper());
		handler = new MainActivityHandler(this, thread.getLooper());
		mainHandler.removeMessages(0);
		threadFactory = new MainActivityThreads();
		threadFactory.setActivity(this);
		threadFactory.setMainHandler(mainHandler);
		threadFactory.setOtherHandler(handler);
		// 获得引用
		relate = (RelativeLayout) findViewById(R.id.relate);
		relate.setOnLongClickListener(new ActivityLongClick());
		lst_views = (ScrollLayout) findViewById(R.id.tv_gridpages);
		lst_views.setPageListener(new ScrollPageListener());

		nullViews = (LinearLayout) findViewById(R.id.tv_nullPages);
		nullText = (TextView) findViewById(R.id.tv_nullText);
		bottomViews = (ViewGroup) findViewById(R.id.tv_bottomPanel);
		editButton = (TextView) findViewById(R.id.title_editBtn);
		editButton.setOnClickListener(new ActivityClick());
		smallAddButton = findViewById(R.id.tv_add);
		smallAddButton.setOnClickListener(new ActivityClick());
		bigAddButton = (Button) findViewById(R.id.tv_nullBtn);
		bigAddButton.setOnClickListener(new ActivityClick());
		refreshButton = findViewById(R.id.tv_refreshButton);
		refreshButton.setOnClickListener(new ActivityClick());
		tv_page = (TextView) findViewById(R.id.tv_page);
		pageNumbers = new TextView[6];
		pageNumbers[0] = (TextView) findViewById(R.id.tv_page1);
		pageNumbers[1] = (TextView) findViewById(R.id.tv_page2);
		pageNumbers[2] = (TextView) findViewById(R.id.tv_page3);
		pageNumbers[3] = (TextView) findViewById(R.id.tv_page4);
		pageNumbers[4] = (TextView) findViewById(R.id.tv_page5);
		pageNumbers[5] = (TextView) findViewById(R.id.tv_page6);
		delImage = (ImageView) findViewById(R.id.tv_dels);
		// The empty layout is shown, under a progress dialog, until the first load for page 1
		// returns.
		noneDataUi(false);
		showRoundProcessDialog();
		handler.post(threadFactory.CreateInitThread(curPage, user));
		Configure.init(MainActivity.this);

	}

	/**
	 * With isError false it offers the add buttons and hides the bottom panel; with true it shows
	 * an error text and the bottom panel, and hides both add buttons.
	 */
	public synchronized void noneDataUi(boolean isError) {

		editButton.setVisibility(View.INVISIBLE);
		findViewById(R.id.title_backBtn).setVisibility(View.GONE);
		lst_views.setVisibility(View.GONE);
		nullViews.setVisibility(View.VISIBLE);
		if (!isError) {
			nullText.setText("暂无股票，点击添加");
			bottomViews.setVisibility(View.GONE);
			smallAddButton.setVisibility(View.VISIBLE);
			bigAddButton.setVisibility(View.VISIBLE);
		} else {
			nullText.setText("加载出错，刷新试试");
			bottomViews.setVisibility(View.VISIBLE);
			smallAddButton.setVisibility(View.GONE);
			bigAddButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Reverses noneDataUi: grid and edit button visible, empty panel hidden.
	 */
	private void hasDataUi() {
		editButton.setVisibility(View.VISIBLE);
		findViewById(R.id.title_backBtn).setVisibility(View.GONE);
		lst_views.setVisibility(View.VISIBLE);
		nullViews.setVisibility(View.GONE);
		bottomViews.setVisibility(View.VISIBLE);
	}

	/**
	 * 共7页的滑动UI改变设置
	 * 
	 * @param data
	 */
	private void changePage(Bundle data) {
		if (data.getInt("count") == 0) {
			noneDataUi(false);
		} else {
			hasDataUi();
		}

		// One dot per PAGE_SIZE items plus one, so an exact multiple still adds a page: a count of
		// 2×PAGE_SIZE gives 3 dots.
		int pageCount = data.getInt("count") / Utils.PAGE_SIZE;
		pageCount += 1;

		// Only six dots exist; from seven pages on all six stay visible and tv_page stands for
		// every page past the sixth.
		if (pageCount >= 7) {
			tv_page.setVisibility(View.VISIBLE);
			for (int i = 0; i < pageNumbers.length; i++) {
				pageNumbers[i].setVisibility(View.VISIBLE);
			}
		} else {
			tv_page.setVisibility(View.GONE);
			// Dots past pageCount are hidden first, then the first pageCount are shown; with a
			// count of 0, pageCount is 1, so only dot 1 stays.
			for (int i = pageCount; i < pageNumbers.length; i++) {
				pageNumbers[i].setVisibility(View.GONE);
			}
			for (int i = 0; i < pageCount; i++) {
				pageNumbers[i].setVisibility(View.VISIBLE);
			}
		}
		// When the bundle asks for it, the full list under "all" is sent back for a status
		// refresh, which later arrives in updateAdvise.
		if (data.getBoolean("emptyAction")) {
			List<CollectBean> source = data.getParcelableArrayList("all");
			handler.post(threadFactory.CreateUpdateAdviseThread(source));
		}
		// A freshly loaded page keeps edit mode: every real bean is marked for deletion again
		// before the grid redraws.
		if (isEdit) {
			if (curPageData != null) {
				for (CollectBean bean : curPageData) {
					if (bean != null)
						bean.setDelete(true);
				}
				((BaseAdapter) gridViews.get(curPage).getAdapter()).notifyDataSetChanged();
			}
		}
	}

	public void initMainUI(Bundle data) {
		curPageData = data.getParcelableArrayList("data");
		curPage = data.getInt("curPage");
		// Page 1 is never treated as empty; a later page counts as empty only when its list is
		// empty and "hasPrev" is false.
		boolean isEmpty = false;
		if (curPage == 1) {
			isEmpty = false;
		} else {
			if (curPageData.isEmpty()) {
				if (data.getBoolean("hasPrev")) {
					isEmpty = false;
				} else
					isEmpty = true;
			} else
				isEmpty = curPageData.isEmpty();

		}
		// A page with fewer than PAGE_SIZE rows gets one null slot at its end, so a page of 3 rows
		// becomes 4 entries.
		if (curPageData.size() < Utils.PAGE_SIZE) {
			curPageData.add(null);
		}
		// The tail page is taken off first so a newly created grid is appended after the real
		// pages, and it is added back by createTail below.
		removeTail();
		if (!gridViews.containsKey(curPage)) {// 如果当前内容为空则需要往前退一页
			// An empty page that has no grid yet is never built; the previous page is requested
			// instead, and the early return skips createTail.
			if (isEmpty && curPage != 1) {
				handler.post(threadFactory.CreateBackInitThread(curPage - 1));
				return;
			} else {
				// 如果没有对应页面，创建对应页面
				lst_views.addView(createGridView(curPage));
			}
		} else {
			if (isEmpty) {
				// The page already has a grid but came back empty. Its view and grid entry and those
				// of every later page are dropped, and the previous page is loaded, never below 1.
				for (int i = lst_views.getChildCount() - 1; i >= curPage - 1; i--) {
					if (gridViews.containsKey(i + 1)) {
						gridViews.remove(i + 1);
					}
					lst_views.removeViewAt(i);
				}
				handler.post(threadFactory.CreateBackInitThread(curPage - 1 > 0 ? curPage - 1 : 1));
				return;
			}
			// A fresh adapter over the new list replaces the old one, since curPageData is a new
			// list object on each load.
			gridViews.get(curPage).setAdapter(new DateAdapter(this, curPageData, gridViews.get(curPage)));
			((DateAdapter) gridViews.get(curPage).getAdapter()).notifyDataSetChanged();
		}
		runAnimation();
		createTail();
		// Only non-empty results move the dots; with "isBack" the layout also jumps to this page's
		// screen.
		if (!isEmpty) {
			if (data.getBoolean("isBack")) {
				lst_views.scrollToScreen(curPage - 1);
			}
			setCurPage(curPage - 1);
		}
		changePage(data);
		stopDialog();
	}

	/**
	 * 页数初始参与grid到页面中
	 * 
	 * @param page
	 * @return
	 */

	private LinearLayout createGridView(int page) {
		DragGrid gridView = new DragGrid(this);
		gridView.setAdapter(new DateAdapter(this, curPageData, gridView));
		gridView.setNumColumns(2);
		gridView.setHorizontalSpacing(10);
		gridView.setVerticalSpacing(10);
		// Two separate listener objects are used, so ACTION_DOWN times recorded by onTouch feed
		// the short-press or long-press test in onItemClick.
		gridView.setOnTouchListener(new GridViewItemClick(page));
		gridView.setOnItemClickListener(new GridViewItemClick(page));
		gridView.setSelector(R.anim.grid_light);
		gridView.setPageListener(new GridViewItemPageListener());
		// The grid is registered before it is wrapped in a LinearLayout with 10-pixel side
		// margins.
		gridViews.put(page, gridView);
		LinearLayout linear = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		param.rightMargin = 10;
		param.leftMargin = 10;
		linear.addView(gridViews.get(page), param);
		return linear;
	}

	public void updateAdvise(Bundle data) {
		List<CollectBean> all = data.getParcelableArrayList("data");
		// Without a loaded page or an update list there is nothing to match, so nothing is
		// redrawn.
		if (all == null || curPageData == null)
			return;
		// Each incoming bean is compared by id with each bean on the current page, and only the
		// status text is copied; ids not on this page are ignored.
		for (CollectBean updateBean : all) {
			if (updateBean != null) {
				for (CollectBean beUpdated : curPageData) {
					if (beUpdated != null && beUpdated.getId() == updateBean.getId()) {
						beUpdated.setStatusContent(updateBean.getStatusContent());
					}
				}
			}
		}
		((DateAdapter) gridViews.get(curPage).getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 移动交换当前页grid中的item
	 * 
	 * @param froms
	 *            拖拽的item index
	 * @param tos
	 *            拖拽到的目的item index
	 */
	public void moveItem(int[] froms, int[] tos) {
		// The call is dropped unless both arrays are non-null, non-empty and of equal length.
		if (froms == null || tos == null || froms.length != tos.length || froms.length == 0) {
			return;
		}
		Map<CollectBean, CollectBean> dests = new HashMap<CollectBean, CollectBean>();
		for (int i = 0; i < froms.length; i++) {
			CollectBean sourceBean = null;
			// The map key is the bean at the target, the value the bean at the source.
			if (curPageData.size() >= (froms[i] + 1))
				sourceBean = curPageData.get(froms[i]);
			CollectBean targetBean = null;
			if (curPageData.size() >= (tos[i] + 1))
				targetBean = curPageData.get(tos[i]);
			// A pair with an out-of-range index or a null slot is swapped only in the adapter and
			// never sent to the background thread.
			if (targetBean != null && sourceBean != null)
				dests.put(targetBean, sourceBean);
			else {
				((DateAdapter) gridViews.get(curPage).getAdapter()).exchange(froms[i], tos[i]);
				((DateAdapter) gridViews.get(curPage).getAdapter()).notifyDataSetChanged();
			}
		}
		// Repeated targets keep only the last source put into the map.
		if (dests.size() > 0) {
			handler.post(threadFactory.CreateMoveThread(dests));
		}
	}

	/**
	 * 删除当前页中对应的item
	 * 
	 * @param positions
	 */
	public void deleteItem(int[] positions) {
		final List<CollectBean> delBeans = new ArrayList<CollectBean>();
		if (positions == null || positions.length == 0) {
			return;
		}

		for (int position : positions) {
			CollectBean delBean = null;
			if (curPageData.size() >= position + 1)
				delBean = curPageData.get(position);
			// One unusable position, either past the list end or the null slot, cancels the whole
			// delete and shows no dialog.
			if (delBean == null)
				return;
			delBeans.add(delBean);
		}
		// Nothing is deleted until the user confirms; the confirm button posts the delete with the
		// collected beans and user.
		AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(R.string.AlertDelete).setIcon(android.R.drawable.ic_dialog_info);
		alert = alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(MainActivity.this, "Collect_Delete");
				handler.post(threadFactory.CreateDeleteThread(delBeans, user));
			}
		});
		alert = alert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alert.setCancelable(true);
		alert.show();

	}

	/**
	 * 打开添加item的页面
	 */
	public void addItem() {
		// Request code 0; a RESULT_FIRST_USER result reloads the page in onActivityResult.
		Intent intent = new Intent(this, AddActivity.class);
		Bundle parameter = new Bundle();
		parameter.putSerializable("user", user);
		parameter.putInt("curPage", curPage);
		intent.putExtra("parameter", parameter);
		startActivityForResult(intent, 0);
	}

	/**
	 * 刷新当前页的数据
	 */
	public void refreshCurrentPage(boolean removeAll) {
		// true reposts the full init load for the current page; false requests that page through
		// CreateFirstPageThread.
		if (removeAll) {
			handler.post(threadFactory.CreateInitThread(curPage, user));
		} else {
			handler.post(threadFactory.CreateFirstPageThread(curPage));
		}
	}

	private void runAnimation() {
		down = AnimationUtils.loadAnimation(this, R.anim.del_down);
		up = AnimationUtils.loadAnimation(this, R.anim.del_up);
		down.setAnimationListener(new AnimationListener(AnimationListener.DOWN));
		up.setAnimationListener(new AnimationListener(AnimationListener.UP));
		// Both slides move by one full parent width over 25000 ms and keep their end position;
		// their listeners do nothing when they end.
		right = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
		left = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
		right.setDuration(25000);
		left.setDuration(25000);
		right.setFillAfter(true);
		left.setFillAfter(true);
		right.setAnimationListener(new AnimationListener(AnimationListener.RIGHT));
		left.setAnimationListener(new AnimationListener(AnimationListener.LEFT));
	}

	private void setCurPage(int page) {
		final float scale = this.getResources().getDisplayMetrics().density;
		// page is 0-based: for 0 to 5 that dot grows to 15 dp, turns blue and shows page+1, while
		// the others shrink to 10 dp, turn grey and go blank.
		if (page <= 5) {
			ViewGroup.LayoutParams curLayout = pageNumbers[page].getLayoutParams();
			curLayout.width = curLayout.height = (int) (15 * scale);
			pageNumbers[page].setBackgroundResource(R.drawable.circle_blue);
			pageNumbers[page].setText(String.valueOf(page + 1));
			pageNumbers[page].setLayoutParams(curLayout);
			for (int i = 0; i < pageNumbers.length; i++) {
				if (i != page) {
					curLayout = pageNumbers[i].getLayoutParams();
					curLayout.width = curLayout.height = (int) (10 * scale);
					pageNumbers[i].setBackgroundResource(R.drawable.circle_grey);
					pageNumbers[i].setText("");
					pageNumbers[i].setLayoutParams(curLayout);

				}
			}
			tv_page.setBackgroundResource(R.drawable.circle_grey);
			tv_page.setText("");
		} else {
			tv_page.setBackgroundResource(R.drawable.circle_blue);
			for (int i = 0; i < pageNumbers.length; i++) {
				pageNumbers[i].setBackgroundResource(R.drawable.circle_grey);
				pageNumbers[i].setText("");
			}
			Animation scaleIn = AnimationUtils.loadAnimation(this, R.anim.scale_in);
			scaleIn.setAnimationListener(new AnimationListener(AnimationListener.CUR, page));
			tv_page.startAnimation(scaleIn);
		}
	}

	/**
	 * One listener class serves every animation; the action code fixed at construction picks what
	 * happens when it ends.
	 */
	private class AnimationListener implements Animation.AnimationListener {
		static final int DOWN = 0;
		static final int UP = 1;
		static final int LEFT = 2;
		static final int RIGHT = 3;
		static final int CUR = 4;
		private int action;
		private int page;

		private AnimationListener(int action) {
			this.action = action;
		}

		private AnimationListener(int action, int page) {
			this.action = action;
			this.page = page;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Only DOWN hides the delete icon and only CUR writes the page number and starts the
			// scale-out; the other codes do nothing.
			switch (action) {
			case DOWN:
				delImage.setVisibility(View.GONE);
				break;
			case UP:
				break;
			case LEFT:
			case RIGHT:
				break;
			case CUR:
				tv_page.setText("" + (page + 1));
				tv_page.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.scale_out));
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	private void removeTail() {
		for (int i = 0; i <= lst_views.getChildCount() - 1; i++) {
			LinearLayout linear = (LinearLayout) lst_views.getChildAt(i);
			Boolean tag = (Boolean) linear.getTag(R.string.LastPageTag);
			if (tag != null && tag) {
				// The index is stepped back after removal so the child that shifts into slot i is
				// still checked.
				lst_views.removeViewAt(i--);
			}
		}
	}

	private void createTail() {
		LinearLayout tailNull = (LinearLayout) lst_views.getChildAt(lst_views.getChildCount() - 1);
		// With no children there is no last view, so no tail is added.
		if (tailNull != null) {
			Boolean tag = (Boolean) tailNull.getTag(R.string.LastPageTag);
			// An empty, tagged DragGrid page is appended only if the last page is not one already,
			// so repeated calls keep a single tail.
			if (tag == null || !tag) {
				DragGrid gridView = new DragGrid(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				param.rightMargin = 10;
				param.leftMargin = 10;
				tailNull = new LinearLayout(this);
				tailNull.setTag(R.string.LastPageTag, true);
				tailNull.addView(gridView, param);
				lst_views.addView(tailNull);
			}
		}
	}

	/**
	 * One click handler serves all four buttons, told apart by view identity.
	 */
	private class ActivityClick implements View.OnClickListener {

		@Override
		public void onClick(final View v) {
			if (v == editButton) {
				OnEditClick();
			} else if (v == smallAddButton || v == bigAddButton) {
				addItem();
			} else if (v == refreshButton) {
				MobclickAgent.onEvent(MainActivity.this, "Collect_Refresh");
				showRoundProcessDialog();
				handler.post(threadFactory.CreateInitThread(curPage, user));
			}
		}

		/**
		 * Edit mode changes only when the current page has a grid; with none, both the flag and
		 * the button text stay as they are.
		 */
		private synchronized void OnEditClick() {
			if (!isEdit) {
				DragGrid grid = gridViews.get(curPage);
				if (grid != null) {
					editButton.setText("完成");
					isEdit = true;
					((DateAdapter) grid.getAdapter()).toDelete(AdapterView.INVALID_POSITION);
				}
				return;
			}
			DragGrid grid = gridViews.get(curPage);
			if (grid != null) {
				editButton.setText("编辑");
				isEdit = false;
				((DateAdapter) grid.getAdapter()).closeDelete(AdapterView.INVALID_POSITION);
			}
		}

	}

	/**
	 * Created once per page with that page's number, though the click path reads curPage and
	 * curPageData.
	 */
	private class GridViewItemClick implements AdapterView.OnItemClickListener, View.OnTouchListener {
		private int page = 0;

		private GridViewItemClick(int page) {
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 短按打开详情，长按进入编辑状态
			if (System.currentTimeMillis() - clickTime <= 800) {
				CollectBean data = curPageData.get(position);
				if (data == null)
					return;
				Intent intent = new Intent(MainActivity.this, DetailActivity.class);
				Bundle parameter = new Bundle();
				parameter.putSerializable("user", user);
				parameter.putParcelable("data", data);
				parameter.putInt("curPage", curPage);
				intent.putExtra("parameter", parameter);
				startActivityForResult(intent, 0);
			} else if (!isEdit) {
				DragGrid grid = gridViews.get(curPage);
				if (grid == null)
					return;
				editButton.setText("完成");
				isEdit = true;
				((DateAdapter) grid.getAdapter()).toDelete(AdapterView.INVALID_POSITION);
			}
			// The reset makes a later click with no new ACTION_DOWN count as long.
			clickTime = 0;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event to the grid, so its item click and drag handling
			// still run.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				clickTime = System.currentTimeMillis();
			}
			return false;
		}

	}

	private class GridViewItemPageListener implements DragGrid.G_PageListener {

		@Override
		public void page(int cases, int page) {
			// Case 0 moves to a 0-based page; the other cases drive the delete icon: show, darken,
			// restore, hide, and hide then delete Configure.removeItem.
			switch (cases) {
			case 0:
				lst_views.snapToScreen(page);
				setCurPage(page);
				// The handler posts to the looper of the calling thread, and after 800 ms it
				// clears the page-change flag in Configure.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Configure.isChangingPage = false;
					}
				}, 800);
				break;
			case 1:
				delImage.setBackgroundResource(R.drawable.del);

				delImage.setVisibility(View.VISIBLE);
				delImage.startAnimation(up);
				break;
			case 2:
				delImage.setBackgroundResource(R.drawable.del_check);
				Configure.isDelDark = true;

				break;
			case 3:
				delImage.setBackgroundResource(R.drawable.del);
				Configure.isDelDark = false;
				break;
			case 4:
				delImage.startAnimation(down);
				break;
			case 5:
				delImage.startAnimation(down);
				deleteItem(new int[] { Configure.removeItem });
				break;
			}
		}

	}

	private class ScrollPageListener implements ScrollLayout.PageListener {

		@Override
		public void page(int page) {
			// The scroll layout reports a 0-based screen, and the load runnable takes a 1-based
			// page, hence the +1.
			handler.post(threadFactory.CreateFirstPageThread(page + 1));
		}

	}

	private class ActivityLongClick implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long click unconsumed.
			return false;
		}

	}

	@Override
	protected void onDestroy() {
		// Quitting the looper drops any runnables still queued on it.
		super.onDestroy();
		// The background looper ends with the screen.
		handler.getLooper().quit();
	}
}
