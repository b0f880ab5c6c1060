/*
 * Shows a translucent share prompt whose text names the stock passed in the "name" extra, asking
 * others to join the prediction. Share finishes with RESULT_OK so the caller can post it. Cancel
 * and Back finish without setting a result, which the caller gets as RESULT_CANCELED.
 */
package com.torralor.guke;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torralor.common.util.AppUtils;

/**
 * 分享好友Activity
 */
public class ShareFriendsActivity extends BaseActivity<Object> implements View.OnClickListener {
    private Context context = null;
    private Button shareButton;
    private Button cancelButton;
    private TextView titleText;
    private String stockName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_share);
        context = this;
        stockName = getIntent().getStringExtra("name");
        LinearLayout parent = (LinearLayout) findViewById(R.id.layout_flow);
        // The layout_flow view must have a background, or setAlpha fails; 100 out of 255 makes it
        // about 40% opaque.
        Drawable drawable = parent.getBackground();
        drawable.setAlpha(100);

        titleText = (TextView) findViewById(R.id.pop_share_title2);
        // A missing "name" extra is shown as "null" inside the # marks.
        titleText.setText("我在股客上预测了#" + stockName + "#明天会上涨,大家一起来预测吧!");
        shareButton = (Button) findViewById(R.id.pop_share_doShare);
        shareButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.pop_share_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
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
    public void onClick(View v) {
        // Taps that AppUtils.isFastDoubleClick() rejects are ignored, so a quick second tap cannot
        // finish the screen twice.
        if (!AppUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.pop_share_doShare:
                    setResult(RESULT_OK);
                    this.finish();
                    break;
                case R.id.pop_share_cancel:
                    this.finish();
                    break;
                default:
                    break;
            }

        }
    }
}
