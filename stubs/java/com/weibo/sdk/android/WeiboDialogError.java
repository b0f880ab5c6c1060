// Stand-in for the Weibo SDK's sign-in error (no SDK jar is served): the sign-in could not reach the server.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
