/*
 * Sends a form-encoded POST and returns the answer's body. post builds the body from the map,
 * writes it with a UTF-8 content type, reads the whole response into memory and decodes it as
 * UTF-8. Both timeouts are 15 seconds, and the connection is disconnected whether the call
 * succeeds or throws.
 */
package com.torralor.common.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST to the app's server.
 */
public class HttpUtil {

	private static final int TIMEOUT = 15000;

	/** Posts the params form-encoded and returns the answer's body. */
	public static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Pairs are joined by '&' in the map's iteration order; a null value sends the key
			// with an empty value. Example: {a: "1 2", b: null} gives "a=1+2&b=".
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
			if (param.getValue() != null) {
				form.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws an IOException here for an error status, so such an answer
			// reaches the caller as an exception, not a body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
