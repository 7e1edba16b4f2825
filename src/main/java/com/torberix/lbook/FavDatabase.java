/*
 * Stores favorite books in the favorite table of fav.db and derives each one's reading percentage
 * from its saved position and the file's current length. Reads and writes open a database into the
 * shared db field and close it before returning. Saving updates a row by id, or matches it by path
 * when id is -1. Each write also stamps a HistoryRecord with the current time, and delete also
 * removes that record. Both save and delete set AppSettings.isAutoUpdateFlag.
 */
package com.torberix.lbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FavDatabase extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	private Context appContext;
	private final DecimalFormat percentFormat = new DecimalFormat("###0.00");

	public FavDatabase(Context context) {
		// Schema version 3; onUpgrade does nothing, so an existing table is kept as it is.
		super(context, "fav.db", null, 3);
		appContext = context.getApplicationContext();
	}

	/**
	 * Gives position as a percentage of the file length with two decimals, or "0" on any
	 * exception. A missing or empty file counts as length 1, so the division is never by zero. For
	 * example, position 512 in a 2048-byte file gives "25.00".
	 */
	private String computeProgress(FavItem item) {
		String pg = "0";
		try {
			// 计算阅读进度
			File f = new File(item.path);
			long fl = (f != null ? f.length() : 0);
			fl = (fl == 0 ? 1 : fl);
			double p = (double) (item.position * 100) / fl;
			pg = percentFormat.format(p);
		} catch (Exception e) {
		}
		return pg;
	}

	/**
	 * Overwrites every column of the row with item.id, then closes the database before stamping
	 * the history time.
	 */
	private void update(FavItem item) {
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", item.name);
		values.put("date", item.date);
		values.put("path", item.path);
		values.put("position", item.position);
		values.put("type", item.type);
		values.put("imgpath", item.imgPath);
		db.update("favorite", values, "_id=?",
				new String[] { String.valueOf(item.id) });
		db.close();
		saveTimestamp(item.id);
	}

	/**
	 * Uses the favorite's id as the history key and the current time as its order; failures are
	 * ignored, so a save never fails on history.
	 */
	private void saveTimestamp(int bookId) {
		try {
			HistoryRecord r = new HistoryRecord();
			r._id = bookId;
			r.hisOrder = System.currentTimeMillis();
			HistoryDatabase db = new HistoryDatabase(appContext);
			db.saveRecord(r);
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Exactly one path match is updated under its stored id, keeping the stored name. With zero or
	 * several matches, a new row is inserted only when autoAdd is true; otherwise nothing is
	 * written.
	 */
	private void upsertByPath(FavItem item, boolean autoAdd) {
		db = getWritableDatabase();

		Cursor cursor = db.query("favorite", new String[] { "_id", "name" },
				"path=?", new String[] { item.path }, null, null, null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				item.id = cursor.getInt(0);
				item.name = cursor.getString(1);
				cursor.moveToNext();
			}
			cursor.close();
			ContentValues values = new ContentValues();
			values.put("name", item.name);
			values.put("date", item.date);
			values.put("path", item.path);
			values.put("position", item.position);
			values.put("type", item.type);
			values.put("imgpath", item.imgPath);
			db.update("favorite", values, "_id=?",
					new String[] { String.valueOf(item.id) });
			saveTimestamp(item.id);
			values.clear();
		} else {
			cursor.close();
			if (autoAdd) {
				ContentValues values = new ContentValues();
				values.put("name", item.name);
				values.put("date", item.date);
				values.put("path", item.path);
				values.put("position", item.position);
				values.put("type", item.type);
				values.put("imgpath", item.imgPath);
				long id = db.insert("favorite", null, values);
				saveTimestamp((int) id);
				values.clear();
			}
		}

		db.close();
	}

	/**
	 * Returns the last matching row with progress filled in, or null when no row has this path.
	 */
	public FavItem findByPath(String path) {
		FavItem item = null;
		db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from favorite where path=?",
				new String[] { path });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			item = new FavItem();
			// Columns are read by index in the order onCreate defines them: _id, name, date, path,
			// position, type, imgpath.
			item.id = cursor.getInt(0);
			item.name = cursor.getString(1);
			item.date = cursor.getString(2);
			item.path = cursor.getString(3);
			item.position = cursor.getLong(4);
			item.type = cursor.getString(5);
			item.imgPath = cursor.getString(6);
			item.progress = computeProgress(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return item;
	}

	public ArrayList getAll() {
		return getAll(false);
	}

	/**
	 * With bByDate, rows are sorted by the date text in string order. An exception while reading
	 * keeps the rows gathered so far.
	 */
	public ArrayList getAll(boolean bByDate) {
		db = getReadableDatabase();
		String sql = "select * from favorite";
		if (bByDate) {
			// 取最近阅读 按日期从小写到大
			sql += " order by date asc ";
		}
		Cursor cursor = db.rawQuery(sql, null);

		ArrayList retList = new ArrayList();
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FavItem item = new FavItem();
				item.id = cursor.getInt(0);
				item.name = cursor.getString(1);
				item.date = cursor.getString(2);
				item.path = cursor.getString(3);
				item.position = cursor.getLong(4);
				item.type = cursor.getString(5);
				item.imgPath = cursor.getString(6);
				item.progress = computeProgress(item);
				retList.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		cursor.close();
		db.close();
		return retList;
	}

	public void delete(int id) {
		db = getWritableDatabase();
		db.delete("favorite", "_id=?", new String[] { String.valueOf(id) });
		db.close();
		// 同时删除历史记录
		HistoryDatabase hisdb = new HistoryDatabase(appContext);
		hisdb.deleteRecord(id);
		hisdb.close();
		AppSettings.isAutoUpdateFlag = true;
	}

	/**
	 * An id other than -1 means a stored row, which is updated directly; otherwise bDesktopCalc
	 * decides whether an unknown path is inserted.
	 */
	public void save(FavItem item, boolean bDesktopCalc) {
		if (item.id != -1)
			update(item);
		else
			upsertByPath(item, bDesktopCalc);

		AppSettings.isAutoUpdateFlag = true;
	}

	/**
	 * Appends only rows whose file still exists, and does not clear favs first.
	 */
	public void loadExistingFiles(List favs) {
		db = getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from favorite", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			FavItem item = new FavItem();
			item.id = cursor.getInt(0);
			item.name = cursor.getString(1);
			item.date = cursor.getString(2);
			item.path = cursor.getString(3);
			item.position = cursor.getLong(4);
			item.type = cursor.getString(5);
			item.imgPath = cursor.getString(6);
			item.progress = computeProgress(item);
			File file = new File(item.path);
			if (file.exists())
				favs.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
	}

	/**
	 * Any exception from the lookup counts as absent.
	 */
	public boolean hasPath(String path) {
		boolean exists = false;
		try {
			FavItem item = findByPath(path);
			if (item != null)
				exists = true;
		} catch (Exception e) {

		}
		return exists;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		db = database;
		db.execSQL("create table IF NOT EXISTS favorite(_id integer primary key autoincrement,"
				+ "name text,date text, path text, "
				+ "position long, type text,imgpath text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
