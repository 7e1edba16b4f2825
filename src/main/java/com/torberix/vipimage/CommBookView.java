/*
 * A reader view that lays out, draws and pages through a book that is either text or images.
 * currentPage is the page being shown; nextPage holds the neighbouring chapter part that
 * loadAdjacentChapter prepares, and isNextReady or isPrevReady says which side it belongs to until
 * swapPendingPage exchanges the two. onTouchEvent offers each event to the scrollbar first, then
 * hands it to one of three handlers chosen by tunpagemode: the page-curl handler, the slide
 * handler, or the GestureDetector. onDraw goes through drawPageFull or drawPageFrame, and
 * refreshPage fills the off-screen bitmaps that the animated modes draw from. Many entry points
 * return early while isLoading is set during opening and relayout.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;
import com.aareades.R;
import com.torberix.util.DeviceUtil;
import com.torberix.util.Logger;

import java.io.File;

/**
 * Implementing OnGestureListener lets the detector built in initGestureDetector call onDown,
 * onScroll, onFling and the tap callbacks here. DrawCallback supplies DrawNextTune for the
 * inherited page-turn animators.
 */
public class CommBookView extends PageEventSwitch implements GestureDetector.OnGestureListener, DrawCallback {

	/**
	 * Set while pages are opened or relaid out. Drawing, seeking, refreshing and page turns check
	 * it and do nothing while it is true.
	 */
	private boolean isLoading = false;

	/**
	 * True between ACTION_DOWN and ACTION_UP in modes 1, 2 and 5. setBatinfo leaves the cached
	 * bitmap alone while it is set, and onSizeChanged redraws that bitmap only while it is set.
	 */
	private boolean isTouching = false;
	/**
	 * The page being shown. It is null before openBook or openDemo runs and again after
	 * releasePages.
	 */
	PageRenderer currentPage;
	// Pagers for navigation
	private PageRenderer nextPage;
	/**
	 * These two flags say whether nextPage holds the part after the current one or the part before
	 * it. loadAdjacentChapter and the swap methods never leave both set at once.
	 */
	private boolean isNextReady = false;
	private boolean isPrevReady = false;
	// Scale matrix for image pages
	private Matrix matrix = new Matrix();
	// Tap state
	private boolean isTapping;
	/**
	 * A copy taken with MotionEvent.obtain on each ACTION_DOWN, after the previous copy is
	 * recycled. Later moves are measured against it to tell a tap from a drag.
	 */
	private MotionEvent downEvent;
	/**
	 * Set when the down event falls in the centre cell tested by isInCenter. A tap that stays
	 * there opens the menu instead of turning the page.
	 */
	private boolean isCenterPressed;
	// Scrollbar state
	private boolean isDraggingScrollbar = false;
	/**
	 * isScrollbarActive chooses how the scroller is drawn: the draggable thumb bitmap when true,
	 * the thin scrollline bitmap when false. scheduleHideScrollbar leaves it true and posts
	 * hideScrollbarTask.
	 */
	boolean isScrollbarPressed = false;
	boolean isScrollbarActive = false;

	// Initialize Views
	public CommBookView(Context context) {
		super(context);
		initGestureDetector();
	}

