/*
 * Runnable that clears the scrollbar's active flag unless the bar is being pressed, then redraws.
 * On an E-ink device with isUseElink set it invalidates the whole view; otherwise it invalidates
 * only the scrollbar's strip at the right edge.
 */
package com.torberix.vipimage;

import com.torberix.util.DeviceUtil;

class ScrollbarUpdater implements Runnable {
	final CommBookView view;

	ScrollbarUpdater(final CommBookView view) {
		this.view = view;
	}

	@Override
	public void run() {
		try {
			if (!this.view.isScrollbarPressed) {
				this.view.isScrollbarActive = false;
				if ((this.view.scrollbar != null)
						&& (this.view.currentPage != null)) {
					final int x = this.view.screenWidth
							- this.view.scrollbar.getWidth();
					// The track spans header to footer minus the bar's own height, so the bar
					// never overlaps the footer.
					final int y = Math.round(this.view.getheadheight()
							+ this.view.currentPage.getScaledValue(this.view.scrollbar
									.getHeight(), (this.view.screenHeight
									- this.view.gettailheight() - this.view.getheadheight()) - this.view.scrollbar.getHeight()));
					if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
						this.view.postInvalidate();
					} else {
						this.view.postInvalidate(x, y, this.view.screenWidth, y
								+ this.view.scrollbar.getHeight());
					}
				} else {
					// With no scrollbar or page to position, a full page refresh is requested
					// instead.
					this.view.refreshPage(false);
				}
			}
		} catch (final Exception ignored) {
		}
	}
}
