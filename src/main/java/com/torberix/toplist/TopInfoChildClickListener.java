/*
 * Click handler for one child row: position 0 opens the adapter's book discovery input dialog, and
 * any other position starts the top list screen for that child's name.
 */
package com.torberix.toplist;

import android.view.View;

class TopInfoChildClickListener implements View.OnClickListener {

	final TopInfoChildAdapter adapter;
	final int position;
	final TopInfo info;

	TopInfoChildClickListener(
			TopInfoChildAdapter adapter, int position, TopInfo info) {

		this.adapter = adapter;
		this.position = position;
		this.info = info;
	}

	public void onClick(View view) {

		if (position == 0) {
			adapter.showBookDiscoveryInputDialog();
		} else {
			adapter.startTopActivity(info.getName());
		}
	}
}
