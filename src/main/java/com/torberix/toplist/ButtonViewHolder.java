/*
 * Holds the Button of one list row so the row can be reused.
 */
package com.torberix.toplist;

import android.widget.Button;

class ButtonViewHolder {
	Button button;
}
