package com.torberix.vipimage;

import android.graphics.Canvas;

/**
 * Draws the other page into the canvas of a page-turn animation.
 */
public interface DrawCallback {
	public void DrawNextTune(Canvas canvas);
}
