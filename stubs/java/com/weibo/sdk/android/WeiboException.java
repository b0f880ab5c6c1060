// Stand-in for the Weibo SDK's API error (no SDK jar is served): the message is the server's error body.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
