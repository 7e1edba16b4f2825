// Stand-in for the project's connection state of an offers-wall SDK that can't be had: it never connects.
package com.torberix.ads;

public class AppConnectHelper {
	public static boolean initialized = false;
}
