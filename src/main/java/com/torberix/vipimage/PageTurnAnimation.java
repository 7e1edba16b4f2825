/*
 * Slides a page bitmap horizontally or vertically by the drag distance (currentOffset minus
 * startOffset), fills the uncovered strip with the page being revealed, and draws a 20-pixel
 * gradient shadow at the moving edge. setup must run first to supply the sizes, the bitmap and the
 * orientation. On each release, handleTouch either keeps the offset so the page flips or snaps it
 * back. startAnimation then asks scroller to carry the offset a full page past startOffset, and
 * updateScroll, called each frame, copies the scroller position into currentOffset until it
 * reports the end once.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;


public class PageTurnAnimation {
    public int drawState = 0;

    // 滚动器
    public Scroller2 scroller;
    /**
     * Obtained on the first touch event and recycled on release, in setup and in recycle, so each
     * gesture starts with a fresh tracker.
     */
    VelocityTracker velocityTracker;

    // 页面Bitmap
    public Bitmap pageBitmap = null;
    public Canvas pageCanvas;

    // 状态标志
    public boolean animationFinishing = false; // 是否正在执行翻页动画
    public boolean isDragging = false;
    public boolean isFlipping = false;
    // 0 none, 1 towards the next page, 2 towards the previous page; no page in that direction
    public int direction = 0;
    public boolean noNextPage = false;
    public boolean noPrevPage = false;

    // 页面尺寸
    private int pageWidth = 0;
    private int pageHeight = 0;

    // 起始偏移量与当前偏移量
    public float startOffset;
    /**
     * Set by the drag and by the scroller; its distance from startOffset is what every draw shifts
     * the page by, negative meaning left or up.
     */
    public float currentOffset;

    public int pointerId;
    public int touchX;
    public int touchY;

    public PageTurnAnimation(Context context) {
        scroller = new Scroller2(context);

        // Each shadow fades from a translucent dark gray to fully transparent, and each drawable
        // is oriented so its dark end sits on the moving page edge and the fade runs out over the
        // revealed page.
        shadowColors = new int[] {
                0x99111111, 0x00111111
        };
        // rightShadow is dark at its left end, so it goes just right of the edge of a page dragged
        // left.
        rightShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, shadowColors);
        rightShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        reverseShadowColors = new int[] {
                0x00111111, 0x99111111
        };
        // leftShadow is dark at its right end, so it goes just left of the edge of a page dragged
        // right.
        leftShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, reverseShadowColors);
        leftShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // BOTTOM_TOP puts the first color at the bottom, so topShadow is dark at its lower end,
        // just above a page pushed down, and bottomShadow is dark at its top, just under a page
        // pulled up.
        topShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
        topShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, reverseShadowColors);
        bottomShadow.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Clears the drawable's callback so it keeps no reference to a view; any exception is only
     * logged.
     */
    private void detachCallback(Drawable drawable) {
        if (drawable != null) {
            try {
                drawable.setCallback(null);
            }
            catch (Exception e) {
            	ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public void abortScroll() {
        if (scroller != null && !scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }
 
    /**
     * The target is always one full page from startOffset, whatever the current offset. The
     * scroller is asked to move x from currentOffset by that remaining delta over the given
     * duration.
     */
    public void startAnimation(int duration) {
        animationFinishing = true;

        int pageSize = 0;
        // Any orientation other than 5 or 2 leaves pageSize at 0, so the scroll just returns to
        // startOffset.
        if (orientation == 5) {
            pageSize = pageHeight;
        } else if (orientation == 2) {
            pageSize = pageWidth;
        }

        float dragDistance = getDragDistance();
        float delta = 0;

        // 滚动到距起始偏移一整页的位置
        if (dragDistance < 0) {
            // Dragging left or up targets startOffset minus a page, otherwise startOffset plus a
            // page. For example, with width 1080, start 0 and current -300, delta is -780 and the
            // scroll ends at -1080. With current 200, delta is 880 and it ends at 1080. A drag of
            // exactly 0 takes the positive branch.
            delta = -pageSize - currentOffset;
            delta += startOffset;
        } else {
            delta = pageSize - currentOffset;
            delta += startOffset;
        }
        // If a scroll is still running, no new one starts, but animationFinishing is already true,
        // so updateScroll reports an end once that scroll stops; the int casts truncate fractional
        // offsets.
        if (scroller != null && scroller.isFinished()) {
            scroller.startScroll((int) currentOffset, 0, (int) (delta), 0, duration);
        }
    }

    // 5：上下翻页，2：左右翻页
    private int orientation = 2;
	/**
	 * Orientation is read only here, so a change to AppSettings.tunPageMode takes effect at the next
	 * setup. All drag and animation state is reset.
	 */
	public void setup(int pageWidth, int pageHeight, Bitmap pageBitmap, Canvas pageCanvas) {
        orientation = AppSettings.tunPageMode;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.pageBitmap = pageBitmap;
        this.pageCanvas = pageCanvas;
        currentOffset = 0;
		startOffset = 0;
		pointerId = 0;
		touchX = 0;
		touchY = 0;
        animationFinishing = false;
        drawState = 0;
        isDragging = false;
        isFlipping = false;
        // Drops a tracker left from an earlier gesture so its samples do not mix into the next
        // one.
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Orientations other than 5 and 2 draw nothing at all.
     */
    public void draw(Canvas canvas, Paint paint, Bitmap needPageBitmap, DrawCallback drawCallback) {
        if (orientation == 5) {
            drawVertical(canvas, paint, needPageBitmap, drawCallback);
        } else if (orientation == 2) {
            drawHorizontal(canvas, paint, needPageBitmap, drawCallback);
        }
    }

    private int[] shadowColors;
    private int[] reverseShadowColors;
    private GradientDrawable leftShadow;
    private GradientDrawable rightShadow;
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;

    /**
     * Any touch halts a running scroll where it is. Only ACTION_UP can return true; other actions
     * just feed the velocity tracker, and the offsets change only when a release is rejected.
     */
    public boolean handleTouch(MotionEvent event) {
        boolean isFlipPage = false;

        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }

        int action = event.getAction();

        velocityTracker.addMovement(event);
        // 释放事件

        if (action == MotionEvent.ACTION_UP) {
            // 计算进行翻页还是复原
            velocityTracker.computeCurrentVelocity(1000);

            // Velocity is in pixels per second (units of 1000 ms), and only the axis of the
            // current orientation counts.
            int v = 0;
            int pageSize = 0;
            if (orientation == 5) {
                v = (int) velocityTracker.getYVelocity();
                pageSize = pageHeight;
            }else if (orientation == 2) {
                v = (int) velocityTracker.getXVelocity();
                pageSize = pageWidth;
            }
            // A fling faster than 200 px/s either way flips, and so does a drag over 60% of the
            // page, e.g. more than 648 px for width 1080.
            if ((v < -200 || v > 200) || (Math.abs(getDragDistance()) > pageSize * 0.6)) {
                isFlipPage = true;
            }
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
            // A fling against the drag cancels the flip even past 60%: drag -700 with v +50 first
            // qualifies, then the second check clears it.
            if (getDragDistance()>0 && v < 0) {
                isFlipPage = false;
            }
            if (getDragDistance()<0 && v > 0) {
                isFlipPage = false;
            }
            // Putting currentOffset back at startOffset makes the next draw show the page
            // unshifted.
            if (!isFlipPage) {
                currentOffset = startOffset;
            }
        }

        return isFlipPage;
    }

    /**
     * While the scroller still runs, this copies its X into currentOffset and posts a redraw. The
     * first call after it stops returns true, only if startAnimation set animationFinishing, and
     * clears that flag so later calls return false.
     */
    public boolean updateScroll(View v) {
        boolean animationFinished = false;
        if (scroller != null && scroller.computeScrollOffset()) {
            currentOffset = scroller.getCurrX();
            v.postInvalidate();
        } else if (animationFinishing) {
            animationFinished = true;
            animationFinishing = false;
        }
        return animationFinished;
    }

    /**
     * setup supplies a new bitmap and canvas, but the shadows are created only in the constructor,
     * and every draw with a nonzero drag uses them.
     */
    public void recycle() {
        try {
            pageCanvas = null;
            pageBitmap = null;

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            detachCallback(leftShadow);
            detachCallback(rightShadow);
            detachCallback(topShadow);
            detachCallback(bottomShadow);

            leftShadow = null;
            rightShadow = null;
            topShadow = null;
            bottomShadow = null;
        }
        catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The current page is drawn shifted by the drag and clipped to its visible part. The uncovered
     * strip gets needPageBitmap, or drawCallback when that is null. For width 1080 and drag -300,
     * the page sits at x -300 clipped to 0..780, the other page fills 780..1080, and the shadow
     * covers 780..800.
     */
    public void drawHorizontal(Canvas canvas, Paint paint, Bitmap needPageBitmap, DrawCallback drawCallback) {
        final float dragDistance = getDragDistance();

        if (dragDistance == 0) {
            canvas.drawBitmap(pageBitmap, dragDistance, 0, paint);
            return;
        }
        if (dragDistance < 0) {
            canvas.save();
            canvas.clipRect(0, 0, pageWidth + dragDistance, pageHeight);
            canvas.drawBitmap(pageBitmap, dragDistance, 0, paint);
            canvas.restore();
 
            canvas.save();
            canvas.clipRect((pageWidth + dragDistance), 0, pageWidth, pageHeight);
            if (needPageBitmap == null) {
                drawCallback.DrawNextTune(canvas);
            } else {
                // The revealed page is drawn at the origin, so it stays still under the sliding
                // one.
                canvas.drawBitmap(needPageBitmap, 0, 0, paint);
            }
            canvas.restore();
           
            rightShadow.setBounds((int) (pageWidth + dragDistance), 0, (int) (pageWidth + dragDistance + 20), (int) pageHeight);
            rightShadow.draw(canvas);
        } else if (dragDistance > 0) {
            canvas.save();
            // For a rightward drag of 200, the page sits at x 200 clipped to 200..1080, the other
            // page fills 0..200, and the shadow covers 180..200.
            canvas.clipRect(dragDistance, 0, pageWidth, pageHeight);
            canvas.drawBitmap(pageBitmap, dragDistance, 0, paint);
            canvas.restore();
 
            canvas.save();
            canvas.save();
            canvas.clipRect(0, 0, dragDistance, pageHeight);
            if (needPageBitmap == null) {
                drawCallback.DrawNextTune(canvas);
            } else {
                canvas.drawBitmap(needPageBitmap, 0, 0, paint);
            }
            canvas.restore();
            canvas.restore();

            leftShadow.setBounds((int) (dragDistance - 20), 0, (int) (dragDistance), (int) pageHeight);
            leftShadow.draw(canvas);
        }
    }
    
    /**
     * Negative when the page has moved left or up from where the gesture started.
     */
    public float getDragDistance() {
        return currentOffset - startOffset;
    }
    
    /**
     * Needs the non-null bitmap from setup; makes every pixel transparent.
     */
    public void clearPage() {
        pageBitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Same layout as drawHorizontal on the y axis. For height 1920 and drag -500, the page sits at
     * y -500 clipped to 0..1420, the other page fills 1420..1920, and bottomShadow covers
     * 1420..1440.
     */
    public void drawVertical(Canvas canvas, Paint paint, Bitmap needPageBitmap, DrawCallback drawCallback) {
        final float dragDistance = getDragDistance();

        if (dragDistance == 0) {
            canvas.drawBitmap(pageBitmap, 0, 0, paint);
            return;
        }
        if (dragDistance < 0) {
            canvas.save();
            canvas.clipRect(0, 0, pageWidth, pageHeight + dragDistance);
            canvas.drawBitmap(pageBitmap, 0, dragDistance, paint);
            canvas.restore();
 
            canvas.save();
            canvas.clipRect(0, pageHeight + dragDistance, pageWidth, pageHeight);
            if (needPageBitmap == null) {
                drawCallback.DrawNextTune(canvas);
            } else {
                canvas.drawBitmap(needPageBitmap, 0, 0, paint);
            }
            canvas.restore();
           
            // 阴影部分
            bottomShadow.setBounds(0, (int) (pageHeight + dragDistance), (int) pageWidth, (int) (pageHeight + dragDistance + 20));
            bottomShadow.draw(canvas);
        } else if (dragDistance > 0) {
            // 偏移部分
            canvas.save();
            // For a downward drag, the top strip from 0 to the drag is what gets revealed.
            canvas.clipRect(0, dragDistance, pageWidth, pageHeight);
            canvas.drawBitmap(pageBitmap, 0, dragDistance, paint);
            canvas.restore();
 
            canvas.save();
            canvas.clipRect(0, 0, pageWidth, dragDistance);
            if (needPageBitmap == null) {
                drawCallback.DrawNextTune(canvas);
            } else {
                canvas.drawBitmap(needPageBitmap, 0, 0, paint);
            }
            canvas.restore();

            // 阴影部分
            topShadow.setBounds(0, (int) (dragDistance - 20), (int) pageWidth, (int) dragDistance);
            topShadow.draw(canvas);
        }
    }
}
