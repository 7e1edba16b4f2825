/*
 * Holds one list row's title, checkbox and two buttons; each field starts null.
 */
package com.torberix.vipimage;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

class  ItemViewHolder {
	TextView title = null;
	CheckBox checkBox = null;
	Button leftButton = null;
	Button rightButton = null;
}
