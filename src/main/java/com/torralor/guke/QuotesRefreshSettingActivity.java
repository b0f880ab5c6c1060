/*
 * Lets the user choose a quote refresh interval for normal mode (never, 15, 30 or 60) and for wifi
 * mode (never or 10), each stored as a string in SettingsStore under "refreshTime" and
 * "refreshTimeWifi". onCreate loads each stored value twice, once as the saved copy and once as
 * the working selection, and marks the matching row by showing its check image. Row clicks change
 * only the selection and the marks. Leaving through the finish text or the back key calls
 * saveSettings, which writes whatever differs from the saved copy and then stops and may restart
 * RefreshStockService.
 */
package com.torralor.guke;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.service.RefreshStockService;

public class QuotesRefreshSettingActivity extends BaseActivity<Object> implements
		View.OnClickListener {
	// 返回
	private TextView finishText;
	// 15秒
	private RelativeLayout layout15Second;
	// 30秒
	private RelativeLayout layout30Second;
	// 60秒
	private RelativeLayout layout60Second;
	// 从不
	private RelativeLayout neverLayout;

	/**
	 * Check marks for the four normal-mode rows; each click handler shows one and hides the other
	 * three, so at most one stays visible.
	 */
	private ImageView img15Second;
	private ImageView img30Second;
	private ImageView img60Second;
	private ImageView imgNever;
	
	// wifi模式下的选项
	private RelativeLayout layoutNeverWifi;
	private RelativeLayout layout10SecondWifi;

	/**
	 * Check marks for the two wifi rows, switched in pairs the same way as the normal-mode marks.
	 */
	private ImageView imgNeverWifi;
	private ImageView img10SecondWifi;	
	
	private SettingsStore prefs;
	private UserInfo userInfo;

	// 最普通模式下加载保存值
	private String savedRefreshTime;
	// 最普通模式下加载选择值
	private String selectedRefreshTime;
	
	// 在wifi模式下加载保存值
	private String savedRefreshTimeWifi;
	// 在wifi模式下加载选择值
	private String selectedRefreshTimeWifi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_quotes_refresh_setting_black);
		} else {
			setContentView(R.layout.activity_quotes_refresh_setting);
		}

		prefs = new SettingsStore(getApplicationContext());
		userInfo = prefs.getUserInfo();

		// 初始化保存值和选择值
		savedRefreshTime = prefs.getString("refreshTime", "15");
		// The selection starts equal to the saved value, so saveSettings finds no change unless a
		// row is clicked.
		selectedRefreshTime = prefs.getString("refreshTime", "15");

		savedRefreshTimeWifi = prefs.getString("refreshTimeWifi", "10");
		selectedRefreshTimeWifi = prefs.getString("refreshTimeWifi", "10");

		// Must run before the visibility calls below, because the image fields are null until
		// bindViews fills them.
		bindViews();

		// Any stored value other than never, 15 or 30 falls through to the 60-second mark; a
		// stored "45" would show the 60 row as chosen.
		if ("never".equals(savedRefreshTime)) {
			imgNever.setVisibility(View.VISIBLE);
		} else if ("15".equals(savedRefreshTime)) {
			img15Second.setVisibility(View.VISIBLE);
		} else if ("30".equals(savedRefreshTime)) {
			img30Second.setVisibility(View.VISIBLE);
		} else {
			img60Second.setVisibility(View.VISIBLE);
		}
		
		// wifi 设置值
		if ("never".equals(savedRefreshTimeWifi)) {
			imgNeverWifi.setVisibility(View.VISIBLE);
		} else {
			// Any wifi value other than never, including the default 10, marks the 10-second row.
			img10SecondWifi.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void bindViews() {
		// The finish text and every option row share this activity as their listener; onClick
		// tells them apart by view id.
		finishText = (TextView) findViewById(R.id.layout_quotes_refresh_setting_finish);
		finishText.setOnClickListener(this);

		layout15Second = (RelativeLayout) findViewById(R.id.layout_quotes_refresh_setting_15_second);
		layout15Second.setOnClickListener(this);

		layout30Second = (RelativeLayout) findViewById(R.id.layout_quotes_refresh_setting_30_second);
		layout30Second.setOnClickListener(this);

		layout60Second = (RelativeLayout) findViewById(R.id.layout_quotes_refresh_setting_60_second);
		layout60Second.setOnClickListener(this);

		neverLayout = (RelativeLayout) findViewById(R.id.layout_quotes_refresh_setting_never);
		neverLayout.setOnClickListener(this);

		img15Second = (ImageView) findViewById(R.id.img_quotes_refresh_setting_15_second);
		img30Second = (ImageView) findViewById(R.id.img_quotes_refresh_setting_30_second);
		img60Second = (ImageView) findViewById(R.id.img_quotes_refresh_setting_60_second);
		imgNever = (ImageView) findViewById(R.id.img_quotes_refresh_setting_never);
		
		// wifi
		img10SecondWifi = (ImageView) findViewById(R.id.img_quotes_refresh_setting_10_second_wifi);
		imgNeverWifi = (ImageView) findViewById(R.id.img_quotes_refresh_setting_never_wifi);
		
		layout10SecondWifi = (RelativeLayout) findViewById(R.id.layout_quotes_refresh_setting_10_second_wifi);
		layout10SecondWifi.setOnClickListener(this);
		
		layoutNeverWifi = (RelativeLayout) findViewById(R.id.layout_quotes_refresh_setting_never_wifi);
		layoutNeverWifi.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before they can change the selection or trigger a save.
		if (AppUtils.isFastDoubleClick()) {
			return;
		}

		switch (v.getId()) {
		// Only this path and the back key persist choices; until then they live only in the
		// selected fields.
		case R.id.layout_quotes_refresh_setting_finish:
			saveSettings();
			this.finish();
			break;
		case R.id.layout_quotes_refresh_setting_never:
			// Each normal-mode case records its value and makes its own mark the only visible one
			// of the four.
			selectedRefreshTime = "never";
			imgNever.setVisibility(View.VISIBLE);
			img15Second.setVisibility(View.GONE);
			img30Second.setVisibility(View.GONE);
			img60Second.setVisibility(View.GONE);
			break;
		case R.id.layout_quotes_refresh_setting_15_second:
			selectedRefreshTime = "15";
			img15Second.setVisibility(View.VISIBLE);
			imgNever.setVisibility(View.GONE);
			img30Second.setVisibility(View.GONE);
			img60Second.setVisibility(View.GONE);
			break;
		case R.id.layout_quotes_refresh_setting_30_second:
			selectedRefreshTime = "30";
			img30Second.setVisibility(View.VISIBLE);
			imgNever.setVisibility(View.GONE);
			img15Second.setVisibility(View.GONE);
			img60Second.setVisibility(View.GONE);
			break;
		case R.id.layout_quotes_refresh_setting_60_second:
			selectedRefreshTime = "60";
			img60Second.setVisibility(View.VISIBLE);
			imgNever.setVisibility(View.GONE);
			img15Second.setVisibility(View.GONE);
			img30Second.setVisibility(View.GONE);
			break;
			
			// wifi时间里设置
		case R.id.layout_quotes_refresh_setting_never_wifi:
			// The wifi cases work the same way but change only the wifi selection and its two
			// marks.
			selectedRefreshTimeWifi = "never";
			imgNeverWifi.setVisibility(View.VISIBLE);
			img10SecondWifi.setVisibility(View.GONE);
			break;
		case R.id.layout_quotes_refresh_setting_10_second_wifi:
			selectedRefreshTimeWifi = "10";
			img10SecondWifi.setVisibility(View.VISIBLE);
			imgNeverWifi.setVisibility(View.GONE);
			break;			
		default:
			break;
		}
	}

	/*
	 * 保存刷新时间，有变化时重启刷新服务
	 */
	private void saveSettings() {
		// Writes only the keys that changed. The saved fields are not updated afterwards, since
		// the activity finishes right after this call.
		if (!savedRefreshTime.equals(selectedRefreshTime)) {
			prefs.putString("refreshTime", selectedRefreshTime);
		}

		if (!savedRefreshTimeWifi.equals(selectedRefreshTimeWifi)) {
			prefs.putString("refreshTimeWifi", selectedRefreshTimeWifi);
		}

		// The service is touched only if at least one interval changed. For example, normal 15 to
		// never with wifi still 10 stops the service and starts it again because wifi is not
		// never; with both set to never it stays stopped.
		if (!savedRefreshTime.equals(selectedRefreshTime)
				|| !savedRefreshTimeWifi.equals(selectedRefreshTimeWifi)) {
			AppUtils.resetRefreshState();

			Intent serviceIntent = new Intent(QuotesRefreshSettingActivity.this,
					RefreshStockService.class);
			stopService(serviceIntent);

			// 有一个不为"never"的，就开启服务
			if (!"never".equals(selectedRefreshTime) ||
					!"never".equals(selectedRefreshTimeWifi)) {
				startService(serviceIntent);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves and finishes the activity, and handled keeps its false value on that
		// path; every other key goes to the superclass, whose result is returned.
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveSettings();
			this.finish();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

}
