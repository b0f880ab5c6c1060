/*
 * Shows one collected item (its name and code in the title bar), a chart image for one of four
 * periods, three vote buttons with percentages, and a paged list of WeiBoBean posts with a box for
 * publishing a new one. Lifecycle methods, clicks and list callbacks do no network or file work
 * themselves: each posts a Runnable built by DetailActivityThreads to the background handler. The
 * public synchronized methods (initMainUI, updateUserIcon, updateCollectBeanImage,
 * updateButtonText) apply results to the views. The shared state is myData, the adapter-backed
 * lists and the page counter curPage. init must run before anything posts, because it creates both
 * handlers and the thread factory, and onDestroy quits the background looper.
 */
package com.torralor.guke;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.common.custom.PullDownView;
import com.torralor.common.network.ReturnInfo;
import com.torralor.common.util.BitmapProcess;
import com.torralor.common.util.Configure;
import com.torralor.guke.adapter.DetailAdapter;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.handler.DetailActivityHandler;
import com.torralor.guke.handler.DetailActivityHandler.VOTETYPE;
import com.torralor.guke.thread.DetailActivityThreads;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DetailActivity extends BaseActivity
{
	/**
	 * The item being viewed. Every background task receives it, updateCollectBeanImage writes its
	 * four chart paths, and DrawImage reads them by period index.
	 */
	private CollectBean myData;
	/**
	 * Bundle stored in the launching intent under "parameter"; it carries "user" (serializable)
	 * and "data" (parcelable).
	 */
	private Bundle parameter;
	private UserInfo loginUser;
	private EditText publishText;// 发布微博信息内容
	private Button publishButton;// 发布微博信息按钮
	private ViewGroup lineContainer;// 容纳所有图表切换对应的小三角的容器
	private ViewGroup btnContainer;// 容纳所有图形切换按钮的容器
	private ViewGroup topView;// 放置在ListView的Header
	private TextView btnUp;
	private TextView btnFlat;
	private TextView btnDown;
	private PullDownView listView;// 用来显示列表数据
	private ImageView picture;
	private DetailActivityHandler mainHandler;// 主线程中创建（使用主线程的消息队列），负责解释消息的发送来源，并根据其信息执行主线程要做的事情
	private DetailActivityHandler handler;// 另外创建一个HandlerThread来作为Handler的消息队列
	private DetailActivityThreads threadFactory;// 用来创建后台运行的任务
	private ViewGroup pictureTipGroup;// 图片加载提示面板
	private TextView pictureTip;// 添加显示到pictureGroup
	private Button pictureRefresh;// 添加显示到pictureGroup
	private TextView backButton;// 返回
	/**
	 * Holds the currently selected period button, first set by insertButton and then by DrawImage.
	 * updateCollectBeanImage always redraws through it, so a stored chart path is shown only when
	 * its period is the selected one.
	 */
	private View defaultView;// 指向要需要默认加载的按钮
	private TextView editButton;
	private DetailAdapter listViewAdapter;
	/**
	 * The same list instance is handed to DetailAdapter, so every change here must be followed by
	 * notifyDataSetChanged. Because the list has a header, row positions are one higher than
	 * indexes in this list.
	 */
	private final List<WeiBoBean> lists = new ArrayList<WeiBoBean>();
	/**
	 * Page number of the last requested fetch. It is pre-incremented before each CreateInitThread,
	 * so the first request is page 1, the next load-more asks for page 2, and updateAll resets it
	 * to 0 so the following request is page 1 again.
	 */
	private int curPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);

		// 获取数据
		if (this.getIntent() != null)
		{
			// myData must be read before init, because init puts its name and code into the title
			// bar.
			parameter = this.getIntent().getBundleExtra("parameter");
			loginUser = (UserInfo) parameter.getSerializable("user");
			myData = parameter.getParcelable("data");
		}

		init();

		iconImageInit(loginUser);

		// Reports the "Microblog_List" event to Umeng analytics each time the screen is created.
		MobclickAgent.onEvent(this, "Microblog_List");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The background looper ends with the screen.
		handler.getLooper().quit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result code 2 means a post was deleted elsewhere: the bean arrives in the "deleteInfo"
		// bundle under "weibo", and a delete task for its status id is posted behind a progress
		// dialog. requestCode is not checked.
		if (resultCode == 2)
		{
			Bundle bundle = data.getBundleExtra("deleteInfo");
			WeiBoBean bean = bundle.getParcelable("weibo");

			this.showRoundProcessDialog();
			onDelete(bean.getStatusId());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rtn = false;

		// For the back key the screen hides the keyboard, finishes with RESULT_CANCELED and
		// returns false; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.hideInput(publishText);
			this.setResult(Activity.RESULT_CANCELED);// 0
			this.finish();
		}
		else
		{
			rtn = super.onKeyDown(keyCode, event);
		}

		return rtn;
	}

	/*----------------------------------------------------------以上内容都是系统继承Activity的函数，以下都是人为添加的函数----------------------------------------------------------*/

	/**
	 * 初始化变量，包括主要界面的加载，为画好K线图做准备
	 */
	private void init()
	{
		// The thread must be started before getLooper is called; getLooper then waits until the
		// background looper exists.
		HandlerThread ht = new HandlerThread("DetailActivity");
		ht.start();
		// Two handlers of the same class: this one runs on the UI thread's queue, and the next one
		// runs on the background thread's queue.
		mainHandler = new DetailActivityHandler(this, Looper.getMainLooper());
		handler = new DetailActivityHandler(this, ht.getLooper());

		mainHandler.removeMessages(0);// 确保消息队列中没有未关闭的

		// The factory gets the activity and both handlers, so the tasks it builds can run in the
		// background and still reach the UI.
		threadFactory = new DetailActivityThreads();
		threadFactory.setActivity(this);
		threadFactory.setMainHandler(mainHandler);
		threadFactory.setOtherHandler(handler);

		// Inflated with no parent and added as the list header, which moves every row position up
		// by one (see onItemClick).
		topView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.detail_top, null);

		listView = (PullDownView) findViewById(R.id.detail_list);
		listViewAdapter = new DetailAdapter(this, lists);
		listView.enableAutoFetchMore(true, 0);
		listView.getListView().setDivider(getResources().getDrawable(R.drawable.line));
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.getListView().setDividerHeight(1);
		listView.getListView().setFadingEdgeLength(0);
		listView.getListView().setAlwaysDrawnWithCacheEnabled(true);
		// The header is added before setAdapter, the order older ListView versions require.
		listView.getListView().addHeaderView(topView);
		listView.getListView().setHeaderDividersEnabled(false);
		listView.getListView().setFooterDividersEnabled(false);
		listView.getListView().setAdapter(listViewAdapter);
		listView.setOnPullDownListener(new PullDownListener(listView));
		listView.getListView().setOnItemClickListener(new OnClick());
		listView.notifyDidDataLoad(true);

		picture = (ImageView) this.findViewById(R.id.detail_image);

		pictureTipGroup = (ViewGroup) this.findViewById(R.id.detail_imageTipPanel);
		pictureTip = (TextView) findViewById(R.id.detail_imageTip);
		// The tip panel shows a loading message at start; the refresh button stays hidden until
		// DrawImage meets an "Error" path.
		pictureTip.setText("图片正在加载中，请耐心等待");
		pictureRefresh = (Button) this.findViewById(R.id.detail_imageRefresh);
		pictureRefresh.setVisibility(View.GONE);
		// One OnClick class serves every view; its onClick picks the action by comparing the
		// clicked view with the fields.
		pictureRefresh.setOnClickListener(new OnClick());

		// 与title相关的一切
		editButton = (TextView) this.findViewById(R.id.title_editBtn);
		// Title bar setup: the edit button is hidden, the back button is shown, and the small
		// title panel displays myData's name and code, so myData must be non-null here.
		editButton.setVisibility(View.GONE);
		backButton = (TextView) this.findViewById(R.id.title_backBtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClick());
		findViewById(R.id.title_txtTitle).setVisibility(View.GONE);
		findViewById(R.id.title_titlePanel).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_smallTitle)).setText(myData.getName());
		((TextView) findViewById(R.id.title_smallCode)).setText(myData.getCode());

		btnFlat = (TextView) this.findViewById(R.id.detail_btnFlat);
		btnFlat.setOnClickListener(new OnClick());
		btnUp = (TextView) this.findViewById(R.id.detail_btnUp);
		btnUp.setOnClickListener(new OnClick());
		btnDown = (TextView) this.findViewById(R.id.detail_btnDown);
		btnDown.setOnClickListener(new OnClick());
		publishButton = (Button) findViewById(R.id.detail_btnPublish);
		publishButton.setOnClickListener(new OnClick());
		publishText = (EditText) this.findViewById(R.id.detail_txtPublish);

		// Both containers get the same count, four, with slot 1 selected. DrawImage relies on
		// this, because it pairs child i in each container with period index i + 1.
		insertLine(4, 1);
		insertButton(4, 1);

		// 最后发送启动线程
		this.showRoundProcessDialog();// 显示ProgressDialog
		// Requests the first page in the background; the pre-increment moves curPage from 0 to 1.
		handler.post(threadFactory.CreateInitThread(myData, loginUser, ++curPage));
	}

	/**
	 * 动态插入图形切换按钮对应的小三角
	 * 
	 * @param count
	 *            需要插入多少个
	 */
	private void insertLine(final int count, final int defaultGroup)
	{
		// A count of zero or less adds nothing. Slots are numbered from 1, and only the slot equal
		// to defaultGroup gets the triangle drawable.
		if (count > 0)
		{
			// 插入布局
			LayoutInflater inflater = this.getLayoutInflater();
			lineContainer = (ViewGroup) findViewById(R.id.detail_linecontainer);

			for (int i = 1; i <= count; i++)
			{
				ViewGroup line = (ViewGroup) inflater.inflate(R.layout.detail_line, null);

				// Weight 1 on every slot lets them share the container width equally, for example
				// four quarters.
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				line.setLayoutParams(layout);
				lineContainer.addView(line);

				ImageView three = (ImageView) line.findViewById(R.id.detail_line_three);
				if (defaultGroup != i)
				{
					three.setBackgroundResource(android.R.color.transparent);
				}
				else
				{
					three.setBackgroundResource(R.drawable.clsbgthree);
				}
			}
		}
	}

	/**
	 * 动态插入图形切换按钮
	 * 
	 * @param count
	 *            需要插入多少个按钮
	 */
	private void insertButton(final int count, final int defaultBtn)
	{
		// Same numbering as insertLine: buttons run from 1 to count, and only defaultBtn gets the
		// selected background.
		if (count > 0)
		{
			// 插入布局
			LayoutInflater inflater = this.getLayoutInflater();
			btnContainer = (ViewGroup) findViewById(R.id.detail_buttoncontainer);

			for (int i = 1; i <= count; i++)
			{
				ViewGroup btnGroup = (ViewGroup) inflater.inflate(R.layout.detail_btn, null);

				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				btnGroup.setLayoutParams(layout);
				btnContainer.addView(btnGroup);

				Button mainBtn = (Button) btnGroup.findViewById(R.id.detail_btn_main);
				if (defaultBtn != i)
				{
					mainBtn.setBackgroundResource(R.drawable.clsbigbg);
				}
				else
				{
					mainBtn.setBackgroundResource(R.drawable.clsbg);
					// Recording the default button lets updateCollectBeanImage draw a chart before
					// the user has clicked any period.
					defaultView = mainBtn;
				}

				// 设置Text
				if (i == 1)
				{
					mainBtn.setText("分时");
				}
				else if (i == 2)
				{
					mainBtn.setText("日K");
				}
				else if (i == 3)
				{
					mainBtn.setText("周K");
				}
				else if (i == 4)
				{
					mainBtn.setText("月K");
				}
				// The 1-based index is stored on both the button and its group, so a click on
				// either one reaches DrawImage through the TimeKey tag branch.
				mainBtn.setTag(R.string.TimeKey, i);
				btnGroup.setTag(R.string.TimeKey, i);

				// 设置监听
				mainBtn.setOnClickListener(new OnClick());
				btnGroup.setOnClickListener(new OnClick());
			}
		}
	}

	/**
	 * 加载数据，刷新界面
	 */
	public synchronized void initMainUI(Bundle data)
	{
		// 提取相关数据
		final boolean isFirst = data.getBoolean("isFirst");
		final CollectBean result = data.getParcelable("data");
		final ReturnInfo vote = (ReturnInfo) data.getSerializable("vote");

		this.stopDialog();

		if (result != null)
		{
			final List<WeiBoBean> rtnData = result.getList();
			if (isFirst)
			{
				lists.clear();
				if (rtnData != null && rtnData.size() > 0)
				{
					lists.addAll(0, rtnData);
				}
				else
				{
					this.switchToOtherTip(this.createEmptyListTip("还没有人发布相关微博，赶紧来抢个沙发吧！"));
				}

				listView.notifyDidDataLoad(false);
			}
			else
			{
				if (rtnData != null && rtnData.size() > 0)
				{
					lists.addAll(rtnData);
				}
				else
				{
					this.switchToOtherTip(this.createTextView("全部数据加载完成"));
				}

				// Passes true when the page came back empty or null; for example, a page 3 with no
				// posts reports that nothing more was loaded.
				listView.notifyDidLoadMore(rtnData == null || rtnData.size() == 0);
			}

			listViewAdapter.notifyDataSetChanged();

			// Each call refreshes one vote button; a null vote leaves all three unchanged.
			this.updateButtonText(vote, VOTETYPE.DOWN);
			this.updateButtonText(vote, VOTETYPE.UP);
			this.updateButtonText(vote, VOTETYPE.FLAT);

			// 隐藏软键盘
			this.hideInput(publishText);

			// 启动走势图下载
			handler.post(threadFactory.ImageDownloadThread(result, 0));
		}
		else
		{
			this.promptDialogBox(getString(R.string.ServerError));

			this.hideInput(publishText);
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	/**
	 * 更新新增的评论等微博
	 */
	public synchronized void updateAll()
	{
		// Resetting to 0 makes the pre-increment below request page 1 again.
		curPage = 0;
		handler.post(threadFactory.CreateInitThread(myData, loginUser, ++curPage));
	}

	/**
	 * 弹出删除框
	 */
	public synchronized void toDelete(WeiBoBean bean)
	{
		// The dialog keeps the bean; nothing is deleted until its OK button is pressed.
		DeleteDialog del = new DeleteDialog(DetailActivity.this, R.style.DeleteDialog);
		del.deleteBean = bean;
		del.getWindow().setGravity(Gravity.CENTER);
		del.show();
	}

	/**
	 * 删除微博信息
	 */
	private synchronized void onDelete(final String id)
	{
		// 启动后台线程，发出删除微博的请求
		handler.post(threadFactory.CreateDeleteThread(id));
	}

	/**
	 * 更新用户头像
	 */
	public synchronized void updateUserIcon(WeiBoBean bean, String downPath)
	{
		// Matches posts by status id, so every entry with that id gets the new icon path; the
		// adapter is notified once after the loop.
		if (lists != null && lists.size() != 0)
		{
			for (WeiBoBean weibo : lists)
			{
				if (weibo.getStatusId().equals(bean.getStatusId()))
				{
					weibo.setIconPath(downPath);
				}
			}

			listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新K线走势图的路径
	 * 
	 * @param data
	 *            新的数据
	 * @param time
	 *            设置分时、日K、周K、月K
	 * @param path
	 *            需要逐一设置的路径
	 */
	public synchronized void updateCollectBeanImage(CollectBean data, String time, String path)
	{
		// trimToEmpty turns a null time into "", which matches no key. An unknown key changes no
		// path, but the selected chart is still redrawn.
		final String key = StringUtils.trimToEmpty(time);

		OnClick emulatorClick = new OnClick();
		if (key.equals("time"))
		{
			myData.setQuotationPicPath(path);
		}
		else if (key.equals("day"))
		{
			myData.setDayKPicPath(path);
		}
		else if (key.equals("week"))
		{
			myData.setWeekKpicPath(path);
		}
		else if (key.equals("month"))
		{
			myData.setMonthKPicPath(path);
		}

		// Redraws using the selected button, so a path stored for another period stays hidden
		// until that period is clicked.
		emulatorClick.DrawImage(defaultView);
	}

	/**
	 * 更新看涨，看平，看跌的文本
	 * 
	 * @param voteType
	 *            看涨、看平、看跌类型
	 * @param vote
	 *            新数据
	 */
	public synchronized void updateButtonText(final ReturnInfo vote, final VOTETYPE voteType)
	{
		// ALL recurses into the three single-type calls, and a null vote changes nothing.
		// Html.fromHtml renders the font color, and the &nbsp; keeps the label and the percent
		// apart; for example, UP shows 看涨 followed by getUpPercent in red.
		TextView btnType = null;
		String title = "";

		if (vote != null)
		{
			if (voteType != VOTETYPE.ALL)
			{
				if (voteType == VOTETYPE.DOWN)
				{
					btnType = btnDown;
					title = "看跌&nbsp;<font color='#009933'>" + vote.getDownPercent() + "</font>";
				}
				else if (voteType == VOTETYPE.FLAT)
				{
					btnType = btnFlat;
					title = "看平&nbsp;<font color='#666666'>" + vote.getEqualPercent() + "</font>";
				}
				else if (voteType == VOTETYPE.UP)
				{
					btnType = btnUp;
					title = "看涨&nbsp;<font color='#FE0000'>" + vote.getUpPercent() + "</font>";
				}

				btnType.setText(Html.fromHtml(title));
			}
			else
			{
				updateButtonText(vote, VOTETYPE.DOWN);
				updateButtonText(vote, VOTETYPE.UP);
				updateButtonText(vote, VOTETYPE.FLAT);
			}
		}
	}

	/*----------------------------------------------------------内部类----------------------------------------------------------*/

	/**
	 * 删除对话框
	 * 
	 */
	private class DeleteDialog extends Dialog implements android.content.DialogInterface.OnCancelListener, android.view.View.OnClickListener
	{
		private TextView okBtn;
		private WeiBoBean deleteBean;

		public DeleteDialog(Context context)
		{
			super(context);
		}

		public DeleteDialog(Context context, int theme)
		{
			super(context, theme);
		}

		protected DeleteDialog(Context context, boolean cancelable, android.content.DialogInterface.OnCancelListener cancelListener)
		{
			super(context, cancelable, cancelListener);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.delete_pop);

			// 设置popup的大小
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
			// The popup is sized from the screen in pixels: width minus 100, and 0.382 of the
			// height. A 480x800 screen gives 380 by 305, since 800 × 0.382 = 305.6 and the int
			// cast truncates it.
			layoutParams.width = d.getWidth() - 100;
			layoutParams.height = (int) (d.getHeight() * 0.382);
			layout.setLayoutParams(layoutParams);

			okBtn = (TextView) findViewById(R.id.deletepop_ok);
			okBtn.setOnClickListener(this);

			setOnCancelListener(this);
		}

		/**
		 * Cancelling the dialog, for example with the back key, keeps the post.
		 */
		@Override
		public void onCancel(DialogInterface dialog)
		{
		}

		@Override
		public void onClick(View v)
		{
			// deleteBean must be set (toDelete does it before show). The delete is posted to the
			// background, then the popup closes.
			if (v == okBtn)
			{
				// 确定删除微博
				onDelete(deleteBean.getStatusId());

				this.dismiss();
			}
		}
	}

	/**
	 * 下拉到底(自动获取下一页)
	 * 
	 */
	private class PullDownListener implements PullDownView.OnPullDownListener
	{
		private PullDownView sender;

		private PullDownListener(PullDownView sender)
		{
			this.sender = sender;
		}

		@Override
		public void onRefresh()
		{
			// Pull-down refresh fetches nothing; it reports the refresh as finished right away.
			sender.notifyDidRefresh(false);
		}

		@Override
		public void onLoadMore()
		{
			DetailActivity.this.showRoundProcessDialog();
			// Fetches the next page: after the first load curPage is 1, so this asks for page 2.
			handler.post(DetailActivity.this.threadFactory.CreateInitThread(myData, loginUser, ++curPage));
		}
	}

	/**
	 * 监听器类
	 */
	private class OnClick implements View.OnClickListener, AdapterView.OnItemClickListener
	{
		@Override
		public void onClick(View view)
		{
			// Vote, refresh and tagged period views are checked first; the publish and back
			// buttons carry no TimeKey tag, so they reach their own branches.
			if (view == btnUp)
			{
				MobclickAgent.onEvent(DetailActivity.this, "Microblog_SuggUp");

				DetailActivity.this.showRoundProcessDialog();// 显示ProgressDialog
				handler.post(threadFactory.CreateVoteThread(myData, loginUser, VOTETYPE.UP));
			}
			else if (view == btnDown)
			{
				MobclickAgent.onEvent(DetailActivity.this, "Microblog_SuggDown");

				DetailActivity.this.showRoundProcessDialog();// 显示ProgressDialog
				handler.post(threadFactory.CreateVoteThread(myData, loginUser, VOTETYPE.DOWN));
			}
			else if (view == btnFlat)
			{
				MobclickAgent.onEvent(DetailActivity.this, "Microblog_SuggFlat");

				DetailActivity.this.showRoundProcessDialog();// 显示ProgressDialog
				handler.post(threadFactory.CreateVoteThread(myData, loginUser, VOTETYPE.FLAT));
			}
			else if (view == pictureRefresh)
			{
				// A manual refresh shows a prompt and posts the chart download with argument 1.
				DetailActivity.this.promptDialogBox("正在刷新中。。。");

				handler.post(threadFactory.ImageDownloadThread(myData, 1));
			}
			else if (view.getTag(R.string.TimeKey) != null)
			{
				DrawImage(view);
			}
			else if (view == publishButton)
			{
				// The text is trimmed before it is checked: empty text is rejected, and 140
				// characters or more is rejected, so at most 139 characters are posted.
				String content = StringUtils.trimToEmpty(publishText.getText().toString());

				// 检查输入的内容是否符合要求
				if (content.length() == 0)
				{
					DetailActivity.this.promptDialogBox("请输入微博内容");
				}
				else if (content.length() >= 140)
				{
					DetailActivity.this.promptDialogBox("微博内容太长");
				}
				else
				{
					// 判断CODE和NAME是否为空，讲道理CODE和NAME除非网络服务器传输过程出错外是不可能为空的
					if (StringUtils.isBlank(myData.getCode()))
					{
						DetailActivity.this.promptDialogBox(getString(R.string.ServerError) + ":CODE为空");
					}
					else if (StringUtils.isBlank(myData.getName()))
					{
						DetailActivity.this.promptDialogBox(getString(R.string.ServerError) + ":NAME为空");
					}
					else
					{
						MobclickAgent.onEvent(DetailActivity.this, "Microblog_Publish");

						DetailActivity.this.showRoundProcessDialog();// 显示ProgressDialog
						handler.post(threadFactory.CreatePublishThread(myData, loginUser, content));

						// The content was already captured in the task, so the box can be cleared
						// right after posting.
						publishText.setText("");
						DetailActivity.this.hideInput(publishText);
					}
				}
			}
			else if (view == backButton)
			{
				DetailActivity.this.hideInput(publishText);

				DetailActivity.this.setResult(Activity.RESULT_CANCELED);// 0
				DetailActivity.this.finish();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
		{
			// 列表带有Header，位置需减一；点到Header或列表外的行时忽略
			if (position < 1 || position > lists.size())
			{
				return;
			}

			// Position 1 is the first post, lists.get(0), because position 0 is the header.
			WeiBoBean weibo = lists.get(position - 1);

			Bundle parameter = new Bundle();
			parameter.putSerializable("user", loginUser);
			parameter.putParcelable("collect", myData);
			parameter.putParcelable("weibo", weibo);

			DetailActivity.this.showRoundProcessDialog();
			// Opening the comment screen is left to the background task, which receives the user,
			// the item under "collect" and the post under "weibo".
			handler.post(threadFactory.CreateToCommentThread(parameter));
		}

		/**
		 * Takes the 1-based index from the clicked view's tag. It moves the triangle and the bold,
		 * selected background to child index − 1 in each container and makes that button
		 * defaultView. It then loads the chart path for the period: index 1 → quotation, 2 → day,
		 * 3 → week, 4 → month.
		 */
		private void DrawImage(View view)
		{
			String path = null;

			// 设置图片
			Integer index = (Integer) view.getTag(R.string.TimeKey);
			for (int i = 0; i < lineContainer.getChildCount(); i++)
			{
				ImageView image = (ImageView) lineContainer.getChildAt(i).findViewById(R.id.detail_line_three);

				if (i == index - 1)// 因为index从1开始
				{
					image.setBackgroundResource(R.drawable.clsbgthree);
				}
				else
				{
					image.setBackgroundResource(android.R.color.transparent);
				}
			}
			// 设置按钮状态
			for (int i = 0; i < btnContainer.getChildCount(); i++)
			{
				Button mainBtn = (Button) btnContainer.getChildAt(i).findViewById(R.id.detail_btn_main);

				if (i == index - 1)
				{
					mainBtn.setBackgroundResource(R.drawable.clsbg);
					mainBtn.getPaint().setFakeBoldText(true);
					defaultView = mainBtn;
				}
				else
				{
					mainBtn.setBackgroundResource(R.drawable.clsbigbg);
					mainBtn.getPaint().setFakeBoldText(false);
				}
			}

			// 得到路径，并加载该路径下面的文件
			if (index == 1)
			{
				path = myData.getQuotationPicPath();
			}
			else if (index == 2)
			{
				path = myData.getDayKPicPath();
			}
			else if (index == 3)
			{
				path = myData.getWeekKpicPath();
			}
			else if (index == 4)
			{
				path = myData.getMonthKPicPath();
			}

			// The literal path "Error" marks a failed download: the image is hidden, and the
			// failure tip and the refresh button are shown.
			if ("Error".equals(path))
			{
				picture.setVisibility(View.GONE);
				pictureTipGroup.setVisibility(View.VISIBLE);
				pictureTip.setText("加载失败，刷新试试");
				pictureRefresh.setVisibility(View.VISIBLE);// 显示重新加载按钮
			}
			else
			{
				if (StringUtils.isNotBlank(path) && new File(path).exists())
				{
					BitmapProcess process = BitmapProcess.getInstance();
					// Decodes the chart to screen width, or to 180 when Configure.screenWidth is
					// still 0, with 250 as the height.
					Bitmap bmp = process.getBitmap(path, Configure.screenWidth == 0 ? 180 : Configure.screenWidth, 250);

					// The result of registBitmap replaces bmp; if it is null, the picture view is
					// shown but keeps its previous image.
					bmp = process.registBitmap(path, bmp);
					picture.setVisibility(View.VISIBLE);
					pictureTipGroup.setVisibility(View.GONE);

					if (bmp != null)
					{
						picture.setImageBitmap(bmp);
					}
				}
				else
				{
					// A blank path or a missing file leaves the tip panel visible and the picture
					// hidden.
					picture.setVisibility(View.GONE);
					pictureTipGroup.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
