/*
 * Selects tab 0 and toggles panelOne. panelTwo is hidden first, so after a click panelOne is the
 * only one of the two panels that can be visible.
 */
package com.torberix.lbook;

import android.view.View;

class FirstPanelClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	FirstPanelClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectTab(0);
		if (activity.panelTwo.getVisibility() == View.VISIBLE)
			activity.panelTwo.setVisibility(View.GONE);
		if (activity.panelOne.getVisibility() == View.VISIBLE)
			activity.panelOne.setVisibility(View.GONE);
		else
			activity.panelOne.setVisibility(View.VISIBLE);
	}
}
