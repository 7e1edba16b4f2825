package com.torberix.util;

/**
 * Logging hooks for debug and errors; all of them do nothing in this build.
 */

public class Logger {
	
	/**
	 * Every method is empty, yet callers still build their message strings, since arguments are
	 * evaluated before the call.
	 */
	public static void logDebug(String string) {
	}

	public static void logInfo(String string) {
	}
	
	public static void logException(String string, Throwable e) {
		
	}
	
	public static void logError(String string) {
	}
	
	public static void logDebugWithThrowable(String string, String tag, Throwable t) {
	}
	
	public static void logWithTagAndThrowable(String msg, String tag,
			Throwable tr) {
	}

	public static void logWithTag(String msg, String tag) {
	}
}
