// Stand-in plumbing for the Weibo SDK's API classes (no SDK jar is served): a GET to the backend
// stand-in at system property weibo.host, answered to the listener from a worker thread.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public abstract class WeiboAPI {
    private final Oauth2AccessToken token;

    protected WeiboAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public static String host() {
        return System.getProperty("weibo.host", "http://127.0.0.1:8090/weibo/");
    }

    /** The body on HTTP 200; a WeiboException holding the body otherwise. */
    public static String get(String url) throws IOException, WeiboException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        try {
            int status = conn.getResponseCode();
            InputStream in = status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            String body = out.toString("UTF-8");
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeiboException(body);
            }
            return body;
        } finally {
            conn.disconnect();
        }
    }

    /** query is "name=value&" pairs (may be empty); access_token is added. */
    protected void request(String path, String query, final RequestListener listener) {
        final String url = host() + path + "?" + query + "access_token="
                + URLEncoder.encode(String.valueOf(token.getToken()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = get(url);
                } catch (IOException e) {
                    listener.onIOException(e);
                    return;
                } catch (WeiboException e) {
                    listener.onError(e);
                    return;
                }
                listener.onComplete(body);
            }
        }, "weibo-api").start();
    }
}
