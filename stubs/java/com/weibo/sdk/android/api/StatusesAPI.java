// Stand-in for the Weibo SDK's statuses API (no SDK jar is served): statuses/show.json on the backend stand-in.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI extends WeiboAPI {
    public StatusesAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void show(long id, RequestListener listener) {
        request("statuses/show.json", "id=" + id + "&", listener);
    }
}
