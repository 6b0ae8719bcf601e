/*
 * Static string helpers: emptiness tests, MD5 hex digests, lenient number and string conversion
 * with defaults, UTF-8 URL encoding and decoding, and formatting of durations, byte sizes and
 * dates.
 */
package org.welvavia.com.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null或者少于n个元素时为空
	 */
	public static boolean isEmptyArray(Object[] arr, int n) {
		// For example, an array of length 2 with n = 3 counts as empty. Elements are not
		// inspected, so an array of nulls still counts as filled.
		return arr == null || arr.length < n;
	}

	public static boolean isEmptyArray(Object[] arr) {
		return isEmptyArray(arr, 1);
	}

	/**
	 * 32位小写十六进制的MD5
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0..255, so each byte prints as
				// exactly two digits; for example, -1 becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Reached only if MD5 or UTF-8 is unavailable.
		return "";
	}

	public static int toInt(Object obj, int defaultValue) {
		if (obj instanceof Number) {
			// Numbers are truncated toward zero; for example, 3.9 gives 3.
			return ((Number) obj).intValue();
		}
		try {
			// null becomes "null" through String.valueOf, fails parsing and yields the default,
			// while " 42 " yields 42.
			return Integer.parseInt(String.valueOf(obj).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static float toFloat(Object obj, float defaultValue) {
		if (obj instanceof Number) {
			return ((Number) obj).floatValue();
		}
		try {
			// Float.parseFloat also accepts forms such as "1e3" and "NaN".
			return Float.parseFloat(String.valueOf(obj).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static String toStr(Object obj, String defaultValue) {
		return obj == null ? defaultValue : String.valueOf(obj);
	}

	/**
	 * URL编码(UTF-8)
	 */
	public static String encoding(String str) {
		if (isEmpty(str)) {
			return "";
		}
		try {
			// Spaces become "+" rather than "%20", as in HTML form encoding.
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Reached only if UTF-8 were unsupported, in which case the input is returned
			// unchanged.
			return str;
		}
	}

	/**
	 * URL解码(UTF-8)
	 */
	public static String decoding(String str) {
		if (isEmpty(str)) {
			return "";
		}
		try {
			// Decoding also turns "+" into a space. A malformed "%" sequence throws
			// IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 毫秒转为 mm:ss，超过一小时为 h:mm:ss
	 */
	public static String stringForTime(int timeMs) {
		// For example, 3725000 ms is 3725 s, or 1 hour, 2 minutes and 5 seconds, giving "1:02:05";
		// 65000 ms gives "01:05". Leftover milliseconds are dropped.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/**
	 * 文件大小转为B/KB/MB/GB
	 */
	public static String byte2XB(long size) {
		// The thresholds are powers of 1024; for example, 1536 bytes gives "1.5KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / (1024f * 1024));
		}
		return String.format(Locale.US, "%.1fGB", size / (1024f * 1024 * 1024));
	}

	public static String dataFormat(Date date) {
		// A new formatter is built on each call, so no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}
}
