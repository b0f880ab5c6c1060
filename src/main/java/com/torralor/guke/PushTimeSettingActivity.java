/*
 * Lets the user pick the hours of the push window on two wheels, start 0 to 23 and end 1 to 24,
 * filled from the stored pushTime. The OK view builds a "start:00-end:00" string in isTimeChanged;
 * if it differs from the stored one, a progress dialog opens and PushTimeTask sends it, otherwise
 * the screen just closes. On SUCCESS the new time is saved to SettingsStore and RESULT_OK is set
 * before finishing, which PushActivity uses to re-read it; back and cancel close with no result.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.pickview.NumericWheelAdapter;
import com.torralor.common.pickview.WheelView;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.PushTimeTask;

/**
 * 推送时间段有效设置界面
 */
public class PushTimeSettingActivity extends BaseActivity implements	View.OnClickListener, DataReceiver {
	private TextView backView;
	/**
	 * Built by isTimeChanged, then sent by savePushTime and saved in ReceiveData, so isTimeChanged
	 * must run first.
	 */
	private String pushTime;
	private TextView okView;
	private TextView cancelView;
	private String startTime;
	private String endTime;
	private WheelView startWheel;
	private WheelView endWheel;
	private UserInfo userInfo;
	private int saveType = 0;
	private PushTimeTask saveTask;
	private SettingsStore userHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_push_time_black);
		} else {
			setContentView(R.layout.activity_push_time);
		}
		userHelper = new SettingsStore(getApplicationContext());
		userInfo = userHelper.getUserInfo();
		initViews();
		// initWheels reads userInfo to place the wheels, so userInfo is loaded before it.
		initWheels();
	}

	private void initWheels() {
		startWheel = (WheelView) findViewById(R.id.start);
		startWheel.setAdapter(new NumericWheelAdapter(0, 23));
		endWheel = (WheelView) findViewById(R.id.end);
		// End index i stands for hour i + 1, so index 0 is 1 o'clock and index 23 is 24.
		endWheel.setAdapter(new NumericWheelAdapter(1, 24));

		// pushTime looks like "8:00-22:00"; only the hours count. Here start "8" gives index 8,
		// and end "22" gives index 21. With none saved the wheels stay on their first hours.
		if (userInfo.getPushTime() != null) {
			startTime = userInfo.getPushTime().split("-")[0];
			String start = startTime.split(":")[0];
			startWheel.setCurrentItem(Integer.parseInt(start));

			endTime = userInfo.getPushTime().split("-")[1];
			String end = endTime.split(":")[0];
			endWheel.setCurrentItem(Integer.parseInt(end) - 1);
		}

		// Each wheel gets a tagged item-selected listener plus a shared changing listener and a
		// shared scrolling listener, all given this activity.
		bindWheelListener(endWheel, "end");
		bindWheelListener(startWheel, "start");

		WheelChangedListener listener = new WheelChangedListener(this);

		startWheel.addChangingListener(listener);
		endWheel.addChangingListener(listener);

		WheelScrollingListener scrollListener = new WheelScrollingListener(this);
		startWheel.addScrollingListener(scrollListener);
		endWheel.addScrollingListener(scrollListener);
	}

	private void bindWheelListener(WheelView wheelView, String tag) {
		wheelView.addChangingListener(new WheelItemSelectedListener(this,tag));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews() {
		backView = (TextView) findViewById(R.id.push_backBtn);
		backView.setOnClickListener(this);
		okView = (TextView) findViewById(R.id.push_time_ok);
		okView.setOnClickListener(this);
		cancelView = (TextView) findViewById(R.id.push_time_cancel);
		cancelView.setOnClickListener(this);
	}
	
	private void savePushTime() {
		saveTask = new PushTimeTask(this);
		// The push flag is always 1, the value PushActivity sends for on.
		saveTask.execute(saveType, userInfo.getUserId(), 1, pushTime);
	}

	public void onClick(View v) {
		if (AppUtils.isFastDoubleClick()) {
			return;
		}
		if (v == backView) {
			finish();
		} else if (v == okView) {
			// Nothing is sent when the hours match the stored window; the screen just closes.
			if (isTimeChanged()) {
				showRoundProcessDialog(false);
				savePushTime();
			}else {
				finish();
			}
		} else if (v == cancelView) {
			finish();
		}
	}

	boolean startChanged = false;
	boolean endChanged = false;

	// 根据选中的时间生成新的时间段,并判断是否与原来的不同
	private boolean isTimeChanged() {
		String oldTime = userInfo.getPushTime();
		int start = startWheel.getCurrentItem();
		// Example: start item 8 and end item 21 give "8:00-22:00". Hours are not zero-padded, so a
		// stored "08:00-22:00" counts as changed, and a null stored time always does.
		int end = endWheel.getCurrentItem() + 1;
		pushTime = start + ":00" + "-" + end + ":00";
		if (pushTime.equalsIgnoreCase(oldTime)) {
			return false;
		}
		return true;
	}

	// 点击返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//接收数据回调
	@Override
	public void ReceiveData(int statusCode, int resultType, Object result) {
		if (resultType == saveType) {
			stopDialog();
			// Only SUCCESS closes the screen; on any other status it stays open so OK can be
			// pressed again.
			switch (statusCode) {
			case BaseTask.SUCCESS:
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
				userInfo.setPushTime(pushTime);
				userHelper.saveUserInfo(userInfo);
				//回调执行
				setResult(RESULT_OK);
				finish();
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
}
