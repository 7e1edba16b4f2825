/*
 * Passes the history list's scroll state to its adapter as one flag, which is true only while
 * flinging and false when idle, during touch scrolls or for any other state.
 */
package com.torberix.fragment;

import android.widget.AbsListView;

class BookHisScrollListener implements AbsListView.OnScrollListener {

	final BookHisFragement fragment;

	BookHisScrollListener(BookHisFragement m1) {
		this.fragment = m1;
	}
	/**
	 * Scroll positions are not used; only state changes matter here.
	 */
	@Override
	public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged (AbsListView v, int scrollState) {

		// While the adapter is not yet set, state changes are ignored.
		if (fragment.bha != null) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					fragment.bha.setScrolling(Boolean.valueOf(false));
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					fragment.bha.setScrolling(Boolean.valueOf(false));
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					fragment.bha.setScrolling(Boolean.valueOf(true));
					break;
				default:
					fragment.bha.setScrolling(Boolean.valueOf(false));
					break;
			}
		}
	}
}
