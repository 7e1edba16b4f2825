/*
 * Runs one animated page turn according to owner.tunpagemode and does nothing without a parser.
 * Modes 0, 3 and 4 step up a page and rebuild it. Mode 1 draws the current page into the curl
 * bitmap and sets the corner near the bottom left, at screenHeight - 100. It fires a top, up, end
 * or down event from the corner and page flags, then presses there. Modes 2 and 5 reset pagego and
 * animate it for tunpageTime.
 */
package com.torberix.lbook;

import com.torberix.vipimage.PageEventSwitch;

//动画翻页
class TunePageTask implements Runnable {
	final ReadView owner;

	TunePageTask(ReadView paramReadView) {
		this.owner = paramReadView;
	}

	@Override
	public void run() {
		if (owner.mParser == null) {
			return;
		}
		float f = owner.screenHeight - 100;
		switch (owner.tunpagemode) {
		default:
			break;
		case 0:

		case 3:

		case 4:

			owner.getUpPage();
			owner.makePage();
			break;
		case 1:

			owner.mCurPageBitmap.eraseColor(0);
			owner.drawCanvasNomal( owner.mParser,
					owner.mCurPageCanvas,false);
			owner.pageswitch.setPageBitmap(owner.mCurPageBitmap);
			owner.pageswitch.setCornerFromTouch(10.02f, 0.01f + f);
			owner.scrollGo(true);
			if ((owner.mNextPageCanvas != null)
					&& (owner.mNextPageBitmap != null)
					&& (!owner.mNextPageBitmap.isRecycled())) {
				owner.mNextPageBitmap.eraseColor(0);
				owner.DrawNextTune( owner.mNextPageCanvas);
			}

			// A left corner means a backward turn, so the top event fires when there is no
			// previous page.
			if (owner.pageswitch.isLeftCorner())
				if (owner.pageswitch.noPrevPage)
					owner.firePageTopEvent();
				else
					owner.firePageUpEvent();

			if (!owner.pageswitch.isLeftCorner())
				if (owner.pageswitch.noNextPage)
					owner.firePageEndEvent();
				else
					owner.firePageDownEvent();
			owner.pageswitch.onPressAt(10.01f, f);
			owner.doinvalidate();
			break;
		case 2:


		case 5:


			owner.pagego.abortScroll();
			owner.pagego.direction = 0;
			owner.pagego.clearPage();
			owner.pagego.startOffset = 0.0f;
			owner.pagego.currentOffset = 1.0f;
			owner.drawCanvasNomal( owner.mParser,owner.pagego.pageCanvas,false);
			owner.pegeGoCount1(false);
			owner.pagego.startAnimation(PageEventSwitch.tunpageTime);
			owner.doinvalidate();
		}
	}
}
