package com.torberix.download;

import android.widget.TextView;

/**
 * Caches a StringPopup row's text view in the row's tag for reuse.
 */
final class StringViewHolder
{
	final StringListAdapter owner;
	
	StringViewHolder(StringListAdapter owner)
	{
		this.owner = owner;
	}
	
	TextView textView;
}
