// Stand-in for the Baidu ads SDK's AdView: only the app id setters the app calls; no ad network is reached.
package com.baidu.mobads;

import android.content.Context;

public class AdView {
	public static void setAppSid(Context context, String sid) {
	}

	public static void setAppSec(Context context, String sec) {
	}
}
