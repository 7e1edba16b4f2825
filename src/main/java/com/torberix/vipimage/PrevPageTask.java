package com.torberix.vipimage;

/**
 * Posted by CommBookView.scheduleTurn: turns to the previous page with the current page-turn mode.
 */
class PrevPageTask implements Runnable {
	final CommBookView view;

	PrevPageTask(CommBookView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.startUpTurn();
	}
}
