/*
 * Holds a chapter row's title view so recycled rows skip the lookup.
 */
package com.torberix.lbook;

import android.widget.TextView;

public class ChapterViewHolder2 {
	public TextView titleView;
	final ChapterAdapter2 adapter;

	protected ChapterViewHolder2(ChapterAdapter2 adapter) {
		this.adapter = adapter;
	}

}
