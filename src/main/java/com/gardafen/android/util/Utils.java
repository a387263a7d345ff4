package com.gardafen.android.util;

import com.gardafen.android.constant.AppConstant;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers for strings, numbers, files and times.
 */
public final class Utils {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * The UTF-8 bytes of the string, or null for null.
	 */
	public static byte[] stringToBytes(String str) {
		if (str == null) {
			return null;
		}
		try {
			return str.getBytes(AppConstant.DEFAULT_CHARSET);
		} catch (UnsupportedEncodingException e) {
			return str.getBytes();
		}
	}

	/**
	 * Lowercase hex of the bytes, or null for null.
	 */
	public static String bytesToHex(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			builder.append(HEX_DIGITS[(b >> 4) & 0x0f]);
			builder.append(HEX_DIGITS[b & 0x0f]);
		}
		return builder.toString();
	}

	/**
	 * The int the string holds, or 0 when it holds none (null, "", "null" ...).
	 */
	public static int stringToInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Deletes the file, or the directory with everything in it.
	 */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	/**
	 * The size in bytes of the file, or of everything in the directory; 0 when it does not exist.
	 */
	public static long getFileSize(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += getFileSize(child);
		}
		return size;
	}

	/**
	 * A size for people, such as "0B", "12.50KB" or "3.20MB".
	 */
	public static String formatFileSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024d);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024d * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024d * 1024 * 1024));
	}

	/**
	 * Formats a time in milliseconds with the pattern, such as "MM-dd HH:mm".
	 */
	public static String getTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}
}
