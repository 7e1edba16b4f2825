/*
 * Selects tab 1 and toggles panelTwo. panelOne is hidden first, so after a click panelTwo is the
 * only one of the two panels that can be visible.
 */
package com.torberix.lbook;

import android.view.View;

class SecondPanelClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	SecondPanelClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectTab(1);
		if (activity.panelOne.getVisibility() == View.VISIBLE)
			activity.panelOne.setVisibility(View.GONE);
		if (activity.panelTwo.getVisibility() == View.VISIBLE)
			activity.panelTwo.setVisibility(View.GONE);
		else
			activity.panelTwo.setVisibility(View.VISIBLE);
	}
}
