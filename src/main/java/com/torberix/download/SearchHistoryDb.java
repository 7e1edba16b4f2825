/*
 * Stores search results for each search key in a SQLite table and loads them back as ListItem
 * objects. Results are linked to a key only through the keyId column, which SearchKeyDb clears
 * through deleteByKey when it drops a key. Each method opens its own database handle and closes it
 * before returning, so the database field only holds the last handle.
 */
package com.torberix.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torberix.readbook.ListItem;

import java.util.ArrayList;

public class SearchHistoryDb extends SQLiteOpenHelper
{
	private SQLiteDatabase database;
	
	public SearchHistoryDb(Context context)
	{
		super(context, "searchhis.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		this.database = database;
		// Column positions are _id 0, keyId 1, and name through content at 2 to 7. loadHistory
		// reads the values by these positions.
		database.execSQL("create table searchhis(_id integer primary key autoincrement ,keyId long,name text,path text,author text,lastdate text,lastupdate text,content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2)
	{
		
	}

	/**
	 * Appends the key's rows to items, or to a new list when items is null. A key with no rows
	 * returns the list unchanged.
	 */
	public ArrayList loadHistory(long keyid, ArrayList items)
	{
		this.database = getReadableDatabase();
		Cursor cursor = this.database.rawQuery("select * from searchhis where keyId=?", new String[]{String.valueOf(keyid)});
    	if(items == null) items = new ArrayList();
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			// The mapping is name to title, path to subtitle, lastdate to source, lastupdate to
			// summary and content to tag, the same as in saveItem.
			ListItem item = new ListItem(1);
			item.title = cursor.getString(2);
			item.subtitle = cursor.getString(3);
			item.author = cursor.getString(4);
			item.source = cursor.getString(5);
			item.summary = cursor.getString(6);
			item.tag = cursor.getString(7);
			items.add(item);
			cursor.moveToNext();
		}
		cursor.close();
		this.database.close();
		return items;
	}
	
	/**
	 * Any failure is swallowed, so a caller cannot tell whether the rows were deleted.
	 */
	public void deleteByKey(long keyid)
	{
		try
		{
			this.database = getWritableDatabase();
			this.database.delete("searchhis", "keyId=?", new String[]{String.valueOf(keyid)});
			this.database.close();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	/**
	 * Writes the item's fields to the columns that loadHistory reads back, under the key's id.
	 */
	public void saveItem(SearchKey key, ListItem item)
	{
		this.database = getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("keyId", key.id);
		cv.put("name", item.title);
		cv.put("path", item.subtitle);
		cv.put("author", item.author);
		cv.put("lastdate", item.source);
		cv.put("lastupdate", item.summary);
		cv.put("content", item.tag);
		this.database.insert("searchhis", null, cv);
		cv.clear();
		this.database.close();
	}
}
