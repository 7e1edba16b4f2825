package com.torberix.his;

import android.content.Context;
import android.util.Log;

public class StaticHIsFunc {
	public static long envHandle;

	public native static int checkvvv(int i, String x, String y, String h);

	public native static long loadenvinit(Context context);

	public static void logmsg(long msg) {
		Log.e("abc", "" + msg);
	}

	/**
	 * Must run before any HisXmlParser is constructed, because that constructor passes envHandle
	 * to the native parser.
	 */
	public static void initNative(Context context) {
		System.loadLibrary("book-jni");
		envHandle = loadenvinit(context);
		logmsg(envHandle);
	}

}
