/*
 * Feedback form where the user enters a message and an optional contact email. Pressing send
 * validates both, then submits them with the device model, OS release and app version through a
 * FeedbackTask. A progress dialog shows while the task runs; ReceiveData closes it, clears the
 * inputs only on success and shows a toast for each known flag. The device and version strings are
 * built once in initViews and reused for every submission.
 */
package com.torralor.guke;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.FeedbackTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description： 用户反馈的页面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, DataReceiver
{
    // 返回按钮
    private TextView backButton;
    private TextView backLabel;
    // 内容输入框
    private EditText contentInput;
    // 邮箱输入框
    private EditText emailInput;
    // 顶部标题
    private TextView titleView;
    // 发送按钮
    private TextView sendButton;
    // 说明文字和版本号
    private String osVersion = "";
    /**
     * These start empty and are filled in initViews during onCreate, before any send tap can
     * occur.
     */
    private String deviceModel = "";
    private String appVersion = "";
    // 反馈的内容
    private String content = "";
    // 联系邮箱
    private String email = "";
    // 邮箱验证
    private Pattern emailPattern = Pattern
            .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
    // 提交反馈信息请求标识
    private int submitType = 0;
    // AsyncTask
    private FeedbackTask submitTask;
    // 用户信息
    private SettingsStore userStore;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if ("Y".equals(AppUtils.getNightModeFlag(this)))
        {

            setContentView(R.layout.activity_feedback_black);
        }
        else
        {
            setContentView(R.layout.activity_feedback);
        }
        userStore = new SettingsStore(getApplicationContext());
        // The whole stored UserInfo object is handed to the task on each submission.
        userInfo = userStore.getUserInfo();
        initViews();
    }

    private void initViews()
    {
        backLabel = (TextView) findViewById(R.id.feedback_txt_back);
        contentInput = (EditText) findViewById(R.id.feedback_edt_contnet);
        emailInput = (EditText) findViewById(R.id.feedback_edt_email);
        titleView = (TextView) findViewById(R.id.feedback_txt_title);
        sendButton = (TextView) findViewById(R.id.feedback_txt_send);
        sendButton.setOnClickListener(this);
        appVersion = AppUtils.getVersionName(this);
        // All spaces are removed from the model name, so "Model X 2" becomes "ModelX2".
        deviceModel = Build.MODEL.replaceAll(" ", "").trim();
        titleView.setText("设备 " + deviceModel + " 客户端版本  V" + appVersion);

        // The OS string is "android:" followed by the platform release string.
        osVersion = "android:" + Build.VERSION.RELEASE;
        backButton = (TextView) findViewById(R.id.feedback_txt_back);
        backButton.setOnClickListener(this);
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
        if (AppUtils.isFastDoubleClick())
            return;
        if (v == sendButton)// 发送
        {
            // Content is trimmed, so whitespace-only input counts as empty and is rejected.
            content = contentInput.getText().toString().trim();
            if ("".equals(content))
            {
                Toast.makeText(this, "请输入反馈的内容", Toast.LENGTH_SHORT).show();
            }
            else
            {
                email = emailInput.getText().toString().trim();
                Matcher emailMatcher = emailPattern.matcher(email);
                // 邮箱验证
                if ("".equals(email) || emailMatcher.matches())
                {
                    submitFeedback();
                }
                else
                {
                    Toast.makeText(this, "您输入的邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    // Focus returns to the email field with the cursor after the last character,
                    // ready for correction.
                    emailInput.requestFocus();
                    emailInput.setSelection(email.length());
                }
            }
        }
        else if (v == backButton)// 返回
        {
            finish();
        }
    }

    private void submitFeedback()
    {
        // The dialog is shown before the task starts and is closed in ReceiveData.
        showRoundProcessDialog(true);
        submitTask = new FeedbackTask(this);
        // submitType is passed as the request type, but ReceiveData does not check type because
        // this screen sends only one kind of request.
        submitTask
                .execute(submitType, userInfo, osVersion, appVersion, content, email, deviceModel);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = false;// 判断是否方法已被处理,true:已经被处理不再向下传递事件
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    public void ReceiveData(int flag, int type, Object obj)
    {
        // The dialog closes whatever the outcome.
        stopDialog();
        switch (flag)
        {
            case BaseTask.SUCCESS:// 成功
                // Inputs are cleared only on success, so text from a failed send stays for a
                // retry.
                contentInput.setText("");
                emailInput.setText("");
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                break;
            case BaseTask.NETWORK:// 网络异常
                Toast.makeText(this, "网络异常,请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case BaseTask.NO_DATA:
                // For NO_DATA the task's returned object is shown as the toast text, so obj must
                // be non-null here.
                Toast.makeText(this, obj.toString(), Toast.LENGTH_SHORT).show();
                break;
            case BaseTask.FAILURE:
                Toast.makeText(this, "发送异常", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }
}
