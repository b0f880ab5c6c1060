/*
 * Runs one background dispatcher thread, started when the class loads, that downloads images and
 * reports each result through a Handler. Every 500 ms it polls a map from decoded URL to pending
 * request maps. For each URL with no running worker, it takes one request and starts a DownThread,
 * recording it in urlMapper. The worker reuses the file path stored by ImageDaoImpl, or downloads
 * the image into a new file and stores that path. It then puts the result into the request's
 * Message and sends it. releaseAll sets stop, interrupts the workers and drops both maps.
 */
package com.torralor.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.torralor.common.sqlite.ImageDaoImpl;
import com.torralor.common.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.lang.StringUtils;

public class DownloadImage extends Thread {

	/**
	 * Stored by ImageDaoImpl as the path for a failed URL and sent as "down_path" on failure. When
	 * no file exists at that path, later requests for the URL fail without downloading.
	 */
	public static final String ERROR = "Error";

	private static DownloadImage instance = new DownloadImage();
	/**
	 * Request maps carry the keys "handler", "msg", "url" and "context". loopQueue drops a URL's
	 * empty queue once no worker holds that URL.
	 */
	private Map<String, Queue<Map>> queue;
	/**
	 * A DownThread removes its own entry in its finally block, and that lets loopQueue start the
	 * next request queued for the same URL.
	 */
	private Map<String, Thread> urlMapper;
	private Boolean stop = false;

	static {
		instance.start();
	}

