/*
 * Converts between Simplified and Traditional Chinese with two ICU transliterators, created on
 * first use and shared by all callers. The synchronized string method guards their creation and
 * use, and the char versions go through it.
 */
package com.torberix.util;

import android.icu.text.Transliterator;

/** Traditional and Simplified Chinese, through ICU's Hans-Hant transliterators. */
public class TextConverter {
	private static Transliterator toHant;
	private static Transliterator toHans;

	private static synchronized String convert(String text, boolean traditional) {
		// null and empty strings come back unchanged, without creating a transliterator.
		if (text == null || text.length() == 0)
			return text;
		if (traditional) {
			if (toHant == null)
				toHant = Transliterator.getInstance("Hans-Hant");
			return toHant.transliterate(text);
		}
		if (toHans == null)
			toHans = Transliterator.getInstance("Hant-Hans");
		return toHans.transliterate(text);
	}

	private static char convert(char c, boolean traditional) {
		String s = convert(String.valueOf(c), traditional);
		// If the conversion changes the length, for example one char becoming two, the original
		// char is kept.
		return s.length() == 1 ? s.charAt(0) : c;
	}

	public static String toTraditional(String text) {
		return convert(text, true);
	}

	public static String toSimplified(String text) {
		return convert(text, false);
	}

	public static char toTraditional(char c) {
		return convert(c, true);
	}

	public static char toSimplified(char c) {
		return convert(c, false);
	}
}
