package com.torberix.lbook;

import android.view.View;

/**
 * The two panels are exclusive: opening this one hides the second. A repeat click toggles it.
 */
class FirstPanelClickListener implements View.OnClickListener {
	final TxtBookActivity activity;

	FirstPanelClickListener(TxtBookActivity activity) {
		this.activity = activity;
	}

	public void onClick(View vv) {
		activity.selectMenuTab(0);
		if (activity.secondPanel.getVisibility() == View.VISIBLE)
			activity.secondPanel.setVisibility(View.GONE);
		if (activity.firstPanel.getVisibility() == View.VISIBLE)
			activity.firstPanel.setVisibility(View.GONE);
		else
			activity.firstPanel.setVisibility(View.VISIBLE);
	}
}
