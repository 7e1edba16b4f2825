package com.torberix;

import android.content.Context;

import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.fragment.FavoriteStore;
import com.torberix.his.BookHis;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A storage root as a user leaves it after some reading, written by the app's own writers before the start reads
 * it: a downloaded book folder (book.xml, two chapter files, book.state, book.his), a TXT book the reader has
 * opened (fav.db and its history row), bookhis.xml with the book, a bookmark of each kind (bookfav.xml,
 * txtfav.xml) and a favourite group holding the book (assort.json).
 */
final class ShelfFixture {
	static final String BOOK = "西游记";
	static final String TXT_NAME = "红楼梦";
	static final String GROUP = "古典";

	private ShelfFixture() {
	}

	static String root() {
		return AppSettings.aaReadPath;
	}

	static File bookDir() {
		return new File(root(), BOOK);
	}

	static File txtFile() {
		return new File(root(), TXT_NAME + ".txt");
	}

	static void write(Context context) throws IOException {
		bookDir().mkdirs();

		// The download service's result: chapter pages as <key>.txt, then book.xml, book.state and book.his.
		BookInfo info = new BookInfo();
		info.bookName = BOOK;
		info.bookPath = "http://www.reader-site.example/book/1/";
		info.author = "吴承恩";
		info.totalchapter = 2;
		ArrayList chapters = new ArrayList();
		String[] names = { "第一回 灵根育孕源流出", "第二回 悟彻菩提真妙理" };
		for (int i = 0; i < names.length; i++) {
			ChapterItem chapter = new ChapterItem();
			chapter.name = names[i];
			chapter.dir = info.bookPath + (i + 1) + ".html";
			String page = "c" + (i + 1) + ".txt";
			BookFileUtil.writeNativeFile(names[i] + "\n\n　　诗曰：混沌未分天地乱，茫茫渺渺无人见。\n", new File(bookDir(), page).getPath());
			chapter.addPage(page);
			chapters.add(chapter);
		}
		BookFileUtil.saveBookXml(BOOK, info, chapters);
		BookFileUtil.saveBookState(BOOK, info);
		BookFileUtil.saveBookHis(BOOK, info);

		// The reading history the picture reader keeps for downloaded books.
		BookHis his = new BookHis(1);
		his.title = BOOK;
		his.chapter = names[0];
		his.index = "0";
		his.path = "0";
		his.line = "0";
		his.pos = 0;
		his.date = "2026-12-17 05:00";
		ArrayList history = new ArrayList();
		history.add(his);
		BookFileUtil.saveBookHisXml(history);

		// A TXT book the text reader has opened: a fav.db row (and with it a history row).
		BookFileUtil.writeNativeFile("第一回　甄士隐梦幻识通灵　贾雨村风尘怀闺秀\n　　此开卷第一回也。\n", txtFile().getPath());
		FavItem txt = new FavItem();
		txt.path = txtFile().getPath();
		txt.type = "本地阅读";
		txt.name = TXT_NAME;
		txt.date = "2026-12-17 05:10";
		FavDatabase db = new FavDatabase(context);
		db.save(txt, true);
		db.close();

		// One bookmark in the downloaded book and one in the TXT book.
		BookHis mark = new BookHis(1);
		mark.title = BOOK;
		mark.chapter = names[1];
		mark.index = "1";
		mark.path = "0";
		mark.line = "0";
		mark.pos = 0;
		mark.date = "2026-12-17 05:20";
		ArrayList marks = new ArrayList();
		marks.add(mark);
		BookFileUtil.saveFavorites(marks);
		BookHis txtMark = new BookHis(2);
		txtMark.title = TXT_NAME;
		txtMark.chapter = "此开卷第一回也";
		txtMark.index = "10";
		txtMark.path = txtFile().getPath();
		txtMark.line = "0";
		txtMark.date = "2026-12-17 05:30";
		ArrayList txtMarks = new ArrayList();
		txtMarks.add(txtMark);
		BookFileUtil.saveTxtFavorites(txtMarks);

		// A favourite group holding the downloaded book.
		FavoriteStore store = new FavoriteStore();
		store.load();
		store.addAssort(GROUP);
		ListItem item = new ListItem(1);
		item.title = BOOK;
		item.subtitle = bookDir().getPath();
		store.addBook(store.getAssort(1), item);
		store.save();
	}
}
