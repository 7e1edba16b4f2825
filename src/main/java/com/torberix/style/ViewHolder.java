package com.torberix.style;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one style row.
 */
class ViewHolder {
	TextView titleView;
	Button deleteButton;
	CheckBox checkBox;
}
