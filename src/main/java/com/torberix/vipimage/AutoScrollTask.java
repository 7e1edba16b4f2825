/*
 * Runnable that drives auto-reading. Each run advances the view one step and then reposts itself
 * on the view after speed milliseconds. The loop continues until auto-reading is switched off or
 * the view's stopmove flag is set.
 */
package com.torberix.vipimage;

import com.torberix.util.Logger;

class AutoScrollTask implements Runnable {
	final CommBookView view;

	AutoScrollTask(final CommBookView view) {
		this.view = view;
	}

	@Override
	public void run() {
		if (AppSettings.isAutoReading && !this.view.stopmove) {
			// Any nonzero tunpagemode forces mode 2, so step-wise paging replaces the 4-pixel
			// scroll.
			if (this.view.tunpagemode != 0) {
				AppSettings.autoMode = 2;
			}

			if (AppSettings.autoMode == 2) {
				this.view.autoScrollStep();
			} else {
				this.view.startScrollBy(4);
			}

			Logger.logWithTag("yywview", "postDelayed  speed=" + this.view.speed
					+ " autoscrollmode=" + AppSettings.autoMode + "  tunpagemode="
					+ this.view.tunpagemode);
			// isFlagAY records whether this chain is still running.
			this.view.postDelayed(this.view.autoScrollTask, this.view.speed);
			AppSettings.isFlagAY = true;
		} else {
			AppSettings.isFlagAY = false;
		}
	}
}
