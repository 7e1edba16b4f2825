/*
 * When a page-turn animation completes, clears the owner's tunecall and fires its page-end event.
 */
package com.torberix.lbook;

import com.torberix.vipimage.PageTurnListener;

class TuneEndListener implements PageTurnListener {
	final ReadView owner;

	TuneEndListener(ReadView paramReadView) {
		this.owner = paramReadView;
	}

	@Override
	public void onComplete() {
		this.owner.tunecall = null;
		this.owner.firePageEndEvent();
	}
}
