/*
 * Builds a zip in memory and extracts it with ZipUtils.extractZip into a style folder under a
 * temporary root. It checks that a plain entry is written unchanged, that a nested entry gets its
 * parent folder created, and that an entry named with ../ lands nowhere above the target. The zip
 * helper takes entry names and texts in alternating pairs.
 */
package com.torberix.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torberix.util.ZipUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The unzip a style import rests on: entries land under the style's folder, and one that climbs out with ".." is refused. */
public class StyleZipTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] zip(String... namesAndTexts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		// Reads the arguments two at a time, so an odd count fails at i + 1.
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return bytes.toByteArray();
	}

	@Test
	public void entriesLandInTheStyleFolderAndAClimbOutIsRefused() throws Exception {
		File style = new File(tmp.getRoot(), "extendstyle/night/");
		byte[] data = zip("../escape.json", "{}", "content.json", "{\"name\":\"夜\"}", "images/back.png", "png");
		ZipUtils.extractZip(style.getPath() + "/", new ByteArrayInputStream(data));
		// ../escape.json resolved against extendstyle/night/ would be extendstyle/escape.json, so
		// that file must not exist.
		assertFalse(new File(tmp.getRoot(), "extendstyle/escape.json").exists());
		assertEquals("{\"name\":\"夜\"}", new String(Files.readAllBytes(new File(style, "content.json").toPath()), "UTF-8"));
		assertTrue("a file in a folder the zip names no entry for", new File(style, "images/back.png").isFile());
	}
}
