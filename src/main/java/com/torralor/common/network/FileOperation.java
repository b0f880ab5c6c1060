/*
 * Runs one background dispatcher thread, started when the class loads, that performs file
 * operations queued by source path. Every 500 ms it starts a FileThread for each source path that
 * has pending requests and no running worker, and tracks the worker in fileMapper. Request maps
 * carry "handler", "msg", "context", "src", "dest" and "op". For COPY, the worker copies src into
 * a new randomly named .jpg inside the dest directory. It stores "file_result" in the message
 * bundle and sends the message. releaseAll sets stop, interrupts the workers and drops both maps.
 */
package com.torralor.common.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileOperation extends Thread {

	private static FileOperation instance = new FileOperation();
	private Map<String, Queue<Map>> queue;
	/**
	 * A FileThread removes its entry on every exit path, including its early returns, and that
	 * lets the next request for that source start.
	 */
	private Map<String, Thread> fileMapper;
	private Boolean stop = false;

	static {
		instance.start();
	}

	private FileOperation() {
		queue = new ConcurrentHashMap<String, Queue<Map>>();
		fileMapper = new ConcurrentHashMap<String, Thread>();
	}

	@Override
	public void run() {
		while (!stop) {
			try {
				loopQueue();
				sleep(500);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Works the same way as the download dispatcher, allowing at most one running FileThread per
	 * source path in fileMapper.
	 */
	private synchronized void loopQueue() {
		for (String src : queue.keySet()) {
			Queue<Map> maps = queue.get(src);

			if (fileMapper.containsKey(src) == false) {
				if (maps.size() == 0) {
					queue.remove(src);
					continue;
				}

				FileThread thread = new FileThread();
				thread.map = maps.poll();
				fileMapper.put(src, thread);
				thread.start();
			}
		}
	}

	/**
	 * src is used as the key as given. ConcurrentHashMap throws NullPointerException for a null
	 * src.
	 */
	public synchronized void addQueue(String src, Map map) {
		if (stop) {
			return;
		}
		if (queue.containsKey(src)) {
			Queue<Map> q = queue.get(src);

			if (q == null) {
				q = new ConcurrentLinkedQueue<Map>();
				queue.put(src, q);
			}

			q.offer(map);
		} else {
			Queue<Map> q = new ConcurrentLinkedQueue<Map>();
			q.offer(map);
			queue.put(src, q);
		}
	}

	public synchronized void releaseAll() {
		stop = true;

		for (String src : fileMapper.keySet()) {
			Thread t = fileMapper.get(src);

			t.interrupt();
		}
		fileMapper.clear();
		fileMapper = null;

		for (String src : queue.keySet()) {
			Queue<Map> maps = queue.get(src);

			maps.clear();
		}

		queue.clear();
		queue = null;
	}

	public static FileOperation getInstance() {
		return instance;
	}

	private class FileThread extends Thread {

		private Map map;

		@Override
		public void run() {
			Handler handler = (Handler) map.get("handler");
			Message msg = (Message) map.get("msg");
			Context context=(Context)map.get("context");
			String src = (String) map.get("src");
			String dest = (String) map.get("dest");
			Operation op = (Operation) map.get("op");

			// A request missing its handler, msg or context frees its slot and ends without
			// sending anything.
			if (handler == null) {
				synchronized (fileMapper) {
					fileMapper.remove(src);
				}
				return;
			}

			if (msg == null) {
				synchronized (fileMapper) {
					fileMapper.remove(src);
				}
				return;
			}
			
			if(context==null){
				synchronized (fileMapper) {
					fileMapper.remove(src);
				}
				return;
			}

			RESULT res=RESULT.FAILED;
			try {
				// Returns inside try still run finally, which frees src, but they skip
				// sendMessage. DELETE is the only operation that needs no dest.
				if (src == null || src.trim().length() == 0) {
					return;
				}

				if (op == null) {
					return;
				}

				if (op != Operation.DELETE && (dest == null || dest.trim().length() == 0)) {
					return;
				}

				if (msg.getData() == null) {
					msg.setData(new Bundle());
				}

				// Only the COPY branch writes "file_result" on success.
				switch (op) {
				case COPY:
					res = copyFile(src, dest);
					msg.getData().putSerializable("file_result", res);
					break;
				case MOVE:
					break;
				case DELETE:
					break;
				case RENAME:
					break;
				}

			} catch (Exception e) {
				msg.getData().putSerializable("file_exception", e);
				msg.getData().putSerializable("file_result", RESULT.FAILED);

			} finally {
				synchronized (fileMapper) {
					fileMapper.remove(src);
				}
			}

			handler.sendMessage(msg);
		}

		/**
		 * Returns FAILED when the source does not exist, or when stop is set during the loop. In
		 * that second case the partly written destination file stays on disk.
		 */
		private RESULT copyFile(String src, String dest) throws Exception {
			FileInputStream srcFis = null;
			BufferedInputStream srcBuff = null;

			FileOutputStream desFos = null;
			BufferedOutputStream desBuff = null;
			File fileSrc;
			File fileDest;
			try {
				fileSrc = new File(src);
				if (fileSrc == null || fileSrc.exists() == false) {
					return RESULT.FAILED;

				} else {
					// dest names a directory, which is created if needed; the copy gets a new file
					// name inside it.
					fileDest = createFileByTime(dest);
					srcFis = new FileInputStream(fileSrc);
					srcBuff = new BufferedInputStream(srcFis);

					desFos = new FileOutputStream(fileDest);
					desBuff = new BufferedOutputStream(desFos);
					int len;
					byte[] b = new byte[1024];
					while ((len = srcBuff.read(b)) != -1) {
						if (stop) {
							return RESULT.FAILED;
						}
						desBuff.write(b, 0, len);
					}
					// The buffer is flushed before SUCCESS is returned, so the whole copy reaches
					// the file.
					desBuff.flush();
					return RESULT.SUCCESS;
				}
			} finally {
				// The buffered streams are closed before the raw streams they wrap.
				if (desBuff != null) {
					desBuff.close();
				}
				if (desFos != null) {
					desFos.close();
				}
				if (srcBuff != null) {
					srcBuff.close();
				}
				if (srcFis != null) {
					srcFis.close();
				}
			}
		}

		
		private File createFileByTime(String dest) throws Exception {

			File parent = new File(dest);

			if (!parent.exists()) {
				parent.mkdirs();
			}

			String fileName = String.valueOf(System.currentTimeMillis());

			fileName = fileName + new Random().nextInt(100000);
			// For example, time 123456 and random 42 give "12345642.jpg".
			fileName=fileName+".jpg";
			return new File(parent, fileName);
		}
	}

	/**
	 * Stored in the message bundle under "file_result".
	 */
	public enum RESULT {
		SUCCESS, FAILED
	}

	public enum Operation {
		COPY, MOVE, RENAME, DELETE
	}

}
