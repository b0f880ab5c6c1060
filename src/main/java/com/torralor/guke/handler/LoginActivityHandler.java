/*
 * Turns messages from LoginActivity's background work into login outcomes on the handler's Looper.
 * A FROM_LOGIN success with code "000" saves the user, opens MainActivity with that user and
 * closes the login screen; any other code shows the server message. FROM_TIMER only asks the
 * activity to change its view. Login failures and image-download errors both show a failure prompt
 * and call changeAuthButton, while a download that succeeds continues the login through goLogin.
 */
package com.torralor.guke.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.torralor.common.network.ReturnInfo;
import com.torralor.common.util.SettingsStore;
import com.torralor.common.util.Utils;
import com.torralor.guke.LoginActivity;
import com.torralor.guke.MainActivity;
import com.torralor.guke.bean.UserInfo;

import org.apache.commons.lang.StringUtils;

/**
 * <b>类标题：</b><br/>
 * <b>类功能描述：</b>LoginActivity对应的Handler
 */
public final class LoginActivityHandler extends BaseHandler<LoginActivity> {

    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>登录结束
     */
    public static final int FROM_LOGIN = 1;
    
    /**
     * <b>常量</b><br/>
     * <b>功能描述：</b>计时器
     */
    public static final int FROM_TIMER = 2;

    /**
     * 构造函数的简要说明
     * @param loginActivity LoginActivity对象
     * @param loop Looper对象
     */
    public LoginActivityHandler(LoginActivity loginActivity, Looper loop) {
        super(loginActivity, loop);
    }

    /* (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        // A missing key reads as 0, which matches neither FROM_LOGIN nor FROM_TIMER, so such a
        // SUCCESS message does nothing.
        final int fromThread = bundle.getInt("FromThread");
        if (msg.what == Utils.SUCCESS) {
            if (fromThread == FROM_LOGIN) {
                // The result is read from the "return" key here, not from "result" as the other
                // handlers use.
                ReturnInfo returnInfo = (ReturnInfo) bundle.getSerializable("return");
                activity.stopDialog();
                // A missing result is treated as success by filling in code "000", so the flow
                // goes on to save the user and open the main screen.
                if (returnInfo == null) {
                    returnInfo = new ReturnInfo();
                    returnInfo.setErrorno("000");
                }
                String errNo = StringUtils.trimToEmpty(returnInfo.getErrorno());
                if (!errNo.equals("000")) {
                    activity.promptDialogBox(StringUtils.trimToEmpty(returnInfo.getErrormsg()));
                } else {
                    UserInfo userInfo = (UserInfo) bundle.getSerializable("userinfo");
                    // The user is stored before MainActivity starts, and the same object also
                    // travels to it under "userinfo" inside the "parameter" bundle.
                    new SettingsStore(activity).saveUserInfo(userInfo);
                    Intent mainIntent = new Intent(activity, MainActivity.class);
                    Bundle mainBundle = new Bundle();
                    mainBundle.putSerializable("userinfo", userInfo);
                    mainIntent.putExtra("parameter", mainBundle);
                    activity.startActivity(mainIntent);
                    // finish removes the login screen from the back stack, so Back in MainActivity
                    // does not return here.
                    activity.finish();
                }
            } else if (fromThread == FROM_TIMER) {
                activity.changeView();
            }
        } else if (msg.what == Utils.LOGINFAIL) {
            // This branch does not call stopDialog, unlike the NETWORK and FAIL branches below.
            Exception e = (Exception) bundle.getSerializable("e");
            activity.promptDialogBox("新浪微博登陆失败：" + e.getMessage());
            activity.changeAuthButton();
        } else if (msg.what == Utils.DOWNIMAGE) {
            String path = bundle.getString("down_path");
            Exception e = (Exception) bundle.getSerializable("down_exception");
            UserInfo userInfo = (UserInfo) bundle.getSerializable("userinfo");
            // A download error takes the same path as LOGINFAIL; with no error the user and the
            // image path go to goLogin.
            if (e != null) {
                activity.promptDialogBox("新浪微博登陆失败：" + e.getMessage());
                activity.changeAuthButton();
            } else {
                activity.goLogin(userInfo, path);
            }
        } else if (msg.what == Utils.NETWORK) {
            activity.stopDialog();
            activity.networkExption();
        } else if (msg.what == Utils.FAIL) {
            activity.stopDialog();
            activity.promptDialogBox("执行出错");
        } else {
            super.handleMessage(msg);
        }
    }

}
