// Stand-in for the newer Weibo SDK's single sign-on (no SDK jar is served): no Weibo app is asked;
// it signs in through the Weibo stand-in (a token from the backend stand-in), answered on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {
    private final Activity activity;
    private final WeiboAuth auth;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.activity = activity;
        this.auth = auth;
    }

    public void authorize(final WeiboAuthListener listener) {
        Weibo.getInstance(auth.appKey, auth.redirectUrl).authorize(activity,
                new com.weibo.sdk.android.WeiboAuthListener() {
                    public void onComplete(Bundle values) {
                        listener.onComplete(values);
                    }

                    public void onError(WeiboDialogError e) {
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                    }

                    public void onCancel() {
                        listener.onCancel();
                    }

                    public void onWeiboException(com.weibo.sdk.android.WeiboException e) {
                        listener.onWeiboException(new WeiboException(e.getMessage()));
                    }
                });
    }

    /** Nothing to do: the stand-in starts no other activity. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
