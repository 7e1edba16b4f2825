// Stand-in for the sauronsoftware Base64 library: standard Base64 of a string's bytes in the given charset.
package it.sauronsoftware.base64;

import java.io.UnsupportedEncodingException;

public class Base64 {
	public static String encode(String text, String charset) {
		try {
			byte[] bytes = text.getBytes(charset);
			return new String(android.util.Base64.encode(bytes, android.util.Base64.NO_WRAP), charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Unsupported charset: " + charset, e);
		}
	}
}
