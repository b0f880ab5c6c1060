/*
 * Runs at app start and, on first launch, shows a swipeable startup guide. onCreate resets the
 * refresh timestamp, starts push and analytics setup, creates the image folder and checks the
 * saved Weibo session: a valid one starts the background refresh services, and an invalid one
 * wipes the stored user and token. The screen size is saved into AppUtils for use elsewhere. If
 * the "is_help" setting is already "Y" it goes straight to SplashActivity; otherwise it shows a
 * four-page pager whose buttons move forward or call openSplash. openSplash writes "Y" so the
 * guide is skipped on later launches.
 */
package com.torralor.guke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.model.TabKind;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.service.RefreshDynamicFriendCountService;
import com.torralor.guke.service.RefreshStockService;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.io.File;
import java.util.Date;

public class LoadingHelpActivity extends BaseActivity<Object> implements View.OnClickListener {

	/**
	 * Only set when the guide is shown; on the "Y" path both stay null, and their buttons never
	 * exist.
	 */
	private HelpPagerAdapter pagerAdapter;
	private ViewPager helpPager;
	
	/**
	 * Kept current by the page listener; it starts at 0, so taps before any swipe count as the
	 * first page.
	 */
	int pageIndex;
    private SettingsStore settings;

    private UserInfo userInfo;
    private String helpShownFlag;
    
    private TabKind firstType = new TabKind(0);
    private TabKind secondType = new TabKind(1);
    private TabKind thirdType = new TabKind(2);
    
	/**
	 * Each instantiateItem call overwrites these, so they point at the page the pager built most
	 * recently, which may not be the one on screen.
	 */
	private ImageView helpImage;
	private View page1Layer, page2Layer, page3Layer;
	private View page1Button, page2Button, page3Button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // settings must exist before getUserInfo and the "is_help" lookup further down.
	    this.settings  = new SettingsStore(getApplication());
	    // requestWindowFeature must run before setContentView, which only happens later in the
	    // guide branch.
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    AppUtils.lastRefreshTime = 0L;    //强制刷新数据
	    
	    JPushInterface.setDebugMode(false);
	    JPushInterface.init(this);
	    
	    // Umeng's automatic activity timing is turned off, and the AppUtils flag records that
	    // choice.
	    MobclickAgent.openActivityDurationTrack(false);
	    AppUtils.durationTracking = false;
	    String localImagePath = AppUtils.imageDirPath;
        File f = new File(localImagePath);
        // mkdirs also creates missing parent folders; a failed create is not checked.
        if (!f.exists()) f.mkdirs();
        
	    userInfo = settings.getUserInfo();
        // isSessionValid checks the user id again and also needs an unexpired token; failing
        // either falls through to the logout branch.
        if (userInfo.getUserId() != null && isSessionValid()) {
            String timeout = settings.getString("refreshTime", "15");
            String timeoutWifi = settings.getString("refreshTimeWifi", "10");
            // The stock service starts unless both intervals are "never". With the defaults "15"
            // and "10" it starts; "never" plus "10" still starts it.
            if (!"never".equals(timeout) || !"never".equals(timeoutWifi)) {
                startService(new Intent(this, RefreshStockService.class)); // 启动自动刷新股价服务
            }
            // The friend-count service is started whatever the interval settings are.
            startService(new Intent(this, RefreshDynamicFriendCountService.class)); // 启动动态数刷新服务
        } else {
            settings.clearUserInfo();
            // Read again so the field matches the store after it has been cleared.
            userInfo = settings.getUserInfo();
            AccessTokenKeeper.clear(this);
        }
	    
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppUtils.screenWidth = dm.widthPixels;
        AppUtils.screenHeight = dm.heightPixels;
        
	    // A missing key gives "", which is not "Y", so a fresh install shows the guide.
	    helpShownFlag = settings.getString("is_help", "");
	    
