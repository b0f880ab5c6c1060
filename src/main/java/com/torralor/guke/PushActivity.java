/*
 * Lets the user turn push messages on or off and opens the screen for their time window. It first
 * draws the stored settings, then shows a progress dialog and fetches the server copy with
 * PushSettingsTask; on success that copy is saved and redrawn. Tapping a toggle flips the icons
 * and userInfo's flag at once, then PushTimeTask sends it; ReceiveData saves on success or reloads
 * the stored settings to undo the flip. After the time screen returns RESULT_OK, userInfo is
 * re-read from SettingsStore.
 */
package com.torralor.guke;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.PushSettingsTask;
import com.torralor.guke.task.PushTimeTask;

/**
 * 推送设置界面
 */
public class PushActivity extends BaseActivity<Object> implements	View.OnClickListener, DataReceiver {
	private TextView backView;
	private ImageView pushOnView;
	private ImageView pushOffView;
	private LinearLayout timeLayout;
	private TextView timeText;
	/**
	 * Never assigned, so it is 0; onActivityResult matches the time screen's reply by it.
	 */
	private int timeRequestCode;
	private int updateType = 0;
	/**
	 * ReceiveData tells a settings load (1) from a status update (0) by these values.
	 */
	private int loadType = 1;
	private UserInfo userInfo;
	private PushTimeTask pushTask;
	private PushSettingsTask settingsTask;
	private SettingsStore userHelper;
	public Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_push_black);
		} else {
			setContentView(R.layout.activity_push);
		}
		userHelper = new SettingsStore(getApplicationContext());
		// userInfo must be read before initViews, whose refreshPushView draws from it.
		userInfo = userHelper.getUserInfo();
		initViews();
		showRoundProcessDialog();
		loadPushSettings();
	}
	
	//更新推送状态,0 为关闭,1为打开
	private void updatePushStatus(int isPush){
		pushTask = new PushTimeTask(this);
		// Sends the stored push time unchanged together with the new flag, 0 or 1.
		pushTask.execute(updateType, userInfo.getUserId(), isPush, userInfo.getPushTime());
	}
	
	//加载用户的推送设置
	private void loadPushSettings(){
		settingsTask = new PushSettingsTask(this);
		settingsTask.execute(loadType, userInfo);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 初始化控件
	private void initViews() {
		backView = (TextView) findViewById(R.id.push_backBtn);
		backView.setOnClickListener(this);
		timeLayout = (LinearLayout) findViewById(R.id.push_view_time);
		timeLayout.setOnClickListener(this);
		timeText = (TextView) findViewById(R.id.push_txt_time);
		pushOffView = (ImageView) findViewById(R.id.push_img_off);
		pushOffView.setOnClickListener(this);
		pushOnView = (ImageView) findViewById(R.id.push_img_on);
		pushOnView.setOnClickListener(this);
		
		refreshPushView();
	}
	
	//更新界面,时间点显示,推送状态
	private void refreshPushView(){
		// Only "N" counts as off; any other value, null included, shows push as on with the time
		// row clickable.
		if ("N".equals(userInfo.getIsPush())) {
			pushOffView.setVisibility(View.VISIBLE);
			pushOnView.setVisibility(View.GONE);
			timeText.setText("");
			timeLayout.setClickable(false);
		}else {
			pushOnView.setVisibility(View.VISIBLE);
			pushOffView.setVisibility(View.GONE);
			timeText.setText(userInfo.getPushTime());
			timeLayout.setClickable(true);
		}
	}

	public void onClick(View v) {
		if (AppUtils.isFastDoubleClick()) {
			return;
		}
		if (v == pushOnView) {
			//点击关闭推送
			pushOnView.setVisibility(View.GONE);
			pushOffView.setVisibility(View.VISIBLE);
			userInfo.setIsPush("N");
			showRoundProcessDialog();
			updatePushStatus(0);
		} else if (v == pushOffView) {
			//点击开启推送
			pushOffView.setVisibility(View.GONE);
			pushOnView.setVisibility(View.VISIBLE);
			userInfo.setIsPush("Y");
			showRoundProcessDialog();
			updatePushStatus(1);
		} else if (v == timeLayout) {
			//设置有效时间
			startActivityForResult(new Intent(this,
					PushTimeSettingActivity.class), timeRequestCode);
		} else if (v == backView) {
			finish();
		}
	}
	
	//按下返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	//返回执行回调
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == timeRequestCode) {
			if (resultCode == RESULT_OK) {
				//重新刷新时间段
				userInfo = userHelper.getUserInfo();
				timeText.setText(userInfo.getPushTime());
			}
		}
	}

	//接收数据
	@Override
	public void ReceiveData(int statusCode, int resultType, Object result) {
		if (resultType == loadType) {
			stopDialog();
			switch (statusCode) {
			// Only SUCCESS is handled for the load; other statuses just close the dialog and keep
			// the stored view.
			case BaseTask.SUCCESS:
				userInfo = (UserInfo) result;
				userHelper.saveUserInfo(userInfo);
				refreshPushView();
				break;
			}
		}else if (resultType == updateType) {
			stopDialog();
			if (statusCode != BaseTask.SUCCESS) {
				// 设置失败,恢复为已保存的状态
				userInfo = userHelper.getUserInfo();
				refreshPushView();
			}
			switch (statusCode) {
			case BaseTask.SUCCESS:
				userHelper.saveUserInfo(userInfo);
				refreshPushView();
				break;
			case BaseTask.NETWORK://网络异常
				Toast.makeText(this, "抱歉,网络异常,设置失败了", Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.NO_DATA:
				// For NO_DATA the toast text is the task's result object.
				Toast.makeText(this, result.toString(), Toast.LENGTH_SHORT).show();
				break;
			case BaseTask.FAILURE:
				Toast.makeText(this, "抱歉,设置失败了", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	@Override
	public void showRoundProcessDialog() {
		showRoundProcessDialog(getString(R.string.DataLoading));
	}

	@Override
	public void showRoundProcessDialog(String message) {
		ProgressDialogKeyListener keyListener = new ProgressDialogKeyListener(this);
		// Each call creates a new dialog and overwrites the field, so stopDialog cancels only the
		// latest one.
		dialog = new ProgressDialog(this);
		dialog.setOnKeyListener(keyListener);
		dialog.setCancelable(true);
		dialog.show();
		// Set after show(), so this layout replaces the one ProgressDialog builds when it is first
		// shown.
		dialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	@Override
	public void stopDialog() {
		if (dialog != null) {
			dialog.cancel();
		}
	}

}
