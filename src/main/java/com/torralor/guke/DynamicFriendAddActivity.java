/*
 * Hub screen for adding friends: each tappable row either opens another screen (Sina follows or
 * address-book contacts) or closes this one. The finish and close rows both return result code 100
 * to the caller before finishing, while the other-ways row finishes with no result set. Night mode
 * selects the dark layout; both layouts must provide the five ids that findViews casts.
 */
package com.torralor.guke;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torralor.common.util.AppUtils;

/**
 * Description：添加股客好友
 */
public class DynamicFriendAddActivity extends BaseActivity<Object> implements View.OnClickListener
{
    // 从新浪的点击事件
    private RelativeLayout sinaLayout;
    // 通讯录好友点击事件
    private RelativeLayout contactLayout;
    // 其他方式邀请好友
    private RelativeLayout otherLayout;
    private LinearLayout closeLayout;
    private TextView finishText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if ("Y".equals(AppUtils.getNightModeFlag(this)))
        {
            setContentView(R.layout.activity_dynamic_friend_add_black);
        }
        else
        {
            setContentView(R.layout.activity_dynamic_friend_add);
        }

        // findViews must run first, since bindListeners dereferences every field it fills.
        findViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;// 判断是否方法已被处理,true:已经被处理不再向下传递事件
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back finishes only on the first key event (repeat count 0), so holding the key
                // does not call finish repeatedly. Every key returns false, and keys other than
                // back never reach the superclass.
                if (event.getRepeatCount() == 0)
                    finish();
                break;
            default:
                break;
        }
        return flag;
    }

    private void findViews()
    {
        this.sinaLayout = (RelativeLayout) this
                .findViewById(R.id.layout_dynamic_friend_add_sina);
        this.contactLayout = (RelativeLayout) this
                .findViewById(R.id.layout_dynamic_friend_add_contact);
        this.closeLayout = (LinearLayout) this
                .findViewById(R.id.layout_dynamic_friend_add_close);
        this.finishText = (TextView) findViewById(R.id.layout_dynamic_friend_add_finish);
        this.otherLayout = (RelativeLayout) findViewById(R.id.layout_dynamic_friend_add_other);
    }

    private void bindListeners()
    {
        this.sinaLayout.setOnClickListener(this);
        this.contactLayout.setOnClickListener(this);
        this.closeLayout.setOnClickListener(this);
        finishText.setOnClickListener(this);
        this.otherLayout.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onClick(View v)
    {
        // Ignoring rapid repeat taps keeps a double tap from opening the same screen twice.
        if (AppUtils.isFastDoubleClick())
            return;
        // Dispatch is by view id, so these ids must be the ones bound in bindListeners.
        switch (v.getId())
        {
            case R.id.layout_dynamic_friend_add_sina:// 新浪好友
                startActivity(new Intent(this, AddSinaActivity.class));
                break;
            case R.id.layout_dynamic_friend_add_contact:// 通讯录好友
                startActivity(new Intent(this, AddContactActivity.class));
                break;
            case R.id.layout_dynamic_friend_add_finish:
                // Result 100 lets the caller tell finish and close apart from back or the
                // other-ways row, which leave the result unset.
                setResult(100);
                finish();
                break;
            case R.id.layout_dynamic_friend_add_close:// 关闭
                setResult(100);
                finish();
                break;
            case R.id.layout_dynamic_friend_add_other:
                finish();
                break;
            default:
                break;
        }
    }
}
