/*
 * Shows a splash background at start-up, prepares a three-page swipeable intro, and tries to log
 * in with a stored Weibo token. onCreate builds both views, shows the splash, then init starts a
 * background HandlerThread, creates one handler on the main looper and one on that thread, and
 * gives both, with the activity, to the thread factory before calling autoLogin(false). An
 * unexpired stored token leads to a login runnable posted to the background handler; with no valid
 * token a timer sends one FROM_TIMER message to the main handler after two seconds, and changeView
 * swaps in the intro pages. Each page's login button calls autoLogin(true), which opens the OAuth
 * dialog, and a valid OAuth result posts the same login runnable; onDestroy quits the background
 * looper.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.Utils;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.handler.LoginActivityHandler;
import com.torralor.guke.thread.LoginActivityThreads;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	// 新浪微博帐号登录的appkey
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	// 新浪微博登录成功后的回调地址
	private static final String REDIRECT_URL = "http://callback.example";
	// handler通过post方法发送到指定message队列的线程
	private LoginActivityHandler handler;
	// 主线程message队列
	private LoginActivityHandler mainHandler;
	// 多线程集合
	private LoginActivityThreads threadFactory;
	// 进入软件的第一张主窗口
	private ViewGroup splashView;
	// 3次滑过的页面
	private ViewGroup advertisView;
	// 计时器
	private Timer timer;
	// 第一个页面之后，3个页面的滑动窗口
	private ViewPager advertisPager;
	// 第一个页面之后，3个子页面
	private List<View> advertisViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts window features before content is set, so this must stay ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除title
		// 创建窗口view
		createSplashView();
		// 创建窗口滑动view
		createAdvertismentView();
		setContentView(splashView);
		// 初始化线程、Handler并自动登录
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The background looper ends with the screen.
		handler.getLooper().quit();
	}

	/**
	 * A full-screen layout whose only content is the login background drawable; onCreate shows it
	 * first.
	 */
	private void createSplashView() {
		splashView = new LinearLayout(this);
		splashView
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		splashView.setBackgroundResource(R.drawable.login);
	}

	/**
	 * The intro is built eagerly, even when auto login will succeed: a layout holding a ViewPager,
	 * whose adapter gets a fixed list of three pages inflated from the same layout and customised
	 * by index 0 to 2.
	 */
	private void createAdvertismentView() {
		advertisViews = new ArrayList<View>();
		advertisView = new LinearLayout(this);
		advertisView
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		advertisView.setBackgroundResource(R.drawable.adver_bj);
		advertisPager = new ViewPager(this);
		advertisPager
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		advertisPager.setBackgroundResource(R.drawable.adver_bj);
		advertisView.addView(advertisPager);
		// Inflating with a null parent gives a separate view tree each time, which lets one layout
		// serve all three pages; the pager adapter attaches them later.
		View page = getLayoutInflater()
				.inflate(R.layout.login_splash1, null);
		advertisViews.add(initSplashProperty(page, 0));
		page = getLayoutInflater()
				.inflate(R.layout.login_splash1, null);
		advertisViews.add(initSplashProperty(page, 1));
		page = getLayoutInflater()
				.inflate(R.layout.login_splash1, null);
		advertisViews.add(initSplashProperty(page, 2));
		advertisPager.setAdapter(new SplashPageAdapter(advertisViews));
	}

	/**
	 * Every page gets its button tagged "login" and wired to OnClick; the index then picks the
	 * texts, the centre picture and which of the three dots gets adver_y2, e.g. type 1 marks the
	 * second dot. An index outside 0 to 2 keeps the layout defaults but still wires the button.
	 */
	private View initSplashProperty(View splashView, int type) {
		TextView splashTip1 = (TextView) splashView
				.findViewById(R.id.splash1_tip1);
		TextView splashTip2 = (TextView) splashView
				.findViewById(R.id.splash1_tip2);
		ImageView splashCenter = (ImageView) splashView
				.findViewById(R.id.splash1_center);
		Button loginButton = (Button) splashView.findViewById(R.id.splash1_auth);
		ImageView pointFirst = (ImageView) splashView.findViewById(R.id.splash1_p1);
		ImageView pointSecond = (ImageView) splashView.findViewById(R.id.splash1_p2);
		ImageView pointThird = (ImageView) splashView.findViewById(R.id.splash1_p3);
		loginButton.setTag("login");
		loginButton.setOnClickListener(new OnClick());
		switch (type) {
		case 0:
			splashTip1.setText("添加你感兴趣的股票至首页");
			splashTip2.setText("锁定实时行情");
			// The cast requires splash1_center to sit inside a LinearLayout in the layout; only
			// page 0 gets the 25 px leftward shift.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) splashCenter.getLayoutParams();
			params.setMargins(-25, 0, 0, 0);
			splashCenter.setLayoutParams(params);
			splashCenter.setBackgroundResource(R.drawable.adver_splash1);
			pointFirst.setBackgroundResource(R.drawable.adver_y2);
			pointSecond.setBackgroundResource(R.drawable.adver_y1);
			pointThird.setBackgroundResource(R.drawable.adver_y1);
			break;
		case 1:
			splashTip1.setText("研究行情走势");
			splashTip2.setText("查看微博上最新最热的个股看法");
			splashCenter.setBackgroundResource(R.drawable.adver_splash2);
			pointFirst.setBackgroundResource(R.drawable.adver_y1);
			pointSecond.setBackgroundResource(R.drawable.adver_y2);
			pointThird.setBackgroundResource(R.drawable.adver_y1);
			break;
		case 2:
			splashTip1.setText("与微博信息互通");
			splashTip2.setText("随时将你的意见同步分享给微博好友");
			splashCenter.setBackgroundResource(R.drawable.adver_splash3);
			pointFirst.setBackgroundResource(R.drawable.adver_y1);
			pointSecond.setBackgroundResource(R.drawable.adver_y1);
			pointThird.setBackgroundResource(R.drawable.adver_y2);
			break;
		default:
			break;
		}
		return splashView;
	}
	
	private void init() {
		// 创建一个线程
		HandlerThread handlerThread = new HandlerThread("LoginActivity");
		// 打开新线程
		handlerThread.start();
		// 获取新浪微博 SDK 实例
		microBlog = Weibo.getInstance(CONSUMER_KEY, REDIRECT_URL);
		// 主线程Handler,在线程中直接引用即可
		mainHandler = new LoginActivityHandler(this, Looper.getMainLooper());
		// 辅助线程Handler,在线程中直接引用即可
		handler = new LoginActivityHandler(this, handlerThread.getLooper());
		mainHandler.removeMessages(0);
		// 多线程集合.引用后即可使用
		threadFactory = new LoginActivityThreads();
		// The factory needs the activity and both handlers set before autoLogin or goLogin asks it
		// for a runnable.
		threadFactory.setActivity(this);
		threadFactory.setMainHandler(mainHandler);
		threadFactory.setOtherHandler(handler);
		// 自动登录
		autoLogin(false);
	}

	/**
	 * turnView is false on start-up and true from the login button; it only matters when no valid
	 * token is stored, choosing between the two-second intro timer and the OAuth dialog.
	 */
	private void autoLogin(boolean turnView) {
		if (!isNetworkAvailable(this)) {
			networkExption();
		} else {
			accessToken = AccessTokenKeeper.readAccessToken(this);
			if (accessToken.isSessionValid()) {
				// The expiry time is read as milliseconds since the epoch; if that moment is
				// already past, the saved token is cleared and the user is sent through OAuth
				// again.
				Date date = new Date(accessToken.getExpiresTime());
				if (date.before(new Date())) {
					promptDialogBox("您的登录已经过期，请重新登陆");
					AccessTokenKeeper.clear(this);
					microBlog.authorize(this, new AuthDialogListener());
				} else {
					// Uses the same bundle keys as the OAuth callback so sinaMicroBlogLoginThread
					// receives one format; here expires_in carries the token's stored expiry time.
					Bundle values = new Bundle();
					values.putString("access_token", accessToken.getToken());
					values.putString("expires_in",
							String.valueOf(accessToken.getExpiresTime()));
					MobclickAgent.onEvent(this, "UserAutoLogin");
					showRoundProcessDialog();
					// The login work runs on the background looper, with the progress dialog shown
					// first on the UI thread.
					handler.post(threadFactory
							.sinaMicroBlogLoginThread(values));
				}
			} else {
				if (turnView) {
					MobclickAgent.onEvent(LoginActivity.this, "UserLogin");
					// 授权验证
					microBlog
							.authorize(LoginActivity.this, new AuthDialogListener());
				} else {
					timer = new Timer();
					// Fires first after 2 s. SplashTimerTask cancels the timer on its first run, so in
					// practice only one message is sent.
					timer.scheduleAtFixedRate(new SplashTimerTask(), 2000, 2000); 
				}
			}
		}
	}

	/**
	 * The null check allows this to run after the timer task has already cancelled and cleared the
	 * timer.
	 */
	public void changeView() {
		setContentView(advertisView);
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Closes the progress dialog after an authorization failure, cancel or exception.
	 */
	public void changeAuthButton(){
		stopDialog();
	}

	/**
	 * A null path becomes an empty string; any previously loaded icon bitmap is released before
	 * the login runnable is posted to the background handler.
	 */
	public void goLogin(UserInfo userInfo, String imagePath) {
		userIcon = StringUtils.trimToEmpty(imagePath);
		if(userIconBitmap != null){
			userIconBitmap.recycle();
			userIconBitmap = null;
		}
		handler.post(threadFactory.CreateLoginThread(userInfo));
	}

	/**
	 * Serves a fixed view list: each stored view is its own page key, so isViewFromObject compares
	 * by identity, and the count is three.
	 */
	private class SplashPageAdapter extends PagerAdapter {
		private List<View> viewsList;

		private SplashPageAdapter(List<View> views) {
			viewsList = views;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewsList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewsList.get(position), 0);
			return viewsList.get(position);
		}

		@Override
		public int getCount() {
			return viewsList.size();
		}

		@Override
		public boolean isViewFromObject(View target, Object object) {
			return target == object;
		}
	}
	
	/**
	 * 计时器内部类，两秒后通知主线程切换页面，然后取消计时器
	 *
	 */
	private class SplashTimerTask extends TimerTask{
		@Override
		public void run() {
			// This runs on the timer's thread; sending through mainHandler moves handling to the
			// UI thread, and FROM_TIMER separates it from login results that also use
			// Utils.SUCCESS.
			Message msg = mainHandler.obtainMessage();
			msg.setData(new Bundle());
			msg.what = Utils.SUCCESS;
			msg.getData().putInt("FromThread", LoginActivityHandler.FROM_TIMER);
			msg.setTarget(mainHandler);
			mainHandler.sendMessage(msg);
			// Cancelling on the first run stops the fixed-rate schedule from sending a second
			// message.
			if(timer!=null){
				timer.cancel();
				timer = null;
			}
		}
	}
	
	/**
	 * 微博 OAuth 授权回调接口。
	 * 
	 */
	private class AuthDialogListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// An invalid token shows an error and clears accessToken, so no login runnable is
			// posted.
			if (accessToken.isSessionValid()) {
				showRoundProcessDialog();
				handler.post(threadFactory
						.sinaMicroBlogLoginThread(values));
			} else {
				promptDialogBox("登陆失败，请重新登陆");
				accessToken = null;
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			promptDialogBox("授权失败：" + e.getMessage());
			changeAuthButton();
		}

		@Override
		public void onCancel() {
			promptDialogBox("授权取消");
			changeAuthButton();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			promptDialogBox("授权异常：" + e.getMessage());
			changeAuthButton();
		}
	}
	
	private class OnClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// Only views tagged "login" react; passing true makes a missing token open OAuth
			// instead of restarting the intro timer.
			if(view.getTag().equals("login")){
				autoLogin(true);
			}
		}
	}
}
