/*
 * Logs the user in through Sina Weibo and then registers and logs them in on the app's own server.
 * The login button starts Weibo SSO. On success the token is saved, the uid and then the profile
 * are fetched, and a UserInfo is built and passed to resultHandler on the UI thread. From there
 * the user is registered, a JPush alias is set, and the server login runs. Each step starts only
 * when the one before it succeeds, and ReceiveData tells the two server replies apart by request
 * id. Any failure closes the progress dialog, shows a prompt and calls clearLoginState. Success
 * returns RESULT_OK and cancel returns -2.
 */
package com.torralor.guke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torralor.common.util.AccessTokenKeeper;
import com.torralor.common.util.AppUtils;
import com.torralor.common.util.SettingsStore;
import com.torralor.guke.bean.UserInfo;
import com.torralor.guke.callback.DataReceiver;
import com.torralor.guke.task.BaseTask;
import com.torralor.guke.task.ServerLoginTask;
import com.torralor.guke.task.UserRegisterTask;
import com.torralor.guke.service.RefreshDynamicFriendCountService;
import com.torralor.guke.service.RefreshStockService;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class LoginSinaActivity extends BaseActivity<Object> implements View.OnClickListener, DataReceiver {
    public static final String DESCRIPTOR = "股客";
    private Button loginButton, cancelButton;
    private SettingsStore settings;
    /**
     * Set in onCreate; the auth callbacks use it to store the token.
     */
    private Context context = null;
    /**
     * Loaded from settings at first, then replaced by the profile built in UserDetailListener; the
     * register, alias and login steps all read this field.
     */
    UserInfo userInfo;
    /**
     * Set by setJPushAlias and sent with the server login, so the alias must be set before
     * loginTorralorServer runs.
     */
    private String jpushAlias;
    private Bundle savedBundle;
    
    private UserRegisterTask registerTask;
    /**
     * The two request ids must stay different, because ReceiveData chooses its branch by comparing
     * against them.
     */
    private int registerRequestId = 0;
    private ServerLoginTask loginTask;
    private int loginRequestId = 1;

    /**
     * Kept so onActivityResult can pass the SSO result back; it is null until the login button is
     * tapped.
     */
    private SsoHandler ssoHandler;
    private WeiboAuth weiboAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_login_sina);
        
        context = this;

        LinearLayout layoutFlow = (LinearLayout) findViewById(R.id.layout_flow);
        // mutate() gives this view its own drawable state, so the alpha of 100 (out of 255) does
        // not change other users of the same resource.
        Drawable background = layoutFlow.getBackground().mutate();
        background.setAlpha(100);
        loginButton = (Button) findViewById(R.id.pop_login_sina_dologin);
        loginButton.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.pop_login_sina_cancel);
        cancelButton.setOnClickListener(this);

        settings = new SettingsStore(getApplication());
        userInfo = settings.getUserInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // SSO replies through an activity result; passing it on is what finally calls
            // WeiboAuthCallback.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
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
        if (!AppUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.pop_login_sina_dologin:
                    this.startWeiboAuth();
                    break;
                case R.id.pop_login_sina_cancel:
                    // -2 lets the caller tell a cancel apart from RESULT_OK (-1) and
                    // RESULT_CANCELED (0).
                    setResult(-2);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created while the activity is built, on the main thread, so the network listeners hand
     * results to the UI thread through it: arg1 1 means the profile is ready, 2 means a request
     * failed, and anything else is an unknown error.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    netForRegisterTorralorServer(userInfo);
                    break;
                case 2:
                    stopDialog();
                    promptDialogBox("登录异常了！请检查您的网络或稍后再试……");
                    clearLoginState();
                    break;
                default:
                    stopDialog();
                    promptDialogBox("未知错误，请稍候重试");
                    clearLoginState();
                    break;
            }
        }
    };
    
    private void startWeiboAuth() {
        // The third argument lists the Weibo permission scopes being asked for.
        weiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://callback.example", "email,direct_messages_read,"
                + "direct_messages_write,friendships_groups_read,friendships_groups_write,"
                + "statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, weiboAuth);
        ssoHandler.authorize(new WeiboAuthCallback());
    }

    class WeiboAuthCallback implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle bundle) {
            String TOKEN = bundle.getString("access_token");
            String EXPIRES = bundle.getString("expires_in");
            // Only the expiry is logged; the token itself is masked.
            AppUtils.log("TOKEN=***");
            AppUtils.log("expires_in=" + EXPIRES);
            
            // The token is stored globally and saved before the uid request, because UsersAPI and
            // the later setters read accessToken.
            accessToken = new Oauth2AccessToken(TOKEN, EXPIRES);
            if (accessToken.isSessionValid()) {
                AppUtils.log("授权成功,开始获取UID");
                // This progress dialog stays up until a failure path or the server-login reply
                // calls stopDialog.
                showRoundProcessDialog();
                AccessTokenKeeper.keepAccessToken(context, accessToken);
                AccountAPI am = new AccountAPI(accessToken);
                UidRequestListener uidl = new LoginSinaActivity.UidRequestListener();
                uidl.extras = savedBundle;
                am.getUid(uidl);
            } else {
                promptDialogBox("登陆失败，请重新登陆");
                clearLoginState();
            }
        }

        @Override
        public void onCancel() {
            promptDialogBox("授权取消");
            clearLoginState();
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException e) {
            promptDialogBox("授权异常：" + e.getMessage());
            clearLoginState();
        }
    }
    
    /**
     * Handles the same token as WeiboAuthCallback, but for the older SDK listener interface, which
     * adds onError.
     */
    private class LegacyAuthListener implements com.weibo.sdk.android.WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            String TOKEN = values.getString("access_token");
            String EXPIRES = values.getString("expires_in");
            AppUtils.log("TOKEN=***");
            AppUtils.log("expires_in=" + EXPIRES);
            // 鉴权完成
            accessToken = new Oauth2AccessToken(TOKEN, EXPIRES);
            if (accessToken.isSessionValid()) {
                AppUtils.log("授权成功,开始获取UID");
                showRoundProcessDialog();
                AccessTokenKeeper.keepAccessToken(context, accessToken);
                AccountAPI am = new AccountAPI(accessToken);
                UidRequestListener uidl = new LoginSinaActivity.UidRequestListener();
                uidl.extras = savedBundle;
                am.getUid(uidl);
            } else {
                promptDialogBox("登陆失败，请重新登陆");
                clearLoginState();
            }
        }

        @Override
        public void onError(WeiboDialogError error) {
            promptDialogBox("授权失败：" + error.getMessage());
            clearLoginState();
        }

        @Override
        public void onCancel() {
            promptDialogBox("授权取消");
            clearLoginState();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            promptDialogBox("授权异常：" + e.getMessage());
            clearLoginState();
        }
    }
    
    private class UidRequestListener implements RequestListener {
        /**
         * Each listener has its own Message; failure paths set arg1 to 2 and put the exception in
         * obj.
         */
        Message msg = new Message();
        private Bundle extras;

        @Override
        public void onComplete(String value) {
            UserDetailListener udl = new LoginSinaActivity.UserDetailListener();
            udl.extras = this.extras;
            // The raw uid reply is kept so UserDetailListener can read the uid again as a string.
            udl.uidResponse = value;
            UsersAPI um = new UsersAPI(accessToken);
            AppUtils.log("获取UID成功,开始获取用户详细信息");
            try {
                JSONObject json = new JSONObject(value);
                // The uid is parsed as a long, so {"uid":12345} gives 12345; a missing or
                // non-numeric value throws and is reported as failure.
                long uid = Long.parseLong(json.get("uid").toString());
                um.show(uid, udl);
            } catch (Exception e) {
                msg.arg1 = 2;
                msg.obj = e;
                resultHandler.sendMessage(msg);
            }
        }

        @Override
        public void onError(WeiboException e) {
            msg.arg1 = 2;
            msg.obj = e;
            resultHandler.sendMessage(msg);
        }

        @Override
        public void onIOException(IOException e) {
            msg.arg1 = 2;
            msg.obj = e;
            resultHandler.sendMessage(msg);
        }
    }

    private class UserDetailListener implements RequestListener {
        Message msg = new Message();
        private String uidResponse;
        private Bundle extras;
        
        @Override
        public void onComplete(String value) {
            AppUtils.log("获取用户详细信息成功,开始链接cnfol服务器");
            try {
                // trimToEmpty turns a null reply into "", and parsing that throws, so it ends in
                // the failure branch.
                JSONObject uidJson = new JSONObject(StringUtils.trimToEmpty(uidResponse));
                JSONObject profileJson = new JSONObject(StringUtils.trimToEmpty(value));
                userInfo = new UserInfo();
                // getString and getInt throw on a missing key, so a profile without any of these
                // fields fails the whole login.
                userInfo.setUserId(uidJson.getString("uid"));
                userInfo.setNickName(profileJson.getString("screen_name"));
                userInfo.setUserName(profileJson.getString("name"));
                userInfo.setGender(profileJson.getString("gender"));
                userInfo.setLocation(profileJson.getString("location"));
                userInfo.setIconUrl(profileJson.getString("avatar_large"));
                userInfo.setUserUrl(profileJson.getString("profile_url"));
                userInfo.setDescription(profileJson.getString("description"));
                userInfo.setFriends(profileJson.getInt("friends_count"));
                userInfo.setStatuses(profileJson.getInt("statuses_count"));
                userInfo.setFavorites(profileJson.getInt("favourites_count"));
                // The comment count comes from the embedded latest status, or 0 when the profile
                // has none.
                if (profileJson.has("status")) {
                    userInfo.setComments(profileJson.getJSONObject("status").getInt("comments_count"));
                } else {
                    userInfo.setComments(0);
                }
                // The token and expiry are copied into the user so that saving the user also saves
                // them.
                userInfo.setAccess_token(accessToken.getToken());
                userInfo.setExpire(String.valueOf(accessToken.getExpiresTime()));
                msg.arg1 = 1;
                resultHandler.sendMessage(msg);
            } catch (Exception e) {
                msg.arg1 = 2;
                msg.obj = e;
                resultHandler.sendMessage(msg);
            }
        }
        
        @Override
        public void onError(WeiboException e) {
            msg.arg1 = 2;
            msg.obj = e;
            resultHandler.sendMessage(msg);
        }
        
        @Override
        public void onIOException(IOException e) {
            msg.arg1 = 2;
            msg.obj = e;
            resultHandler.sendMessage(msg);
        }
    }
    
    public void netForRegisterTorralorServer(UserInfo userInfo) {
        this.registerTask = new UserRegisterTask(this);
        registerTask.execute(registerRequestId, userInfo);
    }
    
    private void setJPushAlias() {
        // The alias is the current milliseconds followed by the user id; for example, time 5000
        // and id "42" give "500042".
        jpushAlias = System.currentTimeMillis() + userInfo.getUserId();
        JPushInterface.setAlias(this, jpushAlias, new LoginSinaActivity.AliasResultCallback());
    }

    private class AliasResultCallback implements TagAliasCallback {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Only code 0 moves on to the server login; 6002 and any other code end the attempt
            // with different prompts.
            switch (code) {
                case 0:
                    loginTorralorServer();
                    break;
                case 6002:
                    stopDialog();
                    promptDialogBox("极光推送设置别名失败…");
                    clearLoginState();
                    break;
                default:
                    stopDialog();
                    promptDialogBox("注册异常了！极光推送设置别名失败…");
                    clearLoginState();
                    break;
            }
        }
    }

    final void loginTorralorServer() {
        this.loginTask = new ServerLoginTask(this);
        loginTask.execute(loginRequestId, userInfo.getUserId(), jpushAlias);
    }
    
    /**
     * Clears the saved user, the stored token and the field, so a failed attempt leaves no saved
     * session behind.
     */
    final void clearLoginState() {
        settings.clearUserInfo();
        AccessTokenKeeper.clear(this);
        accessToken = null;
    }
    
    @Override
    public void ReceiveData(int result, int requestCode, Object obj) {
        if (requestCode == registerRequestId) {
            // The user is saved before the result is checked; the three failure cases then wipe it
            // again through clearLoginState.
            settings.saveUserInfo(userInfo);
            switch (result) {
                case BaseTask.SUCCESS: setJPushAlias(); break;
                case BaseTask.NETWORK: stopDialog(); promptDialogBox("网络异常,请检查您的网络或稍后再试"); clearLoginState(); break;
                case BaseTask.NO_DATA: stopDialog(); promptDialogBox("抱歉登录失败了"); clearLoginState(); break;
                case BaseTask.FAILURE: stopDialog(); promptDialogBox("抱歉,登录异常了"); clearLoginState(); break;
            } 
        } else if (requestCode == loginRequestId) {
            // Every login reply closes the progress dialog first, whatever the result.
            stopDialog();
            switch (result) {
                case BaseTask.SUCCESS:
                    settings.saveUserInfo(userInfo);
                    //是否启动股价刷新服务
                    String timeout = settings.getString("refreshTime", "15");
                    String timeoutWifi = settings.getString("refreshTimeWifi", "10");
                    // On this path the stock and friend-count services both depend on the refresh
                    // intervals.
                    if (!"never".equals(timeout) || !"never".equals(timeoutWifi)) {
                        startService(new Intent(this, RefreshStockService.class)); // 启动自动刷新股价服务
                        startService(new Intent(this, RefreshDynamicFriendCountService.class)); // 启动动态数刷新服务
                    }
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                case BaseTask.NETWORK: promptDialogBox("网络异常,请检查您的网络或稍后再试"); clearLoginState(); break;
                case BaseTask.NO_DATA: promptDialogBox("抱歉,提交极光推送标识码异常了"); clearLoginState(); break;
                case BaseTask.FAILURE: promptDialogBox("抱歉,提交极光推送标识码异常了"); clearLoginState(); break;
            } 
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backVal = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish() runs with no result set here, so the caller gets RESULT_CANCELED unless a
            // result was set earlier.
            finish();
            backVal = false;
        } else {
            backVal = super.onKeyDown(keyCode, event);
        }
        return backVal;
    }
    
}
