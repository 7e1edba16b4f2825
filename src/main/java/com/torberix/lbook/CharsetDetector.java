/*
 * Guesses a file's charset by feeding it in 1 KB chunks to an nsDetector. A definite answer
 * arrives through CharsetDetectorObserver, which writes detectedCharset and asciiDetected on this
 * object. Otherwise the detector's probable charsets are joined with commas, and a file whose
 * every chunk tested as ASCII yields "ASCII".
 */
package com.torberix.lbook;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;

public class CharsetDetector {

	public CharsetDetector() {
	}

	boolean asciiDetected = false;

	String detectedCharset = null;

	private String runDetection(File file, nsDetector detector)
			throws IOException {
		detector.Init(new CharsetDetectorObserver(this));
		BufferedInputStream buffInStream = new BufferedInputStream(
				new FileInputStream(file));
		byte[] buf = new byte[1024];
		boolean isAscii = true;
		try {
			while (true) {
				int len = buffInStream.read(buf, 0, buf.length);
				if (len == -1)
					break;
				// The result is "ASCII" only when every chunk read is judged ASCII.
				if (isAscii)
					isAscii = detector.isAscii(buf, len);
				// Chunks go to DoIt only after non-ASCII data appears, and a true result from it
				// ends reading early.
				if (!isAscii && detector.DoIt(buf, len, false))
					break;
			}
		} finally {
			buffInStream.close();
		}
		detector.DataEnd();

		if (isAscii) {
			detectedCharset = "ASCII";
			asciiDetected = true;
		}

		// The observer also sets asciiDetected, so a definite answer skips the probable list.
		if (!asciiDetected) {
			String[] prob = detector.getProbableCharsets();
			for (int i = 0; i < prob.length; i++) {
				if (i == 0)
					detectedCharset = prob[i];
				else
					detectedCharset += "," + prob[i];
			}
			return prob.length > 0 ? detectedCharset : null;
		} else {
			return detectedCharset;
		}
	}

	public String detectCharset(File file) throws IOException {
		return runDetection(file, new nsDetector());
	}

}
