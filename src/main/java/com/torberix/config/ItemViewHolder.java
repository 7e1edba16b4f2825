/*
 * Holds one root row's container and its info, size and path text views, plus the owning
 * RootInfoAdapter.
 */
package com.torberix.config;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one root-folder row.
 */
class ItemViewHolder {
	final RootInfoAdapter adapter;
	LinearLayout container;
	TextView infoView;
	TextView sizeView;
	TextView pathView;

	ItemViewHolder(RootInfoAdapter adapter) {
		this.adapter = adapter;
	}
}
