/*
 * Shows one user's profile (avatar, nickname, gender, location and description) and offers logout
 * through a popup. onCreate reads a UserInfo from the intent's "parameter" bundle, and init then
 * fills the views from it. init also creates one UserInfoActivityHandler on the main looper and
 * another on a new HandlerThread, and passes both to a UserInfoActivityThreads; onDestroy quits
 * the second looper. One OnClick class routes every click by comparing the clicked view with the
 * stored button fields.
 */
package com.torralor.guke;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.BitmapProcess;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.UserInfoActivityHandler;
import com.torralor.guke.thread.UserInfoActivityThreads;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class UserInfoActivity extends BaseActivity {
	
	private Bundle parameter;
	private UserInfo loginUser;
	private ImageView header;
	private TextView nickName;
	private TextView sex;
	private TextView location;
	private TextView describ;
	private Button exitButton;
	private Bitmap headerBitmap;
	private TextView backButton; 

	private ViewGroup exitPanel;
	private ViewGroup exitPopView;
	private LayoutInflater inflater;
	/**
	 * Null whenever no popup is open; OnClick and createPop both rely on this.
	 */
	private PopupWindow exitPopWindow;
	private Button trueExitButton ;
	private Button cancleButton ;
	/**
	 * Bound to the UI thread, while handler below runs on the background HandlerThread.
	 */
	private UserInfoActivityHandler mainHandler;
	private TextView      editButton;
	private UserInfoActivityHandler handler;
	private UserInfoActivityThreads threadFactory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//无title显示
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.userinfo);
		
		if(this.getIntent()!=null){
			parameter = this.getIntent().getBundleExtra("parameter");
			// The bundle must hold a UserInfo under "user", because init reads loginUser's fields
			// without a null check.
			loginUser = (UserInfo) this.parameter.getSerializable("user");
		}
		this.init();
		iconImageInit(loginUser);
		MobclickAgent.onEvent(this, "UserInfo");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background looper ends with the screen.
		handler.getLooper().quit();
	}
	
	/*
	 * 重写onKeyDown方法，监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 3 is also set by the on-screen back button, so the caller sees the same
			// result either way.
			this.setResult(3);
			finish();
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		// For the back key this stays false even though the activity finishes; all other keys
		// defer to the superclass.
		return handled;
	}
	
	private void init(){
		//初始化线程
		HandlerThread thread = new HandlerThread("UserInfoActivity");
		// The thread must be started before getLooper is called, or there is no looper for the
		// handler below.
		thread.start();
		mainHandler = new UserInfoActivityHandler(this,Looper.getMainLooper());
		handler = new UserInfoActivityHandler(this,thread.getLooper());
		mainHandler.removeMessages(0);
		//线程工厂加载
		threadFactory = new UserInfoActivityThreads();
		threadFactory.setActivity(this);
		threadFactory.setMainHandler(mainHandler);
		threadFactory.setOtherHandler(handler);
		
		editButton = (TextView) this.findViewById(R.id.title_editBtn);
		editButton.setVisibility(View.GONE);
		backButton= (TextView) this.findViewById(R.id.title_backBtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClick());
		
		header    = (ImageView) this.findViewById(R.id.info_myHeader);
		
		//头像下面的图标不显示
		View title = this.findViewById(R.id.title_myHeader);
		title.setVisibility(View.INVISIBLE);
		
		//显示title
		TextView titleText= (TextView)this.findViewById(R.id.title_txtTitle);
        titleText.setText("详细资料");
		
		// The avatar is decoded at 60x60 only when the path is non-blank and the file exists, and
		// the cached result from registBitmap replaces the decoded bitmap. A missing path or file
		// shows the launcher icon instead.
		if(StringUtils.isNotBlank(userIcon)){
			File file = new File(userIcon);
			if(file.exists()){
				BitmapProcess process = BitmapProcess.getInstance();
				headerBitmap = process.getBitmap(userIcon,60,60);
				headerBitmap = process.registBitmap(userIcon, headerBitmap);
				if(headerBitmap != null){
					header.setImageBitmap(headerBitmap);
				}
			}else{
				//设置为默认
				header.setBackgroundResource(R.drawable.ic_launcher);
			}
		}else{
			header.setBackgroundResource(R.drawable.ic_launcher);
		}

		nickName  = (TextView) this.findViewById(R.id.info_nickName);
		nickName.setText(loginUser.getNickName());
		// trimToEmpty turns null into "", so equals cannot throw; for example " m " becomes "m"
		// and shows 男.
		String gender = StringUtils.trimToEmpty(loginUser.getGender());
		
		sex       = (TextView) this.findViewById(R.id.info_sexName);
		if(gender.equals("m")){
			sex.setText("男");
		}else if(gender.equals("f")){
			sex.setText("女");
		}else{
			sex.setText("未知");
		}
		
		String strLocation   = StringUtils.trimToEmpty(loginUser.getLocation());
		location  = (TextView) this.findViewById(R.id.info_location);
		// Removes every ASCII space, not only the outer ones, so "A B" is shown as "AB".
		strLocation = strLocation.replaceAll(" ", "");
		location.setText(strLocation);
		
		String strDesc   = StringUtils.trimToEmpty(loginUser.getDescription());
		describ   = (TextView) this.findViewById(R.id.info_desc);
		// A null, empty or whitespace-only description shows the 未填写 placeholder.
		if(strDesc.length()==0){
			strDesc ="未填写";
		}
		describ.setText(strDesc);
		
		
		//初始化弹出层
		inflater      = LayoutInflater.from(this);
		exitButton    = (Button)this.findViewById(R.id.info_exitBtn);
		exitButton.setOnClickListener(new OnClick());
		exitPanel     = (ViewGroup)this.findViewById(R.id.info_exitPanel);
	}
	
	/*
	 * 弹出高层
	 */
	private void createPop(){
		// A fresh view is inflated on each call, so the popup buttons are looked up again below.
		exitPopView = (ViewGroup)this.inflater.inflate(R.layout.exitpop, null);
		exitPopView.getBackground().setAlpha(220);// 设置背景透明度
		// Closes a popup that is still open before a new one replaces it.
		if(exitPopWindow!=null){
			exitPopWindow.dismiss();
			exitPopWindow = null;
			trueExitButton = null;
			cancleButton = null;
		}
		exitPopWindow = new PopupWindow(exitPopView,LayoutParams.FILL_PARENT,450);
		// Overrides the 450 passed to the constructor with 38.2% of screen height; for example,
		// 1280 pixels gives 488.
		exitPopWindow.setHeight((int)(this.screenHeight*0.382));
		exitPopWindow.setFocusable(true);
		// A background drawable is needed for outside touches to dismiss the popup.
		exitPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		exitPopWindow.setOutsideTouchable(true);
		// 设置动画效果
		exitPopWindow.setAnimationStyle(R.style.PopupAnimation);
		exitPopWindow.update();
		trueExitButton = (Button)exitPopView.findViewById(R.id.info_exitBtn);
		trueExitButton.setOnClickListener(new OnClick());
		cancleButton = (Button) exitPopView.findViewById(R.id.info_cancleBtn);
		cancleButton.setOnClickListener(new OnClick());
		exitPopWindow.showAsDropDown(exitPanel);
	}
	
	private class OnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The two screen buttons are checked before the null guard, while the popup buttons
			// are matched only when a popup exists.
			if(v == exitButton){
				createPop();
			}else if(v == backButton){
				UserInfoActivity.this.setResult(3);
				UserInfoActivity.this.finish();
			}else if(exitPopWindow == null || exitPopView == null){
				return ;
			}else if(v == cancleButton){
				// Clearing these fields lets the next createPop start fresh and makes later popup
				// clicks fall into the null guard.
				exitPopWindow.dismiss();
				exitPopWindow = null;
				trueExitButton = null;
				cancleButton = null;
			}else if(v == trueExitButton ){
				MobclickAgent.onEvent(UserInfoActivity.this,"UserLogout");
				//跳转至登录界面
				Intent intent = new Intent(UserInfoActivity.this,LoginActivity.class);
				// The stored access token is cleared before the login screen starts.
				AccessTokenKeeper.clear(UserInfoActivity.this);
				UserInfoActivity.this.startActivity(intent);
			}
		}
		
	}
}
