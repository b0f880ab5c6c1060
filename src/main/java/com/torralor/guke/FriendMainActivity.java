/*
 * Shows another user's profile screen: their posts in a pull-to-refresh list, two header counts,
 * and follow or unfollow buttons. Each network action runs as a task started with an integer task
 * code and this activity, and every outcome comes back through ReceiveData, which branches first
 * on that code and then on the BaseTask result. Acting on a post first checks that the post still
 * exists. On success, the stored pendingAction picks the next screen or a like call. On NO_DATA,
 * an authorization check either offers the delete dialog or logs the user out. selectedWeiBo,
 * pendingAction and currentWeiBoPosition carry state from the call that starts an action to the
 * callback that finishes it.
 */
package com.torralor.guke;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.custom.XListView;
import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.adapter.WeiBoListAdapter;
import com.torralor.guke.bean.CollectBean;
import com.torralor.guke.bean.MyStockFriendBean;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.bean.WeiBoBean;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.AttentionTask;
import com.torralor.guke.task.CheckAuthTask;
import com.torralor.guke.task.CheckWeiBoExistTask;
import com.torralor.guke.task.LikeWeiBoTask;
import com.torralor.guke.task.LoadFriendWeiBoTask;
import com.torralor.guke.task.SendCommentTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FriendMainActivity extends BaseActivity<Object> implements
		View.OnClickListener, XListView.IXListViewListener, DataReceiver {

	private TextView backView;
	private XListView weiBoListView;
	private WeiBoListAdapter weiBoAdapter;
	/**
	 * The same list object goes to the adapter and to every load task; on success ReceiveData only
	 * notifies the adapter, so the rows shown are whatever the task left in this list.
	 */
	List<WeiBoBean> weiBoList;

	private String friendUid;
	/**
	 * Follow state as passed in by the caller (1 means followed, per updateAttenButtons); it is
	 * not reassigned after onCreate, so it serves as the baseline for the exit check.
	 */
	private int isFriend;

	private String friendName;

	private TextView subNumberView;
	/**
	 * Current follow state, updated by the first-page load and by the follow and unfollow
	 * callbacks.
	 */
	private int friendStatus;
	private MyStockFriendBean friendBean;

	private LinearLayout myStockLayout;
	private TextView myStockNumberView;
	private Button attenButton;
	private Button unattenButton;
	private TextView nameView;

	/**
	 * Post chosen by the last netForCheckWeiBoExist call; the existence callback, likeWeiBo and
	 * toDelete all read it afterwards.
	 */
	WeiBoBean selectedWeiBo;

	/**
	 * 0 opens CommentActivity, 1 and 2 open SendWeiBoActivity with flag 1 or 2, 3 sends a like;
	 * any other value does nothing once the check succeeds.
	 */
	private int pendingAction; // 记录点击操作

	/**
	 * Request codes for startActivityForResult; only requestSend results change row counts in
	 * onActivityResult.
	 */
	private int requestNone = 0;
	private int requestSend = 1;

	/**
	 * ReceiveData compares taskCode against these codes in one if-else chain, so the values must
	 * stay distinct or a result would reach the wrong branch.
	 */
	private int loadTaskCode = 0;
	private int loadMoreTaskCode = 1;
	private int attentionTaskCode = 2;
	private int unattentionTaskCode = 3;
	private int checkWeiBoTaskCode = 7;

	private int sendCommentTaskCode = 8;

	private SendCommentTask sendCommentTask;
	private CheckAuthTask checkAuthTask;
	private int authTaskCode = 14;
	private int likeTaskCode = 15;
	private LikeWeiBoTask likeWeiBoTask;
	/**
	 * Row index used by sendComment, the like callback and onActivityResult; this class only reads
	 * it, so each callback uses whatever value it holds at that moment.
	 */
	public int currentWeiBoPosition = 0;

	private SettingsStore userInfoManager;
	private UserInfo userInfo;

	private LoadFriendWeiBoTask loadWeiBoTask;
	private AttentionTask attentionTask;
	private CheckWeiBoExistTask checkWeiBoExistTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		// Both layouts must define every id looked up in initViews, because either one may be
		// loaded.
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_friend_main_black);
		} else {
			setContentView(R.layout.activity_friend_main);
		}

		userInfoManager = new SettingsStore(getApplicationContext());
		userInfo = userInfoManager.getUserInfo();

		// getExtras() must be non-null here; a missing isFriend extra reads as 0, which shows the
		// follow button.
		friendUid = this.getIntent().getExtras().getString("fuid");
		friendName = this.getIntent().getExtras().getString("fname");

		isFriend = this.getIntent().getExtras().getInt("isFriend");
		friendStatus = isFriend;

		// friendBean carries the name and id to both AttentionTask calls.
		friendBean = new MyStockFriendBean();
		friendBean.setName(friendName);
		friendBean.setUserId(friendUid);

		// Views are set up before loading starts, because the load callback writes into them.
		initViews();
		loadFirstPage();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.view_back);
		backView.setOnClickListener(this);

		weiBoListView = (XListView) findViewById(R.id.listView_newfriend);
		weiBoListView.setXListViewListener(this);
		weiBoListView.setPullLoadEnable(true); // 启用上拉加载
		weiBoListView.setPullRefreshEnable(true); // 启用下拉刷新
        weiBoListView.setDivider(null);
		weiBoList = new ArrayList<WeiBoBean>();
		// The adapter receives the same weiBoList reference, so changes made to the list appear
		// after a notify.
		weiBoAdapter = new WeiBoListAdapter(this, weiBoList, "", "",
				1);
		weiBoListView.setAdapter(weiBoAdapter);
		weiBoListView.setFooterTextView("加载中,请稍候");
		weiBoListView.setOnItemClickListener(new FriendWeiBoItemClickListener(this));

		subNumberView = (TextView) findViewById(R.id.friend_main_subnumber);
		myStockNumberView = (TextView) findViewById(R.id.friend_main_myStockNumber);
		myStockLayout = (LinearLayout) findViewById(R.id.friend_main_mystock);
		myStockLayout.setOnClickListener(this);
		nameView = (TextView) findViewById(R.id.friend_main_name);
		nameView.setText(friendName);
		attenButton = (Button) findViewById(R.id.friend_main_btn_atten);
		attenButton.setOnClickListener(this);
		unattenButton = (Button) findViewById(R.id.friend_main_btn_noatten);
		unattenButton.setOnClickListener(this);

		// On your own profile both buttons are hidden, and updateAttenButtons skips that case, so
		// they stay hidden.
		if (userInfo.getUserId().equals(friendUid)) {
			attenButton.setVisibility(View.GONE);
			unattenButton.setVisibility(View.GONE);
		}
		updateAttenButtons(isFriend);
	}

	/**
	 * A value of 1 shows only unfollow; any other value shows only follow.
	 */
	private void updateAttenButtons(int result) {
		if (!userInfo.getUserId().equals(friendUid)) {
			if (result == 1) {
				unattenButton.setVisibility(View.VISIBLE);
				attenButton.setVisibility(View.GONE);
			} else {
				attenButton.setVisibility(View.VISIBLE);
				unattenButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * First-page and next-page loads differ only in task code; ReceiveData refreshes the header
	 * counts and follow state only for loadTaskCode.
	 */
	private void loadFirstPage() {
		loadWeiBoTask = new LoadFriendWeiBoTask(this);
		loadWeiBoTask.execute(loadTaskCode, userInfo, friendUid, weiBoList);
	}

	private void loadNextPage() {
		loadWeiBoTask = new LoadFriendWeiBoTask(this);
		loadWeiBoTask.execute(loadMoreTaskCode, userInfo, friendUid, weiBoList);
	}

	/**
	 * Runs only after the existence check returns NO_DATA; its result decides between the delete
	 * dialog and logging out.
	 */
	private void checkAuth() {
		checkAuthTask = new CheckAuthTask(this);
		checkAuthTask.execute(authTaskCode, userInfo.getAccess_token());
	}

	/**
	 * The row index is passed along so that the success result returns it as an Integer and that
	 * row is removed.
	 */
	private void sendComment(String weiboId, String uid) {
		sendCommentTask = new SendCommentTask(this);
		sendCommentTask.execute(sendCommentTaskCode, weiboId,
				currentWeiBoPosition, uid);
	}

	/**
	 * The progress dialog shown here is stopped by the existence callback, except after NO_DATA,
	 * where it stays up until the auth callback stops it.
	 */
	public void netForCheckWeiBoExist(WeiBoBean bean, int action) {
		showRoundProcessDialog();
		selectedWeiBo = bean;
		pendingAction = action;
		checkWeiBoExistTask = new CheckWeiBoExistTask(this);
		checkWeiBoExistTask.execute(checkWeiBoTaskCode,
				userInfo.getAccess_token(), bean.getStatusId());
	}

	/**
	 * The last argument is 1 for follow and 2 for unfollow; both share AttentionTask and are told
	 * apart by their task codes.
	 */
	private void attention() {
		new AttentionTask(this).execute(attentionTaskCode, userInfo, friendBean,
				1);
	}

	private void unattention() {
		new AttentionTask(this).execute(unattentionTaskCode, userInfo, friendBean,
				2);
	}

	@Override
	public void onRefresh() {
		loadFirstPage();
	}

	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	/**
	 * Stops both indicators, since either a refresh or a load-more may be the one ending, then
	 * stamps the current time as the refresh time.
	 */
	private void finishLoad() {
		weiBoListView.stopRefresh();
		weiBoListView.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy年MM月dd日  HH:mm");
		String date = dateFormat.format(new Date());
		weiBoListView.setRefreshTime(date);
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

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

			// The result is OK only when the follow state differs from the one passed in.
			// friendStatus starts as isFriend until a load or follow call sets it.
			if (isFriend != friendStatus) {
				setResult(Activity.RESULT_OK); // 设置返回码
			}
			finish();

		}

		// Other keys are not passed to super, so Activity's default key handling is skipped for
		// them.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped, so a double tap cannot start two follow tasks.
		if (!AppUtils.isFastDoubleClick()) {
			if (v == backView) {
				// Same exit rule as the back key in onKeyDown.
				if (isFriend != friendStatus) {
					setResult(Activity.RESULT_OK); // 设置返回码
				}
				finish();
			} else if (v == myStockLayout) {
				Intent intent = new Intent(FriendMainActivity.this,
						FriendAttentionActivity.class);
				intent.putExtra("fuid", friendUid);
				intent.putExtra("fName", friendName);
				// The follow count is passed as the text currently shown, not as a number.
				intent.putExtra("attenCount", myStockNumberView.getText()
						.toString().trim());
				startActivity(intent);

			} else if (v == attenButton) {
				// The dialog stays up until the follow or unfollow branch of ReceiveData stops it.
				showRoundProcessDialog();
				attention();
			} else if (v == unattenButton) {
				showRoundProcessDialog();
				unattention();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Reread so that later tasks use whatever user data is stored now.
		userInfo = userInfoManager.getUserInfo();
		// authExpired is set when authorization fails, so this screen also closes when a child
		// returns after that.
		if (AppUtils.authExpired) {
			finish();
		} else if (requestCode == requestNone) {

		} else if (requestCode == requestSend) {
			// 1 adds a repost, 2 adds a comment, 3 adds both, always on the row at
			// currentWeiBoPosition. That index must still be valid in weiBoList when the child
			// screen returns.
			if (resultCode == 1) {
				// Example: with resultCode 3 and a row holding 4 reposts and 7 comments, the row
				// ends at 5 and 8.
				int repostCount = weiBoList.get(currentWeiBoPosition)
						.getRepostCount();
				weiBoList.get(currentWeiBoPosition).setRepostCount(
						repostCount + 1);
				weiBoAdapter.notifyDataSetChanged();
			} else if (resultCode == 2) {
				int commCount = weiBoList.get(currentWeiBoPosition)
						.getCommCount();
				weiBoList.get(currentWeiBoPosition).setCommCount(commCount + 1);
				weiBoAdapter.notifyDataSetChanged();
			} else if (resultCode == 3) {
				int repostCount = weiBoList.get(currentWeiBoPosition)
						.getRepostCount();
				weiBoList.get(currentWeiBoPosition).setRepostCount(
						repostCount + 1);
				int commCount = weiBoList.get(currentWeiBoPosition)
						.getCommCount();
				weiBoList.get(currentWeiBoPosition).setCommCount(commCount + 1);
				weiBoAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void ReceiveData(int resultCode, int taskCode, Object result) {

		if (taskCode == loadTaskCode) {

			finishLoad();

			switch (resultCode) {
			case BaseTask.SUCCESS:
				weiBoAdapter.notifyDataSetChanged();
				// The result text is comma separated: field 0 goes to subNumberView, field 1 to
				// myStockNumberView, and field 2 is the follow state, e.g. "12,30,1" shows 12 and
				// 30 and switches to the unfollow button.
				subNumberView.setText(result.toString().split(",")[0]);
				myStockNumberView.setText(result.toString().split(",")[1]);
				friendStatus = Integer.parseInt(result.toString().split(",")[2]);
				updateAttenButtons(friendStatus);
				weiBoListView.setFooterTextView("查看更多");
				break;
			case BaseTask.NETWORK:
				weiBoListView.setFooterTextView("网络异常,下拉刷新试试");
				break;
			case BaseTask.NO_DATA:
				try {
					// friendStatus is parsed first, so if the result has fewer than three fields,
					// the exception skips all header updates and the old values stay.
					friendStatus = Integer.parseInt(result.toString()
							.split(",")[2]);
					subNumberView.setText(result.toString().split(",")[0]);
					myStockNumberView.setText(result.toString().split(",")[1]);
					updateAttenButtons(friendStatus);
				} catch (Exception e) {
				}

				weiBoListView.setFooterTextView("暂无微博信息");
				break;
			case BaseTask.FAILURE:
				weiBoListView.setFooterTextView("加载异常了,下拉刷新试试");
				break;
			}

		} else if (taskCode == loadMoreTaskCode) {

			finishLoad();

			// Network and failure results only toast here, leaving the footer text unchanged.
			switch (resultCode) {
			case BaseTask.SUCCESS:
				weiBoAdapter.notifyDataSetChanged();
				break;
			case BaseTask.NETWORK:
				Toast.makeText(this, "网络异常了,请稍候再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				weiBoListView.setFooterTextView("全部数据加载完毕");
				break;
			case BaseTask.FAILURE:
				Toast.makeText(this, "加载异常了,请稍候再试", Toast.LENGTH_SHORT).show();
				break;

			}

		} else if (taskCode == checkWeiBoTaskCode) {
			switch (resultCode) {
			case BaseTask.SUCCESS:
				stopDialog();

				// requestNone is used, so returning from the comment screen changes no counts.
				if (pendingAction == 0) {
					Intent intent = new Intent(FriendMainActivity.this,
							CommentActivity.class);
					Bundle parameter = new Bundle();
					parameter.putSerializable("user", userInfo);
					parameter.putParcelable("collect", new CollectBean());
					parameter.putParcelable("weibo", selectedWeiBo);
					intent.putExtra("parameter", parameter);
					startActivityForResult(intent, requestNone);
				} else if (pendingAction == 1) {
					Intent intent = new Intent(FriendMainActivity.this,
							SendWeiBoActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("name", "");
					intent.putExtra("code", "");

					intent.putExtra("nick", selectedWeiBo.getNick());
					intent.putExtra("id", selectedWeiBo.getStatusId());
					intent.putExtra("statusId", selectedWeiBo.getStatusId());
					intent.putExtra("tmsgId", selectedWeiBo.getTmsgId());

					intent.putExtra("replyName", selectedWeiBo.getNick());
					String content = selectedWeiBo.getStatusContent();
					// Only the first 40 characters are sent as the reply preview, e.g. a
					// 55-character post is cut to 40.
					if (content.length() > 40) {
						content = content.substring(0, 40);
					}
					intent.putExtra("replyContent", content);
					intent.putExtra("replyPic", selectedWeiBo.getIconUrl());
					startActivityForResult(intent, requestSend);
				} else if (pendingAction == 2) {

					Intent intent = new Intent(FriendMainActivity.this,
							SendWeiBoActivity.class);
					intent.putExtra("flag", 2);
					intent.putExtra("name", "");
					intent.putExtra("code", "");

					intent.putExtra("nick", selectedWeiBo.getNick());
					intent.putExtra("id", selectedWeiBo.getStatusId());
					intent.putExtra("statusId", selectedWeiBo.getStatusId());
					intent.putExtra("tmsgId", selectedWeiBo.getTmsgId());

					startActivityForResult(intent, requestSend);
				} else if (pendingAction == 3) {// 点赞
					// The dialog was stopped above, so it is shown again for the like request.
					showRoundProcessDialog();
					likeWeiBo();
				}
				break;
			case BaseTask.NETWORK:
				stopDialog();
				Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				// The post was not found, so the dialog is left open and the authorization check
				// decides what follows.
				checkAuth();

				break;
			default:
				break;
			}

		} else if (taskCode == authTaskCode) {
			stopDialog();
			switch (resultCode) {
			case BaseTask.SUCCESS:
				// Valid authorization means the post exists no longer, so the delete dialog is
				// offered for selectedWeiBo.
				toDelete();
				break;
			case BaseTask.NETWORK:
				Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
			case BaseTask.FAILURE:
				// Stored user data and token are cleared, and the flag is set so screens that
				// receive a result afterwards also close.
				clearLoginData();
				Toast.makeText(this, "抱歉,您在新浪微博的授权已过期或失效,请您重新登录", Toast.LENGTH_SHORT).show();
				AppUtils.authExpired = true;
				finish();
				break;
			default:
				break;
			}

		} else if (taskCode == sendCommentTaskCode) {
			stopDialog();

			switch (resultCode) {
			case BaseTask.SUCCESS:
				// The result is the position passed to sendComment; removing it shifts the later
				// rows up by one.
				int position = (Integer) result;
				weiBoList.remove(position);
				weiBoAdapter.notifyDataSetInvalidated();
				break;
			case BaseTask.NETWORK:
				Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				Toast.makeText(this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.FAILURE:

				Toast.makeText(this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		} else if (taskCode == likeTaskCode) {
			stopDialog();

			switch (resultCode) {
			case BaseTask.SUCCESS:

				// "000" means the post is now liked; any other result counts as an unlike, with
				// the count floored at 0. For example, 5 becomes 6 or 4, and 0 stays 0.
				int count = weiBoList.get(currentWeiBoPosition).getLikeCount();
				if ("000".equals(result)) {// 赞
					count += 1;
					weiBoList.get(currentWeiBoPosition).setIsLiked(1);
				} else {
					if (count > 0) {
						count -= 1;
					}
					weiBoList.get(currentWeiBoPosition).setIsLiked(0);
				}
				weiBoList.get(currentWeiBoPosition).setLikeCount(count);
				weiBoAdapter.notifyDataSetChanged();

				// The adapter gets the raw result too, in addition to the row fields set above.
				weiBoAdapter.updateLikeState(result.toString());

				break;
			case BaseTask.NETWORK:
				Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case BaseTask.FAILURE:
				Toast.makeText(this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		} else if (taskCode == attentionTaskCode) {
			stopDialog();
			switch (resultCode) {
			case BaseTask.SUCCESS:
				// Same visible effect as updateAttenButtons(1) on another user's profile, with the
				// state recorded for the exit check.
				friendStatus = 1;
				attenButton.setVisibility(View.GONE);
				unattenButton.setVisibility(View.VISIBLE);
				break;
			case BaseTask.NETWORK:
				Toast.makeText(FriendMainActivity.this, "网络异常,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				// In this case the result text is shown to the user as the message.
				Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case BaseTask.FAILURE:
				Toast.makeText(this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		} else if (taskCode == unattentionTaskCode) {
			stopDialog();

			switch (resultCode) {
			case BaseTask.SUCCESS:
				// Recording 0 here lets the exit check see a change from the state passed in.
				friendStatus = 0;
				unattenButton.setVisibility(View.GONE);
				attenButton.setVisibility(View.VISIBLE);
				break;
			case BaseTask.NETWORK:
				Toast.makeText(FriendMainActivity.this, "网络异常,请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			case BaseTask.FAILURE:
				Toast.makeText(this, "服务器异常,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Clears both the stored user info and the saved access token.
	 */
	private void clearLoginData() {
		userInfoManager.clearUserInfo();
		AccessTokenKeeper.clear(this);
	}

	/* 删除微博对话框 */
	private class DeleteWeiBoDialog extends Dialog implements
			DialogInterface.OnCancelListener, View.OnClickListener {
		/**
		 * Assigned by toDelete after construction and before show; onClick reads it.
		 */
		private WeiBoBean weiBo;

		private TextView okView;

		public DeleteWeiBoDialog(Context context) {
			super(context);
		}

		public DeleteWeiBoDialog(Context context, int theme) {
			super(context, theme);
		}

		protected DeleteWeiBoDialog(Context context, boolean cancelable,
				OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.delete_pop);

			// The dialog is sized from the screen: width minus 100 pixels and 0.382 of the height,
			// e.g. 1080x1920 gives 980x733.
			LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

			android.view.ViewGroup.LayoutParams params = layout
					.getLayoutParams();
			// Dialog has no getWindowManager, so this call resolves to the enclosing activity's.
			Display display = getWindowManager().getDefaultDisplay();
			params.width = display.getWidth() - 100;
			params.height = (int) (display.getHeight() * 0.382);

			layout.setLayoutParams(params);

			okView = (TextView) findViewById(R.id.deletepop_ok);
			okView.setOnClickListener(this);

			// Back or an outside tap only dismisses the dialog and deletes nothing.
			setOnCancelListener(this);

		}

		@Override
		public void onClick(View v) {
			if (!AppUtils.isFastDoubleClick()) {
				if (v == okView) {
					// The status and author ids come from the weibo chosen in
					// netForCheckWeiBoExist.
					sendComment(weiBo.getStatusId(), String.valueOf(weiBo.getUid()));
					// The dialog closes at once; the outcome arrives later in the
					// sendCommentTaskCode branch of ReceiveData.
					this.dismiss();
				}
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			dismiss();
		}
	}

	/**
	 * Called from the successful authorization callback once the existence check has found the
	 * post missing.
	 */
	public synchronized void toDelete() {
		DeleteWeiBoDialog dialog = new DeleteWeiBoDialog(this,
				R.style.DeleteDialog);
		// The post must be set before show, because the OK click reads it.
		dialog.weiBo = selectedWeiBo;
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
	}

	private void likeWeiBo() {
		// The like goes to selectedWeiBo, but the callback updates the row at
		// currentWeiBoPosition.
		likeWeiBoTask = new LikeWeiBoTask(this);
		likeWeiBoTask.execute(likeTaskCode, selectedWeiBo.getStatusId(),
				userInfo);

	}

}
