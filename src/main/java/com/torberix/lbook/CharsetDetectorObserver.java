/*
 * Receives the detector's definite charset and stores it on the CharsetDetector, setting
 * asciiDetected so runDetection returns that name directly.
 */
package com.torberix.lbook;

import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

class CharsetDetectorObserver implements nsICharsetDetectionObserver {
	final CharsetDetector detector;

	CharsetDetectorObserver(CharsetDetector detector) {
		this.detector = detector;
	}

	@Override
	public void Notify(String charset) {
		detector.detectedCharset = charset;
		detector.asciiDetected = true;
	}
}
