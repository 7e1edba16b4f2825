/*
 * Row holder that keeps a grid view together with the adapter that created it.
 */
package com.torberix.toplist;

class TopInfoViewHolder {

	MyGridView gridView;

	final TopInfoAdapter adapter;

	TopInfoViewHolder(TopInfoAdapter adapter) {
		this.adapter = adapter;
	}
}
