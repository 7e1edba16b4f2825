package com.torberix.rule;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * The views of one rule row.
 */
class SiteViewHolder {
	final SiteAdapter adapter;
	CheckBox checkBox;
	TextView nameText;
	TextView indexText;

	SiteViewHolder(SiteAdapter adapter) {
		this.adapter = adapter;
	}
}
