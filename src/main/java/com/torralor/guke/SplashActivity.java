/*
 * Shows the splash layout and, from a Handler made on the main thread, runs SplashRunnable one
 * second later.
 */
package com.torralor.guke;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

/**
 * 闪现画面的Activity
 */
public class SplashActivity extends BaseActivity<Object> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        new Handler().postDelayed(new SplashRunnable(this), 1000L);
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
        // Both branches return false and super.onKeyDown is never reached, so Back and other keys
        // skip the default handling and do not close the splash early.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return false;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
