package com.torberix.download;

/**
 * Holds one saved search: its row id, its text and its stored time value.
 */
public class SearchKey
{
	public long id;
	public String name;
	public long time;
	
	public SearchKey()
	{
		
	}
}
