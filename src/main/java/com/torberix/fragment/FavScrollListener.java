/*
 * Turns the favourites list's scroll state into the adapter's busy flag: busy only while the list
 * flings, not busy when idle, touch-scrolling or in any other state, and nothing is done while the
 * fragment has no adapter.
 */
package com.torberix.fragment;

import android.widget.AbsListView;

class FavScrollListener implements android.widget.AbsListView.OnScrollListener {
	final BookFavFragement fragment;

	FavScrollListener(BookFavFragement f) {
		fragment = f;
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (fragment.adapter == null) {
			return;
		}
		switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				fragment.adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				fragment.adapter.setBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				fragment.adapter.setBusy(true);
				break;
			default:
				fragment.adapter.setBusy(false);
				break;
		}
	}
}
