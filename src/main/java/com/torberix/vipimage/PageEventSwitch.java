/*
 * Abstract reading view that owns the off-screen page bitmaps and the page-turn animators, paints
 * the page background and the footer line (clock, book name, battery), and sends page-boundary
 * events to registered listeners. Most of its behaviour is read from static AppSettings fields, so
 * it follows global preferences rather than per-instance ones. The constructor loads those
 * settings and builds the paint and scroller. A caller then sets screenWidth and screenHeight,
 * calls initCanvas to build the buffers for the current turn mode, and uses the draw helpers from
 * a subclass's drawing code. The invalidate and postInvalidate overrides add an e-ink update-mode
 * flag through reflection when the device offers that API. doRecycle releases everything, and the
 * view cannot be used after it.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.torberix.cache.CostLayout;
import com.torberix.download.BookDownloadTask;
import com.torberix.download.BookTool;
import com.torberix.util.DeviceUtil;
import com.torberix.util.Logger;
import com.torberix.util.RefreshController;
import com.torberix.util.TextConverter;
import com.torberix.download.BookFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;

public abstract class PageEventSwitch extends View {
	/**
	 * Applied only to the two off-screen page canvases in image mode, so that scaled page images
	 * are drawn with anti-aliasing and bitmap filtering.
	 */
	protected final static PaintFlagsDrawFilter df = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected final static Xfermode xfmode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
	/**
	 * Static, so every instance shares one value; setChapterManager overwrites it.
	 */
	protected static int currentposition = 0;

	public int screenWidth = 10;
	public int screenHeight = 10;
	protected boolean ishwaccess = false;
	public int tunpagemode = 0;
	/**
	 * Static and refreshed from AppSettings.tunPageSpeed in both init and initCanvas, so the last
	 * view to initialise decides it for all views.
	 */
	public static int tunpageTime = 1000;
	public boolean isOnPause = true;

	protected Bitmap scrollline = null;
	protected Bitmap scrollbar = null;
	protected Bitmap tunpageup = null;
	protected Bitmap tunpagedown = null;

	public int speed = 30;
	/**
	 * Default update-mode flag passed to the e-ink invalidate calls; setMode changes it and
	 * checkNeedRefresh returns it between periodic forced values.
	 */
	public static int sysUpdateMode = 34;

	public ArrayList listeners;
	public PageCurl pageswitch;
	protected boolean isImage = false;
	protected boolean isComic = false;
	protected String bookname;
	protected RuleStore matchManager;
	protected Bitmap backgroundBitmap;
	protected boolean isNextImage = false;
	protected boolean isNextComic = false;
	protected String batinfo;
	protected String basehead = "";
	protected String head = "";
	protected int baseheadheight = 16;
	protected int mBaseHeight = 12;
	public Canvas mCurPageCanvas;
	public Canvas mNextPageCanvas;
	public Bitmap mCurPageBitmap;
	public Bitmap mNextPageBitmap;
	/**
	 * Signed counter of boundary hits: firePageTopEvent raises it, firePageEndEvent lowers it, and
	 * the up, down and normal events reset it to zero.
	 */
	protected int pagestatus = 0;
	public boolean stopmove = false;
	protected boolean isdrawtitleonly = false;
	protected Path mPath;
	protected int timelen = 0;
	protected boolean ischangepop = false;
	public PageTurnAnimation pagego = null;
	protected boolean demomode = false;
	protected Matrix globalmatrix = new Matrix();
	protected boolean recycled = false;
	private long BeginReadTime = 0;
	public boolean lockmove = false;
	private int RefreshNumber = 0;
	public PageTurnListener tunecall = null;
	public boolean ishome = false;

	protected String currnetTime = "";
	protected GestureDetector gestureScanner;
	protected Scroller mScroller;
	protected VelocityTracker mVelocityTracker;
	protected Paint mPaint;
	protected int mTouchSlopSquare;
	protected BookDownloadTask chapterManager = null;
	protected StringBuilder ssb = new StringBuilder();
	protected DecimalFormat myLocalFormatter = new DecimalFormat("###0.00");
	protected long timeold = 0L;

	public void setChapterManager(BookDownloadTask t, int currentposition) {
		this.chapterManager = t;
		PageEventSwitch.currentposition = currentposition;
	}

	/**
	 * Pairs with getTouchTime, which reports the seconds elapsed since this stamp.
	 */
	public void setTouchTime() {
		lastTouchTime = System.currentTimeMillis();
	}

	public int getTouchTime() {
		// Elapsed milliseconds are divided into seconds and truncated, so 2500 ms gives 2.
		return (int) ((System.currentTimeMillis() - lastTouchTime) / 1000.0f);
	}

	protected String getTime() {
		// Hours and minutes with leading zeros in 24-hour form; this string is what drawTail shows
		// and what lenw1 measures.
		return BookTool.timeFormat("%H:%M", System.currentTimeMillis());
	}

	private String getTime1() {
		Time time = new Time();
		time.setToNow();
		return String.valueOf(time.hour) + ":" + String.valueOf(time.minute);
	}

	/**
	 * Guarded by the recycled flag, so a second call only sets isOnPause again. Afterwards
	 * listeners, mPaint, mPath and the scroller are null, so the fire methods, getStrLen and the
	 * draw helpers must not be called on this instance again.
	 */
	public void doRecycle() {
		isOnPause = true;
		if (!recycled) {
			recycled = true;
			if (ssb != null) {
				ssb.setLength(0);
				ssb = null;
			}

			if (pagego != null) {
				pagego.recycle();
				pagego = null;
			}
			try {
				// Each page canvas is dropped before its bitmap is recycled, because the canvas
				// draws into that bitmap and must not be used once the pixels are gone.
				if (mCurPageCanvas != null) {
					mCurPageCanvas = null;
				}
				if (mCurPageBitmap != null) {
					mCurPageBitmap.recycle();
					mCurPageBitmap = null;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			try {
				if (mNextPageCanvas != null) {
					mNextPageCanvas = null;
				}
				if (mNextPageBitmap != null) {
					mNextPageBitmap.recycle();
					mNextPageBitmap = null;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

			if (backgroundBitmap != null) {
				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}

			try {

				// The scroll and turn-page bitmaps come from AppSettings, so they are released
				// only outside demo mode; a demo view leaves them for the real reader.
				if (!demomode) {
					AppSettings.recycleScrollLineBitmap();
					AppSettings.recycleScrollBarBitmap();
					AppSettings.recycleTurnPageUpBitmap();
					AppSettings.recycleTurnPageDownBitmap();

					freeBitmap(scrollline);
					scrollline = null;

					freeBitmap(scrollbar);
					scrollbar = null;

					freeBitmap(tunpageup);
					tunpageup = null;

					freeBitmap(tunpagedown);
					tunpagedown = null;
				}

				if (pageswitch != null) {
					pageswitch.recycle();
					pageswitch = null;
				}

				if (listeners != null) {
					listeners.clear();
					listeners = null;
				}
				globalmatrix = null;

				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;

				}

				mScroller = null;
				mPaint = null;
				mPath = null;
				basehead = null;
				head = null;
				AppSettings.recyclePageBgBitmap();
			} catch (Exception e) {
			}

			gestureScanner = null;

		}

	}

	public void setBeginTime() {
		this.BeginReadTime = System.currentTimeMillis();
	}

	/**
	 * Seconds since setBeginTime, truncated; the constructor sets that start, so this measures
	 * time since the view was built unless it is reset.
	 */
	public int getReadTime() {
		return (int) ((System.currentTimeMillis() - BeginReadTime) / 1000.0f);
	}

	/**
	 * Both constructors run init before setBeginTime, so the reading timer starts only after
	 * preferences and the paint are ready.
	 */
	public PageEventSwitch(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		init();
		setBeginTime();
	}

	public PageEventSwitch(Context paramContext) {
		super(paramContext);
		init();
		setBeginTime();
	}

	private void init() {
		// Cached so that drawTail has a clock string before the first setBatinfo call.
		currnetTime = getTime();
		AppSettings.skipRefresh = false;
		if (!recycled) {
			initfree();
			if (!demomode && !isInEditMode()) {
				// Skipped in the layout editor and in demo mode, so those views run on whatever
				// AppSettings already holds.
				AppSettings.loadAllPreferences(this.getContext());
			}
			// Runs while tunpagemode still has its field default of 0, so ishwaccess starts false
			// here; initCanvas calls checkhw again once the real mode is read.
			checkhw();
			tunpageTime = AppSettings.tunPageSpeed;
			// A View that does not clear this flag may have its onDraw skipped; this class paints
			// everything itself.
			setWillNotDraw(false);
			this.mScroller = new Scroller(this.getContext(), new AccelerateDecelerateInterpolator());
			this.listeners = new ArrayList();
			Context context = this.getContext();
			int touchSlop;
			// Without a context the deprecated static slop is used; with one, the density-scaled
			// value is used.
			if (context == null) {
				touchSlop = ViewConfiguration.getTouchSlop();
			} else {
				touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			}

			// Stored squared so a subclass can compare it with dx*dx+dy*dy and skip a square root.
			this.mTouchSlopSquare = touchSlop * touchSlop;
			this.mPaint = new Paint();

			// The unscaled default size is kept so initMpaintScale always multiplies from this
			// base; scaling the current size instead would compound on each call.
			defaultsize = mPaint.getTextSize();

			this.mPaint.setAntiAlias(AppSettings.isAntiAlias);
			this.mPath = new Path();
			initMpaintScale();
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
			recycled = false;
		}

	}

	private void initfree() {

	}

	private long lastTouchTime = 0;

	/**
	 * Modes 1 to 5 add 2 per hit while mode 0 adds 1. In mode 0 a first top hit takes pagestatus
	 * from 0 to 1 and sets lockmove; a second hit reaches 2 and sets stopmove. In mode 2 the first
	 * hit reaches 2 at once.
	 */
	public void firePageTopEvent() {
		if (tunpagemode == 2 || tunpagemode == 5 || tunpagemode == 1 || tunpagemode == 3 || tunpagemode == 4) {
			pagestatus = pagestatus + 2;
		} else {
			pagestatus++;
		}

		if (Math.abs(pagestatus) >= 2) {
			stopmove = true;
		}

		// Only mode 0 locks movement here; in the other modes lockmove is left unchanged while
		// pagestatus is non-zero.
		if (Math.abs(pagestatus) >= 1) {
			if (tunpagemode == 0) {
				lockmove = true;
			}
		} else {
			lockmove = false;
		}

		// Listeners are called on the caller's thread in the order they were added.
		for (PageEventListener localPageEventListener : (ArrayList<PageEventListener>) this.listeners) {
			((PageEventListener) localPageEventListener).onPageTop(this);
		}
	}

	/**
	 * These reset methods clear pagestatus and lockmove but leave stopmove as it is.
	 */
	public void firePageUpEvent() {
		pagestatus = 0;
		lockmove = false;
	}

	public void firePageDownEvent() {
		pagestatus = 0;
		lockmove = false;
	}

	public void firePageNormalEvent() {
		pagestatus = 0;
		lockmove = false;
	}

	public void firePositionChangedEvent() {
		for (PageEventListener localPageEventListener1 : (ArrayList<PageEventListener>) this.listeners) {
			((PageEventListener) localPageEventListener1).onPositionChanged();
		}
	}

	public void fireSurfaceCreated() {
		for (PageEventListener localPageEventListener1 : (ArrayList<PageEventListener>) this.listeners) {
			((PageEventListener) localPageEventListener1).onSurfaceCreated();
		}
	}

	public void fireAutoMoveEvent(int paramInt) {
		for (PageEventListener localPageEventListener1 : (ArrayList<PageEventListener>) this.listeners) {
			((PageEventListener) localPageEventListener1).onAutoMove(paramInt);
		}
	}

	public void fireBackgroundchanged(int paramInt) {
		for (PageEventListener localPageEventListener1 : (ArrayList<PageEventListener>) this.listeners) {
			((PageEventListener) localPageEventListener1).onBackground(paramInt);
		}
	}

	public void fireShowMenuEvent() {
		for (PageEventListener localPageEventListener1 : (ArrayList<PageEventListener>) this.listeners) {
			localPageEventListener1.onMenuShow();
		}
	}

	/**
	 * Mirror of firePageTopEvent with a decrement, so a top hit followed by an end hit in the same
	 * mode returns pagestatus to 0. The difference is that during auto reading lockmove is forced
	 * false, so auto scrolling is never locked at the end.
	 */
	public void firePageEndEvent() {

		if (tunpagemode == 2 || tunpagemode == 5 || tunpagemode == 1 || tunpagemode == 3 || tunpagemode == 4) {
			pagestatus = pagestatus - 2;
		} else {
			pagestatus--;
		}
		if (Math.abs(pagestatus) >= 2) {
			stopmove = true;
		}

		if (Math.abs(pagestatus) >= 1) {
			if (!AppSettings.isAutoReading) {
				if (tunpagemode == 0) {
					lockmove = true;
				}
			} else {
				lockmove = false;
			}
		} else {
			lockmove = false;
		}
		for (PageEventListener localPageEventListener : (ArrayList<PageEventListener>) this.listeners) {
			((PageEventListener) localPageEventListener).onPageEnd(this);
		}

	}

	/**
	 * Stops all three animators, so any scroller, curl or slide in progress ends before a new page
	 * change starts.
	 */
	protected void abortAnimation() {
		if (this.mScroller != null && !this.mScroller.isFinished()) {
			this.mScroller.abortAnimation();
		}
		if (pagego != null) {
			this.pagego.abortScroll();
		}
		if (pageswitch != null) {
			// ensureScroller is called unconditionally whenever a curl object exists, not only
			// when an animation was running.
			pageswitch.ensureScroller();
		}
	}

	public void addListener(PageEventListener paramPageEventListener) {
		this.listeners.add(paramPageEventListener);
	}

	/**
	 * hzMode 1 converts to traditional characters, 2 to simplified, and any other value keeps the
	 * text unchanged; setBatinfo and setBookname use the same mapping.
	 */
	public void setBaseHead(String paramString) {
		switch (AppSettings.hzMode) {
		case 1:
			this.basehead = TextConverter.toTraditional(paramString);
			break;
		case 2:
			this.basehead = TextConverter.toSimplified(paramString);
			break;
		case 0:
		default:
			this.basehead = paramString;
			break;
		}
	}

	/**
	 * Only the cached clock string changes; the three arguments are not kept by this method.
	 */
	public void setCurrentHead(String paramString1, String paramString2,
			String paramString3) {
		currnetTime = getTime();

	}

	public void setHome(boolean ishome) {
		this.ishome = ishome;
	}

	public void setMatchManager(RuleStore matchManager) {
		this.matchManager = matchManager;
	}

	public void removeListener(PageEventListener paramPageEventListener) {
		this.listeners.remove(paramPageEventListener);
	}

	/**
	 * Raw screen coordinates are compared, so the test holds even if the view moved between the
	 * two events. A move of 31 px on either axis counts as moved, 30 px does not, and a null event
	 * counts as no move.
	 */
	protected boolean isEventMoved(MotionEvent e1, MotionEvent e2) {
		if ((e1 == null) || (e2 == null))
			return false;
		return (Math.abs(e2.getRawX() - e1.getRawX()) > 30.0F)
				|| (Math.abs(e2.getRawY() - e1.getRawY()) > 30.0F);
	}

	/**
	 * Loads the background bitmap at most once, unless AppSettings.bgChanged is set. In that case
	 * the flag is cleared and the bitmap is rebuilt even if the current one is still valid.
	 */
	protected void checkBackgroundBitmap() {

		if (AppSettings.bgChanged) {
			AppSettings.bgChanged = false;
		} else {
			if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
				return;
			}

		}
		// Recycles the previous bitmap before loading the new one, so anything still holding the
		// old reference, such as a CostLayout given it earlier, then holds recycled pixels.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			backgroundBitmap.recycle();
		}
		backgroundBitmap = null;

		Resources res = this.getContext().getApplicationContext().getResources();
		Bitmap target = null;
		try {
			if (AppSettings.isBgCustom) {
				// A custom image file is tried first; if it is not set, missing or fails to
				// decode, the resource in bgResId is used. When isBgCustom is false the result is
				// null and callers fall back to a solid colour.
				if (AppSettings.isBgImage
						&& AppSettings.bgImagePath.length() > 0) {
					target = getImageFromSdcard(AppSettings.bgImagePath);
				}
				if (target == null) {
					target = getImageFromRes(res, AppSettings.bgResId);
				}
				
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		backgroundBitmap = target;
		if (backgroundBitmap != null) {
			// backgroundsrc is updated only when a bitmap loads; it is the full source rectangle
			// used by the stretched drawing path.
			backgroundsrc = new Rect(0, 0, backgroundBitmap.getWidth(),
					backgroundBitmap.getHeight());
		}

	}

	private Rect backgroundsrc;
	private Rect backgrounddst;

	protected void drawBackground(Canvas canvas) {
		// Built lazily here, but initCanvas rebuilds it with the current screen size, so a size
		// change is picked up only through initCanvas.
		if (backgrounddst == null) {
			backgrounddst = new Rect(0, 0, this.screenWidth, this.screenHeight);
		}
		if (!isImage) {// 如果不是图像
			try {
				if (AppSettings.isBgCustom) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						// With bgAlpha equal to 1 the bitmap is tiled from the top-left corner: a
						// 200x300 tile on a 720x1280 screen is drawn at x 0, 200, 400, 600 and y
						// 0, 300, 600, 900, 1200, 20 draws in all, with the edge tiles clipped by
						// the canvas. Any other value stretches it over the whole screen.
						if(AppSettings.bgAlpha == 1){
						int width = backgroundBitmap.getWidth();
						int height = backgroundBitmap.getHeight();

						for (int tempy = 0; tempy < screenHeight; tempy += height) {
							for (int tempx = 0; tempx < screenWidth; tempx += width) {
								canvas.drawBitmap(backgroundBitmap, tempx, tempy, mPaint);
							}
						}
						}else{
							canvas.drawBitmap(backgroundBitmap, backgroundsrc, backgrounddst, mPaint);
						}
					} else {
						canvas.drawColor(AppSettings.bgColorIndex);
					}
				} else {
					canvas.drawColor(AppSettings.bgColorIndex);
				}

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {// 图像模式的，
			try {
				// In image mode a non-zero getPix value from the subclass is used as a solid fill
				// colour and overrides any custom background.
				int img = this.getPix();
				if (img != 0) {
					canvas.drawColor(img);
				} else {
					if (AppSettings.isBgCustom && AppSettings.isShowBgAlt) {
						checkBackgroundBitmap();
						if (backgroundBitmap != null) {
							if (AppSettings.bgAlpha == 1) {
								int width = backgroundBitmap.getWidth();
								int height = backgroundBitmap.getHeight();
								for (int tempy = 0; tempy < screenHeight; tempy += height) {
									for (int tempx = 0; tempx < screenWidth; tempx += width) {
										canvas.drawBitmap(backgroundBitmap, tempx, tempy, mPaint);
									}
								} 
							} else {
								canvas.drawBitmap(backgroundBitmap, backgroundsrc, backgrounddst, mPaint);
							}
						} else {
							// Small screens get plain white instead of the configured colour
							// whenever no image background is drawn.
							if (AppSettings.isSmallScreen()) {
								canvas.drawColor(Color.WHITE);
							} else {
								canvas.drawColor(AppSettings.bgColorIndex);
							}
						}
					} else {
						if (AppSettings.isSmallScreen()) {
							canvas.drawColor(Color.WHITE);
						} else {
							canvas.drawColor(AppSettings.bgColorIndex);
						}
					}
				}

			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		}
	}

	private void freeBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}

	public abstract int getPix();

	public abstract double getdoubleProgress();

	public abstract int getProgress();

	public abstract String getProgressString();

	public int getPageStatus() {
		return this.pagestatus;
	}

	/**
	 * Reuses the existing bitmap when it is at least as large as requested and creates a new one
	 * only when it is null, recycled or too small in either dimension. An existing 1080x1920
	 * bitmap is kept for a 720x1280 request, so the buffer can be larger than the screen. On any
	 * allocation error it returns null, which initCanvas treats as failure.
	 */
	private Bitmap getBitmapNextPage(int paramInt1, int paramInt2) {
		Bitmap localObject = null;
		Config localConfig;
		try {
			localConfig = Config.ARGB_8888;
			if (mNextPageBitmap == null) {
				localObject = Bitmap.createBitmap(paramInt1, paramInt2,
						localConfig);
				this.mNextPageBitmap = ((Bitmap) localObject);
			} else {
				if (mNextPageBitmap.isRecycled()) {
					mNextPageBitmap = Bitmap.createBitmap(paramInt1, paramInt2,
							localConfig);
				} else {
					int w = mNextPageBitmap.getWidth();
					int h = mNextPageBitmap.getHeight();
					if (w < paramInt1 || h < paramInt2) {
						mNextPageBitmap.recycle();
						mNextPageBitmap = null;
						mNextPageBitmap = Bitmap.createBitmap(paramInt1,
								paramInt2, localConfig);
					}

				}
			}
			localObject = this.mNextPageBitmap;
		} catch (IllegalStateException localIllegalStateException) {
			ThrowableExtension.printStackTrace(localIllegalStateException);
		} catch (OutOfMemoryError localOutOfMemoryError) {
			ThrowableExtension.printStackTrace(localOutOfMemoryError);
		} catch (Throwable localThrowable) {
			ThrowableExtension.printStackTrace(localThrowable);
		}
		return localObject;
	}

	/**
	 * Same reuse rule as getBitmapNextPage, applied to the current-page buffer; both are
	 * ARGB_8888, so each costs 4 bytes per pixel.
	 */
	private Bitmap getBitmapCurPage(int paramInt1, int paramInt2) {
		Bitmap localObject = null;
		Config localConfig;
		try {
			localConfig = Config.ARGB_8888;
			if (mCurPageBitmap == null) {
				localObject = Bitmap.createBitmap(paramInt1, paramInt2,
						localConfig);
				this.mCurPageBitmap = ((Bitmap) localObject);
			} else {
				if (mCurPageBitmap.isRecycled()) {
					mCurPageBitmap = Bitmap.createBitmap(paramInt1, paramInt2,
							localConfig);
				} else {
					int w = mCurPageBitmap.getWidth();
					int h = mCurPageBitmap.getHeight();
					if (w < paramInt1 || h < paramInt2) {
						mCurPageBitmap.recycle();
						mCurPageBitmap = null;
						mCurPageBitmap = Bitmap.createBitmap(paramInt1,
								paramInt2, localConfig);
					}

				}
			}
			localObject = this.mCurPageBitmap;
		} catch (IllegalStateException localIllegalStateException) {
			ThrowableExtension.printStackTrace(localIllegalStateException);
		} catch (OutOfMemoryError localOutOfMemoryError) {
			ThrowableExtension.printStackTrace(localOutOfMemoryError);
		} catch (Throwable localThrowable) {
			ThrowableExtension.printStackTrace(localThrowable);
		}
		return localObject;
	}

	/**
	 * Maps modes 0, 1 and 2 to fixed flag values; any other mode leaves the current sysUpdateMode
	 * in place.
	 */
	public static void setMode(int mode) {
		if (mode == 0) {
			sysUpdateMode = 34;
		} else if (mode == 1) {
			sysUpdateMode = 3;
		} else if (mode == 2) {
			sysUpdateMode = 5;
		}
	}

	/**
	 * Called through reflection, so a lookup or invocation failure is logged and reported as type
	 * 0.
	 */
	private int getSoftLayerType(View view) {
		int type = 0;
		try {
			Class C = Class.forName("android.view.View");
			Method m = C.getMethod("getLayerType");
			type = (Integer) m.invoke(view);
			return type;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return type;
		}
	}

	/**
	 * setLayerType is invoked only when the type differs from the current one, which avoids
	 * rebuilding the view's layer on every call; mPaint is passed as the layer paint.
	 */
	private void setSoftLayerType(View v, int type) {
		try {
			int oldtype = getSoftLayerType(v);
			if (oldtype != type) {
				Class C = Class.forName("android.view.View");
				Method m = C.getMethod("setLayerType", int.class, Paint.class);
				m.invoke(v, type, this.mPaint);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);

		}

	}

	public int getscreenheight() {
		return this.screenHeight;
	}

	private boolean checkHaveSetLayerType() {
		return AppSettings.layerTypeSupported;
	}

	/**
	 * Hardware drawing is marked as usable only when layer types are supported, the SDK is above
	 * 15, hardware is enabled in settings and the turn mode is the curl mode 1. Hardware enabled
	 * with any other mode keeps the hardware layer but clears ishwaccess. Without layer-type
	 * support the flag just copies the hardware setting.
	 */
	private void checkhw() {
		this.ishwaccess = false;
		int currentapiVersion = AppSettings.sdkVersion;
		try {
			if (checkHaveSetLayerType()) {
				if (currentapiVersion > 15) {
					// 4.1硬件加速，

					if (AppSettings.isHardware) {
						if (tunpagemode == 1) {
							this.ishwaccess = true;
						} else {
							this.ishwaccess = false;
						}
						this.setSoftLayerType(this, View.LAYER_TYPE_NONE);
					} else {
						this.ishwaccess = false;
						this.setSoftLayerType(this, View.LAYER_TYPE_SOFTWARE);
					}
				} else {
					this.ishwaccess = false;
					this.setSoftLayerType(this, View.LAYER_TYPE_SOFTWARE);
				}
			} else {
				Logger.logWithTag(
						"yywview",
						"PageEventSwitch noHaveSetLayerType ishardware="
								+ AppSettings.isHardware + " tunpagemode="
								+ tunpagemode);
				this.ishwaccess = AppSettings.isHardware;
			}

		} catch (Exception e) {
			this.ishwaccess = AppSettings.isHardware;
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Two-pass decode: the first pass reads only the size, then the sample size is doubled until a
	 * 4-byte-per-pixel copy fits in a quarter of the heap limit. With a limit of 256 MB the cap is
	 * about 64 MB, so an 8000x6000 image (192 MB) is decoded at sample size 2 (48 MB).
	 */
	protected Bitmap getImageFromRes(Resources res, int bgResId) {
		Bitmap bitmap = null;
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, bgResId, opts);
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final int maxMemoryUsed = (int) (maxMemory / 100L * 25L);
		int size = 1;
		// 按内存上限的四分之一计算采样倍数
		while ((opts.outWidth / size * (opts.outHeight / size) * 4) > maxMemoryUsed) {
			size *= 2;
		}
		opts.inPreferredConfig = Config.ARGB_8888;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = size;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		try {
			bitmap = BitmapFactory.decodeResource(res, bgResId, opts);
		} catch (OutOfMemoryError e) {
			System.gc();
			System.runFinalization();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return bitmap;
	}

	/**
	 * Uses the same two-pass sizing as getImageFromRes. The file is opened twice because a
	 * FileInputStream cannot be rewound after the bounds pass. A path that does not exist or is a
	 * directory gives null without any decoding.
	 */
	protected Bitmap getImageFromSdcard(final String path) {
		Bitmap bitmap = null;
		File file = new File(path);
		if (file.exists() && !file.isDirectory()) {
			InputStream is = null;

			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;

			try {
				FileInputStream fs = new FileInputStream(file);
				is = (fs);
				BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (IOException e) {

			}

			// Integer division comes first, so the cap is computed as maxMemory / 100 * 25 and may
			// be a few bytes below an exact quarter.
			final long maxMemory = Runtime.getRuntime().maxMemory();
			final int maxMemoryUsed = (int) (maxMemory / 100L * 25L);
			int size = 1;

			while ((opts.outWidth / size * (opts.outHeight / size) * 4) > maxMemoryUsed) {
				size *= 2;
			}

			opts.inPreferredConfig = Config.ARGB_8888;
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = size;

			opts.inPurgeable = true;
			opts.inInputShareable = true;
			try {
				FileInputStream fs = new FileInputStream(file);
				is = (fs);
				bitmap = BitmapFactory.decodeStream(is, null, opts);
				is.close();
			} catch (IOException e) {
			} catch (OutOfMemoryError e) {
				System.gc();
				System.runFinalization();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			} finally {
				BookFileUtil.closeQuietly(is);
			}

		}

		return bitmap;

	}

	public void doPause() {
		isOnPause = true;
	}

	/**
	 * Needs the current-page bitmap and the curl object from initCanvas in mode 1, otherwise it
	 * draws nothing. With hardware drawing on SDK 16 to 18 the curl is rendered into the cleared
	 * next-page buffer and then copied to the screen. On newer SDKs it draws straight to the
	 * canvas with the next-page bitmap as input. In the hardware branch nothing is drawn if the
	 * next-page buffer is missing.
	 */
	protected void drawCanvasTunpage(Canvas canvas, DrawCallback paramDrawCallback) {
		if (canvas != null && this.mCurPageBitmap != null && !this.mCurPageBitmap.isRecycled() && this.pageswitch != null) {
			if (AppSettings.sdkVersion > 15 && this.ishwaccess) {
				if (mNextPageCanvas != null && this.mNextPageBitmap != null
						&& !this.mNextPageBitmap.isRecycled()) {
					if (AppSettings.sdkVersion > 15
							&& AppSettings.sdkVersion < 19) {
						this.mNextPageBitmap.eraseColor(Color.TRANSPARENT);
						pageswitch.drawPage(mNextPageCanvas, mPaint, null,
								paramDrawCallback);
						canvas.drawBitmap(mNextPageBitmap, 0, 0, mPaint);
					} else {
						pageswitch.drawPage(canvas, mPaint, mNextPageBitmap,
								paramDrawCallback);
					}
				}
			} else {
				pageswitch.drawPage(canvas, mPaint, mNextPageBitmap,
						paramDrawCallback);
			}

		}
	}

	/**
	 * Used by the slide modes 2 and 5; without a valid next-page buffer the animation is told to
	 * draw with null in its place.
	 */
	protected void drawCanvasTunpage1(Canvas canvas, DrawCallback paramDrawCallback) {
		if (canvas != null && pagego != null) {
			if (mNextPageCanvas != null && this.mNextPageBitmap != null
					&& !this.mNextPageBitmap.isRecycled()) {
				pagego.draw(canvas, mPaint, mNextPageBitmap, paramDrawCallback);
			} else {
				pagego.draw(canvas, mPaint, null, paramDrawCallback);
			}

		}
	}

	/**
	 * Layout of the footer: the clock sits at the left padding, the battery text against the right
	 * padding, and the book name is centred in the space between. With width 720, clock 40,
	 * battery 60 and both pads 10, the gap is 600, so a 200 px name starts at 10+40+200 = 250. A
	 * name wider than the gap starts 2 px after the clock and is clipped on the right.
	 */
	public void drawTail(Canvas canvas) {
		if (AppSettings.isShowTail && !demomode) {
			if (AppSettings.isShowTailTime || AppSettings.isShowTailBookName || AppSettings.isShowTailBattery) {
				String time = currnetTime;
				String name = bookname;
				String battery = batinfo;
				// All three strings must be set, even those that are hidden, or nothing in the
				// footer is drawn.
				if (time == null || name == null || battery == null) {
					return;
				}
				// The clock width is measured again only when the string length changes, since
				// most minute changes keep the same length.
				if (timelen != time.length()) {
					this.lenw1 = getStrLen(time);
					timelen = time.length();
				}
				int shlen = screenWidth - lenw1 - lenw3 - AppSettings.padTailLeft
						- AppSettings.padTailRight;

				// Each part has its own try block, so a failure drawing one leaves the other two
				// drawn.
				try {
					if (AppSettings.isShowTailTime) {
						drawrect(canvas, time,
								AppSettings.padTailLeft,
								screenHeight - gettailheight(),
								lenw1 + AppSettings.padTailLeft, screenHeight
										- AppSettings.padTailBottom);
					}
				} catch (Exception e) {
				}

				try {
					if (AppSettings.isShowTailBookName) {
						if (shlen > lenw2) {
							drawrect(canvas, name,
									AppSettings.padTailLeft + lenw1
											+ (shlen - lenw2) / 2,
									screenHeight - gettailheight(), screenWidth
											- lenw3 - AppSettings.padTailRight,
									screenHeight - AppSettings.padTailBottom);
						} else {
							drawrect(canvas, name,
									AppSettings.padTailLeft + lenw1 + 2,
									screenHeight - gettailheight(), screenWidth
											- lenw3 - AppSettings.padTailRight
											- 2, screenHeight
											- AppSettings.padTailBottom);
						}
					}
				} catch (Exception e) {
				}
				try {
					if (AppSettings.isShowTailBattery) {
						drawrect(canvas, battery, screenWidth - lenw3
								- AppSettings.padTailRight, screenHeight
								- gettailheight(), screenWidth
								- AppSettings.padTailRight, screenHeight
								- AppSettings.padTailBottom);
					}
				} catch (Exception e) {
				}

			}
		}

	}

	/**
	 * Measures with mPaint at its current scaled size, so widths stored in lenw1 to lenw3 are
	 * stale if initMpaintScale later changes the text size.
	 */
	public int getStrLen(String mstr) {
		if (mstr != null && mstr.length() != 0) {
			return (int) this.mPaint.measureText(mstr);
		}
		return 0;
	}

	/**
	 * Text colour is set per call, because mPaint is shared with other drawing. Image mode on a
	 * small screen always uses black to match the white fill chosen in drawBackground.
	 */
	protected void drawrect(Canvas canvas, String text, float left, float top,
			float right, float bottom) {
		canvas.save();

		if (isImage) {
			if (AppSettings.isSmallScreen()) {
				if (mPaint.getColor() != Color.BLACK) {
					mPaint.setColor(Color.BLACK);
				}
			} else {
				if (mPaint.getColor() != AppSettings.textColor) {
					mPaint.setColor(AppSettings.textColor);
				}
			}
		} else {
			if (mPaint.getColor() != AppSettings.textColor) {
				mPaint.setColor(AppSettings.textColor);
			}
		}
		// The clip cuts text at the given rectangle, and save and restore keep that clip from
		// affecting later drawing.
		canvas.clipRect(left, top, right, bottom);
		// The baseline sits mBaseHeight (the font descent) above the bottom, so descenders stay
		// inside the clip.
		canvas.drawText(text, left, bottom - mBaseHeight, mPaint);
		canvas.restore();
	}

	/**
	 * screenWidth and screenHeight must be set before this call, since the buffers and the
	 * background rectangle take their size from them. It returns false only when a page bitmap
	 * cannot be allocated; a recycled view returns true without doing anything.
	 */
	protected boolean initCanvas() {
		if (recycled) {
			return true;
		}
		boolean ret = true;
		backgrounddst = new Rect(0, 0, screenWidth, screenHeight);
		try {
			if (!demomode) {
				// Demo views always use mode 0, which needs no off-screen buffers.
				tunpagemode = AppSettings.tunPageMode;
			} else {
				tunpagemode = 0;
			}
			initMpaintScale();
			tunpageTime = AppSettings.tunPageSpeed;
			// Comic views skip all buffers and animators, so the draw helpers that need them do
			// nothing for such views.
			if (!this.isComic) {
				// 初始化

				checkhw();
				if (scrollline == null || scrollline.isRecycled()) {
					scrollline = AppSettings
							.getScrollLineBitmap(this.getContext().getApplicationContext());
				}
				if (scrollbar == null || scrollbar.isRecycled()) {
					scrollbar = AppSettings
							.getScrollBarBitmap(this.getContext().getApplicationContext());
				}
				if (tunpageup == null || tunpageup.isRecycled()) {
					tunpageup = AppSettings
							.getTurnPageUpBitmap(this.getContext().getApplicationContext());
				}
				if (tunpagedown == null || tunpagedown.isRecycled()) {
					tunpagedown = AppSettings
							.getTurnPageDownBitmap(this.getContext().getApplicationContext());
				}

				// Modes 0, 3 and 4 draw directly and allocate nothing. Mode 1 builds both page
				// buffers plus a PageCurl, and modes 2 and 5 build both buffers plus a
				// PageTurnAnimation.
				if (tunpagemode == 0 || tunpagemode == 3 || tunpagemode == 4) {
				} else if (tunpagemode == 1) {
					// 创建页面
					mCurPageBitmap = getBitmapCurPage(this.screenWidth,
							this.screenHeight);
					if (mCurPageBitmap == null) {
						ret = false;
					} else {
						this.mCurPageBitmap.eraseColor(Color.TRANSPARENT);
						mCurPageCanvas = new Canvas(mCurPageBitmap);
						if (this.isImage) {
							mCurPageCanvas.setDrawFilter(df);
						}

						mNextPageBitmap = getBitmapNextPage(this.screenWidth,
								this.screenHeight);

						if (mNextPageBitmap == null) {
							ret = false;
						} else {

							mNextPageBitmap.eraseColor(Color.TRANSPARENT);
							mNextPageCanvas = new Canvas(mNextPageBitmap);
							if (this.isImage) {
								mNextPageCanvas.setDrawFilter(df);
							}

							if (this.pageswitch == null) {
								// The curl object is built once and then only re-sized through
								// reinit, so its state survives re-initialisation.
								this.pageswitch = new PageCurl(this.getContext().getApplicationContext(),
										this.screenWidth, this.screenHeight);
							} else {
								this.pageswitch.reinit(this.screenWidth,
										this.screenHeight);
							}
							this.pageswitch
									.setPageBitmap(this.mCurPageBitmap);

						}
					}

				} else if (tunpagemode == 2 || tunpagemode == 5) {

					mCurPageBitmap = getBitmapCurPage(this.screenWidth,
							this.screenHeight);
					if (mCurPageBitmap == null) {
						ret = false;
					} else {
						this.mCurPageBitmap.eraseColor(Color.TRANSPARENT);
						mCurPageCanvas = new Canvas(mCurPageBitmap);
						if (this.isImage) {
							mCurPageCanvas.setDrawFilter(df);
						}

						mNextPageBitmap = getBitmapNextPage(this.screenWidth,
								this.screenHeight);

						if (mNextPageBitmap == null) {
							ret = false;
						} else {

							mNextPageBitmap.eraseColor(Color.TRANSPARENT);
							mNextPageCanvas = new Canvas(mNextPageBitmap);
							if (this.isImage) {
								mNextPageCanvas.setDrawFilter(df);
							}
							if (pagego == null) {
								pagego = new PageTurnAnimation(
										this.getContext().getApplicationContext());
							}
							pagego.setup(screenWidth, screenHeight,
									mCurPageBitmap, mCurPageCanvas);
						}
					}

				}
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);

		}

		return ret;
	}

	/**
	 * Height reserved above the text: with baseheadheight 16 and padTop 8 this is 24 when the
	 * title is shown and 8 when it is not.
	 */
	public int getheadheight() {

		if (AppSettings.isShowTitle && !demomode) {
			return baseheadheight + AppSettings.padTop;
		} else {
			return AppSettings.padTop;
		}
	}

	public int getheaddrawheight() {
		if (AppSettings.isShowTitle && !demomode) {
			return baseheadheight;
		} else {
			return 0;
		}
	}

	/**
	 * Same rule at the bottom: the tail line height plus both bottom paddings, or only padBottom
	 * when the tail is hidden or in demo mode.
	 */
	public int gettailheight() {
		if (AppSettings.isShowTail && !demomode) {
			return baseheadheight + AppSettings.padBottom
					+ AppSettings.padTailBottom;
		} else {
			return AppSettings.padBottom;
		}
	}

	private float defaultsize;

	/**
	 * Sizes the title and footer text and derives the line metrics from it. With ascent -11.1 and
	 * descent 2.9, baseheadheight is ceil(14.0) = 14 and mBaseHeight is ceil(2.9) = 3.
	 */
	public void initMpaintScale() {
		if (mPaint != null) {
			mPaint.setAntiAlias(AppSettings.isAntiAlias);
			mPaint.setTextSize(defaultsize * AppSettings.titleScale);
			scaleApplied = true;
			
			Paint.FontMetrics fm1 = mPaint.getFontMetrics();
			baseheadheight = (int) (0 + Math
					.ceil(fm1.descent - fm1.ascent));
			mBaseHeight = (int) Math.ceil(fm1.descent);
		}
	}

	public void setChangePop(boolean paramboolean) {
		this.ischangepop = paramboolean;
	}

	/**
	 * Gives a layout the same background choice as drawBackground, as either a colour or a bitmap.
	 * Tiling versus stretching is not passed on; only the bitmap is.
	 */
	public void setCostLayout(CostLayout layout) {
		if (checkHaveSetLayerType()) {
			try {
				// Uses a hardware layer when the setting is on and the SDK is above 15, regardless
				// of turn mode, unlike checkhw for this view.
				if (AppSettings.sdkVersion > 15 && AppSettings.isHardware) {
					setSoftLayerType(layout, View.LAYER_TYPE_NONE);
				} else {
					setSoftLayerType(layout, View.LAYER_TYPE_SOFTWARE);
				}
			} catch (Exception e) {
			}
		}
		if (!isImage) {
			try {
				if (AppSettings.isBgCustom) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						layout.setContent(false, 0, backgroundBitmap);
					} else {
						layout.setContent(true, AppSettings.bgColorIndex, null);
					}
				} else {
					layout.setContent(true, AppSettings.bgColorIndex, null);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			try {
				int img = this.getPix();
				if (img != 0) {
					layout.setContent(true, img, null);
				} else if (AppSettings.isBgCustom && AppSettings.isShowBgAlt) {
					checkBackgroundBitmap();
					if (backgroundBitmap != null) {
						layout.setContent(false, 0, backgroundBitmap);
					} else if (AppSettings.isSmallScreen()) {
						layout.setContent(true, Color.WHITE, null);
					} else {
						layout.setContent(true, AppSettings.bgColorIndex, null);
					}
				} else if (AppSettings.isSmallScreen()) {
					layout.setContent(true, Color.WHITE, null);
				} else {
					layout.setContent(true, AppSettings.bgColorIndex, null);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Also refreshes the clock string, so a periodic battery update keeps the footer time current.
	 */
	public void setBatinfo(String newinfo) {

		currnetTime = getTime();
		switch (AppSettings.hzMode) {
		case 1:
			this.batinfo = TextConverter.toTraditional(newinfo);
			break;
		case 2:
			this.batinfo = TextConverter.toSimplified(newinfo);
			break;
		case 0:
		default:
			this.batinfo = newinfo;
			break;
		}

		// The battery width is measured after conversion, because traditional and simplified forms
		// can differ in width.
		lenw3 = getStrLen(this.batinfo);
		// The redraw is skipped while AppSettings.skipRefresh is set and always on e-ink devices,
		// which avoids a full panel refresh for each battery tick.
		if (!AppSettings.skipRefresh) {
			if (!DeviceUtil.isEinkDevice) {
				doinvalidate();
			}
		}
	}

	protected int lenw1;
	protected int lenw2;
	protected int lenw3;

	/**
	 * Measures the name and the current clock so that drawTail has widths before its first draw;
	 * mPaint must exist, so this cannot run after doRecycle.
	 */
	public void setBookname(String bookname) {
		switch (AppSettings.hzMode) {
		case 1:
			this.bookname = TextConverter.toTraditional(bookname);
			break;
		case 2:
			this.bookname = TextConverter.toSimplified(bookname);
			break;
		case 0:
		default:
			this.bookname = bookname;
			break;
		}
		lenw2 = getStrLen(this.bookname);
		String time = getTime();
		lenw1 = getStrLen(time);
		timelen = time.length();
	}

	/**
	 * Steps by 10 within limits: from the default 30, increases stop once 5000 is reached, and
	 * decreases go 20, 10, 0 and then stop because 0 is not above 1. The new speed is returned.
	 */
	public int setSpeed(boolean ifadd) {
		if (ifadd) {
			if (this.speed < 5000) {
				this.speed += 10;
			}
		} else if (this.speed > 1) {
			this.speed -= 10;
		}
		return this.speed;
	}

	protected int currentlineposition = 0;

	public void setdefaultspeed(int speed) {
		this.speed = speed;
	}

	/**
	 * Auto-reading state is global, so this affects every view. The line position restarts just
	 * below the header area.
	 */
	public void startAuto(int speed) {
		AppSettings.isAutoReading = true;
		this.currentlineposition = this.getheadheight();
		AppSettings.autoMode = speed;
	}

	boolean scaleApplied = false;
	boolean scaleChecked = false;

	public void stopAuto() {
		AppSettings.isAutoReading = false;
		this.currentlineposition = this.getheadheight();
		AppSettings.autoMode = 0;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	/**
	 * On e-ink with isUseElink the whole view is redrawn; otherwise the region is the screen size.
	 * Both paths go through the postInvalidate overrides below.
	 */
	public void doinvalidate() {
		if (this.ishwaccess) {
		}
		if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
			postInvalidate();
		} else {
			postInvalidate(0, 0, screenWidth, screenHeight);
		}

	}

	/**
	 * Exceptions from the superclass are logged and dropped, so a visibility change never throws
	 * out of this view.
	 */
	@Override
	public void dispatchWindowVisibilityChanged(int visibility) {
		try {
			super.dispatchWindowVisibilityChanged(visibility);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * On e-ink devices with the update-mode API, a hidden invalidate(int) overload is looked up
	 * with reflection and given the flag from checkNeedRefresh. getMethod searches the runtime
	 * class and its ancestors for public methods. Without that API, RefreshController is told of
	 * the page change before the normal invalidate.
	 */
	@Override
	public void invalidate() {

		try {

			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int flags = this.checkNeedRefresh();
					try {
						Method m = super.getClass().getMethod("invalidate",
								int.class);
						m.invoke(this, flags);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				} else {
					RefreshController.onPageChanged(this, false);
					super.invalidate();
				}
			} else {
				super.invalidate();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Same routing as invalidate(), but the non-API e-ink path does not notify RefreshController.
	 */
	@Override
	public void invalidate(Rect dirty) {
		try {
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int flags = this.checkNeedRefresh();
					try {
						Method m = super.getClass().getMethod("invalidate",
								Rect.class, int.class);
						m.invoke(this, dirty, flags);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				} else {
					super.invalidate(dirty);
				}
			} else {
				super.invalidate(dirty);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Each call of the no-argument form advances the counter shared with the other overrides.
	 */
	private int checkNeedRefresh() {

		return this.checkNeedRefresh(false);
	}

	@Override
	public void invalidateDrawable(Drawable drawable) {
		try {
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int flags = this.checkNeedRefresh();
					try {
						Method m = super.getClass().getMethod(
								"invalidateDrawable", Drawable.class,
								int.class);
						m.invoke(this, drawable, flags);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				} else {
					super.invalidateDrawable(drawable);
				}
			} else {
				super.invalidateDrawable(drawable);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Rectangle form: the four coordinates are passed on unchanged, with the flag appended as the
	 * fifth int.
	 */
	@Override
	public void invalidate(int arg0, int arg1, int arg2, int arg3) {
		try {
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				if (DeviceUtil.hasUpdateModeApi) {
					int flags = this.checkNeedRefresh();
					try {
						Method m = super.getClass().getMethod("invalidate",
								int.class, int.class, int.class, int.class,
								int.class);
						m.invoke(this, arg0, arg1, arg2, arg3, flags);
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}

				} else {
					super.invalidate(arg0, arg1, arg2, arg3);
				}
			} else {
				super.invalidate(arg0, arg1, arg2, arg3);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Unlike the invalidate overrides, this is gated only on hasUpdateModeApi and not on
	 * isEinkDevice or isUseElink.
	 */
	@Override
	public void postInvalidate() {
		if (DeviceUtil.hasUpdateModeApi) {
			int flags = this.checkNeedRefresh();
			try {
				Method m = super.getClass().getMethod("postInvalidate",
						int.class);
				m.invoke(this, flags);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {
			super.postInvalidate();
		}
	}

	@Override
	public void postInvalidate(int arg0, int arg1, int arg2, int arg3) {
		if (DeviceUtil.hasUpdateModeApi) {
			// Every posted redraw advances the same counter as the direct invalidates, so mixing
			// both kinds shortens the gap between forced values.
			int flags = checkNeedRefresh(true);
			try {
				Method m = super.getClass().getMethod("postInvalidate",
						int.class, int.class, int.class, int.class, int.class);
				m.invoke(this, arg0, arg1, arg2, arg3, flags);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {
			super.postInvalidate(arg0, arg1, arg2, arg3);
		}
	}

	/**
	 * The delay is passed through unchanged; only the flag is added.
	 */
	@Override
	public void postInvalidateDelayed(long arg0) {
		if (DeviceUtil.hasUpdateModeApi) {
			int flags = checkNeedRefresh(true);
			try {
				Method m = super.getClass().getMethod("postInvalidateDelayed",
						long.class, int.class);
				m.invoke(this, arg0, flags);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {
			super.postInvalidateDelayed(arg0);
		}
	}

	@Override
	public void postInvalidateDelayed(long arg0, int arg1, int arg2, int arg3,
			int arg4) {
		if (DeviceUtil.hasUpdateModeApi) {
			int flags = checkNeedRefresh(true);
			try {
				Method m = super.getClass().getMethod("postInvalidateDelayed",
						long.class, int.class, int.class, int.class, int.class,
						int.class);
				m.invoke(this, arg0, arg1, arg2, arg3, arg4, flags);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {
			super.postInvalidateDelayed(arg0, arg1, arg2, arg3, arg4);
		}
	}

	// 每隔一定次数返回一次全刷模式
	private int checkNeedRefresh(boolean needintercept) {

		// With updInterval 5, calls one to five return sysUpdateMode and the sixth returns 34 and
		// resets the counter, so the forced value comes once every updInterval + 1 calls.
		RefreshNumber++;
		if (RefreshNumber > AppSettings.updInterval) {
			RefreshNumber = 0;
			return 34;
		} else {
			return sysUpdateMode;
		}

	}

}
