/*
 * Draws a page-curl turn on a Canvas and drives it from touch input. A touch point stands for the
 * dragged page corner. calcPoints derives the fold geometry from that point and the chosen corner.
 * drawPage then paints, in order: the uncovered part of the current page, the next page behind the
 * fold, front shadows along the flap edges, and the mirrored, dimmed back of the flap.
 * onTouchEvent and onPressAt set the touch point and corner, startAnimation hands the remaining
 * travel to the scroller, and advanceScroll copies each scroller step back into the touch point
 * and invalidates the view. The drawing steps share the curlPath, pagePath and geometry fields, so
 * their order within drawPage matters.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;


/**
 * Page-curl renderer and touch handler. Computes curl geometry, draws the turning
 * page plus its shadow gradients, and animates the turn via the scroller.
 */
public class PageCurl {

    private Scroller2 scroller;
    /**
     * These defaults are replaced by the constructor's setSize call.
     */
    private int viewWidth = 320;
    private int viewHeight = 480;
    private Path pagePath;
    private Path curlPath;
    // true when the dragged corner is top-right or bottom-left
    private boolean rightTopOrLeftBottom;
    private ColorMatrixColorFilter colorFilter;
    private Matrix matrix;
    /**
     * setSize clears turnStarted and turnFinished. No other method here writes these public flags.
     */
    public boolean turnStarted = false;
    public boolean turnFinished = false;
    public int pageToClear = 0;
    // no page to turn to in that direction (set by the view before a turn)
    public boolean noNextPage = false;
    public boolean noPrevPage = false;

    /**
     * The page corner being turned. setCornerFromTouch sets each coordinate to 0 or the full view
     * size, and reinit resets both to 0. clipAndDrawPage handles only these four corner positions.
     */
    private int cornerX = 0;
    private int cornerY = 0;
    private Bitmap pageBitmap = null;
    /**
     * Current position of the dragged corner. It starts at 0.01 rather than 0, and advanceScroll
     * likewise replaces zero coordinates with 0.01.
     */
    private PointF touch = new PointF();
    /**
     * Fold geometry written by calcPoints. startPoint and endPoint lie on the two page edges that
     * meet at the corner, and controlPoint and controlPointB are the curve controls on those
     * edges. vertexA and vertexB are where the flap edges cross the start–end line, and
     * shadowStart and shadowEnd are the midpoints of the two curves.
     */
    private PointF startPoint = new PointF();
    private PointF controlPoint = new PointF();
    private PointF shadowStart = new PointF();
    private PointF vertexA = new PointF();
    private PointF endPoint = new PointF();
    private PointF controlPointB = new PointF();
    private PointF shadowEnd = new PointF();
    private PointF vertexB = new PointF();
    private float middleX;
    private float middleY;
    private float backShadowDegrees;
    private float touchToCornerDistance;
    /**
     * Scratch values for the reflection matrix. Only indices 0, 1, 3 and 4 are ever written, so
     * translation stays zero and the final 1 keeps the matrix affine.
     */
    private final float[] matrixValues = {0.0F, 0.0F, 0.0F, 0.0F, 0.0F,
            0.0F, 0.0F, 0.0F, 1.0F};
    /**
     * Used as the length of each shadow strip so that, once rotated, the strip still reaches
     * across the page. setSize recomputes it.
     */
    private float diagonal = (float) Math.hypot(this.viewWidth, this.viewHeight);
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    private int[] backShadowColors;
    private int[] frontShadowColors;
    private GradientDrawable backShadowLeftRight;
    private GradientDrawable backShadowRightLeft;
    private GradientDrawable foldShadowLeftRight;
    private GradientDrawable foldShadowRightLeft;
    private GradientDrawable frontShadowBottomTop;
    private GradientDrawable frontShadowTopBottom;
    private GradientDrawable frontShadowLeftRight;
    private GradientDrawable frontShadowRightLeft;
    /**
     * Obtained on the first touch event and reused after that. recycle() returns it to the system.
     */
    private VelocityTracker velocityTracker;

