// Stand-in for the newer Weibo SDK's sign-in callback (no SDK jar is served).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
    /** values holds access_token, expires_in (seconds) and uid. */
    void onComplete(Bundle values);

    void onCancel();

    void onWeiboException(WeiboException e);
}
