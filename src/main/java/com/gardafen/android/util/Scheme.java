package com.gardafen.android.util;

import java.util.Locale;

public class Scheme {
	public static final String HTTP = "http";
	public static final String HTTPS = "https";
	public static final String FILE = "file";
	public static final String DRAWABLE = "drawable";
	public static final String UNKNOWN = "";
	
	/**
	 * HTTPS is checked before HTTP because every https URI also starts with "http"; matching is
	 * case-insensitive, using the default locale.
	 */
	private static String[] Schemes = { HTTPS, HTTP, FILE, DRAWABLE, UNKNOWN };
	
	public static String ofUri(String uri) {
		for (String scheme : Schemes) {
			if (uri.toLowerCase(Locale.getDefault()).startsWith(scheme)) {
				return scheme;
			}
		}
		return UNKNOWN;
	}
	
	public static String wrap(String scheme, String path) {
		return new StringBuilder(String.valueOf(scheme)).append("://").append(path).toString();
	}
	
	public static String crop(String scheme, String uri) {
		// Does not check the prefix; it just drops as many characters as the scheme plus "://",
		// which is 8 for https.
		String prefix = new StringBuilder(String.valueOf(scheme)).append("://").toString();
		return uri.substring(prefix.length());
	}
}
