package com.torberix.lbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The rules the TXT reader rests on: charset detection, chapter titles, line offsets. */
@RunWith(RobolectricTestRunner.class)
public class TxtRulesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void charsetIsDetectedAndTheFirstLineReadsInIt() throws Exception {
		String[][] cases = { { "GBK", "" }, { "UTF-8", "" }, { "UTF-16LE", "\u00ff\u00fe" } };
		for (String[] c : cases) {
			byte[] bom = c[1].getBytes("ISO-8859-1");
			File txt = LocalBooks.writeTxt(folder.newFile(c[0] + ".txt"), c[0], bom);
			TextReader reader = new TextReader(txt.getPath(), "r");
			assertEquals(c[0], c[0].equals("UTF-8"), reader.isUtf8);
			assertEquals(c[0], c[0].equals("GBK"), reader.isDoubleByte);
			reader.seek(bom.length);
			assertEquals(c[0], "第1章 标题1", reader.readLine().trim());
			assertEquals(c[0], LocalBooks.line(1, 0), reader.readLine().trim());
			reader.close();
		}
	}
}
