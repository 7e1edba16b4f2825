/*
 * Keeps search key texts in a SQLite table and limits how many remain. addKey and getAll both call
 * trimOldKeys first, which deletes rows beyond eight together with their SearchHistoryDb results.
 * Each public method opens and closes its own database handle, so callers need no setup or
 * teardown.
 */
package com.torberix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class SearchKeyDb extends SQLiteOpenHelper
{
	private Context context;
	private SQLiteDatabase database;
	
	public SearchKeyDb(Context context)
	{
		super(context, "seartch.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		this.database = database;
		database.execSQL("create table searchkey(_id integer primary key autoincrement ,name text,time long)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
	
	// keeps at most 8 search keys; the oldest ones are removed together with their history
	private void trimOldKeys()
	{
		this.database = getReadableDatabase();
		Cursor cursor = this.database.rawQuery("select * from searchkey", null);
    	try
    	{
    		// Example: 10 stored rows give diff 2, so the first two rows the cursor returns are
    		// deleted.
    		int diff = cursor.getCount() - 8;
    		if(diff > 0)
    		{
    			SearchHistoryDb shdb = new SearchHistoryDb(this.context);
				cursor.moveToFirst();
				int count = 0;
				SearchKey key;
				while(!cursor.isAfterLast())
				{
					key = new SearchKey();
					key.id = cursor.getLong(0);
					key.name = cursor.getString(1);
					key.time = cursor.getLong(2);
					this.database.delete("searchkey", "_id=?", new String[]{String.valueOf(key.id)});
					shdb.deleteByKey(key.id);
					count++;
					// Stops as soon as diff rows are deleted, leaving exactly eight.
					if(count >= diff) break;
					cursor.moveToNext();
				}
    		}
    	}
    	catch(Exception ex)
    	{
    		ThrowableExtension.printStackTrace(ex);
    	}
    	// The catch only prints, so the cursor and database are closed even when deleting fails.
    	cursor.close();
    	this.database.close();
	}
	
	/**
	 * Trimming runs before the insert, so with eight rows stored the table briefly holds nine
	 * until the next addKey or getAll. The returned key carries the id from insert, which is -1
	 * when the insert fails.
	 */
	public SearchKey addKey(String keytext, long time)
	{
		trimOldKeys();
		this.database = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", keytext);
		cv.put("time", time);
		long keyid = this.database.insert("searchkey", null, cv);
		cv.clear();
		this.database.close();
		SearchKey key = new SearchKey();
		key.id = keyid;
		key.name = keytext;
		key.time = time;
		return key;
	}
	
	/**
	 * Returns the keys in the table's select order, at most eight, because trimming runs first.
	 */
	public ArrayList getAll()
	{
		trimOldKeys();
		this.database = getReadableDatabase();
		Cursor cursor = this.database.rawQuery("select * from searchkey", null);
    	ArrayList ret = new ArrayList();
		try
		{
			cursor.moveToFirst();
			SearchKey key;
			while(!cursor.isAfterLast())
			{
				key = new SearchKey();
				key.id = cursor.getLong(0);
				key.name = cursor.getString(1);
				key.time = cursor.getLong(2);
				ret.add(key);
				cursor.moveToNext();
			}
		}
		catch(Exception ex)
		{
			ThrowableExtension.printStackTrace(ex);
		}
		cursor.close();
		this.database.close();
		return ret;
	}
	
	/**
	 * Deletes the key row first and its history second. Failures are swallowed, and a failure in
	 * the first delete skips the second.
	 */
	public void deleteKey(long keyid)
	{
		try
		{
			this.database = getWritableDatabase();
			this.database.delete("searchkey", "_id=?", new String[]{String.valueOf(keyid)});
			this.database.close();
			new SearchHistoryDb(this.context).deleteByKey(keyid);
		}
		catch(Exception ex)
		{

		}
	}
}
