/*
 * Parcelable creator for BookInfo: each object is rebuilt by BookInfo's Parcel constructor, and
 * newArray returns an array of nulls.
 */
package com.torberix.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 从 Parcel 读回 BookInfo
 */
class BookInfoCreator implements Parcelable.Creator<BookInfo> {
	@Override
	public BookInfo createFromParcel(Parcel source) {
		return new BookInfo(source);
	}

	@Override
	public BookInfo[] newArray(int size) {
		return new BookInfo[size];
	}
}
