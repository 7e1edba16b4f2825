/*
 * Implemented by the screen that hosts a page view; edge events get the PageEventSwitch that
 * raised them, onAutoMove an int type and onBackground the current brightness.
 */
package com.torberix.vipimage;

/**
 * Page-edge, auto-move and menu events of a page view (PageEventSwitch).
 */
public interface PageEventListener {
	public void onPageTop(PageEventSwitch pes);

	public void onPageEnd(PageEventSwitch pes);

	public void onPageUp(PageEventSwitch pes);

	public void onPageDown(PageEventSwitch pes);

	public void onPageNormal(PageEventSwitch pes);

	public void onPositionChanged();

	public void onSurfaceCreated();

	public void onAutoMove(int type);

	public void onBackground(int currentBright);

	public void onMenuShow();
}
