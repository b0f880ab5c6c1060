// Stand-in for the newer Weibo SDK's error (no SDK jar is served).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}
