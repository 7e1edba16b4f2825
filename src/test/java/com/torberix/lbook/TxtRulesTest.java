/*
 * Exercises the TXT reader's rules on small files written to a temporary folder. TextReader must
 * report the detected charset and read lines after the byte-order mark. TxtChapterParser, which
 * finishes on its own schedule, must pick out chapter titles with byte offsets. TextLineScanner
 * must report UTF-16 lines with byte offsets in either byte order.
 */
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
		// Each case pairs a charset with its byte-order mark, written as ISO-8859-1 characters so
		// each character becomes one byte; GBK and UTF-8 get none.
		String[][] cases = { { "GBK", "" }, { "UTF-8", "" }, { "UTF-16LE", "\u00ff\u00fe" } };
		for (String[] c : cases) {
			byte[] bom = c[1].getBytes("ISO-8859-1");
			File txt = LocalBooks.writeTxt(folder.newFile(c[0] + ".txt"), c[0], bom);
			TextReader reader = new TextReader(txt.getPath(), "r");
			assertEquals(c[0], c[0].equals("UTF-8"), reader.isUtf8);
			assertEquals(c[0], c[0].equals("GBK"), reader.isDoubleByte);
			// Skipping the mark's bytes (0, 0 or 2) makes the first line read start at the title
			// itself.
			reader.seek(bom.length);
			assertEquals(c[0], "第1章 标题1", reader.readLine().trim());
			assertEquals(c[0], LocalBooks.line(1, 0), reader.readLine().trim());
			reader.close();
		}
		// UTF-16 lines may end in a line feed alone
		File lf = folder.newFile("lf.txt");
		// The leading U+FEFF encodes in UTF-16LE as the two-byte mark, which is why the reader
		// seeks to 2 below.
		java.nio.file.Files.write(lf.toPath(), "\ufeff第1章 标题1\n正文\n".getBytes("UTF-16LE"));
		TextReader reader = new TextReader(lf.getPath(), "r");
		reader.seek(2);
		assertEquals("第1章 标题1", reader.readLine().trim());
		reader.close();
	}

	/**
	 * Ends every line, the last included, with CRLF, and encodes the text in the given charset
	 * without a byte-order mark.
	 */
	static File write(File file, String charset, String... lines) throws Exception {
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			text.append(line).append("\r\n");
		}
		java.nio.file.Files.write(file.toPath(), text.toString().getBytes(charset));
		return file;
	}

	/** Short lines that name a chapter become titles at their byte offsets; prose that only mentions one does not. */
	@Test
	public void chapterTitlesAreFoundByTheirNumberAndUnit() throws Exception {
		String[] lines = { "序", "第一章 开端", "昨天我读到了第三章，很好看。", "第12回　风云再起", "这一行是普通的文字。",
				"正文 第3卷 归来", "第5章" + "在一行很长的正文里出现，这一行超过六十个字就不算标题。".repeat(3), "卷四 终" };
		File file = write(folder.newFile("titles.txt"), "UTF-8", lines);
		TxtChapterParser parser = new TxtChapterParser(file.getPath(), true, false, false, null);
		// The parser's work finishes while the test runs, so this polls up to 100 times at 20 ms
		// (about two seconds) and then reads the chapters whether or not it reported ready.
		for (int i = 0; i < 100 && !parser.isready(); i++) {
			Thread.sleep(20);
		}
		List<String> titles = new ArrayList<>();
		for (Object chapter : parser.getChapters()) {
			titles.add(((ReadPosition) chapter).title);
		}
		assertEquals(java.util.Arrays.asList("第一章 开端", "第12回　风云再起", "正文 第3卷 归来", "卷四 终"), titles);
		// "序" is 3 bytes in UTF-8 plus 2 for CRLF, so the first title starts at byte 5.
		long offset = ("序\r\n").getBytes("UTF-8").length;
		assertEquals(offset, ((ReadPosition) parser.getChapters().get(0)).offset);
	}

	/** UTF-16 lines are cut at CR/LF units; offsets count bytes after the byte-order mark, in either byte order. */
	@Test
	public void utf16LinesCarryByteOffsets() throws Exception {
		// The third case has no mark, so b below is 0 and offsets start at the file's first byte.
		String[][] cases = { { "UTF-16LE", "\u00ff\u00fe" }, { "UTF-16BE", "\u00fe\u00ff" }, { "UTF-16LE", "" } };
		for (String[] c : cases) {
			File file = folder.newFile();
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			bytes.write(c[1].getBytes("ISO-8859-1"));
			bytes.write("第一章\r\n\n正文。".getBytes(c[0]));
			java.nio.file.Files.write(file.toPath(), bytes.toByteArray());
			final List<String> seen = new ArrayList<>();
			TextLineScanner.scan(file.getPath(), "UTF-16", (text, start, end) -> seen.add(text + "@" + start + "-" + end));
			// b is the mark's length in bytes, since each of its characters was written as one
			// byte.
			int b = c[1].length();
			// Trace: "第一章" is 3 units = 6 bytes, ending at b+6; CR LF (4 bytes) and the lone LF (2
			// bytes) put the next line at b+12, and "正文。" ends at b+18. The empty line between
			// them is not reported. The message carries the mark's length so the two UTF-16LE
			// cases can be told apart.
			assertEquals(c[0] + c[1].length(), java.util.Arrays.asList("第一章@" + b + "-" + (b + 6), "正文。@" + (b + 12) + "-" + (b + 18)), seen);
		}
	}
}
