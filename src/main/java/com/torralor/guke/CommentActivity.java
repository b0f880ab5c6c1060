/*
 * Shows one status post with its paginated comment list and lets the user comment on it, forward
 * it, or do both. onCreate reads the user, collected stock and post from the "parameter" bundle,
 * then init starts a background HandlerThread and builds two CommentActivityHandler instances, one
 * on that looper and one on the main looper, both handed to CommentActivityThreads. Work runnables
 * are posted to the background handler, and the public synchronized methods such as initMainUI
 * update the screen from result data. curPage and lists are shared by every loading path:
 * resetting curPage to 0 and then pre-incrementing requests page 1, while load-more requests the
 * next page. The caller gets result code 1 on a normal exit and 2, with a "deleteInfo" extra,
 * after a confirmed delete.
 */
package com.torralor.guke;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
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
import com.torralor.common.util.BitmapProcess;
import com.torralor.common.util.Utils;
import com.torralor.guke.adapter.CommentAdapter;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.CommentBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.handler.CommentActivityHandler;
import com.torralor.guke.handler.CommentActivityHandler.CommentType;
import com.torralor.guke.thread.CommentActivityThreads;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 评论界面Activity
 * 
 */
public class CommentActivity extends BaseActivity {
	/**当前微博*/
	private WeiBoBean currentWeiBo;
	/**评论列表当前页数*/
	private int curPage = 0;
	/**调用当前Activity时传递的Bundle*/
    private Bundle parameter;
    /**登录用户*/
    private UserInfo loginUser;
    /**当前微博所属收藏股票*/
    private CollectBean myCollect;
    
    /**当前微博 主ImageView*/
	private ImageView icon;
	/**当前微博 主TextView用户名*/
	private TextView userName;
	/**当前微博 主TextView发表时间*/
	private TextView time;
	/**当前微博 主TextView，显示转发数*/
	private TextView repostCount;
	/**当前微博 主TextView，显示评论数*/
	private TextView commentCount;
	/**当前微博 主TextView内容*/
	private TextView content;
	/**主线程Handler*/
	private CommentActivityHandler mainHandler;
	/**子线程Handler*/
	private CommentActivityHandler handler;
	/**线程工厂*/
	private CommentActivityThreads threadFactory;
	/**评论列表ListView*/
	private PullDownView listView;
	/**评论列表ListViewAdapter*/
	private CommentAdapter listViewAdapter;
	/**评论列表集合*/
	private final List<CommentBean> lists = new ArrayList<CommentBean>();
	
