/*
 * Looks up a picture in the on-disk cache directory by its cache name; a null result tells the
 * caller the file is not on disk.
 */
package com.torralor.common.util;

import java.io.File;

/**
 * The picture cache (AppUtils.imageDirPath).
 */
public class DataHelper {

	/** The cached picture's path for a name from ImageUtils.getLocalPath, or null when it is not cached. */
	public String getCachePath(String localPath) {
		if (localPath == null) {
			return null;
		}
		File file = new File(AppUtils.imageDirPath, localPath);
		return file.exists() ? file.getPath() : null;
	}
}
