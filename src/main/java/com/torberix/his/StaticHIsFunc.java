package com.torberix.his;

import android.content.Context;
import android.util.Log;

public class StaticHIsFunc {
	public static long envHandle;

	/**
	 * The registration check. No registration exists for this build, so it always answers 0,
	 * "not registered", and the callers leave the ads setting as it is.
	 */
	public static int checkvvv(int i, String x, String y, String h) {
		return 0;
	}

	/**
	 * The parsers run in Java and need no native environment; the handle only records that the
	 * set-up ran (1), 0 without a context.
	 */
	public static long loadenvinit(Context context) {
		return context != null ? 1 : 0;
	}

	public static void logmsg(long msg) {
		Log.e("abc", "" + msg);
	}

	/**
	 * Must run before any HisXmlParser is constructed, because that constructor passes envHandle
	 * to the parser.
	 */
	public static void initNative(Context context) {
		envHandle = loadenvinit(context);
		logmsg(envHandle);
	}

}
