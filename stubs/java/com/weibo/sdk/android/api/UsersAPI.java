// Stand-in for the Weibo SDK's users API (no SDK jar is served): users/show.json on the backend stand-in.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {
    public UsersAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void show(long uid, RequestListener listener) {
        request("users/show.json", "uid=" + uid + "&", listener);
    }
}
