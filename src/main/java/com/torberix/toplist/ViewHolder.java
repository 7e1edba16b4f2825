package com.torberix.toplist;

import android.widget.TextView;

/**
 * A ViewHolder records the textview of each cell sample
 */
class ViewHolder {
	/**
	 * Holds the text view of one cell so it is looked up once and reused.
	 */
	TextView textView;
}
