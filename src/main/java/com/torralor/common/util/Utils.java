/*
 * Holds app-wide status codes, page size and storage paths, together with small text and screen
 * helpers. The static initializer runs once on first use of the class: with external storage
 * mounted it sets the app folder and its pic, live and head subfolders, creating each one that is
 * missing. getContent turns plain URLs into clickable links, formatDecimal gives two-decimal text,
 * and getStatusBarHeight reads the system status bar size by reflection.
 */
package com.torralor.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.Html;
import android.text.Spanned;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public final class Utils {
	public static String NONENAME = "NONE";
	public static int PAGE_SIZE = 6;
	public static int SUCCESS = 1;
	public static int FAIL = 0;
	public static int DOWNIMAGE = 3;
	public static int LOGINFAIL = 4;
	public static int NETWORK = 2;
	public static String SDCARD_PATH;
	public static String SAVE_PATH;
	public static String SAVE_PATH_PIC;
	public static String SAVE_PATH_LIVE;
	public static String SAVE_PATH_HEAD;
	
	static {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			SDCARD_PATH = sdCardDir.getPath();
			SAVE_PATH = SDCARD_PATH + "/com.torralor.guke/";
			File CacheFilesystemBasePath = new File(SAVE_PATH);
			if (!CacheFilesystemBasePath.exists()) {
				// mkdir creates one level only, so the base folder has to exist before any
				// subfolder below is made.
				CacheFilesystemBasePath.mkdir();
			}
			SAVE_PATH_PIC = SAVE_PATH + "/pic/";
			CacheFilesystemBasePath = new File(SAVE_PATH_PIC);
			if (!CacheFilesystemBasePath.exists()) {
				CacheFilesystemBasePath.mkdir();
			}
			SAVE_PATH_LIVE = SAVE_PATH + "/live/";
			CacheFilesystemBasePath = new File(SAVE_PATH_LIVE);
			if (!CacheFilesystemBasePath.exists()) {
				CacheFilesystemBasePath.mkdir();
			}
			
			SAVE_PATH_HEAD = SAVE_PATH + "/head/";
			CacheFilesystemBasePath = new File(SAVE_PATH_HEAD);
			if (!CacheFilesystemBasePath.exists()) {
				CacheFilesystemBasePath.mkdir();
			}
		} else {
			// Without mounted storage only SAVE_PATH_PIC gets a value; SDCARD_PATH, SAVE_PATH,
			// SAVE_PATH_LIVE and SAVE_PATH_HEAD stay null.
			SAVE_PATH_PIC = "/data/data/com.torralor.guke/pic";
		}
	}
	
	public static Spanned getContent(String content) {
		// Entities are unescaped first so a URL written with &amp; is matched with a real & and
		// kept whole.
		String s = StringEscapeUtils.unescapeHtml(content);
		Pattern pattern = Pattern.compile("(?i)((https?|ftp)://([-A-Z0-9.]+)(/[-A-Z0-9+&@#/%=~_|!:,.;]*)?(\\?[A-Z0-9\\-+&@#/%=~_|!:,.;]*)?)");
		Matcher matcher = pattern.matcher(s);
		s = matcher.replaceAll("<a href=\"$0\">$0</a>");
		return Html.fromHtml(s);
	}

	/**
	 * double类型是数值保存二位小数
	 */
	public static String formatDecimal(double value) {
		DecimalFormat df = new DecimalFormat("0.00");
		// The minus sign is dropped, so the text is always the magnitude: -1.234 gives "1.23" and
		// -0.001 gives "0.00".
		return StringUtils.trimToEmpty(df.format(value).replace("-", ""));
	}

	public static int getStatusBarHeight(Context context) {

		int statusHeight = 0;

		float density = context.getResources().getDisplayMetrics().density;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field's value is the resource id of the internal status_bar_height dimension; it
			// is read as a boxed object, so it goes through toString and parseInt.
			int resId = Integer.parseInt(field.get(o).toString());
			statusHeight = context.getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Pixels are divided by density, e.g. 48 px at density 2.0 returns 24. If any reflection
		// step throws, statusHeight stays 0 and 0 is returned.
		return (int) (statusHeight / density);

	}

	private Utils() {
	}
	
	 
}
