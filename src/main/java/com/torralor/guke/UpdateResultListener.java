/*
 * Umeng update callback for the about screen: status 0 opens the library's update dialog with the
 * response, status 1 shows a toast saying the app is current, and any other status shows a retry
 * toast.
 */
package com.torralor.guke;

import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * Tells the answer of an update check: a new version opens the update dialog, else a message.
 */
public class UpdateResultListener implements UmengUpdateListener {

	private AboutSoftwareActivity activity;

	public UpdateResultListener(AboutSoftwareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUpdateReturned(int status, UpdateResponse response) {
		switch (status) {
		case 0:
			// The response describes the new version, and the dialog shows it.
			UmengUpdateAgent.showUpdateDialog(activity, response);
			break;
		case 1:
			Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			break;
		// Every status besides 0 and 1 is treated as a failed check.
		default:
			Toast.makeText(activity, "检查更新失败,请稍后再试", Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
