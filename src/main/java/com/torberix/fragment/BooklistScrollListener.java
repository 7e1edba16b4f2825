/*
 * Reports the book list's scroll state to its adapter as a single flag. The flag is true only
 * during a fling; idle, touch scrolling and unknown states all set it to false.
 */
package com.torberix.fragment;

import android.widget.AbsListView;

class BooklistScrollListener implements AbsListView.OnScrollListener {

	final BooklistFragement fragment;

	BooklistScrollListener(BooklistFragement m1) {
		this.fragment = m1;
	}

	/**
	 * Scroll positions are ignored; only state changes are forwarded.
	 */
	@Override
	public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


	}

	@Override
	public void onScrollStateChanged (AbsListView v, int scrollState) {

		// Before the adapter exists, state changes are dropped.
		if(fragment.adapter != null){
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					fragment.adapter.setScrolling(Boolean.valueOf(false));
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					fragment.adapter.setScrolling(Boolean.valueOf(false));
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					fragment.adapter.setScrolling(Boolean.valueOf(true));
					break;
				default: fragment.adapter.setScrolling(Boolean.valueOf(false));
			}
		}

	}

}
