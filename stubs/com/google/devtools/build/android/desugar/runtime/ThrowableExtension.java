// Stand-in for Android's desugar runtime class of the same name: the app logs every caught exception through it.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
	private ThrowableExtension() {
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}
