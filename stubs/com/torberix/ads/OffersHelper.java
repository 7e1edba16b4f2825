// Stand-in for the project's wrapper around an offers-wall SDK that can't be had: it loads no offers and shows nothing.
package com.torberix.ads;

import android.content.Context;

public class OffersHelper {
	public static void init(Context context) {
	}

	public static void onStart(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onDestroy(Context context) {
	}

	public static void close(Context context) {
	}
}
