package com.torberix.download;

import android.widget.Button;
import android.widget.TextView;

/**
 * Holds one search key row's name view and delete button, cached in the row's tag.
 */
final class SearchKeyViewHolder
{
	final SearchKeyAdapter owner;
	
	SearchKeyViewHolder(SearchKeyAdapter owner)
	{
		this.owner = owner;
	}
	
	TextView nameView;
	Button deleteButton;
}