    public PageCurl(Context context, int x, int y) {
        this.scroller = new Scroller2(context);
        setSize(x, y);
        this.pagePath = new Path();
        this.curlPath = new Path();
        initGradients();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Used for the back of the flap: each RGB channel is multiplied by 0.55 and offset by 80,
        // and alpha is scaled to 0.2, which gives a pale, mostly transparent copy of the page.
        colorMatrix.set(new float[]{0.55F, 0.0F, 0.0F, 0.0F, 80.0F,
                0.0F, 0.55F, 0.0F, 0.0F, 80.0F, 0.0F, 0.0F, 0.55F, 0.0F,
                80.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F});
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
        this.matrix = new Matrix();
        this.touch.x = 0.01F;
        this.touch.y = 0.01F;
    }

    /**
     * Replaces an exactly zero divisor with 0.01, so vertical or parallel lines give large finite
     * results instead of Infinity or NaN. Small non-zero values pass through unchanged.
     */
    private float avoidZero(float value) {
        return value == 0.0F ? 0.01F : value;
    }

    private void clipAndDrawPage(Canvas canvas, Bitmap bitmap, Paint paint) {
        canvas.save();
        this.curlPath.reset();
        // Traces the page minus the flap: along the first fold curve to vertexA, through the touch
        // point to vertexB, along the second curve to endPoint, then around the three page corners
        // that are not being turned.
        this.curlPath.moveTo(startPoint.x, startPoint.y);
        this.curlPath.quadTo(controlPoint.x, controlPoint.y,
                vertexA.x, vertexA.y);
        this.curlPath.lineTo(this.touch.x, this.touch.y);
        this.curlPath.lineTo(vertexB.x, vertexB.y);
        this.curlPath.quadTo(controlPointB.x, controlPointB.y,
                endPoint.x, endPoint.y);
        // For example, for corner (0,0) the outline runs on through (0,h), (w,h) and (w,0). If the
        // corner matches none of the four cases, close() joins endPoint straight back to
        // startPoint.
        if ((this.cornerX == 0) && (this.cornerY == 0)) {
            this.curlPath.lineTo(0.0F, this.viewHeight);
            this.curlPath.lineTo(this.viewWidth, this.viewHeight);
            this.curlPath.lineTo(this.viewWidth, 0.0F);
        } else if ((this.cornerX == this.viewWidth) && (this.cornerY == 0)) {
            this.curlPath.lineTo(this.viewWidth, this.viewHeight);
            this.curlPath.lineTo(0.0F, this.viewHeight);
            this.curlPath.lineTo(0.0F, 0.0F);
        } else if ((this.cornerX == this.viewWidth) && (this.cornerY == this.viewHeight)) {
            this.curlPath.lineTo(this.viewWidth, 0.0F);
            this.curlPath.lineTo(0.0F, 0.0F);
            this.curlPath.lineTo(0.0F, this.viewHeight);
        } else if ((this.cornerX == 0) && (this.cornerY == this.viewHeight)) {
            this.curlPath.lineTo(0.0F, 0.0F);
            this.curlPath.lineTo(this.viewWidth, 0.0F);
            this.curlPath.lineTo(this.viewWidth, this.viewHeight);
        }
        this.curlPath.close();
        canvas.clipPath(this.curlPath);
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        }
        canvas.restore();
    }

    private void releaseDrawable(Drawable drawable) {
        // Detaching the callback stops the drawable from keeping a reference to a view. Any
        // exception is logged rather than thrown.
        if (drawable == null) {
            return;
        }
        try {
            drawable.setCallback(null);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.diagonal = (float) Math.hypot(this.viewWidth, this.viewHeight);
        // Any resize therefore starts with no turn in progress.
        this.turnStarted = false;
        this.turnFinished = false;
    }

    private void drawFoldShadow(Canvas canvas, Bitmap bitmap, Paint paint) {
        // Width of the fold shadow strip. Example: with a 320x480 view, corner (320,480) and touch
        // (220,380), the two terms are |195−220| and |355−380|, so foldWidth is 25.
        float foldWidth = Math.min(Math.abs(Math.round((
                        startPoint.x + controlPoint.x)
                        / 2.0F) - controlPoint.x), Math.abs(Math
                .round((endPoint.y + controlPointB.y)
                        / 2.0F) - controlPointB.y));
        this.curlPath.reset();
        this.curlPath.moveTo(shadowEnd.x, shadowEnd.y);
        this.curlPath.lineTo(shadowStart.x, shadowStart.y);
        this.curlPath.lineTo(vertexA.x, vertexA.y);
        this.curlPath.lineTo(this.touch.x, this.touch.y);
        this.curlPath.lineTo(vertexB.x, vertexB.y);
        this.curlPath.close();
        int shadowLeft;
        int shadowRight;
        GradientDrawable shadow;
        // The strip sits to the right of startPoint for the top-right and bottom-left corners and
        // to the left otherwise, and the gradient pointing the matching way is chosen.
        if (this.rightTopOrLeftBottom) {
            shadowLeft = Math.round(startPoint.x - 0.01F);
            shadowRight = Math.round(foldWidth + startPoint.x + 0.01F);
            shadow = foldShadowLeftRight;
        } else {
            shadowLeft = Math.round(startPoint.x - foldWidth - 0.01F);
            shadowRight = Math.round(startPoint.x + 0.01F);
            shadow = foldShadowRightLeft;
        }
        canvas.save();
        canvas.clipPath(this.curlPath);
        // Intersecting with pagePath keeps drawing inside the flap area beyond the fold.
        canvas.clipPath(this.pagePath, Region.Op.INTERSECT);
        if (AppSettings.sdkVersion > 15) {
        }

        paint.setColorFilter(this.colorFilter);
        // Unit vector along the fold line from controlPoint toward controlPointB. In the example
        // above it is (100,−100)/141 ≈ (0.707, −0.707).
        float cosV = this.cornerX - controlPoint.x;
        float sinV = controlPointB.y - this.cornerY;
        float dist = (float) Math.hypot(cosV, sinV);
        cosV /= avoidZero(dist);
        sinV /= avoidZero(dist);
        // reflection of the page bitmap across the fold line
        this.matrixValues[0] = (1.0F - 2.0F * sinV * sinV);
        this.matrixValues[1] = (2.0F * sinV * cosV);
        this.matrixValues[3] = this.matrixValues[1];
        this.matrixValues[4] = (1.0F - 2.0F * cosV * cosV);
        this.matrix.reset();
        this.matrix.setValues(this.matrixValues);
        // Translating before and after the reflection makes it act about controlPoint, which lies
        // on the fold line, instead of about the origin.
        this.matrix.preTranslate(-controlPoint.x, -controlPoint.y);
        this.matrix.postTranslate(controlPoint.x, controlPoint.y);
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            canvas.drawBitmap(bitmap, this.matrix, paint);
        }
        // The filter is removed so that later draws with the same Paint are not dimmed.
        paint.setColorFilter(null);

        // Uses the angle drawBackSide has just stored, so drawBackSide must run before this
        // method.
        canvas.rotate(this.backShadowDegrees, startPoint.x, startPoint.y);
        shadow.setBounds(shadowLeft, Math.round(startPoint.y), shadowRight,
                Math.round(startPoint.y + this.diagonal));
        canvas.setDrawFilter(this.drawFilter);
        shadow.draw(canvas);
        canvas.restore();
    }

    private void drawBackSide(Canvas canvas, Paint paint, Bitmap bitmap,
                              DrawCallback listener) {
        // Region between the line through the two curve midpoints and the dragged corner. Once
        // intersected with pagePath, it is the area where the next page shows through.
        this.curlPath.reset();
        this.curlPath.moveTo(startPoint.x, startPoint.y);
        this.curlPath.lineTo(shadowStart.x, shadowStart.y);
        this.curlPath.lineTo(shadowEnd.x, shadowEnd.y);
        this.curlPath.lineTo(endPoint.x, endPoint.y);
        this.curlPath.lineTo(this.cornerX, this.cornerY);
        this.curlPath.close();

        // Angle that aligns the strip with the fold. In the example, atan2(220−320, 380−480) is
        // −135 degrees.
        this.backShadowDegrees = (float) Math.toDegrees(Math.atan2(controlPoint.x - this.cornerX,
                controlPointB.y - this.cornerY));
        int shadowLeft;
        int shadowRight;
        GradientDrawable shadow;
        if (this.rightTopOrLeftBottom) {
            shadowLeft = Math.round(startPoint.x);
            // The strip is a quarter of the touch-to-corner distance wide, for example about 141/4
            // ≈ 35 px.
            shadowRight = Math.round(startPoint.x + this.touchToCornerDistance / 4.0F);
            shadow = backShadowLeftRight;
        } else {
            shadowLeft = Math.round(startPoint.x - this.touchToCornerDistance / 4.0F);
            shadowRight = Math.round(startPoint.x);
            shadow = backShadowRightLeft;
        }
        canvas.save();
        canvas.clipPath(this.curlPath);
        canvas.clipPath(this.pagePath, Region.Op.INTERSECT);
        if (AppSettings.sdkVersion > 15) {
        }
        // When bitmap is null, the listener draws the next page itself, so it must not be null in
        // that case.
        if (bitmap == null) {
            listener.DrawNextTune(canvas);
        } else {
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        }
        canvas.rotate(this.backShadowDegrees, startPoint.x, startPoint.y);
        shadow.setBounds(shadowLeft, (int) startPoint.y, shadowRight,
                Math.round(this.diagonal + startPoint.y));
        canvas.setDrawFilter(this.drawFilter);
        shadow.draw(canvas);
        canvas.restore();
    }

    /**
     * Computes the curl's control points from the touch point and the dragged corner.
     */
    private void calcPoints() {
        // Example with a 320x480 view, corner (320,480) and touch (220,380): the midpoint is
        // (270,430), controlPoint.x = 270 − 50²/50 = 220, controlPointB.y = 430 − 50²/50 = 380,
        // and startPoint.x = 220 − 100/2 = 170.
        this.middleX = ((this.touch.x + cornerX) / 2.0F);
        this.middleY = ((this.touch.y + cornerY) / 2.0F);
        this.controlPoint.x = (this.middleX - (cornerY - this.middleY) * (cornerY - this.middleY)
                / avoidZero(cornerX - this.middleX));
        this.controlPoint.y = ((float) (cornerY));
        this.controlPointB.x = ((float) (cornerX));
        this.controlPointB.y = (this.middleY - (cornerX - this.middleX) * (cornerX - this.middleX)
                / avoidZero(cornerY - this.middleY));
        this.startPoint.x = (this.controlPoint.x - (cornerX - this.controlPoint.x) / 2.0F);
        this.startPoint.y = (cornerY);
        // When the touch is inside the page but startPoint falls outside it, the touch point is
        // pulled back along its line to the corner, and the fold is then recomputed. Example:
        // corner (320,480) and touch (100,100) give startPoint.x ≈ −337. That becomes ≈657, the
        // touch moves to about (213,295), and startPoint then lands inside the page.
        if ((this.touch.x > 0.0F) && (this.touch.x < this.viewWidth)) {
            if ((this.startPoint.x < 0.0F) || (this.startPoint.x > this.viewWidth)) {
                if (this.startPoint.x < 0.0F) {
                    this.startPoint.x = (this.viewWidth - this.startPoint.x);
                }

                // pull the touch point back toward the corner so the fold stays inside the page
                float dx0 = Math.abs(cornerX - touch.x);
                float scaledX = this.viewWidth * dx0 / avoidZero(this.startPoint.x);
                touch.x = Math.abs(cornerX - scaledX);
                float scaledY = Math.abs(cornerX - touch.x) * Math.abs(cornerY - touch.y) / avoidZero(dx0);
                touch.y = Math.abs(cornerY - scaledY);
                middleX = ((touch.x + cornerX) / 2.0F);
                middleY = ((touch.y + cornerY) / 2.0F);
                controlPoint.x = (middleX - (cornerY - middleY) * (cornerY - middleY)
                        / avoidZero(cornerX - middleX));
                controlPoint.y = ((float) (cornerY));
                controlPointB.x = ((float) (cornerX));
                controlPointB.y = (middleY - (cornerX - middleX) * (cornerX - middleX)
                        / avoidZero(cornerY - middleY));
                startPoint.x = (controlPoint.x - (cornerX - controlPoint.x) / 2.0F);
            }
        }
        this.endPoint.x = ((float) (cornerX));
        // endPoint sits beyond controlPointB on the vertical edge, mirroring startPoint. In the
        // example it is 380 − 100/2 = 330.
        this.endPoint.y = (this.controlPointB.y - (cornerY - this.controlPointB.y) / 2.0F);
        this.touchToCornerDistance = ((float) Math.hypot(this.touch.x - cornerX, this.touch.y - cornerY));
        // vertexA and vertexB are where the lines from the touch point through each control point
        // cross the line from startPoint to endPoint.
        this.vertexA = computeIntersection(this.touch, this.controlPoint, this.startPoint, this.endPoint);
        this.vertexB = computeIntersection(this.touch, this.controlPointB, this.startPoint, this.endPoint);
        // Midpoint (t = 0.5) of the quadratic curve startPoint, controlPoint, vertexA, computed as
        // (P0 + 2·P1 + P2)/4. shadowEnd is found the same way for the other curve.
        this.shadowStart.x = (this.startPoint.x + this.controlPoint.x * 2.0F + this.vertexA.x) / 4.0F;
        this.shadowStart.y = (this.controlPoint.y * 2.0F + this.startPoint.y + this.vertexA.y) / 4.0F;
        this.shadowEnd.x = (this.endPoint.x + this.controlPointB.x * 2.0F + this.vertexB.x) / 4.0F;
        this.shadowEnd.y = (this.controlPointB.y * 2.0F + this.endPoint.y + this.vertexB.y) / 4.0F;
    }

    private void buildPagePath() {
        // Outline of the flap region beyond the fold, closed at the dragged corner. Every later
        // clip in drawPage uses it, so it must be rebuilt after each calcPoints call.
        this.pagePath.reset();
        this.pagePath.moveTo(startPoint.x, startPoint.y);
        this.pagePath.quadTo(controlPoint.x, controlPoint.y,
                vertexA.x, vertexA.y);
        this.pagePath.lineTo(this.touch.x, this.touch.y);
        this.pagePath.lineTo(vertexB.x, vertexB.y);
        this.pagePath.quadTo(controlPointB.x, controlPointB.y,
                endPoint.x, endPoint.y);
        this.pagePath.lineTo(this.cornerX, this.cornerY);
        this.pagePath.close();
    }

    private void initGradients() {
        // Each gradient has a twin facing the other way, so the dark end can face the fold on
        // either side.
        int[] foldShadowColors = new int[]{3355443, -1338821837};
        this.foldShadowRightLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldShadowColors);
        this.foldShadowRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.foldShadowLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldShadowColors);
        this.foldShadowLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.backShadowColors = new int[]{-15658735, 1118481};
        this.backShadowRightLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.backShadowColors);
        this.backShadowRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.backShadowLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.backShadowColors);
        this.backShadowLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);


        this.frontShadowColors = new int[]{-2146365167, 1118481};
        this.frontShadowLeftRight = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.frontShadowColors);
        this.frontShadowLeftRight.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.frontShadowRightLeft = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.frontShadowColors);
        this.frontShadowRightLeft.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.frontShadowTopBottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, this.frontShadowColors);
        this.frontShadowTopBottom.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.frontShadowBottomTop = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.frontShadowColors);
        this.frontShadowBottomTop.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    /**
     * Intersection of the line through lineAStart/lineAEnd with the line through lineBStart/lineBEnd.
     */
    public PointF computeIntersection(PointF lineAStart, PointF lineAEnd,
                                      PointF lineBStart, PointF lineBEnd) {
        // Each line is put in slope-intercept form, with intercept = (x1·y2 − x2·y1)/(x1 − x2),
        // and the crossing is at x = (b2 − b1)/(m1 − m2). A vertical line gets slope Δy/0.01
        // instead of an infinite one.
        float slope1 = (lineAEnd.y - lineAStart.y)
                / avoidZero(lineAEnd.x - lineAStart.x);
        float intercept1 = (lineAStart.x * lineAEnd.y - lineAEnd.x
                * lineAStart.y)
                / avoidZero(lineAStart.x - lineAEnd.x);
        float slope2 = (lineBEnd.y - lineBStart.y)
                / avoidZero(lineBEnd.x - lineBStart.x);
        float intercept2 = (lineBStart.x * lineBEnd.y - lineBEnd.x
                * lineBStart.y)
                / avoidZero(lineBStart.x - lineBEnd.x);
        PointF result = new PointF();
        result.x = ((intercept2 - intercept1) / avoidZero(slope1 - slope2));
        result.y = (slope1 * result.x + intercept1);
        return result;
    }

    public void recycle() {
        // After this, anything that uses the scroller, such as onTouchEvent, advanceScroll,
        // onPressAt and reinit, can no longer be called. drawPage returns early because the page
        // bitmap is cleared.
        try {
            releaseDrawable(this.backShadowLeftRight);
            releaseDrawable(this.backShadowRightLeft);
            releaseDrawable(this.foldShadowLeftRight);
            releaseDrawable(this.foldShadowRightLeft);
            releaseDrawable(this.frontShadowBottomTop);
            releaseDrawable(this.frontShadowTopBottom);
            releaseDrawable(this.frontShadowLeftRight);
            releaseDrawable(this.frontShadowRightLeft);
            backShadowLeftRight = null;
            backShadowRightLeft = null;
            foldShadowLeftRight = null;
            foldShadowRightLeft = null;
            frontShadowBottomTop = null;
            frontShadowTopBottom = null;
            frontShadowLeftRight = null;
            frontShadowRightLeft = null;
            scroller = null;
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            matrix = null;
            pageBitmap = null;
        } catch (Exception e) {
        }
    }

    public void setCornerFromTouch(float restoreX, float restoreY) {
        // A touch exactly at the half-way line picks the 0 side. With a width of 320, x = 160
        // gives cornerX 0, and x = 161 gives 320.
        this.cornerX = (restoreX <= this.viewWidth / 2.0F ? 0 : this.viewWidth);
        this.cornerY = (restoreY <= this.viewHeight / 2.0F ? 0 : this.viewHeight);
        if (((this.cornerX == 0) && (this.cornerY == this.viewHeight))
                || ((this.cornerX == this.viewWidth) && (this.cornerY == 0))) {
            this.rightTopOrLeftBottom = true;
        } else {
            this.rightTopOrLeftBottom = false;
        }
    }

    public void startAnimation(int duration) {
        int dx;
        int dy;
        // The target places the touch a full view width past the opposite edge. For a right corner
        // with touch.x = 220 on a 320-wide view, dx = −540, so it ends at x = −320.
        if (this.cornerX > 0) {
            dx = -(int) (this.viewWidth + this.touch.x);
        } else {
            dx = (int) (this.viewWidth - this.touch.x + this.viewWidth);
        }

        // Vertically the touch travels to the edge of the corner's row: y = viewHeight for a
        // bottom corner, otherwise the top.
        if (this.cornerY > 0) {
            dy = (int) (this.viewHeight - this.touch.y);
        } else {
            dy = (int) (0.01F - this.touch.y); // 防止mTouch.y最终变为0
        }

        scroller.startScroll((int) touch.x, (int) touch.y, dx, dy, duration);
    }

    public void reinit(int width, int height) {
        // Calls into the scroller, so this only works while recycle() has not run. The gradients
        // are kept, not rebuilt.
        this.ensureScroller();
        setSize(width, height);
        this.pagePath = new Path();
        this.curlPath = new Path();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(new float[]{0.55F, 0.0F, 0.0F, 0.0F, 80.0F,
                0.0F, 0.55F, 0.0F, 0.0F, 80.0F, 0.0F, 0.0F, 0.55F, 0.0F,
                80.0F, 0.0F, 0.0F, 0.0F, 0.2F, 0.0F});
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
        this.matrix = new Matrix();
        this.touch.x = 0.01F;
        this.touch.y = 0.01F;
        this.cornerX = 0;
        this.cornerY = 0;
    }

    /**
     * drawPage draws nothing until this holds a bitmap that has not been recycled.
     */
    public void setPageBitmap(Bitmap bitmap) {
        this.pageBitmap = bitmap;
    }

    public void drawFoldShadows(Canvas canvas) {
        double touchAngle;
        if (this.rightTopOrLeftBottom) {
            // Angle between the touch point and controlPoint, measured from π/4. The sign of the y
            // difference flips with the corner so the offset below points away from the flap.
            touchAngle = 0.7853981633974483D - Math.atan2(this.controlPoint.y - this.touch.y, this.touch.x - this.controlPoint.x);
        } else {
            touchAngle = 0.7853981633974483D - Math.atan2(this.touch.y
                    - this.controlPoint.y, this.touch.x - this.controlPoint.x);
        }
        // curlEdge is the touch point moved 35.35 px in that direction. It is the outer tip of the
        // two shadow triangles.
        float dx = (float) (Math.cos(touchAngle) * 35.35000228881836D);
        float dy = (float) (Math.sin(touchAngle) * 35.35000228881836D);
        float curlEdgeX = this.touch.x + dx;
        float curlEdgeY;
        if (this.rightTopOrLeftBottom) {
            curlEdgeY = dy + this.touch.y;
        } else {
            curlEdgeY = this.touch.y - dy;
        }
        this.curlPath.reset();
        this.curlPath.moveTo(curlEdgeX, curlEdgeY);
        this.curlPath.lineTo(this.touch.x, this.touch.y);
        this.curlPath.lineTo(this.controlPoint.x, this.controlPoint.y);
        this.curlPath.lineTo(this.startPoint.x, this.startPoint.y);
        this.curlPath.close();
        canvas.save();
        // XOR with pagePath followed by INTERSECT with the triangle leaves only the part of the
        // triangle outside the flap outline.
        canvas.clipPath(this.pagePath, Region.Op.XOR);
        canvas.clipPath(this.curlPath, Region.Op.INTERSECT);
        int bandLeft;
        int bandRight;
        GradientDrawable curlShadow;
        // The band is 25 px wide on the outer side of controlPoint, spans the full diagonal
        // upward, and is rotated to lie along the edge from the touch point to controlPoint.
        if (this.rightTopOrLeftBottom) {
            bandLeft = Math.round(this.controlPoint.x);
            bandRight = Math.round(25.0F + this.controlPoint.x);
            curlShadow = this.frontShadowLeftRight;
        } else {
            bandLeft = Math.round(this.controlPoint.x - 25.0F);
            bandRight = Math.round(0.01F + this.controlPoint.x);
            curlShadow = this.frontShadowRightLeft;
        }
        canvas.rotate(
                (float) Math.toDegrees(Math.atan2(this.touch.x - this.controlPoint.x, this.controlPoint.y - this.touch.y)),
                this.controlPoint.x, this.controlPoint.y);
        curlShadow.setBounds(bandLeft, Math.round(this.controlPoint.y - this.diagonal), bandRight, Math.round(this.controlPoint.y));
        canvas.setDrawFilter(this.drawFilter);
        curlShadow.draw(canvas);
        canvas.restore();
        this.curlPath.reset();
        this.curlPath.moveTo(curlEdgeX, curlEdgeY);
        this.curlPath.lineTo(this.touch.x, this.touch.y);
        this.curlPath.lineTo(this.controlPointB.x, this.controlPointB.y);
        this.curlPath.lineTo(this.endPoint.x, this.endPoint.y);
        this.curlPath.close();
        canvas.save();
        canvas.clipPath(this.pagePath, Region.Op.XOR);
        canvas.clipPath(this.curlPath, Region.Op.INTERSECT);
        int bandTop;
        int bandBottom;
        GradientDrawable fadeShadow;
        if (this.rightTopOrLeftBottom) {
            bandTop = Math.round(this.controlPointB.y);
            bandBottom = Math.round(25.0F + this.controlPointB.y);
            fadeShadow = this.frontShadowTopBottom;
        } else {
            bandTop = Math.round(this.controlPointB.y - 25.0F);
            bandBottom = Math.round(0.01F + this.controlPointB.y);
            fadeShadow = this.frontShadowBottomTop;
        }
        // The second band is rotated to lie along the edge from the touch point to controlPointB.
        canvas.rotate(
                (float) Math.toDegrees(Math.atan2(this.controlPointB.y - this.touch.y, this.controlPointB.x - this.touch.x)),
                this.controlPointB.x, this.controlPointB.y);
        // When controlPointB is farther from the origin than the diagonal, the band is shifted
        // left by that distance so it stays in reach of the visible area after rotation.
        float adjustedY = this.controlPointB.y < 0.0F ? this.controlPointB.y - this.viewHeight : this.controlPointB.y;
        int pivotHypot = (int) Math.hypot(this.controlPointB.x, adjustedY);
        if (pivotHypot > this.diagonal) {
            fadeShadow.setBounds(Math.round(this.controlPointB.x - 25.0F) - pivotHypot, bandTop, Math.round(this.controlPointB.x + this.diagonal) - pivotHypot, bandBottom);
        } else {
            fadeShadow.setBounds(Math.round(this.controlPointB.x - this.diagonal), bandTop, Math.round(this.controlPointB.x), bandBottom);
        }
        canvas.setDrawFilter(this.drawFilter);
        fadeShadow.draw(canvas);
        canvas.restore();
    }

    public void drawPage(Canvas canvas, Paint paint,
                         Bitmap bitmap,
                         DrawCallback listener) {
        // Without a live current-page bitmap, nothing is drawn at all.
        if ((this.pageBitmap == null) || (this.pageBitmap.isRecycled())) {
            return;
        }
        // calcPoints and buildPagePath must come first because every drawing step reads the points
        // and pagePath. drawBackSide must come before drawFoldShadow because it sets
        // backShadowDegrees.
        this.calcPoints();
        this.buildPagePath();
        canvas.setDrawFilter(this.drawFilter);
        this.clipAndDrawPage(canvas, this.pageBitmap, paint);
        this.drawBackSide(canvas, paint, bitmap, listener);
        this.drawFoldShadows(canvas);
        this.drawFoldShadow(canvas, this.pageBitmap, paint);
        canvas.setDrawFilter(null);
    }

    public boolean onTouchEvent(MotionEvent event, View view,
                                boolean reversed) {

        boolean turnNext = false;
        // Any new touch stops a running turn animation, so the finger takes over from the current
        // position.
        if (false == this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
        if (this.velocityTracker == null) {
            this.velocityTracker = android.view.VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            default:
                break;
            case MotionEvent.ACTION_DOWN:
                this.touch.x = x;
                this.touch.y = y;
                this.setCornerFromTouch(touch.x, touch.y);
                break;
            case MotionEvent.ACTION_MOVE:
                touch.x = x;
                touch.y = y;
                break;
            case MotionEvent.ACTION_UP:
                // Velocity is measured in pixels per 100 ms. A fast swipe left (below −100) turns
                // forward and a fast swipe right turns back. Otherwise, releasing in the left half
                // turns forward. For DOWN and MOVE events the method returns false.
                this.velocityTracker.computeCurrentVelocity(100);
                int velocityX = (int) this.velocityTracker.getXVelocity();
                if (velocityX < -100) {
                    turnNext = true;
                } else if (velocityX > 100) {
                    turnNext = false;
                } else if (this.touch.x < this.viewWidth / 2) {
                    turnNext = true;
                } else {
                    turnNext = false;
                }
                if (reversed) {
                    turnNext = !turnNext;
                }
                // When not turning forward, the touch point is set 0.009 short of the corner on
                // each axis, which folds the flap almost flat.
                if (!turnNext) {
                    this.touch.x = (this.cornerX - 0.009F);
                    this.touch.y = (cornerY - 0.009F);
                }
                // Cleared so that the next gesture starts with fresh velocity data.
                this.velocityTracker.clear();
                break;
        }
        return turnNext;
    }

    /**
     * Returns true once the scroller has no more steps. While it is animating, the method copies
     * the current position into the touch point, replaces exact zeros with 0.01, and requests a
     * redraw.
     */
    public boolean advanceScroll(View view) {
        float x = 0.01F;
        float y = 0.01F;
        boolean finished = true;
        if (scroller.computeScrollOffset()) {
            x = scroller.getCurrX();
            y = scroller.getCurrY();
            if (x == 0)
                x = 0.01F;
            if (y == 0)
                y = 0.01F;
            touch.x = x;
            this.touch.y = y;
            view.postInvalidate();
            finished = false;
        }
        return finished;
    }

    public void moveToCorner() {
        // Sets the touch point 0.09 short of the corner on each axis, which leaves almost no flap.
        touch.x = (this.cornerX - 0.09f);
        touch.y = (this.cornerY - 0.09f);
    }

    public void onPressAt(float x, float y) {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }

        // The 0.01 offset keeps the touch point off exact zero before the corner is chosen and the
        // turn is animated over the configured time.
        touch.x = x + 0.01F;
        touch.y = y + 0.01F;
        this.setCornerFromTouch(touch.x, touch.y);
        startAnimation(PageEventSwitch.tunpageTime);
    }

    /**
     * Stops a running scroll animation.
     */
    public void ensureScroller() {
        if (!this.scroller.isFinished()) {
            this.scroller.abortAnimation();
        }
    }

    public boolean isLeftCorner() {
        // True for a corner at x = 0, which covers both the top-left and bottom-left corners.
        return this.cornerX <= 0;
    }
}
