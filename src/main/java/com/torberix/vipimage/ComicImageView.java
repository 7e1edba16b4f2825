/*
 * Shows one bitmap read from a file path and lets the user pan, fling, pinch-zoom and turn pages
 * with touch gestures. loadImage and onSizeChanged call fitToScreen, which derives the fit,
 * minimum and maximum scales and the zoom step, then places the image with recenter. Two-finger
 * moves go to zoomIn and zoomOut, three or more fingers reset the zoom, and single-finger events
 * go to a GestureDetector whose scroll and fling callbacks drive mScroller. computeScroll copies
 * the scroller position into offsetX and offsetY inside the getMin and getMax bounds, and
 * drawImage paints with scale then offset. The scale limits are static, so every instance shares
 * them.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;


public class ComicImageView extends PageEventSwitch implements
		GestureDetector.OnGestureListener {
	private Bitmap bitmap = null;
	/**
	 * Screen position of the bitmap's top-left corner in pixels, applied after scaling.
	 */
	private float offsetX = 10, offsetY = 10;
	private float imageWidth = 0, imageHeight = 0;
	/**
	 * zoomStep is how much one pinch step adds or removes, reset by fitToScreen to a fortieth of
	 * the zoom range.
	 */
	private float scale = 1.0f, zoomStep = 0.05f;
	/**
	 * Static, so fitToScreen in any instance overwrites the limits seen by all instances.
	 */
	public static float maxScale = 40f, minScale = 0.4f, fitScale = 0.4f;

	private Matrix matrix = new Matrix();

	/**
	 * Each holds half the distance between two pointers, and lastSpacing is the baseline a pinch
	 * is measured against.
	 */
	private float currentSpacing, lastSpacing;

	/**
	 * When touchEnabled is false, handleTouch skips pointer counting and every event reaches the
	 * gesture detector.
	 */
	private boolean touchEnabled = true, adjusting = false;

	/**
	 * A two-finger move is acted on only when more than 10 ms have passed since this time.
	 */
	private long lastEventTime = 0;

	private TextItem header = new TextItem();

	public ComicImageView(Context context) {
		super(context);
		initGesture();
	}

	public ComicImageView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		initGesture();
	}

	// MotionEvent.getX(int) is called by reflection
	private float readPointerX(MotionEvent paramMotionEvent,
			int paramInt) {
		// Returned when the reflective call throws, and callers then use it as a coordinate.
		float f1 = -1f;
		try {
			Class<?> ev = Class
					.forName("android.view.MotionEvent");
			Float f = (Float) ev
					.getMethod("getX", new Class[] { Integer.TYPE }).invoke(
							paramMotionEvent, paramInt);
			return f;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return f1;
		}
	}

	/**
	 * perw and perh are fractions of the scaled image to scroll past, so (0, 0) puts the image's
	 * top-left at the content origin.
	 */
	private void recenter(double perw, double perh) {
		adjusting = true;

		mScroller.abortAnimation();// 停止动画

		final float width = imageWidth * scale, height = imageHeight * scale;
		final float marginH = screenWidth - width, marginV = screenHeight
				- height- getheadheight()-gettailheight();

		// The image is taller than the band between header and tail, so it is shifted, but its
		// bottom is kept from rising above the screen bottom. For example, with a 1000 px screen,
		// a 1500 px image, a 50 px header and perh 0.8, the first offset of -1150 is replaced by
		// -510.
		if (marginV < 0) {
			offsetY = Math.round(0-perh * scale * imageHeight) + getheadheight();

			if (screenHeight-offsetY>height){
				offsetY =screenHeight-height-10;
			}
		} else {
			offsetY = marginV / 2;
		}

		if (marginH < 0) {// 如果图片宽度比屏宽，偏移
			offsetX = Math.round(0-perw * scale * imageWidth);
			if (screenWidth-offsetX>width){
				offsetX =screenWidth-width-10;
			}
		} else {
			offsetX = marginH / 2;
		}

		adjusting = false;
	}
	
	// keeps the point (perw, perh) in place while the scale changes from oldScale
	private void rescaleAround(float oldScale, double perw, double perh) {

		mScroller.abortAnimation();

		// vars
		final float width = imageWidth * scale, height = imageHeight * scale;
		final float oldWidth = imageWidth * oldScale, oldHeight = imageHeight
				* oldScale;
		final float marginH = screenWidth - width, marginV = screenHeight
				- height;

		if (marginV < 0) {
			// The focus point stays over the same image pixel. With perh 500, offsetY -100, an old
			// height of 2000 and a new height of 2200, the point is 0.3 down the image, which is
			// 660 px at the new size, so offsetY becomes -160.
			offsetY = (float) -((perh - offsetY) / oldHeight * height - perh);
		} else {// 如果在屏幕中间，处理方式不同
			offsetY = marginV / 2;
		}

		if (marginH < 0) {
			offsetX = (float) -((perw - offsetX) / oldWidth * width - perw);
		} else {
			offsetX = marginH / 2;
		}

	}
	
	/**
	 * When newImage is true the fitted scale is kept, and otherwise the previous scale is clamped
	 * into the new range.
	 */
	private void fitToScreen(boolean newImage, double perw, double perh) {
		if (this.bitmap == null)
			return;

		// vars
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();

		// Each ratio leaves 10 px of margin on both sides.
		float screenRatioWidth = (screenWidth - 20) / imageWidth, screenRatioHeight = (screenHeight - 20)
				/ imageHeight;

		float oldScale = scale;
		// In landscape a tall image takes the larger ratio, so it fills one axis and overflows the
		// other. Every other case takes the smaller ratio, so the whole image fits.
		if (screenWidth > screenHeight) {
			// 大图 -> setMin
			if (imageWidth > imageHeight) {
				scale = Math.min(screenRatioWidth, screenRatioHeight);
			} else {// 长图 -> setMax
				scale = Math.max(screenRatioWidth, screenRatioHeight);
			}
		}
		else {
			if (imageWidth > imageHeight) {
				scale = Math.min(screenRatioWidth, screenRatioHeight);
			} else {
				scale = Math.min(screenRatioWidth, screenRatioHeight);
			}
		}
		if (scale < 0.1f) {
			scale = 0.1f;
		}

		// The minimum is the whole-image fit or the chosen scale, whichever is smaller, with a
		// floor of 0.1.
		minScale = Math.min(screenRatioWidth, screenRatioHeight);
		minScale = Math.min(minScale, scale);
		if (minScale < 0.1f) {
			minScale = 0.1f;
		}
		// max
		if (scale < 0.1f) {
			scale = 0.1f;
		}
		fitScale = scale;
		maxScale = 2.0f * scale;
		// A scale of 0.5 gives a maximum of 4, and a scale of 2 gives a maximum of 8.
		if (scale < 1) {
			maxScale = 2.0f / scale;
		} else {
			maxScale = 4.0f * scale;
		}
		// For a range from 0.5 to 4, each step is 0.0875.
		zoomStep = (maxScale - minScale) / 40;
		if (!newImage) {
			if (oldScale >= maxScale) {
				scale = maxScale;
			} else if (oldScale <= minScale) {
				scale = minScale;
			} else {
				scale = oldScale;
			}
		}

		// recalculate
		recenter(0, 0);

		// apply
		invalidateView(true);
	}

	private float pointerSpacing(MotionEvent paramMotionEvent) {
		float f1 = readPointerX(paramMotionEvent, 0);
		float f2 = readPointerY(
				paramMotionEvent, 0);
		float f3 = readPointerX(paramMotionEvent, 1);
		float f4 = readPointerY(paramMotionEvent, 1);
		// Half the distance between the two pointers, so (0,0) and (60,80) give 50.
		return (float) Math.sqrt((f2 - f4) * (f2 - f4) + (f1 - f3) * (f1 - f3)) / 2.0F;
	}

	
	private float readPointerY(MotionEvent event, int index) {
		float result = -1f;
		try {
			Class<?> ev = Class
					.forName("android.view.MotionEvent");
			result = (Float) ev
					.getMethod("getY", new Class[] { Integer.TYPE }).invoke(
							event, index);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return result;
	}

	private void initGesture() {
		// Handles only the events that handleTouch passes on when a single pointer is down.
		gestureScanner = new GestureDetector(this.getContext(), this);
	}
	
	private void flingImage(int velocityX, int velocityY) {
		// abort the current scroller animations
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}

		// Only the dominant axis moves, and the other velocity is zeroed.
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			// A horizontal fling faster than 200 px/s at an edge where the image cannot move
			// further turns the page instead of scrolling.
			if (Math.abs(velocityX) > 200) {

				// if it's already right, then move view to next page
				if ((velocityX < 0) && (Math.round(offsetX) <= getMinX())
				) {
					notifyPageEnd();
					invalidateView(true);
					return;
				}

				// if it's already left, then move view to prev page
				else if ((velocityX > 0) && (Math.round(offsetX) >= getMaxX())
				) {
					notifyPageTop();
					invalidateView(true);
					return;
				}
			}
			velocityY = 0;
		} else
			velocityX = 0;

		// begin the fling
		mScroller.fling(Math.round(offsetX), Math.round(offsetY), velocityX,
				velocityY, getMinX(), getMaxX(), getMinY(), getMaxY());
		// The fling is then advanced frame by frame in computeScroll.
		invalidateView(false);
	}

	private void drawImage(Canvas paramCanvas) {
		if ((bitmap == null) || (bitmap.isRecycled()))
			return;
			// The outer save is undone at the end so the clip below does not persist, and the
			// inner one wraps the header and tail drawing.
			paramCanvas.save();
			try {
				paramCanvas.save();
				this.drawHeader(paramCanvas);
				this.drawTail(paramCanvas);
				paramCanvas.restore();
				// Keeps the bitmap from painting over the header and tail bands.
				paramCanvas.clipRect(0, getheadheight(), screenWidth, screenHeight -gettailheight());
				// Scaling happens before translation, so the offsets are in screen pixels.
				matrix.reset();
				matrix.postScale(scale, scale);
				matrix.postTranslate(offsetX, offsetY);
				paramCanvas.drawBitmap(bitmap, matrix, mPaint);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		
		paramCanvas.restore();
	}

	private int countPointers(MotionEvent paramMotionEvent) {
		int result = 0;
		try {
			Class<?> ev = Class
					.forName("android.view.MotionEvent");
			// If this throws, 0 is returned, and handleTouch then neither pinches nor calls the
			// gesture detector, and it returns false.
			result = (Integer) ev.getMethod("getPointerCount",
					new Class[] {}).invoke(paramMotionEvent);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	private void notifyPageEnd() {
		firePageEndEvent();
	}

	private void notifyPageTop() {
		firePageTopEvent();
	}
	
	/**
	 * The largest allowed offsetX is 0 when the image is wider than the screen, and otherwise the
	 * centring margin, so the image cannot move sideways.
	 */
	private int getMaxX() {
		float width = imageWidth * scale;
		float marginLeft = screenWidth - width;
		float result;
		if (marginLeft < 0)
			result = 0;
		else
			result = marginLeft / 2;
		return Math.round(result);
	}

	/**
	 * The same as getMaxX, within the band between header and tail, shifted down by the header
	 * height.
	 */
	private int getMaxY() {
		final float height = imageHeight * scale;
		final float marginTop = screenHeight - getheadheight() - gettailheight()
				- height;
		float result;
		if (marginTop < 0)
			result = 0;
		else
			result = marginTop / 2;
		return Math.round(result + getheadheight());
	}

	/**
	 * For a 1080 px screen and a 1500 px image the bound is -420, which puts the right edges
	 * together. Because it rounds before halving, for odd margins it can be one less than getMaxX.
	 */
	private int getMinX() {
		int result = Math.round(screenWidth - imageWidth * scale);
		if (result >= 0) // screen larger than image
			result = result / 2;// center the image
		return result;
	}

	private int getMinY() {
		int result = Math.round(screenHeight - getheadheight()
				- gettailheight() - imageHeight * scale);
		if (result >= 0) // screen larger than image
			result = result / 2;// center the image
		return result + Math.round(getheadheight());
	}
	
	/**
	 * Returns to the fitted scale and puts the top-left at the content origin.
	 */
	public void resetZoom() {
		if (bitmap != null) {
			scale = fitScale;
			recenter(0, 0);
			invalidateView(true);
		}
	}
	
	/**
	 * perw and perh are the screen coordinates of the point kept fixed, such as a pinch centre.
	 */
	public void zoomIn(float perw, float perh) {
		if (this.bitmap == null) {
			return;
		}

		float oldScale = scale;

		// zoom in
		scale += zoomStep;
		if (scale > maxScale)
			scale = maxScale;
		rescaleAround(oldScale, perw, perh);

		// apply
		invalidateView(true);
	}

	public void scrollImageBy(int x, int y) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		// 起点(startx,starty),变化量(dx,dy),立即完成
		mScroller.startScroll(Math.round(offsetX), Math.round(offsetY), 0 - x,
				0 - y, 0);
		// The scroll has zero duration, so the next computeScroll applies it, and only the axes
		// that stay inside the bounds.
		invalidateView(false);
	}
	
	public void drawHeader(Canvas paramCanvas) {
		if (!AppSettings.isShowTitle){
			return;
		}
		if ((AppSettings.isShowTitle1 || AppSettings.isShowTitle2 || AppSettings.isShowTitle3)
				&& header.title != null && header.author != null
				&& header.footer != null) {
			String title = header.title;
			String author = header.author;
			String footer = header.footer;
			int titleWidth = getStrLen(title);
			int authorWidth = getStrLen(author);
			int footerWidth = getStrLen(footer);
			// The gap is the width left between title and footer after padding.
			int gap = screenWidth - titleWidth - footerWidth - AppSettings.padTailLeft - AppSettings.padTailRight;
			if (AppSettings.isShowTitle1)
				drawrect(paramCanvas, title, AppSettings.padTailLeft, 0, AppSettings.padTailLeft + titleWidth,
						getheadheight());
			if (AppSettings.isShowTitle3)
				drawrect(paramCanvas, footer, screenWidth - footerWidth - AppSettings.padTailRight, 0,
						screenWidth - AppSettings.padTailRight, getheadheight());
			if (!AppSettings.isShowTitle2)
				return;
			// The author is centred in the gap when it fits. With a 1080 px screen, a 300 px
			// title, a 200 px footer and 20 px pads, the gap is 540, so a 240 px author starts at
			// 470.
			if (gap > authorWidth)
				drawrect(paramCanvas, author, AppSettings.padTailLeft + titleWidth + (gap - authorWidth) / 2, 0,
						screenWidth - footerWidth - AppSettings.padTailRight, getheadheight());
			else
				drawrect(paramCanvas, author, AppSettings.padTailLeft + titleWidth + 2, 0,
						screenWidth - footerWidth - AppSettings.padTailRight, getheadheight());
		}
	}

	/**
	 * fitToScreen returns early if no bitmap was read, leaving the reset scale and offsets.
	 */
	public void loadImage(String file, boolean isImage, boolean isComic) {
		// Reset defaults
		scale = 1.0f;
		offsetX = 10;
		offsetY = 10;
		this.isImage = isImage;
		this.isComic = isComic;
		initCanvas();
		bitmap = getImageFromSdcard(file);
		recycled = false;
		isOnPause = false;

		this.fitToScreen(true, 0, 0);
	}
	
	/**
	 * Either value posts a redraw through postInvalidate, which may be called from a non-UI
	 * thread.
	 */
	public void invalidateView(boolean onpaint) {
		if (onpaint) {
			postInvalidate();
		} else {
			postInvalidate();
		}
	}
	
	public boolean handleTouch(MotionEvent paramMotionEvent) {
		int i = 1;
		long l = paramMotionEvent.getEventTime();
		try {
			if (touchEnabled) {
				// The low byte is the action without the pointer index. Here 5 is pointer-down, 2
				// is move and 1 is up.
				int j = 0xFF & paramMotionEvent.getAction();
				i = countPointers(paramMotionEvent);
				if (i == 2) {
					// A second finger landing sets the baseline for the pinch.
					if (j == 5) {
						lastEventTime = l;
						lastSpacing = pointerSpacing(paramMotionEvent);
					} else if ((j == 2) || (j == 1)) {
						// Moves are timed from the last recorded event, which a move itself does
						// not update.
						long l2 = l - lastEventTime;
						if (j == 1) {
							lastEventTime = l;
						}
						if (l2 > 10) {
							float x[] = new float[2];

							x[0] = readPointerX(paramMotionEvent, 0);
							float y[] = new float[2];

							y[0] = readPointerY(paramMotionEvent, 0);

							x[1] = readPointerX(paramMotionEvent, 1);

							y[1] = readPointerY(paramMotionEvent, 1);

							currentSpacing = pointerSpacing(paramMotionEvent);
							float centerX = (x[0] + x[1]) / 2;
							float centerY = (y[0] + y[1]) / 2;
							// Each change of more than 5 px in half-spacing is one zoom step, and
							// the baseline then moves to the current spacing.
							if (currentSpacing - lastSpacing > 5)// 放大
							{
								adjusting = true;
								zoomIn(centerX, centerY);
								adjusting = false;
								lastSpacing = currentSpacing;
								return true;
							} else if (lastSpacing - currentSpacing > 5)// 縮小
							{
								adjusting = true;
								zoomOut(centerX, centerY);
								adjusting = false;
								lastSpacing = currentSpacing;
								return true;
							}
						}
					} else {
						lastEventTime = l;
					}
				} else if (i >= 3) {
					lastEventTime = l;
					adjusting = true;
					resetZoom();
					adjusting = false;
				} else {
					lastEventTime = l;
				}
			}
		} catch (Exception localException) {
			ThrowableExtension.printStackTrace(localException);
		}
		// Only single-pointer events, or any event when touch is disabled, reach the detector and
		// return true.
		if (i == 1) {
			i = 1;
			gestureScanner.onTouchEvent(paramMotionEvent);
		} else {
			i = 0;
		}
		return i != 0;
	}
	
	
	/**
	 * The same as zoomIn but one step down, clamped at minScale.
	 */
	public void zoomOut(float centerX, float centerY) {
		if (bitmap == null) {
			return;
		}

		float oldScale = scale;

		// zoom out
		scale -= zoomStep;
		if (scale < minScale) {
			scale = minScale;
		}

		// apply
		rescaleAround(oldScale, centerX, centerY);
		invalidateView(true);
	}
	
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		int i = 0;
		Scroller localScroller = mScroller;

		if (localScroller.computeScrollOffset()) {
			// Here x holds the scroller's Y and y holds its X, and each axis is kept only if it
			// lies inside its bounds.
			int x = localScroller.getCurrY();
			int y = localScroller.getCurrX();

			int maxy = getMaxY();
			int miny = getMinY();
			int maxx = getMaxX();
			int minx = getMinX();

			if (x <= maxy && x >= miny) {
				offsetY=x;
				i = 1;
			}

			if (y <= maxx && y >= minx) {
				offsetX=y;
				i = 1;
			}

			invalidateView(i != 0);
			// When neither axis was accepted, the scroller is stopped so computeScroll stops
			// advancing.
			if (i == 0) {
				localScroller.forceFinished(true);
				localScroller.abortAnimation();
			}
		}
	}
	
	@Override
	public void doPause() {
		// The bitmap is dropped, so drawImage skips until loadImage reads a new one.
		isOnPause = true;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		// Reset defaults
		scale = 1.0f;
		super.doPause();
	}

	public void getNewPage() {
		invalidateView(true);
	}

	/**
	 * This single-image view reports zero or empty progress.
	 */
	@Override
	public int getPix() {
		return 0;
	}

	@Override
	public int getProgress() {
		return 0;
	}

	@Override
	public String getProgressString() {
		return "";
	}

	@Override
	public double getdoubleProgress() {
		return 0;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Stops any running fling when a finger lands, and returning true lets the detector go on
		// to report scrolls and flings.
		abortAnimation();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (recycled) {
			return;
		}

		super.onDraw(canvas);
		// Paused views still draw the parent's content but not the image.
		if (isOnPause)
			return;
		drawImage(canvas);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null)
			return false;
		// The casts truncate the velocities toward zero.
		flingImage((int) velocityX, (int) velocityY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		

	}

	/**
	 * Drag distances are scaled by 1.5, so a 10 px drag scrolls 15 px.
	 */
	@Override
	public boolean onScroll(MotionEvent event, MotionEvent event2,
			float dis_x, float dis_y) {
		if (event == null || event2 == null) {
			return false;
		}
		// Drags with under 1 px of movement on both axes are dropped.
		if (Math.abs(dis_x) < 1 && Math.abs(dis_y) < 1) {
			return true;
		}

		// scrollImageBy
		this.scrollImageBy(Math.round(dis_x * 1.5f), Math.round(dis_y * 1.5f));

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		abortAnimation();
		if (e == null) {
			return false;
		} else {
			// Only taps in the middle third of the height open the menu. On a 1200 px screen that
			// is 400 to 800.
			float y = screenHeight / 3f;
			if (e.getY() < y * 1 || e.getY() > y * 2) {
			} else {
				fireShowMenuEvent();
			}
		}
		return true;
	}
	
	
	@Override
	protected void onSizeChanged(int width, int height, int paramInt3,
			int paramInt4) {
		super.onSizeChanged(width, height, paramInt3, paramInt4);
		// Size changes are ignored while ischangepop is set, and sizes of zero are skipped.
		if (ischangepop) {
			return;
		}

		if (width != 0 && height != 0) {
			if (width != screenWidth || height != screenHeight) {

				// Update screen size
				screenWidth = width;
				screenHeight = height;

				// Reset defaults
				offsetX = 10;
				offsetY = 10;

				fitToScreen(true, 0, 0);
				invalidateView(true);
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (recycled) {
			return false;
		}

		return handleTouch(event);
	}

	@Override
	public void setCurrentHead(String title, String author, String footer) {
		super.setCurrentHead(title, author, footer);
		// Stores the strings that drawHeader reads, with this view's progress, which is always 0.
		this.header.setText(title, author, footer, this.getProgress(), this.mPaint);
	}
}
