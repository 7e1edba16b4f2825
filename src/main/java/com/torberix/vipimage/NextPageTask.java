package com.torberix.vipimage;

/**
 * Posted by CommBookView.scheduleTurn: turns to the next page with the current page-turn mode.
 */
class NextPageTask implements Runnable {
	final CommBookView view;

	NextPageTask(CommBookView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.startDownTurn();
	}
}