	public CommBookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGestureDetector();
	}

	/**
	 * progress is a percentage. It is divided by 100 before setScale, so 25 becomes 0.25.
	 */
	public void seekByPercent(double progress) {
		if (currentPage != null && !isLoading) {
			double scale = progress / 100;
			currentPage.setScale(scale);
			// In page-curl mode the cached page bitmap is cleared so that refreshPage draws it
			// again from scratch at the new position.
			if (tunpagemode == 1) {
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);
			}
			refreshPage(true);
		}
	}

	/**
	 * Redraws even when scrollByDelta refuses the move, so the top or end state it fired becomes
	 * visible.
	 */
	public void scrollByDistance(float dist) {
		scrollByDelta(dist);
		refreshPage(true);
	}

	/**
	 * The candidate offset is getPageCount() - dist; for example 300 - 20 tests 280. If canScroll
	 * refuses it, the neighbouring part is preloaded and a boundary event fires, and any fling is
	 * aborted. A negative dist picks the previous part and the top event. A zero or positive dist
	 * picks the next part and the end event. The return value reports whether the move was
	 * allowed.
	 */
	private boolean scrollByDelta(float dist) {
		boolean canchange = currentPage.canScroll(currentPage.getPageCount() - dist);
		if (!canchange) {
			if (dist < 0) {
				loadAdjacentChapter(false);
				firePageTopEvent();
			} else {
				loadAdjacentChapter(true);
				firePageEndEvent();
			}
			abortAnimation();
		} else {
			firePageNormalEvent();
		}
		return canchange;
	}

	/**
	 * Redraws only the bottom strip (battery and tail info) of an already rendered bitmap, without
	 * repainting the whole page.
	 */
	private void drawTailArea(Canvas canvas) {
		if (canvas != null) {
			canvas.save();
			// The clip limits the CLEAR fill to the strip that is gettailheight tall at the
			// bottom. The save and restore pair keeps that clip from reaching drawTail.
			canvas.clipRect(0, screenHeight - gettailheight(), screenWidth, screenHeight);
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			canvas.restore();
			// 画下部分 内容
			drawTail(canvas);
		}
	}

	/**
	 * Passes flag=true, so drawPageImage or drawPageText draws the header, tail, scroller and turn
	 * icons but skips the page body.
	 */
	private void drawPageByType(PageRenderer page, Canvas canvas, boolean fast) {
		if (isImage) {
			drawPageImage(page, canvas, fast, true);
		} else {
			drawPageText(page, canvas, fast, true);
		}
	}

	/**
	 * Passes flag=false, so the page body is drawn along with the header, tail and scroller.
	 */
	private void drawPageByTypeFast(PageRenderer page, Canvas canvas, boolean fast) {
		if (isImage) {
			drawPageImage(page, canvas, fast, false);
		} else {
			drawPageText(page, canvas, fast, false);
		}
	}

	/**
	 * fast=true skips drawBackground so the page can be drawn over what the canvas already holds.
	 * Nothing is drawn while paused, loading or recycled, or when the paint, the page or the
	 * scrollline bitmap is missing.
	 */
	private void drawPageImage(PageRenderer page, Canvas canvas, boolean fast, boolean flag) {
		if (isOnPause || isLoading || recycled) {
			return;
		}
		if (!fast) {
			drawBackground(canvas);
		}
		if (!isLoading) {
			if (canvas != null && mPaint != null && page != null && scrollline != null) {
				canvas.save();
				try {
					// 绘制标题等
					drawHeaderInfo(page, canvas);
					// The body is clipped to the band between header and tail, so a zoomed image
					// cannot paint over either one.
					if (!flag) {
						// Without hardware acceleration the body is drawn with xfmode. The mode is
						// cleared again at 144 so the tail and scroller that follow draw normally.
						if (!ishwaccess) {
							mPaint.setXfermode(xfmode);
						}
						canvas.save();
						canvas.clipRect(0.0F, getheadheight(), screenWidth,
								screenHeight - gettailheight(), Region.Op.INTERSECT);
						// setMatrix replaces the whole canvas matrix with a plain scale by the
						// page zoom; the surrounding save and restore puts the earlier matrix
						// back.
						matrix.reset();
						matrix.setScale(page.getZoom(), page.getZoom());
						canvas.setMatrix(matrix);
						page.drawPage(canvas, mPaint, ishwaccess);
						canvas.restore();
						mPaint.setXfermode(null);
					}
					// 画下部分 内容
					drawTail(canvas);
					// 画滚动条
					if (AppSettings.isShowScroller && !demomode && scrollline != null) {

						// getScaledValue maps the page position onto the scroller's travel, which
						// is the screen height minus header, tail and bitmap height. With 1000
						// high, a 50 header, a 40 tail and a 10 tall line, the travel is 900. The
						// header height is then added.
						double top = page.getScaledValue(scrollline.getHeight(), screenHeight
								- gettailheight() - getheadheight() - scrollline.getHeight());

						top = getheadheight() + top;

						// The draggable thumb is drawn only while it is active and dragging is
						// enabled. isScrollbarShown records which of the two bitmaps was drawn.
						if (isScrollbarActive && scrollbar != null && AppSettings.isScrollerMove) {
							double scrollbarTop = page.getScaledValue(scrollbar.getHeight(),
									screenHeight - gettailheight() - getheadheight()
											- scrollbar.getHeight());
							scrollbarTop = getheadheight() + scrollbarTop;

							canvas.drawBitmap(scrollbar, screenWidth - scrollbar.getWidth(),
									(float) scrollbarTop, mPaint);
							isScrollbarShown = true;
						} else {

							canvas.drawBitmap(scrollline, screenWidth - scrollline.getWidth(),
									(float) top, mPaint);
							isScrollbarShown = false;
						}
					}

					// 画上下翻页图标
					if (tunpagemode == 0 && pagestatus != 0) {
						// Only in mode 0 with a nonzero pagestatus: a positive value puts the up
						// icon under the header, a negative one puts the down icon just above the
						// tail. Both are centred horizontally.
						if (pagestatus > 0) {
							canvas.drawBitmap(tunpageup, (float) (screenWidth - tunpageup.getWidth())
									/ 2, (float) getheadheight(), mPaint);
						} else {
							canvas.drawBitmap(tunpagedown, (float) (screenWidth - tunpagedown
									.getWidth()) / 2,
									(float) (screenHeight - gettailheight() - tunpagedown
											.getHeight()), mPaint);
						}
					}
				} catch (Exception e) {
					// A drawing error is only printed. The restore after the catch still runs, so
					// every save is matched.
					ThrowableExtension.printStackTrace(e);
				}
				canvas.restore();
			}
		}
	}

	/**
	 * Last pointer position while the thumb is dragged. The Y value gates moves smaller than 1 px.
	 */
	private float lastTouchX, lastTouchY;
	/**
	 * Created on first use by handleTapItem.
	 */
	private ImagePopup menuHelper;

	/**
	 * The popup is shown before the tapped item's image is loaded into it.
	 */
	private void handleTapItem(DrawItem linebase) {
		if (menuHelper == null) {
			createMenuHelper();
		}
		menuHelper.show(CommBookView.this);
		menuHelper.loadImage(linebase);
	}

	/**
	 * True inside the middle cell of a 5 by 5 grid, edges included. On 1000x2000 that is x
	 * 400..600 and y 800..1200.
	 */
	private boolean isInCenter(float x, float y) {
		float fifthSH = screenHeight / 5.0F;
		float fifthSW = screenWidth / 5.0F;
		return y >= 2.0F * fifthSH && y <= fifthSH * 3.0F && x >= 2.0F * fifthSW && x <= 3.0F * fifthSW;
	}

	/**
	 * Draw path that onDraw uses for image books. The finally block restores the canvas even on
	 * the early return taken while paused.
	 */
	protected void drawPageFull(PageRenderer page, Canvas canvas) {
		canvas.save();
		try {
			if (isOnPause) {
				return;
			}
			canvas.setDrawFilter(df);
			// Modes 1, 2 and 5 hand drawing to the inherited animators, passing this as the
			// callback. Modes 0, 3 and 4 draw the page directly. Any other mode draws no page.
			switch (tunpagemode) {
			case 1:
				drawCanvasTunpage(canvas, this);
				break;
			case 2:
			case 5:
				drawCanvasTunpage1(canvas, this);
				break;
			case 0:
			case 3:
			case 4:
				drawPageByTypeFast(page, canvas, true);
				break;
			default:
				break;
			}
			// In autoMode 2 a horizontal marker line is drawn at currentlineposition over the
			// page.
			if (AppSettings.autoMode == 2) {

				mPaint.setColor(AppSettings.textColor);
				// For image books on small screens the marker is always black, whatever the text
				// colour is.
				if (isImage && AppSettings.isSmallScreen()) {
					mPaint.setColor(Color.BLACK);
				}
				// 横竖屏时，红线都要位于书籍的前面，才会可见
				if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
					// On E-ink devices with isUseElink only a 10 px stub is drawn instead of a
					// full-width line.
					canvas.drawLine(0, currentlineposition, 10, currentlineposition, mPaint);
				} else {
					canvas.drawLine(0, currentlineposition, screenWidth, currentlineposition,
							mPaint);// 画滚动线
				}
			}

		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			canvas.restore();
		}
	}

	/**
	 * Maps a tap position to a page turn or to the menu. turnPage(true) goes back, and
	 * isAlwaysDown makes every turn zone go forward. Modes other than 4, 0 and 3 ignore taps here.
	 */
	private void handleTapZone(MotionEvent event) {
		float thirdSH = screenHeight / 3.0F;
		float thirdSW = screenWidth / 3.0F;
		float fifthSH = screenHeight / 5.0F;
		float fifthSW = screenWidth / 5.0F;
		float x = event.getX();
		float y = event.getY();
		switch (tunpagemode) {
		case 4:
			// Mode 4 uses vertical thirds: the left third goes back and the right third goes
			// forward. In the middle column, the top and bottom fifths are split at half the
			// width, and the rest opens the menu.
			if (x < 1 * thirdSW) {
				if (AppSettings.isAlwaysDown) {
					turnPage(false);
				} else {
					turnPage(true);
				}
			} else if (x > 2 * thirdSW) {
				turnPage(false);
			} else {
				if (y < fifthSH || y > fifthSH * 4) {
					if (x < screenWidth / 2.0F) {
						if (AppSettings.isAlwaysDown) {
							turnPage(false);
						} else {
							turnPage(true);
						}
					} else {
						turnPage(false);
					}
				} else {
					showMenu();
				}
			}
			break;
		case 0:
		case 3:
			// 默认使用音量控制翻页时，不允许标准区域翻页
			if (y < thirdSH * 1) {
				// The empty branches make taps in the turn zones do nothing when isDisableTune is
				// on in mode 0 with pagestatus 0. The centre still opens the menu.
				if (AppSettings.isDisableTune && tunpagemode == 0 && pagestatus == 0) {
				} else {
					if (AppSettings.isAlwaysDown) {
						turnPage(false);
					} else {
						turnPage(true);
					}
				}
			} else if (y > thirdSH * 2) {
				if (AppSettings.isDisableTune && tunpagemode == 0 && pagestatus == 0) {
				} else {
					turnPage(false);
				}
			} else {
				// In modes 0 and 3 the middle horizontal band is split again. Its left and right
				// fifths turn the page, choosing the direction by half the screen height, and its
				// centre opens the menu. For example, on 1080 wide a tap at x=100 is below 216 and
				// turns.
				if (x < fifthSW || x > 4 * fifthSW) {
					if (AppSettings.isDisableTune && tunpagemode == 0 && pagestatus == 0) {
					} else {
						if (y < screenHeight / 2.0F) {
							if (AppSettings.isAlwaysDown) {
								turnPage(false);
							} else {
								turnPage(true);
							}
						} else {
							turnPage(false);
						}
					}
				} else {
					showMenu();
				}
			}
			break;
		}
	}

	/**
	 * Handles the draggable scroller only when it is shown and movable, outside modes 1, 2 and 5.
	 * The return value is isDraggingScrollbar, so onTouchEvent consumes events only while the
	 * thumb is being dragged. A down outside the thumb, and every ACTION_UP, is passed on.
	 */
	private boolean handleScrollbarTouch(MotionEvent event) {
		boolean result = false;
		if (currentPage != null && !isLoading && AppSettings.isShowScroller
				&& AppSettings.isScrollerMove && event != null && scrollbar != null
				&& ((tunpagemode != 1) && (tunpagemode != 2) && (tunpagemode != 5))) {
			float x, y;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				y = event.getY();
				isScrollbarPressed = true;
				isScrollbarActive = true;
				// The thumb rectangle is computed the same way drawPageImage and drawPageText
				// place it, so hit testing matches what is on screen.
				float bleft = screenWidth - scrollbar.getWidth();

				double btop = currentPage.getScaledValue(scrollbar.getHeight(), screenHeight
						- gettailheight() - getheadheight() - scrollbar.getHeight());

				btop = getheadheight() + btop;

				float bright = bleft + scrollbar.getWidth();
				float bbottom = (float) (btop + scrollbar.getHeight());

				RectF rect = new RectF(bleft, (float) btop, bright, bbottom);
				boolean isContain = rect.contains(x, y);
				// 如果按在游标上
				if (isContain) {
					// Dragging starts only when the press lands on the thumb itself.
					isDraggingScrollbar = true;
					lastTouchX = x;
					lastTouchY = y;
				} else {
					isDraggingScrollbar = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				isScrollbarPressed = true;
				isScrollbarActive = true;
				x = event.getX();
				y = event.getY();
				// Moves are applied only while dragging, and only when Y has changed by at least 1
				// px since the last applied move.
				if (isDraggingScrollbar) {
					// 如果移动超过一定距离，才运行
					if (Math.abs(lastTouchY - y) >= 1) {
						// 拖动游标
						double percent = (y - getheadheight())
								/ (screenHeight - gettailheight() - getheadheight() - scrollbar
										.getHeight());
						// percent is (y - header) / travel. With y=500, a 50 header and 900 travel
						// it is 0.5, which goes straight to setScale.
						currentPage.setScale(percent);
						if (tunpagemode == 1 && mCurPageBitmap != null) {
							mCurPageBitmap.eraseColor(Color.TRANSPARENT);
						}
						refreshPage(false);
					}
					lastTouchX = x;
					lastTouchY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Ending the drag makes the result false, so this ACTION_UP also reaches the next
				// touch handler.
				isDraggingScrollbar = false;
				scheduleHideScrollbar();
				break;
			default:
				break;
			}
			result = isDraggingScrollbar;
		}
		return result;
	}

	private void scheduleHideScrollbar() {
		// 稍后隐藏游标
		if (currentPage != null && !isLoading && AppSettings.isShowScroller
				&& AppSettings.isScrollerMove) {
			isDraggingScrollbar = false;
			isScrollbarPressed = false;
			// The thumb stays visible here; hideScrollbarTask runs after a 200 ms delay.
			isScrollbarActive = true;
			// Removing any pending task first means repeated calls restart the delay instead of
			// queuing several hides.
			removeCallbacks(hideScrollbarTask);
			postDelayed(hideScrollbarTask, 200);
		}
	}

	/**
	 * Casts the context to Activity and to VipImageActivity, so the view must live inside that
	 * activity.
	 */
	private void createMenuHelper() {
		menuHelper = new ImagePopup((Activity) getContext(), new BookViewCallback(CommBookView.this));
		menuHelper.setOnDismissListener(new EmptyDismissListener((VipImageActivity) getContext()));
	}

	private void showMenu() {
		fireShowMenuEvent();
	}

	/**
	 * Calls setFullScreen(true), the same call getUpPage uses to move back a page, and reports its
	 * result.
	 */
	private boolean canTurnUp() {
		if (currentPage != null && !isLoading) {
			if (currentPage.setFullScreen(true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls setHorizontal(true), the same call getDownPage uses to move forward a page, and
	 * reports its result.
	 */
	private boolean canTurnDown() {
		if (currentPage != null && !isLoading) {
			if (currentPage.setHorizontal(true)) {
				return true;
			}
		}
		return false;
	}

	// 更新翻页效果
	private void updatePageSwitchState(boolean bright) {
		// For a left-corner curl (true) it recomputes noPrevPage; otherwise it recomputes
		// noNextPage. DrawNextTune reads these flags to decide whether a neighbouring chapter part
		// must be loaded.
		if (bright) {
			if (canTurnUp()) {
				pageswitch.noPrevPage = false;
			} else {
				pageswitch.noPrevPage = true;
			}
		} else {
			if (canTurnDown()) {
				pageswitch.noNextPage = false;
			} else {
				pageswitch.noNextPage = true;
			}
		}

	}

	// 同步翻页效果
	private void syncPageSwitch() {
		// On release it recomputes the flag for the side opposite the corner in use, just before
		// handleTuneTouch clears both flags.
		if ((pageswitch.isLeftCorner() == false) && !pageswitch.noNextPage) {
			if (canTurnUp()) {
				pageswitch.noPrevPage = false;
			} else {
				pageswitch.noPrevPage = true;
			}
		} else if ((pageswitch.isLeftCorner() == true) && !pageswitch.noPrevPage) {
			if (canTurnDown()) {
				pageswitch.noNextPage = false;
			} else {
				pageswitch.noNextPage = true;
			}
		}
	}

	/**
	 * Posted by scheduleHideScrollbar, which cancels any pending copy first.
	 */
	private Runnable hideScrollbarTask = new ScrollbarUpdater(CommBookView.this);

	/**
	 * Records whether the thumb or the thin line was drawn last.
	 */
	private boolean isScrollbarShown = false;
	/**
	 * Set by onScroll and cleared by onFling. computeScroll uses it to choose between a plain
	 * invalidate and refreshPage.
	 */
	private boolean isScrolling = false;

	/**
	 * The argument is passed to scheduleTurn as its back flag, so true posts prevPageTask.
	 */
	private void turnPage(boolean goForward) {
		scheduleTurn(goForward);
	}

	long lastEventTime = 0;

	/**
	 * Uses the application context, and this view receives the detector's callbacks.
	 */
	private void initGestureDetector() {
		gestureScanner = new GestureDetector(getContext().getApplicationContext(), this);
	}

	// 自动翻页
	Runnable autoScrollTask = new AutoScrollTask(this);

	/**
	 * 自动滚动一步
	 */
	final void autoScrollStep() {
		if (currentlineposition == getheadheight()) {
			refreshPage(true);
		}
		currentlineposition += 2;
		if (currentlineposition > screenHeight - gettailheight() - getheadheight()) {
			currentlineposition = getheadheight();
		}
		if (currentlineposition == getheadheight()) {
			getDownPage();
		}
		refreshPage(true);
	}

	/**
	 * Stops auto mode and reports event code 3 to listeners.
	 */
	private void stopAndFireAutoMove() {
		stopAuto();
		fireAutoMoveEvent(3);
	}

	/**
	 * Forgets which side nextPage was prepared for without releasing it, so the next
	 * loadAdjacentChapter call loads it again.
	 */
	public void resetNextFlags() {
		isNextReady = false;
		isPrevReady = false;
	}

	/**
	 * 向上翻页
	 */
	final void startUpTurn() {
		// Mode 1 simulates a press near the bottom-left (x about 10, 100 px above the bottom) so
		// the curl runs backwards. The current page must be rendered into mCurPageBitmap before
		// setPageBitmap. The flags must be updated before DrawNextTune reads them.
		if (currentPage != null) {
			switch (tunpagemode) {
			case 1:
				float posupY = screenHeight - 100;
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
				drawPageByTypeFast(currentPage, mCurPageCanvas, false);
				pageswitch.setPageBitmap(mCurPageBitmap);
				pageswitch.setCornerFromTouch(10.02f, posupY + 0.01f);// 设置动画起始位置,
				updatePageSwitchState(true);
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
				// The event fired depends on the corner and flags that setCornerFromTouch and
				// updatePageSwitchState just set.
				if (pageswitch.isLeftCorner() == true) {
					if (pageswitch.noPrevPage) {
						// 已经无法再划了
						firePageTopEvent();
					} else {
						firePageUpEvent();
					}
				}
				if (pageswitch.isLeftCorner() == false) {
					if (pageswitch.noNextPage) {
						// 已经无法再划了
						firePageEndEvent();
					} else {
						firePageDownEvent();
					}
				}
				// Starts the curl from a point that differs slightly from the corner set at 524.
				pageswitch.onPressAt(10.01f, posupY);
				doinvalidate();// 更新画面
				break; // 翻页切换模式
			case 2:
			case 5:
				// Modes 2 and 5 stop any running slide and render the current page into
				// pagego.pageCanvas. startOffset is 0 and currentOffset 1, the opposite sign to
				// startDownTurn, before finishTuneMove reads the drag distance and fires the
				// event.
				pagego.abortScroll();
				pagego.direction = 0;
				pagego.clearPage();
				pagego.startOffset = 0;
				pagego.currentOffset = 1;
				drawPageByTypeFast(currentPage, pagego.pageCanvas, false);
				finishTuneMove(false);
				pagego.startAnimation(tunpageTime);
				doinvalidate();// 更新画面
				break; // 翻页动画模式
			// Plain modes move the page at once through getUpPage without animation.
			case 0:
			case 3:
			case 4:
				getUpPage();// 普通模式
				doinvalidate();
				break;
			}
		}
	}

	/**
	 * 向下翻页
	 */
	final void startDownTurn() {
		// Mirror of startUpTurn. The simulated press is 10 px in from the right edge and 100 px
		// above the bottom.
		if (currentPage != null) {
			float posdownX = screenWidth - 10;
			float posdownY = screenHeight - 100;
			switch (tunpagemode) {
			case 1:
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
				drawPageByTypeFast(currentPage, mCurPageCanvas, false);
				pageswitch.setCornerFromTouch(posdownX + 0.01f, posdownY + 0.01f);// 设置动画起始位置,
				pageswitch.setPageBitmap(mCurPageBitmap);
				updatePageSwitchState(false);
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
				if (pageswitch.isLeftCorner() == true) {
					if (pageswitch.noPrevPage) {
						// 已经无法再划了
						firePageTopEvent();
					} else {
						firePageUpEvent();
					}
				}
				if (pageswitch.isLeftCorner() == false) {
					if (pageswitch.noNextPage) {
						// 已经无法再划了
						firePageEndEvent();
					} else {
						firePageDownEvent();
					}
				}
				pageswitch.onPressAt(posdownX, posdownY);
				doinvalidate();// 更新画面
				break; // 翻页切换模式
			case 2:
			case 5:
				pagego.abortScroll();
				pagego.direction = 0;
				pagego.clearPage();
				// startOffset is the screen width and currentOffset is one less, the opposite sign
				// to startUpTurn.
				pagego.startOffset = screenWidth;
				pagego.currentOffset = screenWidth - 1;
				drawPageByTypeFast(currentPage, pagego.pageCanvas, false);
				finishTuneMove(false);
				pagego.startAnimation(tunpageTime);
				doinvalidate();// 更新画面
				break; // 翻页动画模式
			case 0:
			case 3:
			case 4:
				getDownPage();// 普通模式
				doinvalidate();
				break;
			}
		}
	}

	/**
	 * 设置效果当前的效果方向，以对动画效果进行限制
	 */
	private void updatePagegoDirection() {
		// Called before pagego.direction is overwritten. It recomputes the flag of the opposite
		// side for the direction being left: noPrevPage after a forward drag (1), noNextPage after
		// a backward drag (2).
		if (pagego.direction == 1 && !pagego.noNextPage) {
			// 已经无法再往下划，则只允许向上划
			if (canTurnUp()) {
				pagego.noPrevPage = false;
			} else {
				pagego.noPrevPage = true;
			}
		} else if (pagego.direction == 2 && !pagego.noPrevPage) {
			// 已经无法再往上划，则只允许向下划
			if (canTurnDown()) {
				pagego.noNextPage = false;
			} else {
				pagego.noNextPage = true;
			}
		}
	}

	/**
	 * Runs on each move. A negative drag distance means forward (1), a positive one backward (2),
	 * and zero clears the direction. Flags are recomputed and the under-page is redrawn only when
	 * the direction changes, so DrawNextTune, which may load a chapter, runs once per change.
	 */
	private void updateTuneFrame() {
		float dxp = pagego.getDragDistance();
		if (dxp < 0) {
			if (pagego.direction != 1) {
				updatePagegoDirection();
				pagego.direction = 1;// 向下划
				if (canTurnDown()) {
					pagego.noNextPage = false;
				} else {
					pagego.noNextPage = true;
				}
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
			}
		} else if (dxp == 0) {
			updatePagegoDirection();
			pagego.direction = 0;
		} else if (dxp > 0) {
			if (pagego.direction != 2) {
				updatePagegoDirection();
				pagego.direction = 2;
				// 向上划
				if (canTurnUp()) {
					pagego.noPrevPage = false;
				} else {
					pagego.noPrevPage = true;
				}
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
			}
		}
	}

	/**
	 * 更新下一页内容
	 * 
	 * @param canvas
	 */
	@Override
	public void DrawNextTune(Canvas canvas) {
		// Renders the page revealed under the turning one. When the current part has nothing more
		// in that direction, the neighbouring part is loaded and drawn. If no neighbour exists,
		// only the current page's chrome is drawn, with no body. Otherwise the current page is
		// drawn again after the caller's canTurnUp or canTurnDown call.
		switch (tunpagemode) {
		case 1:// 划页模式
			if ((pageswitch.isLeftCorner() == false) && pageswitch.noNextPage) {
				if (loadAdjacentChapter(true)) {
					drawPageByTypeFast(nextPage, canvas, true);
				} else {
					drawPageByType(currentPage, canvas, true);
				}
			} else if ((pageswitch.isLeftCorner() == true) && pageswitch.noPrevPage) {
				if (loadAdjacentChapter(false)) {
					drawPageByTypeFast(nextPage, canvas, true);
				} else {
					drawPageByType(currentPage, canvas, true);
				}
			} else {
				drawPageByTypeFast(currentPage, canvas, true);
			}
			break;
		case 2:// 翻动模式
		case 5:// 翻动模式
			if (pagego.direction == 1 && pagego.noNextPage) {
				if (loadAdjacentChapter(true)) {
					drawPageByTypeFast(nextPage, canvas, true);
				} else {
					drawPageByType(currentPage, canvas, true);
				}
			} else if (pagego.direction == 2 && pagego.noPrevPage) {
				if (loadAdjacentChapter(false)) {
					drawPageByTypeFast(nextPage, canvas, true);
				} else {
					drawPageByType(currentPage, canvas, true);
				}
			} else {
				drawPageByTypeFast(currentPage, canvas, true);
			}
			break;
		}
	}

	/**
	 * The header prefix is the page title, or "0.00" when there is no page.
	 */
	public String formatProgress(PageRenderer currentpage) {
		if (currentpage != null) {
			return currentpage.getTitle();
		} else {
			return "0.00";
		}
	}

	/**
	 * A vertical-only fling. It starts at getPageCount() and is bounded by getCurrentPage() below
	 * and getPageHeight() above. computeScroll then applies the positions frame by frame.
	 */
	public void flingScroll(int velocity) {
		if (currentPage != null) {
			abortAnimation();
			int maxY = currentPage.getPageHeight();
			int minY = currentPage.getCurrentPage();
			int curY = currentPage.getPageCount();
			// X start, velocity and bounds are all 0, so only Y moves.
			mScroller.fling(0, curY, 0, velocity, 0, 0, minY, maxY);
			refreshPage(false);
		}
	}

	/**
	 * Starts auto mode with code 3, then hands the current page to the loader through speakPage.
	 */
	public void startAutoPlay(BaseImageLoader ms) {
		startAuto(3);
		speakPage(ms);
	}

	/**
	 * Clears lockmove on every press. Modes 0, 3 and 4 stop any running fling and return true so
	 * the detector keeps reporting this gesture. The other modes return false.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		lockmove = false;
		switch (tunpagemode) {
		case 0:
		case 3:
		case 4:
			abortAnimation();
			return true;
		}
		return false;
	}

	/**
	 * Draws nothing when recycled or when ishome is set. With no page, or while loading, only the
	 * background is drawn. Image books use drawPageFull and text books use drawPageFrame.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (recycled) {
			return;
		}
		if (ishome) {
			return;
		}
		if (currentPage != null && !isLoading) {
			try {
				if (isImage) {
					drawPageFull(currentPage, canvas);
				} else {
					drawPageFrame(currentPage, canvas);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else {
			drawBackground(canvas);
		}
	}

	/**
	 * Flings are ignored while lockmove is set, and any running fling is aborted. Modes 1, 2 and 5
	 * return false because their own handlers take the gesture.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		isScrolling = false;
		if (lockmove) {
			abortAnimation();
			return true;
		}
		if (currentPage == null || isLoading) {
			return true;
		}
		switch (tunpagemode) {
		case 0:
			// In mode 0 only flings that are mostly vertical scroll, with velocity scaled by
			// moveScale. For example, -2000 px/s at a scale of 1.5 gives -3000.
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				// 横向拖动无效
			} else {
				int curvelocity = Math.round(AppSettings.moveScale * velocityY);
				flingScroll(curvelocity);
			}
			break;
		case 1:
		case 2:
		case 5:
			return false;
		case 3:
		case 4:
			if (isEventMoved(e1, e2)) {
				// In modes 3 and 4 a moved gesture faster than 500 px/s on either axis turns the
				// page. The sign on the dominant axis decides: positive goes back, negative goes
				// forward.
				if (Math.abs(velocityX) > 500 || Math.abs(velocityY) > 500) {
					if (Math.abs(velocityX) >= Math.abs(velocityY)) {
						if (velocityX > 0) {
							turnPage(true);
						} else {
							turnPage(false);
						}
					} else {
						if (velocityY > 0) {
							turnPage(true);
						} else {
							turnPage(false);
						}
					}
				}
			}
			break;
		}
		return true;
	}

	// touch
	@Override
	public void onLongPress(MotionEvent e) {
		if (currentPage == null || isLoading) {
			return;
		}
		// Only in mode 0 with auto scroll or auto reading on. A press in the upper half fires
		// event 1 and one in the lower half fires event 2.
		if ((AppSettings.isAutoScroll || AppSettings.isAutoReading) && tunpagemode == 0) {
			int mid = screenHeight / 2;
			float evetc = e.getY();
			if (evetc < mid) {
				fireAutoMoveEvent(1);
			} else {
				fireAutoMoveEvent(2);
			}

		}
	}

	/**
	 * Only mode 0 scrolls; the other known modes return false, and unknown modes consume the
	 * event. isScrolling is set so computeScroll invalidates instead of refreshing.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		isScrolling = true;
		abortAnimation();
		if (e1 == null || e2 == null || currentPage == null || isLoading) {
			return false;
		}
		switch (tunpagemode) {
		case 0:
			// Without hardware acceleration, sub-pixel moves are not consumed.
			if (!ishwaccess && Math.abs(distanceY) < 1) {
				return false;
			}
			// A pagestatus of magnitude 2 or more, or lockmove, consumes the gesture without
			// scrolling.
			if (Math.abs(pagestatus) >= 2) {
				return true;
			}
			if (lockmove) {
				return true;
			}
			if (isImage) {
				// For images the screen distance is divided by the zoom and rounded. For example,
				// 30 px at zoom 2 scrolls 15.
				final float n = distanceY / currentPage.getZoom();
				scrollByDistance((float) Math.round(n));
			} else {
				if (!ishwaccess) {
					final float n = distanceY * 1;
					scrollByDistance((float) Math.round(n));
				} else {
					scrollByDistance(distanceY);
				}
			}
			return true;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return false;
		default:
			return true;
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * First checks for an item under the tap. An item with bitmapMode 1 opens the image popup.
	 * Otherwise, including when the lookup throws, the tap goes to handleTapZone.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		abortAnimation();
		try {
			DrawItem linebase = currentPage.getPageAt(e.getY());
			if (linebase != null && linebase.bitmapMode == 1) {
				handleTapItem(linebase);
				return true;
			}
		} catch (Exception e1) {
			ThrowableExtension.printStackTrace(e1);
		}
		handleTapZone(e);
		return true;
	}

	/**
	 * When ischangepop or ishome is set, the new size is only recorded. A zero width or height is
	 * also only recorded, with no relayout.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!ischangepop && !ishome) {
			if (w == 0 || h == 0) {
				this.screenWidth = w;
				this.screenHeight = h;
				return;
			}
			// Landscape means wider than tall; 1920x1080 is landscape. The old and new values
			// decide whether orientation changed.
			boolean oldscape = (oldw - oldh) > 0;
			boolean newscape = (w - h) > 0;

			// Relayout happens only when the size really changed, unless alwaysRelayout forces it.
			if (w != this.screenWidth || h != this.screenHeight || AppSettings.alwaysRelayout) {
				this.screenWidth = w;
				this.screenHeight = h;
				boolean nowauto = false;
				// Auto reading in mode 3 fires event 3 before relayout, and stopAndFireAutoMove is
				// called again after it.
				if (AppSettings.isAutoReading && AppSettings.autoMode == 3) {
					fireAutoMoveEvent(3);
					nowauto = true;
				}
				// When orientation is unchanged, the relayout is wrapped in prepare and release on
				// the current page.
				if (newscape == oldscape) {
					if (currentPage != null) {
						currentPage.prepare();
					}
					relayoutPages(false, false);
					if (currentPage != null) {
						currentPage.release();
					}
				} else {
					// When orientation changes, fromOpenBook=true is passed, so doRelayout
					// restarts auto reading from the header line.
					relayoutPages(false, true);
				}
				if (nowauto) {
					stopAndFireAutoMove();
				}
				// If a finger is down in an animated mode, the off-screen page is redrawn at the
				// new size so the running gesture uses it.
				if (mCurPageCanvas != null && isTouching) {
					if ((tunpagemode == 1) || (tunpagemode == 2) || (tunpagemode == 5)) {
						drawPageByTypeFast(currentPage, mCurPageCanvas, false);
					}
				}
			}
		} else {
			// When ischangepop or ishome is set, only the size fields are updated.
			this.screenWidth = w;
			this.screenHeight = h;
		}
	}

	// 触摸处理
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Does nothing without a page or after recycling. The scrollbar gets the first chance and
		// consumes events only while its thumb is dragged. Its errors are printed and the event is
		// passed on.
		boolean result = false;
		if (recycled || currentPage == null) {
			return false;
		}
		try {
			result = handleScrollbarTouch(ev);
			if (result) {
				return true;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Mode 1 goes to the page-curl handler, modes 2 and 5 to the slide handler, and every
		// other mode to the GestureDetector.
		if (tunpagemode == 1) {
			result = handleTuneTouch(ev);
		} else if (tunpagemode == 2 || tunpagemode == 5) {
			result = handleTuneTouchEvent(ev);
		} else {
			result = gestureScanner.onTouchEvent(ev);
		}
		return result;
	}

	/**
	 * Returns true at once if nextPage is already prepared for the requested side. Otherwise it
	 * finds the path of the neighbouring part, loads it into nextPage and lays it out. It returns
	 * false and clears both ready flags when there is no neighbour or the book is a comic.
	 */
	public boolean loadAdjacentChapter(boolean next) {
		if (next && isNextReady) {
			return true;
		}
		if (!next && isPrevReady) {
			return true;
		}
		// Without a chapter manager nothing can be loaded, and both ready flags are cleared.
		if (chapterManager == null) {
			isNextReady = false;
			isPrevReady = false;
			return false;
		}
		String curDir = chapterManager.getBookKey();
		String chapterPath = null;
		String progress = "%";
		String title = "";
		String author = "";
		try {
			ChapterItem cml = null;
			// The chapter at currentposition decides the neighbour. An index out of range throws,
			// and the catch below leaves chapterPath null.
			cml = (ChapterItem) chapterManager.getChapters().get(currentposition);
			if (next) {
				// The following part is tried inside the same chapter first. The label counts
				// chapters as currentposition + 1.
				chapterPath = cml.nextPage();
				if (chapterPath != null) {
					int temp = cml.pageCount();
					if (temp > 1) {
						// getIndex is zero-based, so the following part shows as index + 2.
						// For example, part index 0 of 3 gives "[2/3]".
						progress = "[" + (cml.getIndex() + 2) + "/" + temp + "]";
					}
					title = cml.name.trim();
					author = (currentposition + 1) + "/"
							+ chapterManager.getChapters().size()
							+ AareadApp.getResourceText(R.string.rq);
				} else {
					// 取下一章的第一部分
					cml = null;
					// At the end of a chapter, the first part of the following chapter is used.
					// Its label is index + 1 and its chapter number is currentposition + 2.
					if ((currentposition + 1) < chapterManager.getChapters().size()) {
						cml = (ChapterItem) chapterManager.getChapters().get(currentposition + 1);
						if (cml != null) {
							cml.moveToFirst();
						}
					}
					if (cml != null) {
						chapterPath = cml.currentPage();
						int temp = cml.pageCount();
						if (temp > 1) {
							// For example, after moveToFirst an index of 0 with 3 parts gives
							// "[1/3]".
							progress = "[" + (cml.getIndex() + 1) + "/" + temp + "]";
						}
						title = cml.name.trim();
						author = currentposition + 2 + "/"
								+ chapterManager.getChapters().size()
								+ AareadApp.getResourceText(R.string.rq);
					}

				}
			} else {
				// 返回上一章内容
				chapterPath = cml.prevPage();
				// Going back within a chapter, the part label is getIndex() with nothing added.
				// For example, index 2 of 3 gives "[2/3]".
				if (chapterPath != null) {
					int temp = cml.pageCount();
					if (temp > 1) {
						progress = "[" + (cml.getIndex()) + "/" + temp + "]";
					}
					title = cml.name.trim();
					author = (currentposition + 1) + "/"
							+ chapterManager.getChapters().size()
							+ AareadApp.getResourceText(R.string.rq);
				} else {
					// 取上一章的最后一部分
					cml = null;
					// At the start of a chapter, the last part of the chapter before is used. The
					// range check makes chapter 0 have no previous part.
					if (((currentposition - 1) >= 0)
							&& ((currentposition - 1) < chapterManager.getChapters().size())) {
						cml = (ChapterItem) chapterManager.getChapters().get(currentposition - 1);
						if (cml != null) {
							cml.moveToLast();
						}
					}
					if (cml != null) {
						chapterPath = cml.currentPage();
						int temp = cml.pageCount();
						if (temp > 1) {
							progress = "[" + (cml.getIndex() + 1) + "/" + temp + "]";
						}
						title = cml.name.trim();
						// Here the chapter number shown is currentposition itself, which is the
						// 1-based number of the chapter before.
						author = currentposition + "/"
								+ chapterManager.getChapters().size()
								+ AareadApp.getResourceText(R.string.rq);
					}
				}
			}
		} catch (Exception e) {
			// Any failure while reading chapters only clears the author text; a path already found
			// is still loaded.
			author = "";
		}
		// No neighbour on either side means nothing is prepared.
		if (chapterPath == null) {
			// 没有上一张或者下一张，则不载入
			isNextReady = false;
			isPrevReady = false;
			return false;
		}
		if (chapterPath != null) {
			chapterPath = chapterPath.trim();
			// A relative path is resolved under aaReadPath and the book key. For example,
			// "c1/p2.jpg" in book "b" becomes aaReadPath/b/c1/p2.jpg.
			if (chapterPath.startsWith("/") == false) {
				chapterPath = AppSettings.aaReadPath + File.separator + curDir + File.separator
						+ chapterPath;
			}
		}

		String bp = chapterManager.getBookInfo().bookPath;
		boolean isValidImage = false;
		// An empty or whitespace-only bookPath marks every part that is not .txt or .json as
		// comic.
		if (bp != null && (bp.trim().length() != 0)) {
			isValidImage = true;
		}

		// .txt and .json parts always load as text. Other parts load as images when the book is an
		// image book, and count as comic otherwise.
		if (chapterPath.endsWith(".txt")) {
			isNextImage = false;
			isNextComic = false;
		} else if (chapterPath.endsWith(".json")) {
			isNextImage = false;
			isNextComic = false;
		} else if (!isValidImage) {
			// Comic parts are never prepared here.
			isNextImage = false;
			isNextComic = true;
		} else {
			if (chapterManager.isImageBook()) {
				isNextImage = true;
				isNextComic = false;
			} else {
				isNextImage = false;
				isNextComic = true;
			}
		}

		// Comic parts clear both ready flags and return false.
		if (isNextComic) {
			isNextReady = false;
			isPrevReady = false;
			return false;
		}

		// The existing renderer is reused when it is already of the right type. Otherwise the old
		// one is invalidated and replaced.
		if (!isNextImage) {
			if (nextPage != null && nextPage instanceof TextPager) {
				((TextPager) nextPage).setConverter(this.matchManager);
				((TextPager) nextPage).open(curDir, chapterPath, 0, getheadheight());
			} else {
				if (nextPage != null) {
					((PageRenderer) nextPage).invalidateView();
				}
				nextPage = new TextPager();
				((TextPager) nextPage).setConverter(this.matchManager);
				((TextPager) nextPage).open(curDir, chapterPath, 0, getheadheight());
			}
			// Text is laid out at the font scale over the full width, with the page height between
			// header and tail.
			float curzoom = AppSettings.fontScale;
			int pageHeight = screenHeight - getheadheight() - gettailheight();
			nextPage.scrollBy(curzoom, screenWidth, pageHeight, true);
		} else {
			if (nextPage != null && nextPage instanceof GifPageRenderer) {
				((GifPageRenderer) nextPage).load(chapterPath, 0, getheadheight());
			} else {
				if (nextPage != null) {
					((PageRenderer) nextPage).invalidateView();
				}
				nextPage = new GifPageRenderer(chapterPath, 0, getheadheight());
			}
			updateBackground(nextPage.getPageStart());
			float curzoom = AppSettings.fontScale / 1.5f;
			// This local int named currentPage hides the field inside this block. It is the usable
			// width divided by the zoom. For example, fontScale 1.5 gives zoom 1.0, and 1080 minus
			// 20+20 padding gives 1040.
			int currentPage = Math.round((screenWidth - AppSettings.padLeft - AppSettings.padRight) / curzoom);
			int pageHeight = screenHeight - getheadheight() - gettailheight();
			nextPage.scrollBy(curzoom, currentPage, pageHeight, true);

		}

		// A following part opens at its first page. A preceding part is positioned with onLayout,
		// which the comment on this line marks as its last page.
		if (next) {
			isNextReady = true;
			isPrevReady = false;
			nextPage.setPageIndex(0);// 设置当前页为首页
		} else {
			isPrevReady = true;
			isNextReady = false;
			nextPage.onLayout();// 设置当前页为尾页
		}

		// The labels built above become the header texts of the prepared page.
		nextPage.setPageText(progress, title, author, mPaint);

		return true;
	}

	/**
	 * A colour whose alpha is 0 is reported to listeners as 0.
	 */
	private void updateBackground(int inten) {
		if (extractAlpha(inten) == 0) {
			fireBackgroundchanged(0);
		} else {
			fireBackgroundchanged(inten);
		}
	}

	/**
	 * Returns the top 8 bits of a packed ARGB int; 0xFF202020 gives 255.
	 */
	private int extractAlpha(int color) {
		return (color >> 24) & 0xFF;
	}

	/**
	 * Text-book counterpart of drawPageFull. It draws nothing while paused or loading, and it has
	 * no small-screen black override for the marker line.
	 */
	protected void drawPageFrame(PageRenderer currentpage, Canvas canvas) {
		if (!isOnPause && !isLoading) {
			canvas.save();
			switch (tunpagemode) {
			case 1:
				drawCanvasTunpage(canvas, this);
				break; // 翻页切换模式
			case 2:
			case 5:
				drawCanvasTunpage1(canvas, this);
				break; // 翻页动画模式
			case 0:
			case 3:
			case 4:
				drawPageByTypeFast(currentpage, canvas, true);
				break;
			}
			if (AppSettings.autoMode == 2) {
				mPaint.setColor(AppSettings.textColor);
				// 横竖屏时，红线都要位于书籍的前面，才会可见
				if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
					canvas.drawLine(0, currentlineposition, 10, currentlineposition, mPaint);
				} else {
					canvas.drawLine(0, currentlineposition, screenWidth, currentlineposition, mPaint);// 画滚动线
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Only auto reading in autoMode 3 loads the page's file name into the loader. The result is
	 * true once a name exists, even if loading it throws. In every other mode it returns true
	 * without loading.
	 */
	public boolean speakPage(BaseImageLoader tms) {
		boolean result = false;
		if (AppSettings.isAutoReading && AppSettings.autoMode == 3) {
			if (currentPage != null) {
				if ((tms != null)) {
					String pageText = currentPage.getFileName();
					if (pageText != null) {
						result = true;
						try {
							tms.load(pageText);
						} catch (Exception e) {
						}
					}
				}
				refreshPage(true);
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Text books only. The position is read before the reload because reloadPage relays out the
	 * page, and it is restored afterwards.
	 */
	public void reopenBook() {
		if (currentPage != null && currentPage instanceof TextPager) {
			int cl = getCurrentPosition();
			((TextPager) currentPage).setConverter(this.matchManager);
			((TextPager) currentPage).reload(this.matchManager);
			reloadPage(true);
			setCurrentPosition(cl);
			refreshPage(true);
		}

	}

	/**
	 * Releases the loader, then clears the page cache and redraws.
	 */
	public void stopSpeaking(BaseImageLoader tms) {
		if (currentPage != null) {
			if ((tms != null)) {
				tms.release();
			}
			currentPage.clearCache();
			refreshPage(true);
		}
	}

	/**
	 * 绘制标题 底部信息等
	 * 
	 * @param pendingPage
	 * @param canvas
	 */
	public void drawHeaderInfo(PageRenderer pendingPage, Canvas canvas) {
		// Title text is the progress prefix followed by the title. The author is centred in the
		// space left over, and the footer is right-aligned, all inside the header band.
		if (AppSettings.isShowTitle && !demomode) {
			if ((AppSettings.isShowTitle1 || AppSettings.isShowTitle2 || AppSettings.isShowTitle3)) {
				TextItem workitem;
				workitem = pendingPage.getTextLine();
				if (workitem.title != null && workitem.author != null && workitem.footer != null) {
					ssb.setLength(0);
					String name = ssb.append(formatProgress(pendingPage)).append(workitem.title).toString();
					String c = workitem.author;
					String f = workitem.footer;
					int nwidth = workitem.titleWidth;
					int cwidth = workitem.authorWidth;
					int fwidth = workitem.footerWidth;
					// The measured title width is cached in the TextItem and keyed by string
					// length in index. It is measured again only when the length changes.
					if (workitem.index != name.length()) {
						nwidth = getStrLen(name);
						workitem.index = name.length();
						workitem.titleWidth = nwidth;
					}
					// dm is the width left between title and footer. For example, 1080 - 300 - 100
					// - 20 - 20 = 640.
					int dm = screenWidth - nwidth - fwidth - AppSettings.padTailLeft
							- AppSettings.padTailRight;
					if (AppSettings.isShowTitle1) {
						drawrect(canvas, name, AppSettings.padTailLeft, 0,
								AppSettings.padTailLeft + nwidth, getheaddrawheight());
					}
					if (AppSettings.isShowTitle2) {
						// If the author fits, it is centred. For example, with dm 640 and a width
						// of 200 it starts at 20+300+220 = 540. Otherwise it starts 2 px after the
						// title.
						if (dm > cwidth) {
							// 居中方式
							drawrect(canvas, c, AppSettings.padTailLeft + nwidth + (dm - cwidth)
									/ 2, 0, screenWidth - fwidth - AppSettings.padTailRight,
									getheaddrawheight());
						} else {
							drawrect(canvas, c, AppSettings.padTailLeft + nwidth + 2, 0,
									screenWidth - fwidth - AppSettings.padTailRight - 2,
									getheaddrawheight());
						}
					}
					if (AppSettings.isShowTitle3) {
						drawrect(canvas, f, screenWidth - fwidth - AppSettings.padTailRight, 0,
								screenWidth - AppSettings.padTailRight, getheaddrawheight());
					}
				}
			}
		}
	}

	public synchronized void relayoutPages(boolean animation, boolean fromOpenBook) {
		// Skipped while loading, after recycling, when screenWidth is 10, or when no page is open.
		// Any running animation is aborted first.
		if (isLoading || screenWidth == 10 || recycled) {
			return;
		}
		if (currentPage == null) {
			return;
		}
		abortAnimation();
		doRelayout(animation, fromOpenBook);
	}

	private synchronized void doRelayout(boolean animation, boolean fromOpenBook) {
		try {
			// isLoading stays true during layout so draws and refreshes skip half-laid-out pages.
			isLoading = true;
			// If initCanvas fails, the hosting activity is finished instead.
			if (initCanvas()) {
				if (!isImage) {
					float curzoom = AppSettings.fontScale;
					currentPage.scrollBy(curzoom, screenWidth, screenHeight - getheadheight()
							- gettailheight(), animation);
				} else {
					float curzoom = AppSettings.fontScale / 1.5f;
					int currentPages = Math.round((screenWidth - AppSettings.padLeft - AppSettings.padRight) / curzoom);
					int pageHeight = screenHeight - getheadheight() - gettailheight();
					currentPage.scrollBy(curzoom, currentPages, pageHeight, animation);
				}
				if (mCurPageBitmap != null) {
					mCurPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
				}
				// A prepared neighbour is laid out with the same rules, so a later swap shows it
				// at the current size.
				if ((isNextReady || isPrevReady) && nextPage != null) {
					if (!isNextImage) {
						float curzoom = AppSettings.fontScale;
						nextPage.scrollBy(curzoom, screenWidth, screenHeight - getheadheight()
								- gettailheight(), true);
					} else {
						float curzoom = AppSettings.fontScale / 1.5f;
						int currentPages = Math.round((screenWidth - AppSettings.padLeft - AppSettings.padRight) / curzoom);
						int pageHeight = screenHeight - getheadheight() - gettailheight();
						nextPage.scrollBy(curzoom, currentPages, pageHeight, true);
					}
				}
				// Must be cleared before refreshPage, which returns early while loading.
				isLoading = false;
				pagestatus = 0;
				// After an open or orientation change with auto reading on, auto movement restarts
				// from the header line.
				if (fromOpenBook && AppSettings.isAutoReading) {
					stopmove = false;
					pagestatus = 0;
					currentlineposition = getheadheight();
					Logger.logInfo("doNewPage doautoscroll");
					startAutoMove();
				}

				refreshPage(false);
			} else {
				try {
					((Activity) this.getContext()).finish();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Mode-1 page-curl input. The down event prepares both bitmaps and the corner. A release
	 * without a drag either opens the menu (in the centre) or curls from the tapped point. Other
	 * gestures go to pageswitch. Any error returns false.
	 */
	public boolean handleTuneTouch(MotionEvent ev) {
		try {
			float y = ev.getY();
			float x = ev.getX();
			int action = ev.getAction();

			if (action == MotionEvent.ACTION_MOVE) {
				if (isTapping) {
					final int deltaX = (int) (x - downEvent.getX());
					final int deltaY = (int) (y - downEvent.getY());
					// The squared distance from the down point is compared with mTouchSlopSquare.
					// For example, dx 6 and dy 8 give 100; beyond the slop the gesture stops
					// counting as a tap.
					int distance = (deltaX * deltaX) + (deltaY * deltaY);
					if (distance > mTouchSlopSquare) {
						isTapping = false;
					}
				}
			}
			if (action == MotionEvent.ACTION_UP) {
				isTouching = false;
				// A centre tap resets the curl to its corner, clears both flags and opens the
				// menu.
				if (isCenterPressed && isTapping) {
					syncPageSwitch();
					pageswitch.noNextPage = false;
					pageswitch.noPrevPage = false;
					pageswitch.moveToCorner();
					showMenu();
					return true;
				} else if (isTapping) {
					// With isAlwaysDown a left-corner tap reaches both blocks, firing the up or
					// top event and then the down or end event.
					if (pageswitch.isLeftCorner() == true) {
						if (pageswitch.noPrevPage) {
							// 已经无法再划了
							firePageTopEvent();
						} else {
							firePageUpEvent();
						}
					}
					if (!(pageswitch.isLeftCorner()) || AppSettings.isAlwaysDown) {
						if (pageswitch.noNextPage) {
							// 已经无法再划了
							firePageEndEvent();
						} else {
							firePageDownEvent();
						}
					}
					pageswitch.onPressAt(x, y);
					invalidate();
					return true;
				}
			}

			// The order matters: the corner must be set before updatePageSwitchState reads
			// isLeftCorner, and the flags must be set before DrawNextTune uses them.
			if (action == MotionEvent.ACTION_DOWN) {
				isTouching = true;
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(ev);
				isTapping = true;
				if (isInCenter(x, y)) {
					isCenterPressed = true;
				} else {
					isCenterPressed = false;
				}
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
				pageswitch.setCornerFromTouch(x + 0.01f, y + 0.01f);
				drawPageByTypeFast(currentPage, mCurPageCanvas, false);
				pageswitch.setPageBitmap(mCurPageBitmap);
				updatePageSwitchState(pageswitch.isLeftCorner());
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
			}

			// If pageswitch does not take the gesture, release only resets the flags. If it does,
			// release fires the page event and starts the curl animation.
			if (pageswitch.onTouchEvent(ev, this, pageswitch.isLeftCorner()) == false) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					syncPageSwitch();
					pageswitch.noNextPage = false;
					pageswitch.noPrevPage = false;
				}
			} else {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (pageswitch.isLeftCorner() == true) {
						if (pageswitch.noPrevPage) {
							// 已经无法再划了
							firePageTopEvent();
						} else {
							firePageUpEvent();
						}
					}
					if (!pageswitch.isLeftCorner()) {
						if (pageswitch.noNextPage) {
							// 已经无法再划了
							firePageEndEvent();
						} else {
							firePageDownEvent();
						}
					}
					pageswitch.startAnimation(tunpageTime);
				}
			}
			doinvalidate();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Slide input for modes 2 and 5. Mode 5 tracks Y and mode 2 tracks X in currentOffset. Taps
	 * are turned into a one-pixel offset so finishTuneMove sees a direction. Any error returns
	 * false.
	 */
	public boolean handleTuneTouchEvent(MotionEvent ev) {
		try {
			if (pagego == null) {
				return false;
			}
			float y = ev.getY();
			float x = ev.getX();
			if (tunpagemode == 5) {
				pagego.currentOffset = y;
			} else if (tunpagemode == 2) {
				pagego.currentOffset = x;
			}
			int action = ev.getAction();

			// Each move checks the tap slop, then updates direction and the under-page.
			if (action == MotionEvent.ACTION_MOVE) {
				final int deltaX = (int) (x - downEvent.getX());
				final int deltaY = (int) (y - downEvent.getY());
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				if (isTapping && distance > mTouchSlopSquare) {
					isTapping = false;
				}
				updateTuneFrame();
			}
			if (action == MotionEvent.ACTION_UP) {
				isTouching = false;
				// A centre tap clears offsets, direction and flags, and opens the menu without
				// sliding.
				if (isCenterPressed && isTapping) {

					updatePagegoDirection();
					pagego.direction = 0;
					pagego.currentOffset = 0;
					pagego.startOffset = 0;
					pagego.noNextPage = false;
					pagego.noPrevPage = false;
					showMenu();
					return true;
				} else if (isTapping) {
					// A tap in the lower or right half sets currentOffset one pixel before
					// startOffset (forward). The other half sets it one pixel after, unless
					// isAlwaysDown is on.
					if (tunpagemode == 5) {
						if (y > screenHeight * 0.5) {
							pagego.currentOffset = pagego.startOffset - 1;
						} else {
							if (AppSettings.isAlwaysDown) {
								pagego.currentOffset = pagego.startOffset - 1;
							} else {
								pagego.currentOffset = pagego.startOffset + 1;
							}
						}
					} else if (tunpagemode == 2) {
						if (x > screenWidth * 0.5) {
							pagego.currentOffset = pagego.startOffset - 1;
						} else {
							if (AppSettings.isAlwaysDown) {
								pagego.currentOffset = pagego.startOffset - 1;
							} else {
								pagego.currentOffset = pagego.startOffset + 1;
							}
						}
					}

					updatePagegoDirection();
					pagego.direction = 0;
					finishTuneMove(true);
					pagego.startAnimation(tunpageTime);
					invalidate();
					return true;
				}
			}

			// A press stops any running slide, records the start coordinate on the tracked axis
			// and renders the current page into pagego.pageCanvas.
			if (action == MotionEvent.ACTION_DOWN) {
				isTouching = true;
				pagego.abortScroll();
				pagego.direction = 0;
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(ev);
				isTapping = true;
				if (isInCenter(x, y)) {
					isCenterPressed = true;
				} else {
					isCenterPressed = false;
				}
				pagego.clearPage();

				if (tunpagemode == 5) {
					pagego.startOffset = downEvent.getY();
				} else if (tunpagemode == 2) {
					pagego.startOffset = downEvent.getX();
				}
				drawPageByTypeFast(currentPage, pagego.pageCanvas, false);
			}

			// When pagego reports the gesture finished, the turn is completed and animated.
			// Otherwise ACTION_DOWN returns true to keep receiving events, and ACTION_UP resets
			// offsets and flags.
			if (pagego.handleTouch(ev) == true) {
				updatePagegoDirection();
				pagego.direction = 0;
				finishTuneMove(true);
				pagego.startAnimation(tunpageTime);
				invalidate();
			} else {
				if (action == MotionEvent.ACTION_DOWN) {
					return true;
				} else if (action == MotionEvent.ACTION_UP) {
					updatePagegoDirection();
					pagego.direction = 0;
					pagego.currentOffset = 0;
					pagego.startOffset = 0;
					pagego.noNextPage = false;
					pagego.noPrevPage = false;
				}
				invalidate();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 完成翻动，更新方向并触发翻页事件
	 * 
	 * @param animation
	 */
	private void finishTuneMove(boolean animation) {
		// Every caller sets pagego.direction to 0 just before calling, so the direction-change
		// tests pass and each finished turn fires exactly one event: down or end when going
		// forward, up or top when going back.
		float dx = pagego.getDragDistance();// 表示移动的距离，负数表示向左移动，正数表示向右移动
		if (dx < 0) {
			if (pagego.direction != 1) {
				updatePagegoDirection();
				pagego.direction = 1;// 向下划
				if (canTurnDown()) {
					pagego.noNextPage = false;
				} else {
					pagego.noNextPage = true;
				}
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
				if (!pagego.noNextPage) {
					firePageDownEvent();
				} else {
					firePageEndEvent();
				}
			}
		} else if (dx == 0) {
			updatePagegoDirection();
			pagego.direction = 0;
		} else if (dx > 0) {
			if (pagego.direction != 2) {
				updatePagegoDirection();
				pagego.direction = 2;
				// 向上划
				if (canTurnUp()) {
					pagego.noPrevPage = false;
				} else {
					pagego.noPrevPage = true;
				}
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);// 清屏
					DrawNextTune(mNextPageCanvas);
				}
				if (!pagego.noPrevPage) {
					firePageUpEvent();
				} else {
					firePageTopEvent();
				}
			}
		}
	}

	/**
	 * 向下翻页 返回true表示成功进行了翻页
	 * 
	 * @return
	 */
	private boolean getDownPage() {
		// Moves forward within the current part. At its end it aborts scrolling, preloads the next
		// part and fires the end event.
		if (currentPage == null || isLoading) {
			return false;
		}

		boolean canchange = currentPage.setHorizontal(true);
		if (canchange) {
			firePageDownEvent();
			return true;
		} else {
			abortAnimation();
			loadAdjacentChapter(true);
			firePageEndEvent();
			return false;
		}

	}

	private boolean getUpPage() {
		if (currentPage == null || isLoading) {
			return false;
		}
		// Moves back within the current part. At its start it preloads the previous part and fires
		// the top event.
		boolean canchange = currentPage.setFullScreen(true);
		if (canchange) {
			firePageUpEvent();
			return true;
		} else {
			abortAnimation();
			loadAdjacentChapter(false);
			firePageTopEvent();
			return false;
		}

	}

	/**
	 * Drops the prepared neighbour completely, then relays out with fromOpenBook=true.
	 */
	public synchronized void reloadPage(boolean animation) {
		isNextReady = false;
		isPrevReady = false;
		if (nextPage != null) {
			nextPage.recycle();
			nextPage.invalidateView();
			nextPage = null;
		}
		relayoutPages(animation, true);
	}

	/**
	 * A part prepared after the current one is preferred; the previous part is used only if there
	 * is none.
	 */
	public boolean swapPendingPage() {
		boolean swapped = false;
		if (isNextReady) {
			swapped = swapToNextPage();
		}
		if (!swapped && isPrevReady) {
			swapped = swapToPrevPage();
		}
		return swapped;
	}

	/**
	 * Exchanges pages and their image and comic flags. The old page becomes nextPage, is
	 * positioned with onLayout and is marked as the previous part, so going back needs no reload.
	 * Turn state is reset, and auto reading restarts from the header line.
	 */
	private boolean swapToNextPage() {
		if (!isNextReady || nextPage == null) {
			return false;
		}
		isNextReady = false;
		boolean oldImage = isImage;
		boolean oldComic = isComic;
		isImage = isNextImage;
		isComic = isNextComic;
		isNextImage = oldImage;
		isNextComic = oldComic;
		PageRenderer temp = currentPage;
		currentPage = nextPage;
		nextPage = temp;
		if (pageswitch != null) {
			pageswitch.noPrevPage = false;
			pageswitch.noNextPage = false;
		}
		nextPage.onLayout();
		isPrevReady = true;
		pagestatus = 0;
		stopmove = false;
		if (AppSettings.isAutoReading) {
			currentlineposition = getheadheight();
			startAutoMove();
		}
		return true;
	}

	/**
	 * Mirror of swapToNextPage. The old page is set to index 0 and marked as the following part.
	 */
	private boolean swapToPrevPage() {
		if (!isPrevReady || nextPage == null) {
			return false;
		}
		isPrevReady = false;
		boolean oldImage = isImage;
		boolean oldComic = isComic;
		isImage = isNextImage;
		isComic = isNextComic;
		isNextImage = oldImage;
		isNextComic = oldComic;
		PageRenderer temp = currentPage;
		currentPage = nextPage;
		nextPage = temp;
		if (pageswitch != null) {
			pageswitch.noPrevPage = false;
			pageswitch.noNextPage = false;
		}
		nextPage.setPageIndex(0);
		isNextReady = true;
		pagestatus = 0;
		stopmove = false;
		if (AppSettings.isAutoReading) {
			currentlineposition = getheadheight();
			startAutoMove();
		}
		return true;
	}

	/**
	 * A zero-duration Scroller move from getPageCount() by -frag; for example, frag 100 from 500
	 * ends at 400. Errors are ignored.
	 */
	public void startScrollBy(int frag) {

		try {
			abortAnimation();
			if (currentPage != null && mScroller != null) {
				int minY = currentPage.getPageCount();
				mScroller.startScroll(0, minY, 0, -frag, 0);
				refreshPage(true);
			}
		} catch (Exception e) {

		}
	}

	public int getCurrentLine() {
		if (currentPage != null && !isLoading) {
			return currentPage.getMarginTop();
		} else {
			return 0;
		}
	}

	public String getSpeakContent() {
		if (currentPage != null) {
			return currentPage.getFileName();
		}
		return null;
	}

	public String getPageContent() {
		if (currentPage != null && !isLoading) {
			return currentPage.getChapterTitle();
		}
		return "";
	}

	/**
	 * Same alpha rule as updateBackground: a transparent start colour is reported as 0.
	 */
	@Override
	public int getPix() {
		if (currentPage != null && !isLoading) {
			int pix = currentPage.getPageStart();
			if (extractAlpha(pix) == 0) {
				return 0;
			}
			return pix;
		} else {
			return 0;
		}
	}

	@Override
	public int getProgress() {
		if (currentPage != null && !isLoading) {
			// Truncates the double progress; 42.9 gives 42.
			return (int) getdoubleProgress();
		}
		return 0;
	}

	@Override
	public String getProgressString() {
		return formatProgress(currentPage);
	}

	@Override
	public double getdoubleProgress() {
		if (currentPage != null) {
			return currentPage.getProgress();
		} else {
			return 0.0;
		}
	}

	/**
	 * Calls onLayout on the current page, then clears the mode-1 bitmap and redraws.
	 */
	public void advancePage() {
		if (currentPage != null && !isLoading) {
			currentPage.onLayout();
			if (tunpagemode == 1) {
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);
			}
			refreshPage(true);
		}
	}

	/**
	 * Sets position through setMode. It is the counterpart of getCurrentPosition, which reads
	 * getPageWidth.
	 */
	public void setCurrentPosition(int currentindex) {
		if (currentPage != null && !isLoading) {
			currentPage.setMode(currentindex);
			if (tunpagemode == 1) {
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);
			}
			refreshPage(true);
		}
	}

	public void setCurrentLine(int lineindex) {
		if (currentPage != null && !isLoading) {
			currentPage.setPageIndex(lineindex);
			if (tunpagemode == 1 && mCurPageBitmap != null) {
				mCurPageBitmap.eraseColor(Color.TRANSPARENT);
			}
			refreshPage(true);
		}
	}

	/**
	 * The same three header texts go to the base class and to the current page.
	 */
	@Override
	public void setCurrentHead(String progress, String title, String position) {
		super.setCurrentHead(progress, title, position);
		currentPage.setPageText(progress, title, position, mPaint);
	}

	public int getCurrentPosition() {
		if (currentPage == null) {
			return 0;
		}
		return currentPage.getPageWidth();
	}

	/**
	 * Resets the prepared-neighbour state and opens the file in a renderer of the right type. It
	 * reuses the current one when the type matches. No layout happens here; that is left to
	 * relayoutPages or reloadPage.
	 */
	public void openBook(String path, String filename, boolean isimage, boolean iscomic) {
		isNextReady = false;
		isPrevReady = false;
		initMpaintScale();
		demomode = false;
		isLoading = true;
		this.isImage = isimage;
		this.isComic = iscomic;
		if (currentPage != null) {
			currentPage.recycle();
		}
		if (nextPage != null) {
			nextPage.recycle();
			nextPage.invalidateView();
			nextPage = null;
		}
		// For image books the background is reported from the first page's start colour.
		if (this.isImage) {
			if (currentPage != null && currentPage instanceof GifPageRenderer) {
				((GifPageRenderer) currentPage).load(filename, 0, getheadheight());
			} else {
				if (currentPage != null) {
					((PageRenderer) currentPage).invalidateView();
				}
				currentPage = new GifPageRenderer(filename, 0, getheadheight());
			}
			updateBackground(currentPage.getPageStart());
		} else {
			if (currentPage != null && currentPage instanceof TextPager) {
				((TextPager) currentPage).setConverter(this.matchManager);
				((TextPager) currentPage).open(path, filename, 0, getheadheight());
			} else {
				if (currentPage != null) {
					((PageRenderer) currentPage).invalidateView();
				}
				currentPage = new TextPager();
				((TextPager) currentPage).setConverter(this.matchManager);
				((TextPager) currentPage).open(path, filename, 0, getheadheight());
			}
		}
		isOnPause = false;
		isLoading = false;
	}

	/**
	 * Demo mode hides the title header and the scroller in the draw methods. The text is loaded as
	 * one indented block, then laid out through reloadPage.
	 */
	public void openDemo(String text) {
		isLoading = true;
		isImage = false;
		isComic = false;
		demomode = true;
		StringBuilder workstr = new StringBuilder();
		workstr.append(text);
		if (currentPage != null) {
			currentPage.recycle();
		}
		currentPage = new TextPager();
		((TextPager) currentPage).addIndentedBlockAt(workstr, 0, getheadheight());
		isOnPause = false;
		isLoading = false;
		reloadPage(true);
	}

	/**
	 * Text counterpart of drawPageImage. Instead of scaling, the canvas is translated by the
	 * header height so the page body starts at y=0.
	 */
	private void drawPageText(PageRenderer currentpage, Canvas canvas, boolean fast, boolean flag) {
		if (isOnPause || isLoading || recycled) {
			return;
		}
		if (currentpage == null || canvas == null) {
			return;
		}
		canvas.save();
		if (!fast) {
			drawBackground(canvas);
		}
		try {
			drawHeaderInfo(currentpage, canvas);
			if (!flag) {
				canvas.save();
				int mTopHeight = getheadheight();
				int mBottomHeight = gettailheight();
				canvas.clipRect(0, mTopHeight, screenWidth, screenHeight - mBottomHeight);
				canvas.translate(0, mTopHeight);
				currentpage.drawPage(canvas, mPaint, ishwaccess);
				canvas.restore();
			}
			drawTail(canvas);
			// The scroller is placed with the same formula as in drawPageImage.
			if (AppSettings.isShowScroller && !demomode) {
				if (scrollline != null) {
					if (isScrollbarActive && scrollbar != null && AppSettings.isScrollerMove) {
						float top = (float) currentpage.getScaledValue(scrollbar.getHeight(),
								screenHeight - gettailheight() - getheadheight()
										- scrollbar.getHeight());
						top = getheadheight() + top;
						canvas.drawBitmap(scrollbar, screenWidth - scrollbar.getWidth(), top,
								mPaint);
						isScrollbarShown = true;
					} else {
						float top = (float) currentpage.getScaledValue(scrollline.getHeight(),
								screenHeight - gettailheight() - getheadheight()
										- scrollline.getHeight());
						top = getheadheight() + top;
						canvas.drawBitmap(scrollline, screenWidth - scrollline.getWidth(), top,
								mPaint);
						isScrollbarShown = false;
					}
				}
			}

			// 画上下翻页图标

			if (tunpagemode == 0 && pagestatus != 0) {
				if (pagestatus > 0) {
					canvas.drawBitmap(tunpageup, (float) (screenWidth - tunpageup.getWidth()) / 2,
							(float) getheadheight(), mPaint);
				} else {
					canvas.drawBitmap(tunpagedown,
							(float) (screenWidth - tunpagedown.getWidth()) / 2,
							(float) (screenHeight - gettailheight() - tunpagedown.getHeight()),
							mPaint);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		canvas.restore();
	}

	/**
	 * Unlike doPause, drops both page references after invalidating them, so a new openBook is
	 * needed before anything draws.
	 */
	public void releasePages() {
		isOnPause = true;
		abortAnimation();
		if (currentPage != null) {
			currentPage.invalidateView();
			currentPage = null;
		}
		isNextReady = false;
		isPrevReady = false;
		if (nextPage != null) {
			nextPage.invalidateView();
			nextPage = null;
		}
		downEvent = null;
	}

	/**
	 * Recycles both pages but keeps the references, and clears the ready flags so neighbours are
	 * loaded again.
	 */
	@Override
	public void doPause() {
		isOnPause = true;
		abortAnimation();
		if (currentPage != null) {
			currentPage.recycle();
		}
		isNextReady = false;
		isPrevReady = false;
		if (nextPage != null) {
			nextPage.recycle();
		}
		super.doPause();
	}

	/**
	 * autoMode 3 stops instead of scrolling. Otherwise, unless paused, the first auto-scroll tick
	 * is posted after speed milliseconds.
	 */
	public void startAutoMove() {
		if (AppSettings.autoMode == 3) {
			stopAndFireAutoMove();
		} else if (!AppSettings.isAutoPaused) {
			stopmove = false;
			postDelayed(autoScrollTask, speed);
		}
	}

	private Runnable nextPageTask = new NextPageTask(CommBookView.this);

	private Runnable prevPageTask = new PrevPageTask(CommBookView.this);

	/**
	 * Posting runs the turn on a later pass of the UI thread's message queue, after the current
	 * touch or draw call returns.
	 */
	public void scheduleTurn(boolean back) {
		if (currentPage == null || isLoading) {
			return;
		}
		if (back) {
			post(prevPageTask);
		} else {
			post(nextPageTask);
		}
	}

	/**
	 * In modes 1, 2 and 5 the current page is rendered into mCurPageCanvas, which the animators
	 * draw from. Both values of fast end in postInvalidate, so it can be called from any thread.
	 */
	public void refreshPage(boolean fast) {
		if (isOnPause || isLoading) {
			return;
		}
		try {
			int workmode = tunpagemode;
			switch (workmode) {
			case 1:
				drawPageByTypeFast(currentPage, mCurPageCanvas, false);
				break;
			case 2:
			case 5:
				drawPageByTypeFast(currentPage, mCurPageCanvas, false);
				break;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		if (fast) {
			postInvalidate();
		} else {
			postInvalidate();
		}

	}

	/**
	 * In modes 1, 2 and 5 only the tail strip of the cached bitmap is redrawn. While a finger is
	 * down it returns before super.setBatinfo, so the new text is stored but not passed on.
	 */
	@Override
	public void setBatinfo(String bat) {
		batinfo = bat;
		try {
			int workmode = tunpagemode;
			if (workmode == 1) {
				if (!isTouching) {
					drawTailArea(mCurPageCanvas);
				} else {
					return;
				}
			} else if (workmode == 2 || workmode == 5) {
				if (pagego != null) {
					if (!isTouching) {
						drawTailArea(pagego.pageCanvas);
					} else {
						return;
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		super.setBatinfo(bat);
	}

	/**
	 * Drives animations for each frame. Mode 1 and modes 2 and 5 finish their turn through
	 * tunecall when the animator reports done. Plain modes apply Scroller positions. lockmove
	 * aborts everything.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (currentPage == null || isLoading) {
			return;
		}
		if (lockmove) {
			abortAnimation();
			return;
		}
		try {
			int workmode = tunpagemode;
			switch (workmode) {
			case 1:
				if (pageswitch != null && pageswitch.advanceScroll(this)) {
					if (this.tunecall != null) {
						this.tunecall.onComplete();
					}
				}
				return;
			case 2:
			case 5:
				if (pagego != null && pagego.updateScroll(this)) {
					// When a slide ends, the offset snaps back to its start. Without tunecall the
					// page is refreshed directly.
					pagego.currentOffset = pagego.startOffset;
					if (this.tunecall != null) {
						this.tunecall.onComplete();
					} else {
						refreshPage(true);
					}
				}
				return;
			case 0:
			case 3:
			case 4:
				Scroller openScroller = this.mScroller;
				if (openScroller.computeScrollOffset()) {
					int curY = openScroller.getCurrY();
					int maxY = currentPage.getPageHeight();
					int minY = currentPage.getCurrentPage();
					// Positions strictly inside the bounds are tried with canScroll. While a
					// finger scroll is active a plain invalidate is enough; otherwise the cached
					// page is refreshed.
					if (curY < maxY && curY > minY) {
						boolean canchange = currentPage.canScroll((float) curY);
						if (!canchange) {
							if (curY > 0) {
								loadAdjacentChapter(false);
								firePageTopEvent();
							} else {
								loadAdjacentChapter(true);
								firePageEndEvent();
							}
							abortAnimation();
						} else {
							firePageNormalEvent();
							if (isScrolling) {
								invalidate();
							} else {
								refreshPage(false);
							}
						}
					} else {
						// Out of bounds, a positive Y preloads the previous part and fires top,
						// and anything else preloads the next part and fires end. For example,
						// with bounds 0..5000, 5000 is not below the maximum and is greater than
						// 0, so it goes to the previous part.
						if (curY > 0) {
							loadAdjacentChapter(false);
							firePageTopEvent();
						} else {
							loadAdjacentChapter(true);
							firePageEndEvent();
						}
						abortAnimation();
						refreshPage(true);
					}
				}
				return;
			default:
				return;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}
}
