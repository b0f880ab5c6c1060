// Stand-in for the Weibo SDK's sign-in entry (no SDK jar is served): authorize asks the backend
// stand-in (system property weibo.host) for a token for its account, with no web page, and answers
// the listener on the main thread.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.api.WeiboAPI;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Weibo {
    private static Weibo instance;
    private String appKey;
    private String redirectUrl;

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        instance.redirectUrl = redirectUrl;
        return instance;
    }

    public void authorize(Context context, final WeiboAuthListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = WeiboAPI.host() + "oauth2/authorize?response_type=token&client_id="
                + URLEncoder.encode(String.valueOf(appKey)) + "&redirect_uri="
                + URLEncoder.encode(String.valueOf(redirectUrl));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject(WeiboAPI.get(url));
                    final Bundle values = new Bundle();
                    values.putString("access_token", json.getString("access_token"));
                    values.putString("expires_in", json.getString("expires_in"));
                    values.putString("uid", json.getString("uid"));
                    main.post(new Runnable() {
                        public void run() {
                            listener.onComplete(values);
                        }
                    });
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onError(new WeiboDialogError(String.valueOf(e.getMessage())));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        public void run() {
                            listener.onWeiboException(e instanceof WeiboException
                                    ? (WeiboException) e : new WeiboException(e.getMessage()));
                        }
                    });
                }
            }
        }, "weibo-auth").start();
    }
}