	/**顶端编辑*/
	private TextView editButton;
	/**顶端返回*/
	private TextView backButton;
	/**转发按钮*/
	private Button btnForward;
	/**评论按钮*/
	private Button btnComment;
	/**评论和转发按钮*/
	private Button btnForAndComm;
	/**刷新评论区按钮*/
	private Button btnRefresh;
	/**发送按钮*/
	private Button btnPublish;
	/**评论编辑框*/
	private EditText publishText;
	/**按钮面板*/
	private ViewGroup buttonPanel;
	/**评论面板*/
	private ViewGroup commentPanel;
	/**列表顶部ViewGroup*/
	private ViewGroup topView;
	/**当前评论类型*/
	private CommentType commentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment);
		// The extras must be read before init, which dereferences currentWeiBo for the nick, time,
		// counts and content, and myCollect for the title name and code.
		if(this.getIntent() != null)
		{
			parameter = this.getIntent().getBundleExtra("parameter");
			loginUser = (UserInfo) parameter.getSerializable("user");
			myCollect = parameter.getParcelable("collect");
			currentWeiBo = parameter.getParcelable("weibo");
		}
        init();
        iconImageInit(loginUser);
        MobclickAgent.onEvent(this, "Comment_List");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background looper ends with the screen.
		handler.getLooper().quit();
	}
	
	/**
	 * Back is handled in two stages: an open comment panel is closed first and the button panel
	 * restored, and only a Back with the panel hidden hides the keyboard and exits with result
	 * code 1. Back returns false in both cases; every other key goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(commentPanel.getVisibility() == View.VISIBLE)
			{
				commentPanel.setVisibility(View.GONE);
				buttonPanel.setVisibility(View.VISIBLE);
			}else{
				hideInput(publishText);
				setResult(1);
				finish();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void init(){
		// The thread is started before getLooper is called, so the background handler below gets a
		// live looper.
		HandlerThread thread = new HandlerThread("CommentActivity");
		thread.start();
		// Both handlers share one class but run on different loopers; every runnable in this
		// activity is posted to the background one, so that work runs off the UI thread.
		mainHandler = new CommentActivityHandler(CommentActivity.this,Looper.getMainLooper());
		handler = new CommentActivityHandler(CommentActivity.this, thread.getLooper());
		mainHandler.removeMessages(0);
		threadFactory = new CommentActivityThreads();
		threadFactory.setActivity(this);
		threadFactory.setMainHandler(mainHandler);
		threadFactory.setOtherHandler(handler);
		// The comment_top layout becomes the list header, which shifts adapter positions by one;
		// onItemClick subtracts that one again.
		topView = (ViewGroup)LayoutInflater.from(this).inflate(R.layout.comment_top, null);
		listViewAdapter = new CommentAdapter(CommentActivity.this,lists);
		listView = (PullDownView)findViewById(R.id.comment_list);
		listView.enableAutoFetchMore(true, 0);
		listView.getListView().setDivider(getResources().getDrawable(R.drawable.line));
		listView.getListView().setCacheColorHint(Color.TRANSPARENT);
		listView.getListView().setDividerHeight(1);
		listView.getListView().setFadingEdgeLength(0);
		listView.getListView().setAlwaysDrawnWithCacheEnabled(true);
		listView.getListView().addHeaderView(topView);
		listView.getListView().setAdapter(listViewAdapter);
		listView.getListView().setOnItemClickListener(new OnClick());
		listView.setOnPullDownListener(new PullDownListener(listView));
		listView.notifyDidDataLoad(true);
		
		icon = (ImageView)findViewById(R.id.detail_item_icon);
		userName = (TextView)findViewById(R.id.detail_item_userName);
		userName.setText(currentWeiBo.getNick());
		time = (TextView)findViewById(R.id.detail_item_time);
		time.setText(currentWeiBo.getDatetime());
		repostCount = (TextView)findViewById(R.id.detail_item_count1);
		repostCount.setText(String.valueOf(currentWeiBo.getRepostCount()));
		commentCount = (TextView)findViewById(R.id.detail_item_count2);
		commentCount.setText(String.valueOf(currentWeiBo.getCommCount()));
		content = (TextView)findViewById(R.id.detail_item_content);
		// LinkMovementMethod lets clickable spans in the converted content receive taps instead of
		// being plain text.
		content.setText(Utils.getContent(currentWeiBo.getStatusContent()));
		content.setMovementMethod(LinkMovementMethod.getInstance());
        publishText = (EditText)findViewById(R.id.comment_txtPublish);
        editButton = (TextView)findViewById(R.id.title_editBtn);
        editButton.setVisibility(View.GONE);
        backButton = (TextView)findViewById(R.id.title_backBtn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new OnClick());
		findViewById(R.id.title_txtTitle).setVisibility(View.GONE);
		findViewById(R.id.title_titlePanel).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.title_smallTitle)).setText(myCollect.getName());
		((TextView)findViewById(R.id.title_smallCode)).setText(myCollect.getCode());
		btnForward = (Button)findViewById(R.id.comment_btnForward);
		btnForward.setOnClickListener(new OnClick());
		btnComment = (Button)findViewById(R.id.comment_btnComment);
		btnComment.setOnClickListener(new OnClick());
		btnForAndComm = (Button)findViewById(R.id.comment_btnForAndComm);
		btnForAndComm.setOnClickListener(new OnClick());
		btnPublish = (Button)findViewById(R.id.comment_btnPublish);
		btnPublish.setOnClickListener(new OnClick());
		btnRefresh = (Button)findViewById(R.id.comment_listRefresh);
		btnRefresh.setOnClickListener(new OnClick());
		buttonPanel = (ViewGroup)findViewById(R.id.comment_buttonPanel);
		commentPanel = (ViewGroup)findViewById(R.id.comment_commentPanel);
		// First page request: curPage goes from 0 to 1 before it is passed, and the progress
		// dialog stays up until initMainUI calls stopDialog.
		showRoundProcessDialog();
		handler.post(threadFactory.CreateInitThread(currentWeiBo, loginUser, ++curPage));
	}
	
	/**
	 * 基本布局UI。此方法由handler的Message唤醒，注意多线程同步。
	 * 流程：
	 * 判断是否返回列表数据，如果有显示，否则提示用户
	 * 创建图片下载线程下载当前微薄布局中的图片和微博用户头像和评论用户头像
	 * @param data
	 */
	public synchronized void initMainUI(Bundle data)
	{ 
		// isFirst chooses replace or append: true clears lists and fills it from this page, false
		// appends the page to what is already shown.
		boolean isFirst = data.getBoolean("isFirst");
		WeiBoBean result = data.getParcelable("data");
		stopDialog();
		if(result != null)
		{
			List<CommentBean> rtnData = result.getList();
			if(isFirst)
			{
				lists.clear();
				// A first page with no comments leaves lists empty and swaps in an empty-list tip
				// instead.
				if(rtnData != null && rtnData.size()>0){
					lists.addAll(0, rtnData);
				}else{
					switchToOtherTip(createEmptyListTip("\u6682\u65e0\u76f8\u5173\u8bc4\u8bba\uff0c\u8d76\u7d27\u6765\u62a2\u4e2a\u6c99\u53d1\u5427\uff01"));
				}
				listView.notifyDidDataLoad(false);
			}else{
				if(rtnData != null && rtnData.size()>0){
					lists.addAll(rtnData);
				}else{
					switchToOtherTip(createTextView("\u5168\u90e8\u8bc4\u8bba\u52a0\u8f7d\u5b8c\u6210"));
				}
				// The flag passed is true exactly when this page returned no comments, for example
				// a null list or a size of 0.
				listView.notifyDidLoadMore(rtnData == null || rtnData.size() == 0);
			}
			listViewAdapter.notifyDataSetChanged();
			hideInput(publishText);
			// Image downloading for the returned post is queued on the background handler only
			// after the list has been updated.
			handler.post(threadFactory.ImageDownloadThread(result, 0));
		}else{
			// A null result means the load failed: an error prompt is shown and the screen closes
			// with the same result code 1 as Back.
			promptDialogBox(getString(R.string.ServerError));
			hideInput(publishText);
			setResult(1);
			finish();
		}
	}
	
	/**
	 * Resets paging so the next request is page 1 (0, then pre-increment to 1); unlike the refresh
	 * button it shows no progress dialog.
	 */
	public synchronized void updateAll()
	{
		curPage = 0;
		handler.post(threadFactory.CreateInitThread(currentWeiBo, loginUser, ++curPage));
	}
	
	/**
	 * 图片响应
	 * @param downLoadPath
	 */
	public synchronized void updateMicroBlogIcon(String downLoadPath) 
	{
		// trimToEmpty keeps a null path from reaching the File constructor, which throws on null.
		String path = StringUtils.trimToEmpty(downLoadPath);
		File file = new File(path);
		if(file.exists())
		{
			BitmapProcess bitmapProcess = BitmapProcess.getInstance();
			// The file is decoded at 120 by 120, registered with BitmapProcess under its path, and
			// only a non-null registered bitmap replaces the image; a missing file sets the
			// launcher drawable as background instead.
			Bitmap bitmap = bitmapProcess.getBitmap(path, 120, 120);
			bitmap = bitmapProcess.registBitmap(path, bitmap);
			if(bitmap != null)
			{
				icon.setImageBitmap(bitmap);
			}
		}else{
			icon.setBackgroundResource(R.drawable.ic_launcher);
		}
	}
	
	/**
	 * 更新微博评论头像
	 * @param bean
	 * @param downPath
	 */
	public synchronized void updateUserIcon(CommentBean bean,String downPath)
	{
		// Every comment whose cid equals the given bean's cid gets the downloaded path, then the
		// adapter redraws so the rows can show it.
		for(CommentBean comment : lists)
		{
			if(comment.getCid() == bean.getCid())
			{
				comment.setCommIconPath(downPath);
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Reverses the panel swap made by the compose buttons and clears the draft text.
	 */
	public synchronized void hidePanel()
	{
		commentPanel.setVisibility(View.GONE);
		buttonPanel.setVisibility(View.VISIBLE);
		publishText.setText("");
		hideInput(publishText);
	}
	
	public synchronized void noComment(Bundle value)
	{
		hideInput(publishText);
		// The bundle is stored in the dialog before show, so it is already set when the OK click
		// passes it to onDelete.
		DeleteDialog deleteDialog = new DeleteDialog(this,R.style.DeleteDialog);
		deleteDialog.data = value;
		deleteDialog.getWindow().setGravity(Gravity.CENTER);
		deleteDialog.show();
	}
	
	/**
	 * Hands the bundle back under "deleteInfo" with result code 2, which the caller can tell apart
	 * from the code 1 used by every other exit.
	 */
	private synchronized void onDelete(Bundle value)
	{
		Intent deleteIntent = new Intent();
		deleteIntent.putExtra("deleteInfo", value);
		setResult(2, deleteIntent);
		finish();
	}
	
	public synchronized void goComment(Bundle value)
	{
		// Reads the same "content" and "type" keys that publishContent writes, then posts a
		// comment runnable for currentWeiBo on the background handler.
		String content = value.getString("content");
		CommentType type = (CommentType) value.getSerializable("type");
		handler.post(threadFactory.CreateCommentThread(currentWeiBo, loginUser, content, type));
	}
	
	/**
	 * Confirmation dialog for a delete; it carries the bundle to return and acts only on its OK
	 * button.
	 */
	private class DeleteDialog extends Dialog implements android.content.DialogInterface.OnCancelListener  ,View.OnClickListener{
		private TextView okBtn;
		/**持有的数据，删除时回传给调用方*/
		private Bundle data;

		protected DeleteDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public DeleteDialog(Context context, int theme) {
			super(context, theme);
		}

		public DeleteDialog(Context context) {
			super(context);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.delete_pop);
			LinearLayout layout = (LinearLayout)findViewById(R.id.layout);
			ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
			Display display = getWindowManager().getDefaultDisplay();
			// Display sizes are in pixels: on a 480 by 800 display the panel becomes 380 wide and
			// 305 high (800 times 0.382 is 305.6, cut to 305 by the int cast).
			layoutParams.width = display.getWidth() - 100;
			layoutParams.height = (int) (display.getHeight() * 0.382);
			layout.setLayoutParams(layoutParams);
			okBtn = (TextView)findViewById(R.id.deletepop_ok);
			okBtn.setOnClickListener(this);
			// The dialog is its own cancel listener, and that listener does nothing.
			setOnCancelListener(this);
		}

		/**
		 * Cancelling the dialog (for example with back) keeps the post; only OK ends in onDelete.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
		}

		@Override
		public void onClick(View v) {
			// Only the OK view reacts; onDelete finishes the activity, then dismiss closes the
			// dialog.
			if(v == okBtn)
			{
				onDelete(data);
				dismiss();
			}
		}
	}

	private class PullDownListener implements PullDownView.OnPullDownListener{
		private PullDownView sender;
		private PullDownListener(PullDownView sender)
		{
			this.sender = sender;
		}
		@Override
		public void onRefresh() {
			sender.notifyDidRefresh(false);
		}

		@Override
		public void onLoadMore() {
			// Load-more asks for the page after the last one requested: after page 1, the
			// pre-increment sends 2, and the result comes back through initMainUI.
			showRoundProcessDialog();
			handler.post(threadFactory.CreateInitThread(currentWeiBo, loginUser, ++curPage));
		}
	}

	/**
	 * One listener serves the back button, all five action buttons and the list rows, and picks
	 * the branch by comparing the clicked view with the stored fields.
	 */
	private class OnClick implements View.OnClickListener, AdapterView.OnItemClickListener{

		@Override
		public void onClick(View v) {
			String content = null;
			if(v == backButton)
			{
				hideInput(publishText);
				setResult(1);
				finish();
			}else if(v == btnComment)
			{
				// Each compose button records an analytics event, swaps buttonPanel for
				// commentPanel, stores the commentType that publish switches on, and sets its own
				// hint over an empty editor.
				MobclickAgent.onEvent(CommentActivity.this, "Comment_Publish");
				buttonPanel.setVisibility(View.GONE);
				commentPanel.setVisibility(View.VISIBLE);
				commentType = CommentType.COMMENT;
				publishText.setHint("\u8f93\u5165\u4f60\u7684\u8bc4\u8bba");
				publishText.setText("");
				hideInput(publishText);
			}else if(v == btnForward)
			{
				MobclickAgent.onEvent(CommentActivity.this, "Comment_Forward");
				buttonPanel.setVisibility(View.GONE);
				commentPanel.setVisibility(View.VISIBLE);
				commentType = CommentType.FORWARD;
				publishText.setHint("\u53ef\u4ee5\u8bf4\u8bf4\u5206\u4eab\u5fc3\u5f97\u54e6...");
				publishText.setText("");
				hideInput(publishText);
			}else if(v == btnForAndComm)
			{
				MobclickAgent.onEvent(CommentActivity.this, "Comment_Twice");
				buttonPanel.setVisibility(View.GONE);
				commentPanel.setVisibility(View.VISIBLE);
				commentType = CommentType.ALL;
				publishText.setHint("\u8f93\u5165\u4f60\u7684\u8bc4\u8bba\u5e76\u8f6c\u53d1\u5230\u65b0\u6d6a\u5fae\u535a");
				publishText.setText("");
				hideInput(publishText);
			}else if(v == btnRefresh)
			{
				// Refresh restarts paging at page 1 like updateAll, but also shows the progress
				// dialog until initMainUI arrives.
				curPage = 0;
				showRoundProcessDialog();
				handler.post(threadFactory.CreateInitThread(currentWeiBo, loginUser, ++curPage));
			}else if(v == btnPublish){
				switch(commentType)
				{
				case FORWARD:
				{
					// Forwarding accepts empty or long text; only a blank status id stops it.
					content = StringUtils.trimToEmpty(publishText.getText().toString());
					if(StringUtils.isBlank(currentWeiBo.getStatusId())){
						promptDialogBox(getString(R.string.ServerError) + ":\u5fae\u535aID\u4e3a\u7a7a");
						return;
					}
					publishContent(content, commentType);
					break;
				}
				case COMMENT:
				{
					content = StringUtils.trimToEmpty(publishText.getText().toString());
					if(content.length() == 0){
						promptDialogBox("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
						return;
					}
					// Text is trimmed first, so surrounding spaces do not count, and 140
					// characters or more are rejected, making 139 the longest accepted comment.
					if(content.length() >= 140){
						promptDialogBox("\u8bc4\u8bba\u5185\u5bb9\u592a\u957f");
						return;
					}
					if(StringUtils.isBlank(currentWeiBo.getStatusId())){
						promptDialogBox(getString(R.string.ServerError) + ":\u5fae\u535aID\u4e3a\u7a7a");
						return;
					}
					publishContent(content, commentType);
					break;
				}
				case ALL:
				{
					// The comment-and-forward case applies the same three checks as a plain
					// comment, in the same order.
					content = StringUtils.trimToEmpty(publishText.getText().toString());
					if(content.length() == 0){
						promptDialogBox("\u8bf7\u8f93\u5165\u8bc4\u8bba\u5185\u5bb9");
						return;
					}
					if(content.length() >= 140){
						promptDialogBox("\u8bc4\u8bba\u5185\u5bb9\u592a\u957f");
						return;
					}
					if(StringUtils.isBlank(currentWeiBo.getStatusId())){
						promptDialogBox(getString(R.string.ServerError) + ":\u5fae\u535aID\u4e3a\u7a7a");
						return;
					}
					publishContent(content, commentType);
					break;
				}
				}
			}
		}
		
		/**
		 * Clears and hides the editor, then packs the draft with its type plus the same user,
		 * collect and weibo keys onCreate reads, and posts the publish runnable behind a progress
		 * dialog.
		 */
		private void publishContent(String content,CommentType type)
		{
			publishText.setText("");
			hideInput(publishText);
			Bundle data = new Bundle();
			data.putString("content", content);
			data.putSerializable("type", type);
			data.putSerializable("user", loginUser);
			data.putParcelable("collect", myCollect);
			data.putParcelable("weibo", currentWeiBo);
			showRoundProcessDialog();
			handler.post(threadFactory.CreateToCommentThread(data));
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position 0 is the header view; skip clicks outside the comment list
			if(position < 1 || position > lists.size()){
				return;
			}
			CommentBean selBean = lists.get(position -1);
			// The tapped comment is marked selected and every comment with a different cid is
			// cleared; comments sharing its cid keep their current flag.
			selBean.setSelect(true);
			for(CommentBean bean : lists){
				if(bean.getCid() != selBean.getCid()){
					bean.setSelect(false);
				}
			}
			listViewAdapter.notifyDataSetChanged();
		}
	}
}
