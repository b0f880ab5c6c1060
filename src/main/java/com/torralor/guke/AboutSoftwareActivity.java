/*
 * Shows the about screen, picking the dark or light layout from the night-mode flag and showing
 * the version name with a "V" prefix. It also wires the finish and update-check buttons to their
 * listeners. configureUpdate sets the Umeng update agent not to pop up its prompt on its own and
 * registers UpdateResultListener, so the check result goes to that listener instead.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torralor.common.util.AppUtils;
import com.umeng.update.UmengUpdateAgent;

/**
 * 关于软件界面
 * 
 * 
 */

public class AboutSoftwareActivity extends BaseActivity {

	private TextView finishView;
	private Button updateButton;
	private TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		// Only the exact string "Y" selects the dark layout; any other value, including null,
		// gives the light one.
		if ("Y".equals(AppUtils.getNightModeFlag(this))) {
			setContentView(R.layout.activity_about_software_black);
		} else {
			setContentView(R.layout.activity_about_software);
		}

		finishView = (TextView) findViewById(R.id.layout_about_sorfware_finish);
		finishView.setOnClickListener(new FinishClickListener(this));

		// The update listener is registered before the update button gets its click handler, so
		// the listener is already in place for any check the button starts.
		configureUpdate();

		// 检查更新
		updateButton = (Button) findViewById(R.id.btn_about_software_update);
		updateButton.setOnClickListener(new UpdateClickListener(this));

		versionView = (TextView) findViewById(R.id.text_about_software_version_code);
		// A version name such as "2.1" is shown as "V2.1".
		versionView.setText("V" + AppUtils.getVersionName(this));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void configureUpdate() {
		UmengUpdateAgent.setUpdateCheckConfig(true);
		// 不自动弹出更新提示
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UpdateResultListener(this));
	}

}
