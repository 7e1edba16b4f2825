/*
 * Shows one bitmap that can be dragged, flung, pinch-zoomed and reset with three fingers. Its
 * state is scale plus offsetX and offsetY, which drawImage applies as a scale-then-translate
 * matrix. setPageData or a size change runs fitImage, which sets the fit scale and zoom limits and
 * re-centres. handleTouch turns pinches into zoom steps and passes single-finger events to the
 * GestureDetector, whose drags and flings drive the Scroller; computeScroll copies its position
 * into the offsets within the getMin and getMax bounds.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Method;

public class PhotoView extends View implements GestureDetector.OnGestureListener {
	/**
	 * Static, so all PhotoView instances share these limits, and every fitImage call overwrites
	 * them.
	 */
	public static float maxScale = 40.0f;
	public static float minScale = 0.4f;
	/**
	 * Per-instance copies of the last fit; zoomIn, zoomOut and resetZoom clamp to these, not the
	 * statics.
	 */
	private float fitMaxScale = 40.0f, fitMinScale = 0.4f, fitDefaultScale = 0.4f;
	protected GestureDetector gestureDetector;
	private Bitmap bitmap = null;
	private float offsetX = 10, offsetY = 10;
	private float imageWidth = 0, imageHeight = 0;
	private float scale = 1;
	/**
	 * Scale change per pinch step: a fortieth of the fit's zoom range.
	 */
	private float scaleStep = 0.05f;
	protected Paint paint;
	private Matrix matrix = new  Matrix();
	private float lastDistance, currentDistance;
	private boolean zoomEnabled = true;
	private boolean busy = false;
	private long lastEventTime = 0;
	private TextItem textItem = new TextItem();
	protected Scroller scroller;
	Context context;
	private ImagePopup pageListener;

	public PhotoView(Context context) {
		super(context);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		scroller = new Scroller(getContext(),
				new AccelerateDecelerateInterpolator());
		initGestureDetector();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		paint = new Paint();
		paint.setAntiAlias(true);
		scroller = new Scroller(getContext(),
				new AccelerateDecelerateInterpolator());
		initGestureDetector();
	}

	public static float defaultScale = 0.4f;
	protected int viewWidth = 10, viewHeight = 10;
	// MotionEvent pointer accessors are looked up by reflection
	private float getPointerX(MotionEvent event, int pointer) {
		float x = -1;
		try {

			Method m = Class.forName("android.view.MotionEvent").getMethod(
					"getX", new Class[] { int.class });
			x = (Float) m.invoke(event, pointer);

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return x;
	}
	/**
	 * Centres each axis on which the scaled image fits; on a larger axis shifts the image back by
	 * the given fraction of its scaled size, pulling it back if that leaves a gap past the far
	 * edge. Aborting the scroller first keeps computeScroll from overwriting the result.
	 */
	private void centerImage(double xPercent, double yPercent) {
		busy = true;
		scroller.abortAnimation();
		float imgScaledWidth = imageWidth * scale;
		float imageScaledHeight = imageHeight * scale;
		float deltaWidth = viewWidth - imgScaledWidth;
		float deltaHeight = viewHeight - imageScaledHeight
				- getheadheight() - gettailheight();
		if (deltaHeight < 0) {
			offsetY = Math.round(-yPercent * scale
					* imageHeight);

			// Example: view 1000, scaled 1500, fraction 0.5 gives -750; 1000 + 750 exceeds 1500,
			// so offsetY becomes 1000 - 1500 - 10 = -510.
			if ((viewHeight - offsetY) > imageScaledHeight) {
				offsetY = (viewHeight - imageScaledHeight - 10);
			}
		} else {
			offsetY = deltaHeight / 2;
		}
		if (deltaWidth < 0) {
			offsetX = Math
					.round(-xPercent * scale * imageWidth);
			if ((viewWidth - offsetX) > imgScaledWidth) {
				offsetX = (viewWidth - imgScaledWidth - 10);
			}

		} else {
			offsetX = deltaWidth / 2;
		}
		busy = false;
	}
	DrawItem pageData;
	// keeps the point under the fingers in place while the scale changes
	private void zoomAround(float oldScale, double xPercent, double yPercent) {
		scroller.abortAnimation();
		float beforeImgWidth = imageWidth * oldScale;
		float beforeImgHeight = imageHeight * oldScale;
		float imgScaledWidth = imageWidth * scale;
		float imageScaledHeight = imageHeight * scale;
		float deltaWidth = viewWidth - imgScaledWidth;
		float deltaHeight = viewHeight - imageScaledHeight;
		if (deltaHeight < 0) {
			// The focus point's distance from the top edge, as a fraction of the old height, is
			// kept at the new height: view 1000, offsetY -100, focus 500, height 2000 to 2200
			// gives 600 / 2000 = 0.3, 0.3 × 2200 = 660, so offsetY is 500 - 660 = -160.
			double oldInnerOffsetY = yPercent - offsetY;
			double factorY = oldInnerOffsetY / beforeImgHeight;
			double newInnerOffsetY = factorY * imageScaledHeight;
			offsetY = (float) -(newInnerOffsetY - yPercent);
		} else {
			offsetY = deltaHeight / 2;
		}
		if (deltaWidth < 0) {
			double oldInnerOffsetX = xPercent - offsetX;
			double factorX = oldInnerOffsetX / beforeImgWidth;
			double newInnerOffsetX = factorX * imgScaledWidth;
			offsetX = (float) -(newInnerOffsetX - xPercent);
		} else {
			offsetX = deltaWidth / 2;
		}
	}
	/**
	 * Example: view 1080 × 1920, image 800 × 1200 gives factors 1060 / 800 = 1.325 and 1900 / 1200
	 * ≈ 1.583; the portrait view takes the smaller, so scale and minScale are 1.325, maxScale is 4
	 * × 1.325 = 5.3 and scaleStep (5.3 - 1.325) / 40 ≈ 0.099.
	 */
	private  void fitImage(boolean defaultFit, double xPercent, double yPercent) {
		if (bitmap != null) {
			imageWidth = bitmap.getWidth();
			imageHeight = bitmap.getHeight();
			float desiredScaleX = (viewWidth - 20) / imageWidth;
			float desiredScaleY = (viewHeight - 20)
					/ imageHeight;
			float oldScale = scale;
			// Only a landscape view with an image no wider than tall takes the larger factor;
			// every other case takes the smaller, so the whole image shows.
			if (viewWidth > viewHeight) {
				if (imageWidth > imageHeight) {
					scale = Math.min(desiredScaleX, desiredScaleY);
				} else {
					scale =Math.max(desiredScaleX, desiredScaleY);
				}
			} else {
				if (imageWidth > imageHeight) {
					scale = Math.min(desiredScaleX, desiredScaleY);
				} else {
					scale = Math.min(desiredScaleX, desiredScaleY);
				}
			}
			if (scale <0.1f) {
				scale = 0.1f;
			}
			// minScale works out to the whole-image factor, floored at 0.1.
			minScale = Math.min(desiredScaleX, desiredScaleY);
			minScale=Math.min(minScale, scale);
			if (minScale<0.1f) {
				minScale=0.1f;
			}
			if (scale <0.1f) {
				scale = 0.1f;
			}
			defaultScale = scale;
			maxScale=scale*2;
			// Below 1x the ceiling is 2 / scale, so a fit of 0.5 allows 4.0; otherwise it is four
			// times the fit.
			if (scale<1.0) {
				maxScale = 2.0f /scale;
			}else{
				maxScale=scale*4.0f;
			}
			scaleStep = (float) ((maxScale - minScale) / 40);
			fitMaxScale = maxScale;
			fitMinScale = minScale;
			fitDefaultScale = defaultScale;
			// With defaultFit false the previous scale is kept, clamped into the new limits.
			if (!defaultFit) {
				if (oldScale >= maxScale) {
					scale = maxScale;
				} else if (oldScale <= minScale) {
					scale = minScale;
				} else {
					scale = oldScale;
				}
			}
			centerImage(0, 0);
			refresh(true);
		}
	}
	/**
	 * Returns half the distance between the first two pointers: pointers at (0, 0) and (60, 80)
	 * are 100 apart, giving 50.
	 */
	private float getFingerSpacing(MotionEvent event) {
		float x0 = getPointerX(event, 0);
		float x1 = getPointerX(event, 1);
		float y0 = getPointerY(event, 0);
		float y1 = getPointerY(event, 1);
		return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1)) / 2;
	}

	private float getPointerY(MotionEvent event, int pointer) {
		float y = -1;
		try {

			Method m = Class.forName("android.view.MotionEvent").getMethod(
					"getY", new Class[]{int.class});
			y = (Float) m.invoke(event, pointer);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return y;
	}

	private void initGestureDetector() {
		gestureDetector = new GestureDetector(context, this);
	}

	/**
	 * Locks the fling to the faster axis, so velocities (1200, -300) fling horizontally only,
	 * within the bounds computeScroll also enforces.
	 */
	private void flingImage(int velocityX, int velocityY) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			velocityY = 0;
		} else {
			velocityX = 0;
		}
		scroller.fling(Math.round(offsetX), Math.round(offsetY), velocityX, velocityY,
				getMinX(), getMaxX(), getMinY(), getMaxY());
		refresh(false);
	}

	/**
	 * The overlay gets its own save and restore so its canvas changes stay out of the bitmap
	 * drawing; the outer restore sits after the try, so the clip is undone even if drawing throws.
	 */
	private void drawImage(Canvas canvas) {
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.save();
			try {
				canvas.save();
				drawOverlay(canvas);
				canvas.restore();
				canvas.clipRect(0, getheadheight(), viewWidth, viewHeight
						- gettailheight());
				matrix.reset();
				// Scale first, then translate, so offsetX and offsetY are plain view pixels.
				matrix.postScale(scale, scale);
				matrix.postTranslate(offsetX, offsetY);
				canvas.drawBitmap(bitmap, matrix, paint);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			canvas.restore();
		}
	}

	/**
	 * Stays 0 if the reflective call fails; handleTouch then neither zooms nor uses the gesture
	 * detector.
	 */
	private int getPointerCount(MotionEvent event) {
		int cout = 0;
		try {

			Method m = Class.forName("android.view.MotionEvent").getMethod(
					"getPointerCount");
			cout = (Integer) m.invoke(event);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return cout;
	}

	/**
	 * offsetX may range from view width minus scaled width up to 0 for a wider image (1000 and
	 * 1500 give -500 to 0); a narrower one is pinned at half the gap (1000 and 600 give 200 to
	 * 200).
	 */
	private int getMaxX() {
		int maxX=0;
		float scaledImageWidth = imageWidth * scale;
		float deltaWidth = viewWidth - scaledImageWidth;
		if (deltaWidth < 0) {
			maxX = 0;
		} else {
			maxX = Math.round(deltaWidth / 2);
		}
		return maxX;
	}
	private int getMaxY() {
		float scaledImageHeight = imageHeight * scale;
		float deltaHeight = viewHeight - getheadheight()
				- gettailheight() - scaledImageHeight;
		int maxY = 0;

		if (deltaHeight < 0) {
			maxY = getheadheight();
		} else {
			maxY = Math.round(getheadheight() + deltaHeight / 2);
		}

		return maxY;
	}
	private int getMinX() {
		int currentViewWidth = viewWidth;
		float scaledImageWidth = imageWidth * scale;
		float deltaWidth = currentViewWidth - scaledImageWidth;
		int leastX = Math.round(deltaWidth);
		if (leastX >= 0) {
			leastX = leastX / 2;
		}
		return leastX;
	}
	private int getMinY() {
		int currentViewHeight = viewHeight;
		float scaledImageHeight = imageHeight * scale;
		float deltaHeight = currentViewHeight - getheadheight()
				- gettailheight() - scaledImageHeight;
		int leastY = Math.round(deltaHeight);
		if (leastY >= 0) {
			leastY = leastY / 2;
		}
		return leastY;
	}
	public int getPix() {
		return 0;
	}

	public int getheaddrawheight() {
		return 0;
	}

	/**
	 * Header and footer heights are 0 here, so clipping and bounds use the full height.
	 */
	public int getheadheight() {
		return 0;
	}

	public int gettailheight() {
		return 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawImage(canvas);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		flingImage((int) velocityX, (int) velocityY);
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}
	/**
	 * Back to the last fit scale, re-centred; does nothing without a bitmap.
	 */
	public void resetZoom() {
		if (bitmap != null) {
			scale = fitDefaultScale;
			centerImage(0, 0);
			refresh(true);
		}
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 == null || e2 == null) {
			return false;
		} else {
			// Drags with less than 1px movement on both axes are dropped;
			// the rest are amplified 1.5x.
			if (!(Math.abs(distanceX) < 1 && Math.abs(distanceY) < 1)) {

				scrollImage(Math.round(distanceX * 1.5f),
						Math.round(distanceY * 1.5f));
			}
		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		if(pageListener!=null){
			pageListener.dismiss();
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero or unchanged sizes are ignored; a real change resets the offsets to 10 and refits
		// at the default scale.
		if (w != 0 && h != 0 && (w != this.viewWidth || h != this.viewHeight)) {
			this.viewWidth = w;
			this.viewHeight = h;
			offsetX = 10;
			offsetY = 10;
			fitImage(true, 0, 0);
			refresh(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return handleTouch(event);
	}

	public void drawOverlay(Canvas canvas) {

	}

	public void refresh(boolean b) {
		if (b) {
			postInvalidate();
		} else {
			postInvalidate();
		}
	}

	/**
	 * GestureDetector distances are previous minus current position, hence the negation; with zero
	 * duration the next computeScroll applies the whole move, dropping it on an axis where it
	 * would leave the bounds.
	 */
	public void scrollImage(int distanceX, int distanceY) {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		scroller.startScroll(Math.round(offsetX), Math.round(offsetY),
				-distanceX, -distanceY, 0);
		refresh(false);

	}
	/**
	 * Resets scale and offsets, then fits the new bitmap at its default scale.
	 */
	public void setPageData(DrawItem item, ImagePopup pageListener) {
		scale=1.0f;
		offsetX = 10;
		offsetY = 10;
		pageData=item;
		bitmap=item.bitmap;
		fitImage(true, 0, 0);
		this.pageListener=pageListener;
	}
	/**
	 * Single-finger events go to the GestureDetector and return true; other pointer counts return
	 * false unless a pinch step zooms. With two fingers, POINTER_DOWN records spacing and time,
	 * and a later MOVE or UP more than 10 ms after that mark compares spacing and zooms one step
	 * around the finger midpoint. Three or more fingers reset the zoom.
	 */
	public boolean handleTouch(MotionEvent event) {
		boolean eventConsumed = true;
		int fingers = 1;
		long eventTime = event.getEventTime();
		try {
			if (zoomEnabled) {
				// 255 keeps the action code and drops the pointer index bits.
				int action = (event.getAction() & 255);
				fingers = getPointerCount(event);
				if (fingers == 2) {
					if (action == MotionEvent.ACTION_POINTER_DOWN) {
						lastEventTime = eventTime;
						lastDistance = getFingerSpacing(event);
					} else if (action == MotionEvent.ACTION_MOVE
							|| action == MotionEvent.ACTION_UP) {
						// MOVE does not refresh the mark, so once 10 ms have passed every
						// two-finger move is checked.
						long timeDelta = eventTime - lastEventTime;
						if (action == MotionEvent.ACTION_UP) {
							lastEventTime = eventTime;
						}
						if (timeDelta > 10) {

							float x1 = getPointerX(event, 0);
							float y1 = getPointerY(event, 0);
							float x2 = getPointerX(event, 1);
							float y2 = getPointerY(event, 1);
							float centerX = (x1 + x2) / 2;
							float centerY = (y1 + y2) / 2;
							currentDistance = getFingerSpacing(event);

							// Spacing is half the finger distance, so each step needs the fingers
							// more than 10 pixels closer or further apart than at the last step.
							if ((currentDistance - lastDistance) > 5) {
								busy = true;
								zoomIn(centerX, centerY);
								busy = false;
								lastDistance = currentDistance;
								return eventConsumed;
							} else if ((lastDistance - currentDistance) > 5) {
								busy = true;
								zoomOut(centerX, centerY);
								busy = false;
								lastDistance = currentDistance;
								return eventConsumed;
							}
						}
					} else {
						lastEventTime = eventTime;
					}
				} else if (fingers >= 3) {
					lastEventTime = eventTime;
					busy = true;
					resetZoom();
					busy = false;
				} else {
					lastEventTime = eventTime;
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// With zoom disabled fingers stays 1, so every event goes to the detector.
		if (fingers == 1) {
			gestureDetector.onTouchEvent(event);
		} else {
			eventConsumed = false;
		}
		return eventConsumed;
	}

	/**
	 * One step larger, capped at the fit maximum: 5.25 + 0.099 becomes 5.3 in the fitImage
	 * example.
	 */
	public void zoomIn(float centerX,float centerY) {
		if (bitmap != null) {
			float oldScale = scale;
			scale += scaleStep;
			if (scale> fitMaxScale) {
				scale= fitMaxScale;
			}
			zoomAround(oldScale, centerX,centerY);
			refresh(true);
		}

	}

	public void zoomOut(float centerX,float centerY) {
		if (bitmap != null) {
			float oldScale = scale;
			scale -= scaleStep;
			if (scale < fitMinScale) {
				scale = fitMinScale;
			}
			zoomAround(oldScale, centerX, centerY);
			refresh(true);
		}

	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		boolean handled = false;
		Scroller scroller = this.scroller;
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int x = scroller.getCurrX();
			int maxY = getMaxY();
			int minY = getMinY();
			int maxX = getMaxX();
			int minX = getMinX();
			if (y <= maxY && y >= minY) {
				offsetY = y;
				handled = true;
			}
			if (x <= maxX && x >= minX) {
				offsetX = x;
				handled = true;
			}
			refresh(handled);
			if (!handled) {
				scroller.forceFinished(true);
				scroller.abortAnimation();
			}
		}
	}
	public void getNewPage() {
		refresh(true);
	}
}