	    if ("Y".equals(helpShownFlag)) {
	        openSplash();
	    } else {
    	    setContentView(R.layout.loading_help);
    
    		pagerAdapter = new HelpPagerAdapter();
    		helpPager = (ViewPager) findViewById(R.id.loading_help_viewpager);
    		helpPager.setAdapter(pagerAdapter);
    		helpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//页面切换事件
    			public void onPageSelected(int index) {
    				pageIndex = index;
    			}
    			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    			public void onPageScrollStateChanged(int state) {}
    		});
	    }
	}

	/**
	 * Builds each of the four guide pages from loading_item, using the older View-based
	 * PagerAdapter callbacks.
	 */
	private class HelpPagerAdapter extends PagerAdapter{        

	    @Override
		public int getCount() {
		    return 4;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page View itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// No parent is given here; the pager supplies layout params when the view is added
			// below.
			View view = getLayoutInflater().inflate(R.layout.loading_item, null);
			helpImage = (ImageView) view.findViewById(R.id.loading_item_img);
			
			page1Layer = view.findViewById(R.id.loading_view1);
			page1Button = view.findViewById(R.id.loading_view1_go);
			// All three go buttons share the activity's onClick, which decides from pageIndex and
			// not from the button's id.
			page1Button.setOnClickListener(LoadingHelpActivity.this);
			
			page2Layer = view.findViewById(R.id.loading_view2);
			page2Button = view.findViewById(R.id.loading_view2_go);
			page2Button.setOnClickListener(LoadingHelpActivity.this);
			
			page3Layer = view.findViewById(R.id.loading_view3);
			page3Button = view.findViewById(R.id.loading_view3_go);
			page3Button.setOnClickListener(LoadingHelpActivity.this);
			
			// Position 0 shows the first layer, 1 and 2 show the second layer with different
			// images, and 3 shows the third.
			if (position == 0) {
				helpImage.setBackgroundResource(R.drawable.startup1);
				page1Layer.setVisibility(View.VISIBLE);
				page2Layer.setVisibility(View.GONE);
				page3Layer.setVisibility(View.GONE);
			} else if (position == 1) {
				helpImage.setBackgroundResource(R.drawable.startup2);
				page2Layer.setVisibility(View.VISIBLE);
				page1Layer.setVisibility(View.GONE);
				page3Layer.setVisibility(View.GONE);
			} else if (position == 2) {
				helpImage.setBackgroundResource(R.drawable.startup3);
				page2Layer.setVisibility(View.VISIBLE);
				page1Layer.setVisibility(View.GONE);
				page3Layer.setVisibility(View.GONE);
            } else {
                helpImage.setBackgroundResource(R.drawable.startup4);
                page3Layer.setVisibility(View.VISIBLE);
                page2Layer.setVisibility(View.GONE);
                page1Layer.setVisibility(View.GONE);
            }
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// With null here and an empty restoreState, the pager keeps no adapter state across
			// recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
    
    /**
     * session合法性认证
     */
    private boolean isSessionValid() {
        // The session counts only when the token passes its own check, its expiry time (read as
        // epoch milliseconds) is after now, and a user id is set.
        Oauth2AccessToken token = AccessTokenKeeper
                .readAccessToken(this);
        if ((token.isSessionValid())
                && (new Date(token.getExpiresTime()).after(new Date())) && (this.userInfo.getUserId() != null)) {
            return true;
        }
        return false;
    }
	
    private void openSplash() {
        settings.putString("is_help", "Y");    // the guide has been shown
        Intent intent = new Intent(this, SplashActivity.class);
        // finish() takes this activity off the back stack, so Back from the splash does not return
        // to the guide.
        startActivity(intent);
        finish();
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, Back included, returns false without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	
        }
        return false;
    }

	@Override
	public void onClick(View v) {
        if (!AppUtils.isFastDoubleClick()){
        	// On the first page any go button advances to page 1. On a later page it leaves for
        	// the splash. Taps are dropped while AppUtils.isFastDoubleClick() is true.
        	if (pageIndex == 0) {
        		// On page 0 this moves to page 1; on page 2, for example, the same tap leaves
        		// through openSplash.
        		helpPager.setCurrentItem(1);
        	} else {
        		openSplash();
        	}
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
