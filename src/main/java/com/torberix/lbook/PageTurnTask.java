/*
 * Runnable that performs one page turn on a ReadView, choosing how from tunpagemode. It does
 * nothing without a parser, and any tunpagemode outside 0 to 5 matches no case.
 */
package com.torberix.lbook;

import com.torberix.vipimage.PageEventSwitch;

class PageTurnTask implements Runnable {
	final ReadView readView;

	PageTurnTask(ReadView readView) {
		this.readView = readView;
	}

	public void run() {
		if (readView.mParser != null) {
			switch (readView.tunpagemode) {
			// Modes 0, 3 and 4 only fetch the following page with getDownPage and rebuild it with
			// makePage.
			case 0:
			case 3:
			case 4:
				readView.getDownPage();
				readView.makePage();
				break;

			case 1:
				// The press is placed just inside the bottom-right corner. On a 480x800 screen it
				// lands at (470, 700), with the corner at (470.01, 700.01).
				float vw = readView.screenWidth - 10;
				float vh = readView.screenHeight - 100;
				readView.mCurPageBitmap.eraseColor(0);
				readView.drawCanvasNomal(readView.mParser, readView.mCurPageCanvas,
						false);
				readView.pageswitch.setCornerFromTouch(vw + 0.01f, vh + 0.01f);
				readView.pageswitch.setPageBitmap(readView.mCurPageBitmap);
				readView.scrollGo(false);
				if (readView.mNextPageCanvas != null && readView.mNextPageBitmap != null
						&& !readView.mNextPageBitmap.isRecycled()) {
					readView.mNextPageBitmap.eraseColor(0);
					readView.DrawNextTune(readView.mNextPageCanvas);
				}
				// Exactly one event fires. A left corner gives the page-top or page-up event, and
				// any other corner gives the page-end or page-down event; noPrevPage or noNextPage
				// picks which.
				if (readView.pageswitch.isLeftCorner()) {
					if (readView.pageswitch.noPrevPage) {
						readView.firePageTopEvent();
					} else
						readView.firePageUpEvent();
				}
				if (!readView.pageswitch.isLeftCorner()) {
					if (readView.pageswitch.noNextPage) {
						readView.firePageEndEvent();
					} else
						readView.firePageDownEvent();
				}
				readView.pageswitch.onPressAt(vw, vh);
				readView.doinvalidate();
				break;

			case 2:
			case 5:
				readView.pagego.abortScroll();
				readView.pagego.direction = 0;
				readView.pagego.clearPage();
				// currentOffset starts one pixel left of startOffset, so the animation begins with a 1 px
				// offset.
				readView.pagego.startOffset = readView.screenWidth;
				readView.pagego.currentOffset = readView.screenWidth - 1;
				readView.drawCanvasNomal(readView.mParser, readView.pagego.pageCanvas, false);
				readView.pegeGoCount1(false);
				readView.pagego.startAnimation(PageEventSwitch.tunpageTime);
				readView.doinvalidate();
				break;
			}
		}
	}
}
