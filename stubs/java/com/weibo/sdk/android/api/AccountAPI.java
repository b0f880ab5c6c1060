// Stand-in for the Weibo SDK's account API (no SDK jar is served): account/get_uid.json on the backend stand-in.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {
    public AccountAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void getUid(RequestListener listener) {
        request("account/get_uid.json", "", listener);
    }
}