	private DownloadImage() {
		queue = new ConcurrentHashMap<String, Queue<Map>>();
		urlMapper = new ConcurrentHashMap<String, Thread>();
	}

	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
		while (!stop) {
			try {
				// Any exception is swallowed here, so the polling loop keeps running until stop is
				// true.
				loopQueue();
				sleep(500);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * This is synchronized with addQueue and releaseAll. A URL that is present in urlMapper gets
	 * no new worker, so three requests for one URL are taken one per tick, each after the previous
	 * worker has finished.
	 */
	private synchronized void loopQueue() {
		for (String url : queue.keySet()) {
			Queue<Map> maps = queue.get(url);

			if (urlMapper.containsKey(url) == false) {
				if (maps.size() == 0) {
					queue.remove(url);
					continue;
				}

				DownThread thread = new DownThread();
				thread.map = maps.poll();

				urlMapper.put(url, thread);

				thread.start();
			}
		}
	}

	public synchronized void addQueue(String url, Map map) {

		if (StringUtils.isBlank(url) || map == null) {
			return;
		}
		// Decoding here means encoded and plain spellings of a URL share one queue key.
		url = URLDecoder.decode(url);

		if (stop) {
			return;
		}

		if (queue.containsKey(url)) {
			Queue<Map> q = queue.get(url);

			if (q == null) {
				q = new ConcurrentLinkedQueue<Map>();
				queue.put(url, q);
			}

			q.offer(map);
		} else {
			Queue<Map> q = new ConcurrentLinkedQueue<Map>();
			q.offer(map);
			queue.put(url, q);
		}
	}

	/**
	 * A download in progress sees stop, throws, and takes the failure path, which records ERROR
	 * for its URL.
	 */
	public synchronized void releaseAll() {
		stop = true;

		for (String url : urlMapper.keySet()) {
			Thread t = urlMapper.get(url);

			t.interrupt();
		}

		urlMapper.clear();
		urlMapper = null;

		for (String url : queue.keySet()) {
			Queue<Map> maps = queue.get(url);

			maps.clear();
		}

		queue.clear();
		queue = null;
	}

	public static DownloadImage getInstance() {
		return instance;
	}

	private class DownThread extends Thread {

		private Map map;

		@Override
		public void run() {

			Handler handler = (Handler) map.get("handler");
			Message msg = (Message) map.get("msg");
			String url = (String) map.get("url");
			Context context = (Context) map.get("context");

			try {
				url = URLDecoder.decode(url);

				// The lookup runs before the handler and msg checks. An early return still reaches
				// finally, which frees the URL, but then sends no message.
				String old = ImageDaoImpl.getInstance(context).getLocation(url);

				if (handler == null) {
					return;
				}

				if (msg == null) {
					return;
				}

				if (old == null) {

					old = download(url, context);
					ImageDaoImpl.getInstance(context).insertImageRecord(url,
							old);

				} else {

					File f = new File(old);
					// A stored path whose file is gone is downloaded again and its record updated.
					// A stored ERROR throws instead, so it is never retried.
					if (f == null || f.exists() == false) {

						if (ERROR.equals(old)) {
							throw new Exception();
						}

						old = download(url, context);
						ImageDaoImpl.getInstance(context).updateImageRecord(
								url, old);
					}
				}

				// 更新UI
				if (msg.getData() == null) {
					msg.setData(new Bundle());
				}

				msg.getData().putSerializable("down_result", RESULT.SUCCESS);
				msg.getData().putString("down_path", old);
			} catch (Exception e) {
				msg.getData().putSerializable("down_result", RESULT.FAILED);
				msg.getData().putString("down_path", ERROR);
				msg.getData().putSerializable("down_exception", e);

				// Failures are recorded as ERROR, whether or not a record already exists.
				if (ImageDaoImpl.getInstance(context).getLocation(url) == null) {
					ImageDaoImpl.getInstance(context).insertImageRecord(url,
							ERROR);
				} else {
					ImageDaoImpl.getInstance(context).updateImageRecord(url,
							ERROR);
				}
			} finally {
				synchronized (urlMapper) {
					urlMapper.remove(url);
				}
			}

			// This is reached after both success and failure, because only the early returns skip
			// it.
			handler.sendMessage(msg);

		}

		/**
		 * 8 s connect and read timeouts, plus a 60 s overall limit counted from begin. A non-200
		 * response, losing all connectivity or a stop before the end throws.
		 */
		private String download(String url, Context context) throws Exception {

			InputStream is = null;
			HttpURLConnection conn = null;
			FileOutputStream fos = null;

			byte[] buf = new byte[1024];
			int readCount = 0;
			URL imageUrl = null;
			File dest = null;
			long begin = System.currentTimeMillis();

			try {
				imageUrl = new URL(url);
				dest = createFileByTime();

				conn = (HttpURLConnection) imageUrl.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception();
				}

				is = conn.getInputStream();
				fos = new FileOutputStream(dest);

				// Connectivity and stop are checked before every 1024-byte read. The 60 s limit
				// counts from before the connection was opened, so a slow connect shortens the
				// time left for reading.
				while (isNetworkAvailable(context)) {
					if (stop) {
						throw new Exception();
					}

					readCount = is.read(buf);

					// 超时处理
					long end = System.currentTimeMillis();
					if (end - begin >= 60000) {
						throw new Exception();
					}
					// End of stream returns the finished file's path, and finally then closes the
					// streams.
					if (readCount <= 0) {
						return dest.getAbsolutePath();
					}
					fos.write(buf, 0, readCount);
				}

				// network lost before the download finished
				throw new Exception();
			} finally {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		private File createFileByTime() throws Exception {

			File parent = new File(Utils.SAVE_PATH_PIC);

			if (!parent.exists()) {
				parent.mkdirs();
			}

			// The name is the current milliseconds followed by a random 0–99999 with no extension,
			// so time 123456 and random 42 give "12345642".
			String fileName = String.valueOf(System.currentTimeMillis());

			fileName = fileName + new Random().nextInt(100000);
			return new File(parent, fileName);
		}

		private boolean isNetworkAvailable(Context context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return false;
			} else {
				// Returns true as soon as any network reports itself connected.
				NetworkInfo[] info = cm.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						if (info[i].isConnected()) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	/**
	 * Put into the message bundle under "down_result".
	 */
	public enum RESULT {
		SUCCESS, FAILED
	}

}
