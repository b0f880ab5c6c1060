/*
 * Turns a picture URL into its cache file name by hashing the URL's UTF-8 bytes with MD5; any
 * failure gives null.
 */
package com.torralor.common.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names of pictures kept on the device.
 */
public class ImageUtils {

	/** The file name a picture URL is kept under in the picture cache: the URL's MD5 in hex. */
	public static String getLocalPath(String url) {
		if (url == null) {
			return null;
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the digest as positive, and %032x pads with leading
			// zeros, so every name is exactly 32 hex digits.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			return null;
		}
	}
}
