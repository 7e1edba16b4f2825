/*
 * Keeps a book history in the SQLite table "bookhis" inside "his.db" (schema version 2), one row
 * per book id with a long ordering value. saveRecord skips records whose id is -1 and hands the
 * rest to writeRecord, which updates or inserts. getHistory returns every row sorted by that
 * value, highest first. deleteRecord removes one row. Each method opens the database into the
 * shared db field and closes it before returning.
 */
package com.torberix.lbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberix.vipimage.AppSettings;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper {
	private SQLiteDatabase db;

	public HistoryDatabase(Context context) {
		super(context, "his.db", null, 2);

	}

	/**
	 * Updates only hisorder when a row with this id exists, and inserts a new row otherwise.
	 */
	private void writeRecord(HistoryRecord r) {
		db = getWritableDatabase();
		Cursor c = db.query("bookhis", new String[] { "_id", "hisorder" },
				"_id=?", new String[] { Integer.toString(r._id) },
				null, null, null);
		if (c.getCount() >= 1) {
			c.close();
			ContentValues data = new ContentValues();
			data.put("hisorder", r.hisOrder);
			db.update("bookhis", data, "_id=?",
					new String[] { String.valueOf(r._id) });

		} else {
			c.close();
			ContentValues data = new ContentValues();
			data.put("_id", r._id);
			data.put("hisorder", r.hisOrder);
			db.insert("bookhis", null, data);

		}
		db.close();
	}

	// can change return type to ArrayList<HistoryRecord>
	public ArrayList getHistory() {
		db = getReadableDatabase();
		Cursor c = db.query("bookhis", new String[] { "_id", "hisorder" },
				null, null, null, null, "hisorder desc");
		ArrayList list = new ArrayList();
		// On an empty table, isAfterLast is already true, so an empty list is returned.
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			HistoryRecord rc = new HistoryRecord();
			rc._id = c.getInt(0);
			rc.hisOrder = c.getLong(1);
			list.add(rc);
			c.moveToNext();
		}

		c.close();
		db.close();
		return list;

	}

	public void deleteRecord(int bookId) {
		try {
			db = getWritableDatabase();
			db.delete("bookhis", "_id=?", new String[] { String.valueOf(bookId) });
			db.close();
			// The flag is set only when delete and close did not throw; any exception is swallowed
			// and leaves it unchanged.
			AppSettings.isAutoUpdateFlag = true;
		} catch (Exception ex) {
		}
	}

	public void saveRecord(HistoryRecord n) {
		if (n._id != -1) {
			writeRecord(n);
		}

	}

	@Override
	public void onCreate(SQLiteDatabase sd) {
		db = sd;
		// Because "_id integer primary key" aliases the rowid, each book id holds at most one row.
		db.execSQL("create table bookhis" + "(_id integer primary key ,"
				+ "hisorder long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

}
