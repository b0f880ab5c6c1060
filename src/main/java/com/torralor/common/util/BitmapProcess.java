/*
 * Loads picture files as downsampled bitmaps and keeps them in one process-wide memory cache keyed
 * by file path. Callers decode with getBitmap and then pass the result to registBitmap, which
 * keeps the first live bitmap for a path and returns that same one on later calls.
 */
package com.torralor.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Decodes picture files scaled down and keeps one bitmap per path. Bitmaps are never recycled
 * here: one that drops out of the cache may still be shown and is left to the garbage collector.
 */
public class BitmapProcess {
	private static BitmapProcess instance;
	private final LruCache<String, Bitmap> cache;

	private BitmapProcess() {
		// The budget is an eighth of the heap limit in bytes, capped to int range, because sizeOf
		// below measures each entry in bytes.
		cache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapProcess getInstance() {
		if (instance == null) {
			instance = new BitmapProcess();
		}
		return instance;
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that still keeps it at least
	 * reqW x reqH. Returns null when the file cannot be decoded.
	 */
	public Bitmap getBitmap(String path, int reqW, int reqH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This pass reads only the image size; a file that is missing or cannot be decoded leaves
		// a non-positive size and returns null.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles the sample while one more halving still meets both requested sides. E.g. a
		// 400x300 file for 60x60 goes 1 to 2 (200x150) to 4 (100x75), then stops because 50x37 is
		// too small, and is decoded at about 100x75.
		while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns the bitmap already kept for this path, or keeps and returns bmp (null stays null).
	 * A kept bitmap that has been recycled is replaced by bmp.
	 */
	public synchronized Bitmap registBitmap(String path, Bitmap bmp) {
		Bitmap cached = cache.get(path);
		// A recycled bitmap can no longer be drawn, so it is overwritten below rather than
		// returned.
		if (cached != null && !cached.isRecycled()) {
			return cached;
		}
		if (bmp != null) {
			cache.put(path, bmp);
		}
		return bmp;
	}
}
