/*
 * A plain holder for one history row, where _id -1 means unset.
 */
package com.torberix.lbook;

public class HistoryRecord {
	public int _id = -1;
	public long hisOrder;
	
	
}
