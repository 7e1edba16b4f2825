package com.torberix.lbook;

import android.view.View;

/**
 * Mirror of FirstPanelClickListener: this panel hides the first and toggles itself.
 */
class SecondPanelClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	SecondPanelClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectMenuTab(1);
		if (activity.firstPanel.getVisibility() == View.VISIBLE)
			activity.firstPanel.setVisibility(View.GONE);
		if (activity.secondPanel.getVisibility() == View.VISIBLE)
			activity.secondPanel.setVisibility(View.GONE);
		else
			activity.secondPanel.setVisibility(View.VISIBLE);
	}
}
