/*
 * Contract for the page renderer behind the book view. It reports layout metrics, page count,
 * position, progress and titles, and maps a position to a DrawItem. It takes scroll, zoom and mode
 * input and draws the current page onto a Canvas. prepare, release, recycle and clearCache manage
 * its resources; implementations decide what each numeric parameter means.
 */
package com.torberix.vipimage;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract interface PageRenderer {
    public abstract boolean canScroll(float paramFloat);
    public abstract boolean setFullScreen(boolean paramBoolean);
    public abstract boolean setHorizontal(boolean paramBoolean);
    public abstract boolean handleScale(float paramFloat);
    public abstract DrawItem getPageAt(float paramFloat);
    public abstract TextItem getTextLine();
    public abstract float getZoom();
    public abstract String getChapterTitle();
    public abstract String getFileName();
    public abstract String getTitle();
    public abstract double getProgress();
    /**
     * ScrollbarUpdater passes the scrollbar height and the free track length, then adds the result
     * to the header height to place the scrollbar vertically.
     */
    public abstract float getScaledValue(int paramInt1, int paramInt2);
    public abstract int getPageCount();
    public abstract int getCurrentPage();
    public abstract int getPageStart();
    public abstract int getMarginTop();
    public abstract int getPageHeight();
    public abstract int getPageWidth();
    public abstract void onLayout();
    public abstract void clearCache();
    public abstract void prepare();
    public abstract void release();
    public abstract void recycle();
    public abstract void invalidateView();
    public abstract void scrollBy(float paramFloat, int paramInt1, int paramInt2, boolean paramBoolean);
    public abstract void setMode(int paramInt);
    public abstract void setPageIndex(int paramInt);
    public abstract void setPageText(String paramString1, String paramString2, String paramString3, Paint paramPaint);
    public abstract void setScale(double paramDouble);   
    public abstract void drawPage(Canvas paramCanvas, Paint paramPaint, boolean paramBoolean);
}
