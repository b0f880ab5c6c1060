// Stand-in for the newer Weibo SDK's app registration (no SDK jar is served): holds the app key and
// redirect URL for SsoHandler.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public final String appKey;
    public final String redirectUrl;

    /**
     * Context and scope are dropped here; the real class keeps them in its auth info.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }
}
