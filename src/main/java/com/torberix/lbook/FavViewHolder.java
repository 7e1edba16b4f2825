/*
 * Caches a favorite row's three text views and delete button.
 */
package com.torberix.lbook;

import android.widget.Button;
import android.widget.TextView;

class FavViewHolder {
	TextView titleView;
	TextView subtitleView;
	TextView extraView;
	Button deleteButton;
}
