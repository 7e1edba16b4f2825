/*
 * Writes history and bookmark files into AppSettings.aaReadPath and reads them back through
 * BookFileUtil, checking which entries are kept. An entry needs its book folder or file on disk,
 * and a bad field or a cut-off end must not lose the other entries.
 */
package com.torberix.his;

import static org.junit.Assert.assertEquals;

import com.torberix.download.BookFileUtil;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history and bookmark files the main screen's tabs are built from, as they may lie on a card. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFilesTest {
	static void write(String name, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(AppSettings.aaReadPath, name));
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	static String book(String title, String pos) {
		// One history entry with CRLF line ends and index 2; only the title and pos differ between
		// calls.
		return "<book>\r\n<funid>0</funid>\r\n<title>" + title + "</title>\r\n<chapter>第一回</chapter>\r\n<index>2</index>\r\n"
				+ "<path>0</path>\r\n<line>0</line>\r\n<pos>" + pos + "</pos>\r\n<date>2026-12-17 05:00</date>\r\n</book>\r\n";
	}

	@Test
	public void bookhisKeepsBooksOnDiskAndSurvivesADamagedEntryAndATruncatedEnd() throws Exception {
		new File(AppSettings.aaReadPath, "甲").mkdirs();
		new File(AppSettings.aaReadPath, "乙").mkdirs();
		new File(AppSettings.aaReadPath, "丙").mkdirs();
		new File(AppSettings.aaReadPath, "丙/" + AppSettings.chmBookFileName).createNewFile();
		// Four whole entries followed by a cut-off fifth. 已删除 has no folder, and neither it nor
		// the cut-off entry is loaded, which leaves 甲, 乙 and 丙 in file order.
		write("bookhis.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n<bookhis>\r\n" + book("甲", "7") + book("乙", "x")
				+ book("已删除", "0") + book("丙", "0") + "<book>\r\n<title>甲</title>\r\n<chap");
		ArrayList list = new ArrayList();
		BookFileUtil.loadBookHistory(list);
		assertEquals(3, list.size());
		BookHis first = (BookHis) list.get(0);
		assertEquals("甲", first.title);
		assertEquals("2", first.index);
		assertEquals(7, first.pos);
		// A pos that is no number reads as -1; the entry stays.
		assertEquals(-1, ((BookHis) list.get(1)).pos);
		// A folder holding the CHM book's file is a CHM entry.
		assertEquals(3, ((BookHis) list.get(2)).funId);
	}

	@Test
	public void bookmarksKeepMarksWhoseBookOrFileExists() throws Exception {
		new File(AppSettings.aaReadPath, "甲").mkdirs();
		File txt = new File(AppSettings.aaReadPath, "乙.txt");
		txt.createNewFile();
		BookHis mark = new BookHis(1);
		mark.title = "甲";
		mark.chapter = "第二回 <续>";
		mark.index = "1";
		BookHis gone = new BookHis(1);
		gone.title = "已删除";
		ArrayList marks = new ArrayList();
		marks.add(mark);
		marks.add(gone);
		// The chapter name holds '<' and '>', and it must read back unchanged through the saved
		// file.
		BookFileUtil.saveFavorites(marks);
		BookHis txtMark = new BookHis(2);
		txtMark.path = txt.getPath();
		txtMark.index = "0";
		BookHis txtGone = new BookHis(2);
		txtGone.path = txt.getPath() + ".old";
		txtGone.index = "0";
		marks.clear();
		marks.add(txtMark);
		marks.add(txtGone);
		BookFileUtil.saveTxtFavorites(marks);

		ArrayList read = new ArrayList();
		// Both loads append to the same list: the kept bookmark first, then the kept TXT mark.
		BookFileUtil.loadFavorites(read);
		BookFileUtil.loadTxtFavorites(read);
		assertEquals(2, read.size());
		assertEquals("第二回 <续>", ((BookHis) read.get(0)).chapter);
		assertEquals(txt.getPath(), ((BookHis) read.get(1)).path);
	}
}
