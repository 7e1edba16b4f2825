/*
 * Rebuilds the page without the scroll bar, unless the view is currently pressed.
 */
package com.torberix.lbook;

class DelayedPageTask implements Runnable {
	final ReadView owner;

	DelayedPageTask(ReadView paramReadView) {
		this.owner = paramReadView;
	}

	@Override
	public void run() {

		if (!owner.isPressed) {
			owner.isDrawScrollBar = false;
			owner.makePage();
		}
	}
}
