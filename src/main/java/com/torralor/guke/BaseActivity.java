/*
 * Base class for the app's screens. Static fields hold the login token, Weibo client and avatar
 * for all screens, and each screen reports resume and pause to the JPush and Umeng analytics SDKs.
 * A screen calls showRoundProcessDialog before a long task and stopDialog when it ends, and a
 * second show replaces the first dialog. iconImageInit and switchToOtherTip find views by id in
 * the current window, so they need a layout holding the title avatar or the list footer container.
 */
package com.torralor.guke;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torralor.common.util.BitmapProcess;
import com.torralor.guke.bean.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Base of every screen: the logged-in token and avatar, the round progress dialog, prompts,
 * the network check and the list tips.
 */
public class BaseActivity<T> extends Activity {

	/** The Weibo token of the current login, whichever screen logged in. */
	public static Oauth2AccessToken accessToken;
	public static Weibo microBlog;
	/** Local path of the logged-in user's avatar. */
	public static String userIcon;
	public static Bitmap userIconBitmap;

	/**
	 * Read once in onCreate and not updated later.
	 */
	protected int screenHeight;
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each SDK resume call here has a matching pause call in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	public void showRoundProcessDialog() {
		showRoundProcessDialog(true);
	}

	public void showRoundProcessDialog(String message) {
		showRoundProcessDialog(true);
	}

	public void showRoundProcessDialog(boolean cancelable) {
		// Dismisses any dialog already open, so only one is tracked and none is left on screen
		// without a reference.
		stopDialog();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(cancelable);
		progressDialog.show();
		// The dialog's content is swapped for the animated loading layout after show().
		progressDialog.setContentView(R.layout.loading_process_dialog_anim);
	}

	public void stopDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes a second stopDialog call do nothing.
			progressDialog = null;
		}
	}

	public void promptDialogBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void networkExption() {
		promptDialogBox(getString(R.string.NetworkExption));
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public void hideInput(View view) {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shows the logged-in user's avatar in the title bar; a tap opens the profile screen.
	 */
	public void iconImageInit(final UserInfo user) {
		ImageView header = (ImageView) findViewById(R.id.title_myHeader);
		// Decodes the avatar only when its file is on disk. Otherwise the bitmap already in
		// userIconBitmap stays in use, or the launcher icon is shown when there is none.
		if (StringUtils.isNotBlank(userIcon) && new File(userIcon).exists()) {
			BitmapProcess process = BitmapProcess.getInstance();
			// registBitmap returns the bitmap already cached for this path when there is a live
			// one, so the newly decoded copy is kept only the first time.
			userIconBitmap = process.registBitmap(userIcon, process.getBitmap(userIcon, 60, 60));
		}
		if (userIconBitmap != null) {
			header.setImageBitmap(userIconBitmap);
		} else {
			header.setImageResource(R.drawable.ic_launcher);
		}
		// The user passed to this call is sent as "user" inside the "parameter" bundle, so the
		// profile screen shows that user.
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle parameter = new Bundle();
				parameter.putSerializable("user", user);
				Intent intent = new Intent(BaseActivity.this, UserInfoActivity.class);
				intent.putExtra("parameter", parameter);
				startActivity(intent);
			}
		});
	}

	/** Puts a tip view into the list footer in place of the loading view. */
	public void switchToOtherTip(View tip) {
		switchToOtherTip(getWindow().getDecorView(), tip);
	}

	/** switchToOtherTip for the list under root, where a screen has more than one. */
	public void switchToOtherTip(View root, View tip) {
		// Removing all views first keeps exactly one tip in the container, replacing the loading
		// view or an earlier tip.
		ViewGroup container = (ViewGroup) root.findViewById(R.id.pulldown_otherContainer);
		container.removeAllViews();
		container.addView(tip);
		container.setVisibility(View.VISIBLE);
	}

	public View createTextView(String text) {
		// Inflated without a parent, so the tip takes its layout params from the container it is
		// added to.
		TextView tip = (TextView) getLayoutInflater().inflate(R.layout.pulldown_footer_texttip, null);
		tip.setText(text);
		return tip;
	}

	public View createEmptyListTip(String text) {
		TextView tip = (TextView) getLayoutInflater().inflate(R.layout.pulldown_footer_tip2, null);
		tip.setText(text);
		return tip;
	}
}
