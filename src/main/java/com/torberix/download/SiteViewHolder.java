/*
 * Holds one site row's checkbox and name views; SiteListAdapter stores it as the row's tag.
 */
package com.torberix.download;

import android.widget.CheckBox;
import android.widget.TextView;

public class SiteViewHolder {
	final SiteListAdapter adapter;
	public SiteViewHolder(SiteListAdapter adapter) {
		this.adapter = adapter;
	}
	public CheckBox checkBox;
	public TextView nameView;
}
