// Stand-in for the Weibo SDK's sign-in callback (no SDK jar is served).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    /** values holds access_token, expires_in (seconds) and uid. */
    void onComplete(Bundle values);

    void onError(WeiboDialogError e);

    void onCancel();

    void onWeiboException(WeiboException e);
}
