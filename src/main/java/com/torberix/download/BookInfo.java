/*
 * Plain data holder for one book's metadata and reading position, made Parcelable so it can travel
 * between Android components. The Parcel constructor and writeToParcel must handle the same fields
 * in the same order and types, because a Parcel carries no field names.
 */
package com.torberix.download;

import android.os.Parcel;
import android.os.Parcelable;

public class BookInfo implements Parcelable{

	
	public static final Parcelable.Creator CREATOR = new  BookInfoCreator(); 
	
	public String bookName = null;
	public String bookPath = null;
	public String author = "";
	public String lastupdate = "";
	public String version = "";
	public String lastdate = "";
	public int totalchapter = 0;
	public int currentchapter = 0;
	public int currentchapterindex = 0;
	public int currentchapterline = 0;
	public int currentposition = -1;
	public String content = "";
	public int status = 0;
	public int pi = 1;
	public int pn = 0;
	
	public BookInfo() {
	}
	
	/**
	 * Reads fields in exactly the sequence writeToParcel writes them. A new field has to go at the
	 * same spot in both, or every later field is read from the wrong bytes.
	 */
	public BookInfo(Parcel source) {  
		bookName = source.readString();
		bookPath = source.readString();
		author = source.readString();
		lastupdate = source.readString();
		version = source.readString();
		lastdate = source.readString();
		totalchapter = source.readInt();
		currentchapter = source.readInt();
		currentchapterindex = source.readInt();
		currentchapterline = source.readInt();
		currentposition = source.readInt();
		content = source.readString();
		status = source.readInt();
		pi = source.readInt();
		pn = source.readInt();
    } 
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookName);
	    dest.writeString(bookPath);
	    dest.writeString(author);
	    dest.writeString(lastupdate);
	    dest.writeString(version);
	    dest.writeString(lastdate);
	    dest.writeInt(totalchapter);
	    dest.writeInt(currentchapter);
	    dest.writeInt(currentchapterindex);
	    dest.writeInt(currentchapterline);
	    dest.writeInt(currentposition);
	    dest.writeString(content);
	    dest.writeInt(status);
	    dest.writeInt(pi);
	    dest.writeInt(pn);
	}
}
