/*
 * Encodes a key with Base64Encoder, swapping slashes for underscores before and after encoding; a
 * null key gives null.
 */
package com.torberix.util;

public class CacheKeys {
	
	public static String toCacheKey(final String key) {
		return key == null ? null :
			Base64Encoder.getInstance().encodeBase64(key.replaceAll("/", "_")).replaceAll("/",
				"_");
	}

}
