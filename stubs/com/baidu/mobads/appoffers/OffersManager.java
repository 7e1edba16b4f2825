// Stand-in for the Baidu offers-wall SDK's OffersManager: only the app id setter the app calls.
package com.baidu.mobads.appoffers;

import android.content.Context;

public class OffersManager {
	public static void setAppSid(Context context, String sid) {
	}
}
