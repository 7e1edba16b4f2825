package com.torberix.util;

import java.io.UnsupportedEncodingException;

/** Paths and URLs kept in book XML files, and the JavaScript-style encodings of search keys. */
public class PathUtil {
	private static final String HEX = "0123456789ABCDEF";

	/** Path or URL as written between XML tags: the markup characters become entities. */
	public static String normalizePath(String path) {
		if (path == null)
			return "";
		return path.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The inverse of normalizePath. */
	public static String decodePath(String path) {
		if (path == null)
			return null;
		return path.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	/** JavaScript escape(): Latin-1 as %XX, other characters as %uXXXX. */
	public static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 3);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append('%').append(HEX.charAt(c >> 4)).append(HEX.charAt(c & 0xF));
			} else {
				sb.append("%u").append(HEX.charAt(c >> 12)).append(HEX.charAt((c >> 8) & 0xF))
						.append(HEX.charAt((c >> 4) & 0xF)).append(HEX.charAt(c & 0xF));
			}
		}
		return sb.toString();
	}

	/** JavaScript encodeURIComponent(): UTF-8 bytes as %XX except the unreserved characters. */
	public static String encodeURIComponent(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 3);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.!~*'()".indexOf(c) >= 0) {
				sb.append(c);
				continue;
			}
			int end = (Character.isHighSurrogate(c) && i + 1 < s.length()) ? i + 2 : i + 1;
			try {
				for (byte b : s.substring(i, end).getBytes("UTF-8")) {
					sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			i = end - 1;
		}
		return sb.toString();
	}
}
