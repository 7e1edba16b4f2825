/*
 * List item click handler that marks the tapped row selected and hands its position to selectTop,
 * printing and otherwise ignoring any exception that call throws.
 */
package com.torberix.toplist;

import android.view.View;
import android.widget.AdapterView;

class TopItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final TopTableActivity activity;

	TopItemClickListener(TopTableActivity activity) {

		this.activity = activity;
	}

	public void onItemClick(AdapterView adapterview, View view, int position,
			long id) {

		view.setSelected(true);
		try {
			activity.selectTop(position);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
