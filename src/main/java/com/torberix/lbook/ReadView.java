/*
 * Renders a plain-text book one page at a time and turns the touch gestures of several page-turn
 * modes into page moves. The TextPager in mParser supplies the text, the positions and the
 * progress. A spare pager, mNextParser, is built by makeParser for the neighbouring chapter file
 * of chapterManager and swapped in by changeParser. Tap, fling and scroll events in modes 0, 3 and
 * 4 go through a GestureDetector and the Scroller. Mode 1 is driven through pageswitch, and modes
 * 2 and 5 through pagego; those modes step mParser one page ahead at touch down and step it back
 * when the turn is cancelled. Drawing is blocked while isiniting is true, so initBook must be
 * followed by changeScreen before any page appears.
 */
package com.torberix.lbook;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.torberix.AareadApp;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.DeviceUtil;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.BaseImageLoader;
import com.torberix.vipimage.DrawCallback;
import com.torberix.vipimage.PageEventSwitch;
import com.torberix.vipimage.TextItem;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;

public class ReadView extends PageEventSwitch implements
		GestureDetector.OnGestureListener, DrawCallback {
	/**
	 * Chapter offsets for the open text file. countPos matches page positions against it, and
	 * initBook also registers it with the application.
	 */
	private TxtChapterParser chapterParser;
	/**
	 * Pager for the page on screen. Drawing, seeking, progress and search setup all read from it.
	 */
	TextPager mParser;
	/**
	 * Pager for the neighbouring chapter file, prepared by makeParser. A swap exchanges it with
	 * mParser, so afterwards it holds the pager that was on screen.
	 */
	private TextPager mNextParser;
	private SearchParser searchParser;
	private boolean isCenterRegion;


	private float lastX;
	private float lastY;
	private boolean isScrollDraw=false;

	/**
	 * Set when mNextParser holds the following chapter, placed at its start. makeParser returns
	 * early while the flag for its direction is set.
	 */
	private boolean makeNextParserSuccess = false;
	/**
	 * Set when mNextParser holds the preceding chapter, placed at its end. A swap in one direction
	 * sets the flag of the other, because the old pager becomes the neighbour on that side.
	 */
	private boolean makePrevParserSuccess = false;
	
	/**
	 * Starts true and is cleared only by changeScreen. While it is true, drawing, makePage,
	 * scrollPage, computeScroll, setBatinfo and getPageContent do nothing.
	 */
	private boolean isiniting=true;
	/**
	 * Cached range of the chapter holding the page end, set by countPos. showPos recomputes the
	 * chapter only when the page leaves this range or the range is empty.
	 */
	private long beginpos = 0, endpos = 0;
	private String chaptername = "";
	private boolean istouched = false;

	private String txtpath = null;

	/**
	 * Last Scroller y already consumed by computeScroll. doScroll and fling reset it to 0, so each
	 * new scroll is measured from 0.
	 */
	private int cury = 0;



	/**
	 * True while a press that began on the scrollbar thumb is held. onTouchEvent then skips
	 * gesture handling.
	 */
	private boolean isScrollBarPressed=false;
	

	

	boolean isPressed=false;
	/**
	 * Chooses the thumb bitmap over the thin progress line in drawCanvas. hideScrollBar keeps it
	 * true for a delay before hideScrollBatTasks runs.
	 */
	boolean isDrawScrollBar=false;


	/**
	 * Posted 1000 ms after the scrollbar is released. A new release removes the pending post
	 * first.
	 */
	private Runnable hideScrollBatTasks=new DelayedPageTask(this);
	Runnable autoTasks=new AutoPageTask(this);
	/**
	 * Posted by scrollPage(true), while mScrollDown is posted by scrollPage(false).
	 */
	private Runnable mScrollUp = new TunePageTask(this);
	private Runnable mScrollDown = new PageTurnTask(this);
	/**
	 * Copy of the last ACTION_DOWN, made with MotionEvent.obtain and recycled before it is
	 * replaced. Move handlers measure the finger's travel from it.
	 */
	private MotionEvent mCurrentDownEvent;
	/**
	 * True from ACTION_DOWN until the squared travel from the down point exceeds mTouchSlopSquare.
	 * While it holds, ACTION_UP is treated as a tap rather than a drag.
	 */
	private boolean mAlwaysInTapRegion;
	public ReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture();
	}

	public ReadView(Context context) {
		super(context);
		initGesture();
	}



	/**
	 * Moves mParser forward one page without firing page events. Returns true when it moved, and
	 * false at the end of the text or when there is no pager. getDownPage is the variant that
	 * fires events.
	 */
	private boolean NogetDownPage() {
		boolean ret = false;
		if (mParser != null) {
			if (mParser.nextPage(true)) {
				ret = true;
			}
		}
		return ret;
	}

	private boolean NogetUpPage() {
		boolean istop = false;
		if (mParser != null) {
			if (mParser.previousPage(true)) {
				istop = true;
			}
		}
		return istop;
	}
	
	/**
	 * Puts the prepared next-chapter pager on screen. It returns false, changing nothing, unless
	 * makeParser set makeNextParserSuccess.
	 */
	private boolean changeNextParser() {
		boolean ret = true;
		if (makeNextParserSuccess && mNextParser != null) {
			makeNextParserSuccess = false;
			// Image and comic flags come from makeParser's classification of the neighbour file.
			isImage = isNextImage;
			isComic = isNextComic;
			TextPager tmpParser = mParser;
			mParser = mNextParser;
			mNextParser = tmpParser;
			// Clears the boundary flags so the new chapter's first turn is not treated as a stop
			// at the edge.
			if(pageswitch!=null){
				pageswitch.noPrevPage=false;
				pageswitch.noNextPage=false;
			}
			// The old pager is now the previous chapter, so it is placed at its end. A backward
			// turn can then reuse it at once without rebuilding, which is why
			// makePrevParserSuccess is set.
			mNextParser.seekToEnd();
			makePrevParserSuccess = true;
			pagestatus=0;
			stopmove=false;
			// Auto reading restarts its line at the top of the text area of the new chapter.
			if(AppSettings.isAutoReading){
				currentlineposition=getheadheight();
				doautoscroll();	
			}
		} else {
			ret = false;
		}
		return ret;
	}



	/**
	 * Mirror of changeNextParser. The old pager becomes the following chapter, is placed at offset
	 * 0, and is marked as the ready next neighbour.
	 */
	private boolean changePrevParser() {
		boolean ret = true;
		if (makePrevParserSuccess && mNextParser != null) {
			makePrevParserSuccess = false;
			isImage = isNextImage;
			isComic = isNextComic;
			TextPager tmpParser = mParser;
			mParser = mNextParser;
			mNextParser = tmpParser;
			if(pageswitch!=null){
				pageswitch.noPrevPage=false;
				pageswitch.noNextPage=false;
			}
			mNextParser.seekTo(0);
			makeNextParserSuccess = true;
			pagestatus=0;
			stopmove=false;
			if(AppSettings.isAutoReading){
				currentlineposition=getheadheight();
				doautoscroll();	
			}
		} else {
			ret = false;
		}

		return ret;
	}

	
	/**
	 * Linear scan for the chapter that contains the page end position. ReadPosition i covers [offset_i,
	 * offset_i+1). The last chapter ends at the source length, or is empty if the length throws,
	 * so it cannot match. Returns -1 when no chapter matches. It reads element 0, so callers must
	 * ensure the list is not empty.
	 */
	private int countPos() {
		int ret = -1;
		if (mParser == null) {
			return ret;
		}
		long pos = mParser.getEndPosition();

		if (chapterParser == null) {
			return ret;
		}
		String chatitle="";
		// Cleared up front, so a lookup that matches no chapter leaves an empty name.
		chaptername = "";
		ArrayList arr = chapterParser.getChapters();
		int size = arr.size();
		long begin = 0, end = 0;
		ReadPosition chapter = null;
		for (int i = 0; i < size; i++) {
			chapter = (ReadPosition) arr.get(i);
			begin = chapter.offset;
			if (i + 1 < size) {
				ReadPosition chapternext = (ReadPosition) arr.get(i + 1);
				end = chapternext.offset;
			} else {
				try {
					end = mParser.source.length();
				} catch (Exception e) {
					end = begin;
				}
			}

			
			if (pos >= begin && pos < end) {
				beginpos = begin;
				endpos = end;
				ret = i;
				chaptername = chapter.title;
				chatitle=chapter.title;
				break;
			}
		}

		// no chapter contains the position: show the first chapter's range and title
		if(ret==-1){
			beginpos = 0;
			endpos = ((ReadPosition)arr.get(0)).offset;
			chatitle=((ReadPosition) arr.get(0)).title;
		}

		// The counter is 1-based, so chapter index 2 of 10 shows "3/10章", and a miss (-1) shows
		// "0/10章".
		setCurrentHead("%", chatitle, ret+1+"/"+chapterParser.getSize()+"章");		
		if (chaptername == null) {
			chaptername = "";
		}
		return ret;
	}

	
	/**
	 * Paints the page revealed under a turning page into nextcanvas. When the turn moves past the
	 * end (or the top) of mParser, it tries the neighbouring chapter pager. If that cannot be
	 * built, only the head and tail are drawn. Mode 1 reads the direction from the curl corner;
	 * modes 2 and 5 read it from pagego.direction, where 1 means the next page and 2 the previous
	 * one.
	 */
	@Override
	public void DrawNextTune(Canvas nextcanvas) {
		switch (tunpagemode) {
		case 1: 
			if (!pageswitch.isLeftCorner() && pageswitch.noNextPage) {
				if (makeParser(true)) {
					drawCanvasNomal(mNextParser, nextcanvas, true);
				} else {
					drawCanvasClear(mParser, nextcanvas, true);
				}
			} else {
				if (pageswitch.isLeftCorner() && pageswitch.noPrevPage) {
					if (makeParser(false)) {
						drawCanvasNomal(mNextParser, nextcanvas, true);
					} else {
						drawCanvasClear(mParser, nextcanvas, true);
					}
				} else {

					drawCanvasNomal(mParser, nextcanvas, true);
				}

			}

			break;
		case 2:
		case 5:
			if (pagego.direction == 1 && pagego.noNextPage) {
				if (makeParser(true)) {
					drawCanvasNomal(mNextParser, nextcanvas, true);

				} else {
					drawCanvasClear(mParser, nextcanvas, true);
				}


			} else {
				if (pagego.direction == 2 && pagego.noPrevPage) {
					if (makeParser(false)) {
						drawCanvasNomal(mNextParser, nextcanvas, true);

					} else {
						drawCanvasClear(mParser, nextcanvas, true);
					}

				} else {

					drawCanvasNomal(mParser, nextcanvas, true);
				}

			}
			break;
		}
	}

	
	/**
	 * Maps a tap to an action for modes 0, 3 and 4. In modes 0 and 3 the screen is cut into thirds
	 * by height. Example: with a height of 1500, y below 500 is the top zone and y above 1000 the
	 * bottom zone. In the middle band, the outer fifths of the width are split at half height, and
	 * the central part opens the menu. Mode 4 uses the same layout with x and y swapped.
	 * isAlwaysDown makes the top zone call scrollPage(false), just like the bottom zone.
	 */
	private void doSingleTapUp(MotionEvent e) {
		if (isPrepared()) {
			float fload3sh = screenHeight / 3f;
			float fload3sw = screenWidth / 3f;
			float split5h = screenHeight / 5f;
			float split5w = screenWidth / 5f;
			float x = e.getX();
			float y = e.getY();
			switch (tunpagemode) {
			case 0:
			case 3:
				if (y < 1 * fload3sh) {
					if (AppSettings.isAlwaysDown) {
						scrollPage(false);
					} else {
						scrollPage(true);
					}

				} else {
					if (y > fload3sh * 2) {
						scrollPage(false);
					} else {
						if (x < split5w || x > (4 * split5w)) {
							if (y < screenHeight / 2f) {
								if (AppSettings.isAlwaysDown) {
									scrollPage(false);
								} else {
									scrollPage(true);
								}
							} else {
								scrollPage(false);
							}
						} else {
							showMenu();
						}
					}
				}
				break;
			case 4:
				if (x < 1 * fload3sw) {
					if (AppSettings.isAlwaysDown) {
						scrollPage(false);
					} else {
						scrollPage(true);
					}
				} else {
					if (x > 2 * fload3sw) {
						scrollPage(false);
					} else {
						if (y < split5h || y > (4 * split5h)) {
							if (x < screenWidth / 2f) {
								if (AppSettings.isAlwaysDown) {
									scrollPage(false);
								} else {
									scrollPage(true);
								}
							} else {
								scrollPage(false);
							}
						} else {
							showMenu();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Stops the auto task before firing auto-move event 3, the code doautoscroll uses for autoMode
	 * 3.
	 */
	private void doSpeak() {
		stopAuto();
		fireAutoMoveEvent(3);
	}

	/**
	 * Shared renderer behind drawCanvasNomal and drawCanvasClear. Nothing is drawn while paused,
	 * initialising or recycled. With secondcall true, no background is painted and the page goes
	 * over what the canvas already holds. With isclear true, only the head, tail and overlays are
	 * drawn, without body text.
	 */
	private void drawCanvas(TextPager parser, Canvas canvas, boolean secondcall, boolean isclear) {
		if (isOnPause) {
			return;
		}
		if(isiniting){
			return;
		}
		if (recycled) {
			return;
		}
		if (parser == null) {
			return;
		}
		if (canvas == null) {
			return;
		}
		canvas.save();
		if (!secondcall) {
			drawBackground(canvas);
		}
		try {
			drawHead(parser,canvas);
			if (!isclear) {
				canvas.save();
				int headh=getheadheight();
				int tailh=gettailheight();
				// The body is clipped to the band between head and tail and shifted down by the
				// head height, so the pager draws from y = 0.
				canvas.clipRect(0, headh, screenWidth,screenHeight - tailh);
				canvas.translate(0, headh);
				parser.draw(canvas, mPaint,ishwaccess);
				canvas.restore();
			}
			drawTail(canvas);
			// The scrollbar sits at the right edge. Its top is the head height plus the pager's
			// progress offset for the bitmap's height, so the thumb and the line each move over
			// their own travel.
			if(AppSettings.isShowScroller && !demomode) {
				if(scrollline!=null) {
					if(isDrawScrollBar && scrollbar!=null && AppSettings.isScrollerMove){
						canvas.drawBitmap(scrollbar, 
								screenWidth-scrollbar.getWidth(), 
								getheadheight()+parser.computeProgressOffset(scrollbar.getHeight()), 
								mPaint);
						isScrollDraw=true;
					}else {
						canvas.drawBitmap(scrollline, 
								screenWidth-scrollline.getWidth(), 
								getheadheight()+parser.computeProgressOffset(scrollline.getHeight()), 
								mPaint);
						isScrollDraw=false;
					}
				}
			}

			// A positive pagestatus shows tunpageup centred under the head, and a negative one
			// shows tunpagedown just above the bottom margin. Zero shows neither.
			if(pagestatus!=0){
				if(pagestatus>0){
					canvas.drawBitmap(tunpageup, 
							(screenWidth-tunpageup.getWidth())/2f, 
							(getheadheight()), 
							mPaint);				
				}else{
					
					canvas.drawBitmap(tunpagedown, 
							(screenWidth-tunpagedown.getWidth())/2f, 
							(screenHeight-getheadheight()-tunpagedown.getHeight()), 
							mPaint);				
				}	
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		canvas.restore();
	}
	
	private void drawCanvasClear(TextPager parser, Canvas canvas,
			boolean secondcall) {
		drawCanvas(parser,canvas,secondcall,true);
	}

	final void drawCanvasNomal(TextPager parser, Canvas canvas, boolean secondcall) {
		drawCanvas(parser,canvas,secondcall,false);
	}


	/**
	 * Refreshes only the head and tail strips of a page bitmap. Each strip is cleared to
	 * transparent with PorterDuff CLEAR and then redrawn, while the body text stays untouched.
	 * setBatinfo uses this.
	 */
	private void drawHeadCanvas(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		float headh=getheadheight();
		canvas.save();
		canvas.clipRect(0, 0, screenWidth, headh);
		canvas.drawColor(Color.TRANSPARENT,
				android.graphics.PorterDuff.Mode.CLEAR);
		canvas.restore();
		drawHead(mParser,canvas);
		float tailh=gettailheight();
		canvas.save();
		canvas.clipRect(0, screenHeight-tailh, screenWidth, screenHeight);
		canvas.drawColor(Color.TRANSPARENT,
				android.graphics.PorterDuff.Mode.CLEAR);
		canvas.restore();
		
		drawTail(canvas);
	}

	/**
	 * Returns true when mParser moved forward and fires the page-down event. At the end of the
	 * text it stops any animation and prepares the next chapter pager before firing the end event,
	 * so a following changeParser can swap it in.
	 */
	final boolean getDownPage() {
		boolean onlastpage = false;
		if (mParser != null) {
			if (mParser.nextPage(true)) {
				onlastpage = true;
				firePageDownEvent();
			} else {
				abortAnimation();
				makeParser(true);
				firePageEndEvent();
			}
		}
		return onlastpage;
	}

	/**
	 * Like getDownPage, but during a page-turn animation (istunpage) the end case is deferred. A
	 * TuneEndListener is stored in tunecall, and computeScroll calls it once the animation
	 * completes.
	 */
	private boolean getDownPageTune(boolean istunpage) {
		boolean onlastpage = false;
		if (mParser != null) {
			if (mParser.nextPage(true)) {
				onlastpage = true;
				firePageDownEvent();
			} else {
				if (istunpage) {
					tunecall = new TuneEndListener(this);
				} else {
					abortAnimation();
					firePageEndEvent();
				}
			}
		}
		return onlastpage;
	}

	/**
	 * Fling limits of one hundred screen heights either way, for example ±192000 px on a 1920 px
	 * screen. They cap the fling range rather than the position in the text.
	 */
	private int getMaxY() {
		return screenHeight * 100;
	}

	private int getMinY() {
		return -100 * screenHeight;
	}

	final boolean getUpPage() {
		boolean ret = false;
		if (mParser != null) {
			if (mParser.previousPage(true)) {
				ret = true;
				firePageUpEvent();
			} else {
				abortAnimation();
				makeParser(false);
				firePageTopEvent();

			}
		}
		return ret;
	}

	private int getcurrentY() {
		return cury;
	}

	final void handleAutoPage() {
		if(currentlineposition==getheadheight()){
			makePage();
		}
		currentlineposition+=2;
	    if(currentlineposition>screenHeight-gettailheight()-getheadheight()){
	    	 currentlineposition=getheadheight();
	    }           
	    if(currentlineposition==getheadheight()){
			getDownPage();
		}
        postInvalidate();
	}
	
	/**
	 * Called on release. It keeps the thumb drawn and restarts the one-second timer that hides it,
	 * so repeated releases keep extending the delay.
	 */
	private void hideScrollBar() {

		isScrollBarPressed=false;
		isPressed=false;
		isDrawScrollBar=true;
		removeCallbacks(hideScrollBatTasks);
		postDelayed(hideScrollBatTasks, 1000);
    }
	
	
	private void initGesture() {
		gestureScanner = new GestureDetector(getContext(), this);
	}

	

	
	
	private void initcury() {
		cury = 0;
	}

	/**
	 * True inside the central cell of a 5×5 grid, edges included. Example: on a 1000×2000 screen,
	 * x must lie in 400–600 and y in 800–1200. A tap there opens the menu in the turn-page modes.
	 */
	private boolean isTouchCenter(float touchx, float touchy) {
		float split5h = screenHeight / 5f;
		float split5w = screenWidth / 5f;
		if(touchy >= (split5h * 2) && touchy <= (split5h * 3) && touchx >= (split5w * 2) && touchx <= (split5w * 3)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Handles dragging the scrollbar thumb in modes 0, 3 and 4, and only when the scroller is both
	 * shown and movable. The return value tells onTouchEvent whether the thumb is held. When it
	 * is, the event is consumed here.
	 */
	private boolean onTouchEventScrollBar(MotionEvent event) {
		boolean ret=false;
		if (mParser == null) {
			return ret;
		}
		if(isiniting){
			return ret;
		}

		if(!AppSettings.isShowScroller){
			return ret;
		}
		if(!AppSettings.isScrollerMove){
			return ret;
		}

		if(tunpagemode==1||tunpagemode==2||tunpagemode==5){
			return ret;
		}
		float x = event.getX();
		float y =event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isPressed=true;	
			isDrawScrollBar=true;
			// The hit box is the thumb bitmap placed where drawCanvas draws it.
			float scrollx=(float)(screenWidth-scrollbar.getWidth());
			float scrolly=getheadheight()+mParser.computeProgressOffset(scrollbar.getHeight());
			float width=scrollbar.getWidth()+scrollx;
			float height=scrollbar.getHeight()+scrolly;
			RectF rectF = new RectF(scrollx, scrolly, width, height);

			if (rectF.contains(x, y)){
				isScrollBarPressed=true;
				lastX=x;
				lastY=y;
			}else{
				isScrollBarPressed=false;
			}
			break;
	

		case MotionEvent.ACTION_MOVE:
			isPressed=true;	
			isDrawScrollBar=true;

			if(isScrollBarPressed){
				if(Math.abs(lastY-y)>=1){
					
					// Maps the finger's y to a percentage of the thumb's travel. Example: with
					// height 1000, head 50, tail 50 and a 100 px thumb, the travel is 800, so y =
					// 450 gives 50%. A y outside the track gives a value below 0 or above 100,
					// which is passed on as is.
					float position = y;
					float scollh = screenHeight - gettailheight() - getheadheight() - scrollbar.getHeight();
					double jumphei=(position-getheadheight())/scollh;
					jumphei=jumphei*100.0;
			    	mParser.setProgress(jumphei);
			    	if(tunpagemode==1){
						if(mCurPageBitmap!=null){
							mCurPageBitmap.eraseColor(Color.TRANSPARENT);
						}
			    	}
			    	makePage();
				}
				lastX=x;
				lastY=y;
			}
			break;

		case MotionEvent.ACTION_UP:
			isScrollBarPressed=false;
			hideScrollBar();
			break;
		
		}
		
		ret=isScrollBarPressed;
		return ret;
	}

	/**
	 * The sign of the drag offset picks the direction: negative means direction 1 (next page),
	 * positive means direction 2 (previous page). Before a new direction is taken, rollback undoes
	 * the step made for the old one. This keeps the parser at most one page away from the page
	 * shown, and the next canvas is then redrawn from it.
	 */
	private void pegeGoCount() {
		float countpos = pagego.getDragDistance();
		if (countpos < 0) {
			if (pagego.direction != 1) {
				rollback();
				pagego.direction = 1;
				boolean islastpage = NogetDownPage();
				if (islastpage) {
					pagego.noNextPage = false;
				} else {
					pagego.noNextPage = true;
				}
				// The revealed page is repainted only when the direction changes. Further moves in
				// the same direction leave the next-page bitmap as it is.
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);
					DrawNextTune(mNextPageCanvas);
				}
			}
		} else if (countpos == 0) {
			// A zero drag undoes any step and clears the direction, so the next movement starts a
			// fresh step.
			rollback();
			pagego.direction = 0;
		} else if (countpos > 0 && pagego.direction != 2) {
			rollback();
			pagego.direction = 2;
			boolean isfirstpage = NogetUpPage();
			if (isfirstpage) {
				pagego.noPrevPage = false;
			} else {
				pagego.noPrevPage = true;
			}
			if (mNextPageCanvas != null && mNextPageBitmap != null
					&& !mNextPageBitmap.isRecycled()) {
				mNextPageBitmap.eraseColor(Color.TRANSPARENT);
				DrawNextTune(mNextPageCanvas);
			}
		}



	}

	/**
	 * Same stepping as pegeGoCount, but each direction change also fires the matching page event:
	 * down or end going forward, up or top going back. Callers reset pagego.direction to 0 first,
	 * so the step is always taken again.
	 */
	final void pegeGoCount1(boolean istunpage) {
		float countpos = pagego.getDragDistance();
		if (countpos < 0) {
			if (pagego.direction != 1) {
				rollback();
				pagego.direction = 1;
				boolean islastpage = NogetDownPage();
				if (islastpage) {
					pagego.noNextPage = false;
				} else {
					pagego.noNextPage = true;
				}
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);
					DrawNextTune(mNextPageCanvas);
				}
				if(pagego.noNextPage==false){
					firePageDownEvent();
				}else{
					firePageEndEvent();
				}
			}
		} else if (countpos == 0) {
			rollback();
			pagego.direction = 0;
		} else if (countpos > 0 && pagego.direction != 2) {
			rollback();
			pagego.direction = 2;
			boolean isfirstpage = NogetUpPage();
			if (isfirstpage) {
				pagego.noPrevPage = false;
			} else {
				pagego.noPrevPage = true;
			}
			if (mNextPageCanvas != null && mNextPageBitmap != null
					&& !mNextPageBitmap.isRecycled()) {
				mNextPageBitmap.eraseColor(Color.TRANSPARENT);
				DrawNextTune(mNextPageCanvas);
			}
			if(pagego.noPrevPage==false){
				firePageUpEvent();
			}else{
				firePageTopEvent();
			}
		}





	}

	/**
	 * Undoes the page step taken for the current direction. This applies only when that step
	 * succeeded, meaning it did not stop at the end or the top.
	 */
	private void rollback() {
		// Only a forward step that succeeded is undone here. A failed step never moved the pager.
		if (pagego.direction == 1 && pagego.noNextPage == false) {
			boolean tmp = NogetUpPage();
			if (tmp) {
				pagego.noPrevPage = false;
			} else {
				pagego.noPrevPage = true;
			}
		} else {
			if (pagego.direction == 2 && pagego.noPrevPage == false) {
				boolean tmp = NogetDownPage();
				if (tmp) {
					pagego.noNextPage = false;
				} else {
					pagego.noNextPage = true;
				}
			}
		}

	}

	/**
	 * Used at touch down in mode 1. When the curl starts from the left corner, mParser steps back
	 * one page; otherwise it steps forward one page. In either case the pager then holds the page
	 * to reveal. A failed step is recorded in noPrevPage or noNextPage, and DrawNextTune reads
	 * those flags to fall back to the neighbouring chapter.
	 */
	final void scrollGo(boolean isnext) {
		boolean ret = true;
		if (isnext) {
			ret = NogetUpPage();
			if (ret) {
				pageswitch.noPrevPage = false;
			} else {
				pageswitch.noPrevPage = true;
			}
		} else {
			ret = NogetDownPage();
			if (ret) {
				pageswitch.noNextPage = false;
			} else {
				pageswitch.noNextPage = true;
			}
		}
		
		
	}

	/**
	 * Like scrollGo, but through getUpPage and getDownPage, which also fire page events and
	 * prepare the neighbour chapter at a boundary.
	 */
	private void scrollGo1(boolean isnext, boolean istunpage) {
		boolean ret = true;
		if (isnext) {
			ret = getUpPage();
			if (ret) {
				pageswitch.noPrevPage = false;
			} else {
				pageswitch.noPrevPage = true;
			}
		} else {
			ret = getDownPage();
			if (ret) {
				pageswitch.noNextPage = false;
			} else {
				pageswitch.noNextPage = true;
			}
		}
	}
		

	private void setcury(int cury) {
		this.cury = cury;
	}

	private void showMenu() {
		fireShowMenuEvent();
	}

	/**
	 * Recomputes the chapter only when needed: when the cached range is empty, or when the page
	 * end falls outside [beginpos, endpos).
	 */
	private void showPos() {
		if (chapterParser == null) {
			return;
		}
		if (chapterParser.getSize() == 0) {
			return;
		}
		long pos = getPagePos();
		if (beginpos == endpos) {
			countPos();
		}
		if (pos < beginpos || pos >= endpos) {
			countPos();
		}
	}

	/**
	 * Undoes scrollGo's step when a curl in mode 1 is cancelled. A left-corner turn whose backward
	 * step succeeded is moved forward again. A right-corner turn whose forward step succeeded is
	 * moved back again. A step that failed at a boundary needs no undo.
	 */
	private void switchback() {
		boolean ret = true;
		if (pageswitch.isLeftCorner() || pageswitch.noNextPage) {
			if (pageswitch.isLeftCorner()) {
				if (!pageswitch.noPrevPage) {
					ret = NogetDownPage();
					if (ret) {
						pageswitch.noNextPage = false;
					} else {
						pageswitch.noNextPage = true;
					}
				}
			}
		} else {
			ret = NogetUpPage();
			if (ret) {
				pageswitch.noPrevPage = false;
			} else {
				pageswitch.noPrevPage = true;
			}
		}
	}

	/**
	 * Only one swap runs, because of short-circuit evaluation. The next-chapter swap is tried
	 * first. Returns whether a pager was swapped in.
	 */
	public boolean changeParser() {
		return (makeNextParserSuccess && changeNextParser())
				|| (makePrevParserSuccess && changePrevParser());
	}

	/**
	 * Values above 100 are clamped; 100 (and NaN) goes to seekToEnd, so the last page shows text.
	 * Negative values are passed through unchanged.
	 */
	public void changeProgress(double progress) {
		if (recycled) {
			return;
		}
		if (mParser == null) {
			return;
		}
		if (progress > 100) {
			progress = 100;
		}
		if (progress < 100) {
			mParser.seekToPercent(progress);
		} else {
			mParser.seekToEnd();
		}
		makePage();
	}


	/**
	 * Re-lays out the text for the current screen size. isiniting is raised for the duration, so
	 * draws from other calls are skipped meanwhile. The viewport height leaves out the head and
	 * the tail. Image and comic modes are cleared because this path lays out only text.
	 */
	public synchronized void changeScreen(boolean isfullview) {
		if (mParser == null) {
			return;
		}
		if (recycled) {
			return;
		}
		abortAnimation();
		isiniting=true;
		isImage = false;
		isComic = false;
		initCanvas();
		float fontscale = AppSettings.fontScale;
		mParser.setPageMode(tunpagemode);
		mParser.setViewport(fontscale, screenWidth, screenHeight
				- getheadheight() - gettailheight(), isfullview);
		isiniting=false;
		pagestatus=0;
		stopmove=false;
		if(AppSettings.isAutoReading){
			stopmove=false;
			pagestatus=0;
			currentlineposition=getheadheight();
			doautoscroll();	
		}
		makePage();
	}

	/**
	 * Tells the search parser where reading currently is. It does nothing without both a pager and
	 * a search.
	 */
	public void checkCurrentSeek() {
		if (mParser != null) {
			if (searchParser != null) {
				searchParser.checkCurrentSeek(getposition());
			}
		}
	}

	public void cleanPrevLoad() {
		makeNextParserSuccess = false;
		makePrevParserSuccess = false;
	}

	public void clearsearch() {
		if (mParser != null) {
			mParser.setSearchText(null);
		}
		if (searchParser != null) {
			searchParser.cleanSearch();
		}
	}

	/**
	 * Advances whichever animation the mode uses. In modes 0, 3 and 4, diff is the previous
	 * Scroller y minus the new one. Example: doScroll(30) runs the Scroller from 0 toward -30, and
	 * a frame at -10 gives diff 10, which scrolls the text forward 10 units. Errors from
	 * handleScroll are ignored. Mode 1 completes through tunecall. Modes 2 and 5 reset the drag to
	 * zero and then call tunecall, or simply redraw.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mParser == null) {
			return;
		}
		if (isiniting) {
			return;
		}
		if (!isPrepared()) {
			return;
		}
		if (lockmove) {
			abortAnimation();
			return;
		}
		
		switch (tunpagemode) {
		case 0:
		case 3:
		case 4:
			Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			if (more) {
				int y = scroller.getCurrY();
				int diff = getcurrentY() - y;
				if (diff != 0) {
					setcury(y);
					try {
						handleScroll(0, diff, false);
					} catch (Exception e) {
					}
				}
			}
			break;

		case 1: 
			if (pageswitch != null) {
				boolean done = pageswitch.advanceScroll(this);
				if (done) {
					if(tunecall!=null){
						tunecall.onComplete();
					}
				}
			}
			break;
		case 2:
		case 5:
			if (pagego != null) {
				boolean done = pagego.updateScroll(this);
				if (done) {
					pagego.currentOffset = pagego.startOffset;
						if(tunecall!=null){
							tunecall.onComplete();
						}else{
							makePage();
						}
				
				}
			}
			break;
		}
	}

	public void doAutoSpeak(BaseImageLoader listener) {
		startAuto(3);
		speak(listener);
	}

	/**
	 * Releases both pagers and clears the preload flags. Most methods then return early until
	 * initBook creates a new pager.
	 */
	@Override
	public void doPause() {
		super.doPause();
		if (mParser != null) {
			mParser.release();
			mParser=null;
		}
		if (mNextParser != null) {
			mNextParser.release();
			mNextParser=null;
		}
		cleanPrevLoad();
		abortAnimation();
	}





	/**
	 * A positive offsetY makes computeScroll scroll forward. onScroll passes distanceY, which is
	 * positive when the finger moves up, with duration 0.
	 */
	public void doScroll(int offsetY, int duration) {
		abortAnimation();
		initcury();
		mScroller.startScroll(0, getcurrentY(), 0, -offsetY, duration);
		makePage();
	}

	/**
	 * autoMode 3 means speech, handled by doSpeak. Any other mode posts autoTasks after 300 ms,
	 * unless auto reading is paused.
	 */
	public void doautoscroll() {
		if (AppSettings.autoMode==3) {
			doSpeak();
		} else {

			if(AppSettings.isAutoPaused==false){
				stopmove=false;
				postDelayed(autoTasks, 300);
			}

		}
	}

	/**
	 * The search parser is created on first use with the encoding flags of mParser's source, so
	 * mParser must be set by then. A later search with a different file keeps the first parser
	 * until initBook drops it.
	 */
	public void dosearch(String key, SearchCallback s) {
		if (mParser != null) {
			mParser.setSearchText(key);
		}
		if (searchParser == null) {
			searchParser = new SearchParser(txtpath,mParser.source.isUtf8,
					mParser.source.isDoubleByte, mParser.source.isBig5);
		}
		searchParser.doSearch(key, s);
	}

	/**
	 * Draws the header line in up to three slots: progress text plus title on the left, author in
	 * the middle, footer on the right. Nothing is drawn unless at least one slot is enabled,
	 * isShowTitle is on, and the title, author and footer are all non-null.
	 */
	public void drawHead(TextPager parser,Canvas canvas){
		if((AppSettings.isShowTitle1||AppSettings.isShowTitle2||AppSettings.isShowTitle3)==false){
			return;
		}
		if(demomode){
			return;
		}
		if(AppSettings.isShowTitle==false){
			return;
		}

		TextItem titem = parser.getNoteRenderer();
		if (titem.title == null) {
			return;
		}
		if (titem.author == null) {
			return;
		}
		if (titem.footer == null) {
			return;
		}
		titem.builder.setLength(0);
		StringBuilder sb = titem.builder;
		String text1 = parser.getProgressText();
		
		sb.append(text1);
		sb.append(titem.title);
		String title = sb.toString();
		String text2 = titem.author;
		String text3 = titem.footer;

		int widthtitle = titem.titleWidth;
		int widthtext2 = titem.authorWidth;
		int widthtext3 = titem.footerWidth;
		// the title width is only measured again when its length changes
		if (titem.index != title.length()) {
			widthtitle = getStrLen(title);
			titem.titleWidth=widthtitle;
			titem.index=title.length();
		}
		int padx = AppSettings.padTailLeft;
		
		// The free width between the title and the footer. Example: width 1080, title 300, footer
		// 200 and both paddings 20 leave 540. An author 240 wide fits and is centred at x = 20 +
		// 300 + 150 = 470; a wider one starts 2 px after the title.
		int spaceLen = screenWidth - widthtitle - widthtext3 - padx
				- AppSettings.padTailRight;
		
		if (AppSettings.isShowTitle1) {
			drawrect(canvas, title, padx, 0, widthtitle + padx,
					getheaddrawheight());
		}

		if (AppSettings.isShowTitle2 ) {
			if (spaceLen > widthtext2) {
				drawrect(canvas, text2, padx + widthtitle
						+ (spaceLen - widthtext2) / 2, 0, screenWidth
						- widthtext3 - AppSettings.padTailRight,
						getheaddrawheight());
			} else {
				drawrect(canvas, text2, padx + widthtitle + 2, 0, screenWidth
						- widthtext3 - AppSettings.padTailRight - 2,
						getheaddrawheight());
			}
		}

		if (AppSettings.isShowTitle3) {
			drawrect(canvas, text3, screenWidth - widthtext3
					- AppSettings.padTailRight, 0, 
					screenWidth - AppSettings.padTailRight,
					getheaddrawheight());

		}
		

	}

	/**
	 * Starts a Scroller fling from the current y with only vertical velocity. computeScroll turns
	 * it into text scrolling.
	 */
	public void fling(int velocityY) {
		abortAnimation();
		int currenty = getcurrentY();
		int maxY = getMaxY();
		int minY = getMinY();
		mScroller.fling(0, currenty, 0, velocityY, 0, 0, minY, maxY);
			makePage();
	}

	/**
	 * Returns 0 when there is no chapter list. Otherwise it returns countPos's index, which is -1
	 * when the page end lies in no chapter.
	 */
	public int getChapterIndex() {
		if (chapterParser == null) {
			return 0;
		} else {
			if (chapterParser.getSize() == 0) {
				return 0;
			} else {
				return countPos();
			}
		}

	}

	public String getChapterName() {
		if (chapterParser == null) {
			return "";
		} else {
			if (chapterParser.getSize() == 0) {
				return "";
			}
		}
		countPos();
		return chaptername;
	}

	public ArrayList getChapters() {
		return chapterParser.getChapters();
	}

	/**
	 * Any failure, including a missing pager, yields 0 rather than an exception.
	 */
	public long getFileLong() {
		long size;
		try {
			size = mParser.source.length();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			size = 0;
		}
		return size;
	}

	public ReadPosition getNextSearch() {
		if (searchParser == null) {
			return null;
		}
		return searchParser.getNextSearch();
	}

	public String getPageContent() {
		if (mParser != null && !isiniting) {
			return mParser.getVisibleText();
		} else {
			return "";
		}
	}

	/**
	 * End position of the visible page. Chapter matching and openNextChapter use this rather than
	 * the start position.
	 */
	public long getPagePos() {
		long ret = 0;
		if (mParser != null) {
			ret = mParser.getEndPosition();
		}
		return ret;
	}

	@Override
	public int getPix() {
		return 0;
	}


	public ReadPosition getPrevSearch() {
		if (searchParser == null) {
			return null;
		}
		return searchParser.getPrevSearch();
	}

	@Override
	public int getProgress() {
		return (int) getdoubleProgress();
	}

	@Override
	public String getProgressString() {
		return myLocalFormatter.format(getdoubleProgress());
	}

	/**
	 * Before returning the parser, updates its file size from the pager, but only while a search
	 * text is set on the pager.
	 */
	public SearchParser getSearchParser() {
		if (searchParser != null) {
			if (mParser != null) {
				if (mParser.getSearchText() != null) {
					searchParser.setFileSize(mParser.getTotalLength());
				}
			}
		}
		return searchParser;
	}

	public ArrayList getSearchResult() {
		if (searchParser == null) {
			searchParser = new SearchParser(txtpath,mParser.source.isUtf8, mParser.source.isDoubleByte, mParser.source.isBig5);
		}
		return searchParser.getChapters();

	}

	@Override
	public double getdoubleProgress() {
		if (mParser != null) {
			return mParser.getProgressPercent();
		}
		return 0;
	}

	public long getposition() {
		long pos = 0;
		if (mParser != null) {
			pos = mParser.getCurrentPosition();
		}
		return pos;
	}

	public void gotoBottom() {
		if (recycled) {
			return;
		}
		if (mParser == null) {
			return;
		}
		mParser.seekToEnd();
		makePage();
	}

	/**
	 * Scrolls mParser by diffValue: a positive value goes forward, a negative one back, and zero
	 * only stops the animation and returns true. With istest, the move is split into 1-unit steps
	 * with a redraw after each, stopping at the first boundary. Example: diffValue 3 makes up to
	 * three calls of scrollForwardSmooth(1). When a boundary is hit, the neighbouring chapter
	 * pager is prepared and the end or top event fires; otherwise a normal event fires.
	 */
	public boolean handleScroll(int newPosition, int diffValue, boolean istest) {
		float diffcount = 0;
		float onecount = 1;
		boolean onlastpage = true;
		if (diffValue == 0) {
			abortAnimation();
		} else {
			int directnum = 0;
			if (diffValue < 0) {
				directnum = -1;
			} else {
				directnum = 1;
			}
			if (mParser != null) {
				if (diffValue > 0) {
					if (istest) {
						float testcountf = Math.abs(diffValue);
						onlastpage = true;
						for (diffcount = 0; diffcount < testcountf; diffcount += onecount) {
							onlastpage = mParser
									.scrollForwardSmooth(directnum);
							makePage();
							if (!onlastpage) {
								break;
							}
						}
					} else {
						onlastpage = mParser.scrollForwardSmooth(diffValue);
							makePage();
					}
					
					if (!onlastpage) {
						makeParser(true);
						firePageEndEvent();
					} else {
						firePageNormalEvent();
					}
				} else {
					if (diffValue < 0) {
						if (istest) {
							float testcountf = Math.abs(diffValue);
							for (diffcount = 0; diffcount < testcountf; diffcount += onecount) {
								onlastpage = mParser
										.scrollBackwardSmooth(directnum);
								makePage();
								if (!onlastpage) {
									break;
								}
							}
						} else {
							onlastpage = mParser.scrollBackwardSmooth(diffValue);
							makePage();
						}
						
						if (!onlastpage) {
							makeParser(false);
							firePageTopEvent();
						} else {
							firePageNormalEvent();
						}

					}
				}

			}
		}
		return onlastpage;
	}

	/**
	 * Opens a book at bufpos. The path is recorded even when the view is recycled. The old pagers
	 * are released and the old search is dropped. The chapter parser is kept only when it belongs
	 * to the same path; otherwise it is rebuilt with the new pager's encoding flags and registered
	 * with the application. isiniting stays true, so changeScreen must follow before anything is
	 * drawn.
	 */
	public void initBook(String path, long bufpos, boolean loadchapter,boolean isignore,LoadCallback listener) {
		this.txtpath = path;
		if (recycled) {
			return;
		}
		isiniting=true;
		doPause();
		endpos = 0;
		beginpos = 0;
		pagestatus=0;		
		mParser = new TextPager(path, bufpos, 0, getheadheight(),isignore);
		if (searchParser != null) {
			searchParser.recycle();
			searchParser = null;
		}
		if (loadchapter) {
			if (chapterParser == null) {
				((AareadApp) getContext().getApplicationContext())
						.recycleChapter();
			} else {
				if (chapterParser.issamepath(path) == false) {
					chapterParser.recycle();
					chapterParser = null;
					((AareadApp) getContext().getApplicationContext())
							.recycleChapter();
				}
			}
			if (chapterParser == null) {
				chapterParser = new TxtChapterParser(path, mParser.source.isUtf8,
						mParser.source.isDoubleByte, mParser.source.isBig5,listener);
			}
			((AareadApp) getContext().getApplicationContext())
					.setChapterParser(chapterParser);
		}
		
		isOnPause = false;
	}

	/**
	 * A book counts as loaded only when the path matches and the pager's current position equals
	 * seekpos exactly.
	 */
	public boolean isAlreadLoad(String filepath, long seekpos) {
		if (filepath != null && filepath.equals(txtpath)
				&& getposition() == seekpos) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isChapterParserReady() {
		if (chapterParser == null) {
			return false;
		} else {
			return chapterParser.isready();
		}

	}

	public boolean isPrepared() {
		if (mParser == null) {
			return false;
		}
		return mParser.isReady();
	}


	/**
	 * In modes 1, 2 and 5, renders the current page into the offscreen mCurPageCanvas used by the
	 * turn effects. Every mode then invalidates, and modes 0, 3 and 4 draw directly in onDraw.
	 */
	public void makePage() {
		if (isiniting) {
			return;
		}
		if (isOnPause) {
			return;
		}
		if(!isPrepared()){
			return;
		}
		try {
			switch (tunpagemode) {
			
			case 1:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			case 2:
			case 5:
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				break;
			}
			doinvalidate();
		} catch (Exception catche) {
			ThrowableExtension.printStackTrace(catche);
		}
	}

	/**
	 * Builds mNextParser for the page file before or after the current one in chapterManager. It
	 * steps within the current chapter first, and at the chapter's edge it moves to the
	 * neighbouring chapter, reset to its first or last page. The labels for the neighbour's header
	 * are prepared at the same time. On any failure both preload flags are cleared, which also
	 * discards a neighbour already prepared in the other direction.
	 */
	public boolean makeParser(boolean bnext) {
		boolean ret=true;
		if ((bnext && makeNextParserSuccess)
				|| ((bnext == false) && makePrevParserSuccess)) {
			return ret;
		}
		if (chapterManager == null) {
			makeNextParserSuccess = false;
			makePrevParserSuccess = false;
			ret=false;
			return ret;
		}
		String rootpath = chapterManager.getBookKey();
		String text1="%";

		String text2 = "";
		String text3 = "";
		String filepath = null;
		try {
			ArrayList charr = chapterManager.getChapters();
			ChapterItem chapitem = (ChapterItem) charr.get(currentposition);
			if (bnext) {
			
				filepath = chapitem.nextPage();
				if (filepath == null) {
					if (currentposition + 1 < charr.size()) {
						chapitem = (ChapterItem) charr.get(currentposition + 1);
						if(chapitem!=null) {
							chapitem.moveToFirst();
						}
						filepath = chapitem.currentPage();
						int pagecount = chapitem.pageCount();
						if (pagecount > 1) {
							// The neighbouring chapter was just reset with moveToFirst, so index
							// 0 shows as "[1/n]".
							text1 = "[" +(chapitem.getIndex()+1)+ "/"+ pagecount + "]";		
						}
						text2 = chapitem.name.trim();			
						// Chapter counters are 1-based. With currentposition 4 of 10, the next
						// chapter shows "6/10" followed by the resource suffix.
						text3 = currentposition + 2+"/"+charr.size()+AareadApp.getResourceText(R.string.rq);
					}
				} else {

					int pagecount =chapitem.pageCount();
					if (pagecount > 1) {
						// getIndex is the page on screen, so +2 labels the following page. For
						// example, index 0 of 5 gives "[2/5]".
						text1 = "[" +(chapitem.getIndex()+2)+ "/"+ pagecount + "]";	
					}
					text2 = chapitem.name.trim();
					text3 = currentposition +1+"/"+charr.size()+AareadApp.getResourceText(R.string.rq);
				}
			} else {
				filepath = chapitem.prevPage();

				if (filepath == null) {
					if (currentposition - 1 < charr.size()&&currentposition - 1 >= 0) {
						chapitem = (ChapterItem) charr.get(currentposition - 1);
						if(chapitem!=null) {
							chapitem.moveToLast();
						}
						filepath = chapitem.currentPage();
						int pagecount =chapitem.pageCount();
						if (pagecount > 1) {
							// After moveToLast, getIndex is the last page, so +1 gives its 1-based
							// number.
							text1 = "[" +(chapitem.getIndex()+1)+ "/"+ pagecount + "]";	
						}
						text2 = chapitem.name.trim();
						// With currentposition 4, the previous chapter is index 3, shown as
						// "4/10".
						text3 = currentposition +"/"+charr.size()+AareadApp.getResourceText(R.string.rq);
					}
				} else {

					int pagecount =chapitem.pageCount();
					if (pagecount > 1) {
						// Without +1, the index on screen equals the 1-based number of the page
						// before it. Index 3 of 5 gives "[3/5]".
						text1 = "[" +(chapitem.getIndex())+ "/"+ pagecount + "]";	
					}
					text2 = chapitem.name.trim();
					text3 = currentposition +1+"/"+charr.size()+AareadApp.getResourceText(R.string.rq);
				}
			
			}
		

		} catch (Exception catche) {
		}

		// Exceptions from the lookup above are swallowed. They leave filepath null and end up here
		// as a failure.
		if (filepath == null) {
			makeNextParserSuccess = false;
			makePrevParserSuccess = false;
			ret=false;
			return ret;
		}

		if (filepath != null) {
		
			filepath = filepath.trim();
			// Relative page paths are resolved under aaReadPath and the book's key folder.
			if(!filepath.startsWith("/")){
				filepath = AppSettings.aaReadPath + File.separator + rootpath
						+ File.separator + filepath;
			}
			
		}
		String zippath = chapterManager.getBookInfo().bookPath;
		boolean iscompress = true;
		if(zippath==null) {
			iscompress=false;
		}else if(zippath.trim().length()==0) {
			iscompress=false;
		}
		
		int type =0;
		if (filepath.endsWith(".txt")) {
			isNextImage = false;
			isNextComic = false;
			type=0;
		}else if (filepath.endsWith(".json")) {
			isNextImage = false;
			isNextComic = false;
			type=1;
		} else {
			if(iscompress==false) {
				isNextImage = false;
				isNextComic = true;
			}else {
				if (chapterManager.isImageBook()) {
				
					isNextImage = true;
					isNextComic = false;
				} else {
					isNextImage = false;
					isNextComic = true;
				}
			}
			
		}
		
		// only plain text chapters outside an archive are preloaded
		if (isNextComic || isNextImage||iscompress||type==1) {
			makeNextParserSuccess = false;
			makePrevParserSuccess = false;
			ret=false;
			return ret;
		} 
		// Only one spare pager exists, so the previous one is released before it is replaced.
		if (mNextParser != null) {
			mNextParser.release();
			mNextParser=null;
		}

		mNextParser = new TextPager(filepath, 0, 0, getheadheight(), false);
		mNextParser.drawNoteText(text1, text2,text3, mPaint);
		float fontscale = AppSettings.fontScale;
		mNextParser.setPageMode(tunpagemode);
		// Given the same page mode and viewport as mParser, so the pages match once the pagers are
		// swapped.
		mNextParser.setViewport(fontscale, screenWidth, screenHeight
				- getheadheight() - gettailheight(), false);
	
		if (bnext) {
			makeNextParserSuccess = true;
			makePrevParserSuccess = false;
			mNextParser.seekTo(0);
		} else {
			makePrevParserSuccess = true;
			makeNextParserSuccess = false;
			mNextParser.seekToEnd();
		}
		
		return ret;
	}

	/**
	 * Clears lockmove at each new touch. Returning true in modes 0, 3 and 4 lets the detector go
	 * on to report scrolls, flings and taps.
	 */
	@Override
	public boolean onDown(MotionEvent event) {
		boolean ret = false;
		lockmove=false;
		switch (tunpagemode) {
		case 0:
		case 3:
		case 4:
			abortAnimation();
			ret = true;
			break;
		}
			
		return ret;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (recycled) {
			return;
		}
		try {
			// Chapter lookup errors are ignored, so a bad chapter table never blocks drawing.
			showPos();
		} catch (Exception e) {
		}
		switch (tunpagemode) {
		case 0:
		case 3:
		case 4:
			drawCanvasNomal(mParser, canvas, true);
			break;
		case 5:
		case 2:
			drawCanvasTunpage1(canvas, this);
			break;
		case 1:
			drawCanvasTunpage(canvas, this);
			break;
		
		}
		
		
		// In autoMode 2, a reading line is drawn at currentlineposition. On an e-ink device with
		// isUseElink set, only a 10 px stub is drawn at the left edge.
		if(AppSettings.autoMode==2) {
			mPaint.setColor(AppSettings.textColor);
			if(DeviceUtil.isEinkDevice&&AppSettings.isUseElink){
				canvas.drawLine(0f, currentlineposition, 10f, currentlineposition, mPaint);
			}else {
				canvas.drawLine(0f, currentlineposition, screenWidth, currentlineposition, mPaint);
			}
		}


	}

	/**
	 * Mode 0 turns a mainly vertical fling into a Scroller fling scaled by moveScale. Modes 3 and
	 * 4 turn the page once either speed exceeds 500, along the dominant axis. A rightward or
	 * downward fling calls scrollPage(true). Example: vx 800 and vy -300 is horizontal and
	 * positive, so scrollPage(true). Modes 1, 2 and 5 return false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (lockmove) {
			abortAnimation();
			return true;
		}
		if (isPrepared() == false) {
			return true;
		}
		boolean ret = true;
		switch (tunpagemode) {
		case 0:
			if (Math.abs(velocityX) > Math.abs(velocityY)) {
				break;
			}
			initcury();
			int time = Math.round(AppSettings.moveScale * velocityY);		
			fling(time);
			break;
		case 4:
		case 3:
			if (isEventMoved(e1, e2) == false) {
				break;
			}
			if (Math.abs(velocityX) > 500f || Math.abs(velocityY) > 500f) {
				if (Math.abs(velocityX) >= Math.abs(velocityY)) {
					if (velocityX > 0) {
						scrollPage(true);
					} else {
						scrollPage(false);
					}
				} else {
					if (velocityY > 0) {
						scrollPage(true);
					} else {
						scrollPage(false);
					}
				}
			}
			break;
			
		case 1:
		case 2:
		case 5:
			ret = false;
			break;
		}
		return ret;
	}


	public void onLongPress(MotionEvent e) {


		// In mode 0 only, while auto scrolling or auto reading, a long press fires auto-move event
		// 1 in the top half of the screen and event 2 in the bottom half.
		if(AppSettings.isAutoScroll ||AppSettings.isAutoReading) {	
			  if(tunpagemode!=0) {
				  return;
		      }  
			  int height=screenHeight/2;			  
			  if(e.getY()<height){
				  {
					  fireAutoMoveEvent(1);
				  }
			  }else{
				  fireAutoMoveEvent(2);
			  }	
		  }

		

	}

	/**
	 * Only mode 0 scrolls text here, by the rounded distanceY. It is blocked while |pagestatus| is
	 * at least 2 or lockmove is set. With ishwaccess, moves under 1 px also pass. Modes 3 and 4
	 * consume the event and leave the page turn to onFling.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean ret = false;
		if (e1 == null || e2 == null) {
			return ret;
		}
		if (isPrepared() == false) {
			return ret;
		}
		switch (tunpagemode) {
		case 0:
			if (ishwaccess || Math.abs(distanceY) >= 1) {
				if (Math.abs(pagestatus) >= 2) {
					abortAnimation();
					ret=true;
					break;
				}
				if (lockmove) {
					abortAnimation();
					ret=true;
					break;
				}
				int diff = Math.round(distanceY*1);
				doScroll(diff, 0);
				ret = true;
			}

			break;
		case 1:
		case 2:
		case 5:
			break;
		case 4:
		case 3:
			ret = true;
			break;
		default:
			ret = true;
			break;
		}
		return ret;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		abortAnimation();
		doSingleTapUp(e);
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(recycled){
			return;
		}
		if(ishome){
			return;
		}
		if(ischangepop){
			return;
		}
		int oldpege = 0;
		int newpege = 0;
		// 1 marks landscape (wider than tall), so an orientation change can be detected.
		oldpege = oldw - oldh > 0 ? 1 : 0;
		newpege = w - h > 0 ? 1 : 0;
		boolean istunred = false;
		if (w != 0 && h != 0) {
			// Work happens only when the size is non-zero and differs from the stored screen size,
			// so repeated callbacks with the same size are ignored.
			if((w != screenWidth)||(h != screenHeight)){
				screenWidth = w;
				screenHeight = h;	
				if(AppSettings.isAutoReading){
					// Speech is stopped before the re-layout and restarted by doSpeak afterwards.
					if(AppSettings.autoMode==3){
						fireAutoMoveEvent(3);
						istunred=true;
					}
				}
				if (newpege == oldpege) {
					// When orientation is unchanged, the re-layout is bracketed by startSelection
					// and stopSelection on the pager.
					if (mParser != null) {
						mParser.startSelection();
					}
					changeScreen(true);
					if (mParser != null) {
						mParser.stopSelection();
					}
				} else {
					changeScreen(true);
				}
				if (istunred) {
					doSpeak();
				}
				if (mCurPageCanvas != null) {
					if (istouched) {
						switch (tunpagemode) {
						case 1:
							drawCanvasNomal(mParser, mCurPageCanvas, false);
							break;
						case 5:
						case 2:
							drawCanvasNomal(mParser, mCurPageCanvas, false);
							break;
						}
					}

				}
			
			}		
		}
	}

	/**
	 * Ignores events on a recycled view and consumes them while no pager is ready. Otherwise the
	 * scrollbar gets the first chance, and the rest is routed by tunpagemode: mode 1 to the curl
	 * handler, modes 2 and 5 to the slide handler, all others to the gesture detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		if (recycled) {
			ret = false;
		} else if (mParser != null && isPrepared()) {
			if (onTouchEventScrollBar(event)) {
				ret = true;
			} else {
				if (tunpagemode == 1) {
					ret = onTouchEventTunPage1(event);
					
				}else if (tunpagemode ==5||tunpagemode == 2) {
					ret = onTouchEventTunPage2(event);
					
				} else {
					ret = gestureScanner.onTouchEvent(event);
				}
			}
		}

		return ret;
	}

	/**
	 * Drives the mode 1 curl. At touch down it stores the down point, renders the current page
	 * into mCurPageBitmap, picks the corner, and steps the pager to the page to reveal. At release
	 * it opens the menu for a tap in the centre, animates a turn for other taps or completed
	 * drags, and undoes the step when a drag falls short. Any exception makes it return false.
	 */
	public boolean onTouchEventTunPage1(MotionEvent event) {
		boolean ret = true;
		try {
			float touchy = event.getY();
			float touchx = event.getX();
			int motion = event.getAction();
			if (motion == MotionEvent.ACTION_MOVE) {
				if (mAlwaysInTapRegion) {
					int deltaX = (int) (touchx - mCurrentDownEvent.getX());
					int deltaY = (int) (touchy - mCurrentDownEvent.getY());
					int distance = (deltaX * deltaX) + (deltaY * deltaY);
					if (distance > mTouchSlopSquare) {
						mAlwaysInTapRegion = false;
					}
				}
			}
			if (motion == MotionEvent.ACTION_UP) {
				istouched = false;
				// A centre tap undoes the step made at touch down and returns the corner before
				// the menu opens.
				if (isCenterRegion && mAlwaysInTapRegion) {
					switchback();
					pageswitch.noNextPage = false;
					pageswitch.noPrevPage = false;
					pageswitch.moveToCorner();
					showMenu();
					return ret;
				}
				

				if (mAlwaysInTapRegion) {
					if (pageswitch.isLeftCorner()) {
						if (pageswitch.noPrevPage) {
							firePageTopEvent();
						} else {
							firePageUpEvent();
						}
					}
					// With isAlwaysDown, this branch also runs for a left-corner tap, so both the
					// up/top event and the down/end event fire.
					if (!pageswitch.isLeftCorner() || AppSettings.isAlwaysDown) {
						if (pageswitch.noNextPage) {
							firePageEndEvent();
						} else {
							firePageDownEvent();
						}
					}
					pageswitch.onPressAt(touchx, touchy);
					invalidate();
					return ret;
				}
				
				
			}
			if (motion == MotionEvent.ACTION_DOWN) {
				istouched = true;
				if (mCurrentDownEvent != null) {
					mCurrentDownEvent.recycle();
				}
				mCurrentDownEvent = MotionEvent.obtain(event);
				mAlwaysInTapRegion = true;
				if(isTouchCenter(touchx, touchy)) {
					isCenterRegion = true;
				}else {
					isCenterRegion = false;
				}
				

				mCurPageBitmap.eraseColor(Color.TRANSPARENT);
				// The 0.01 offset is added to the point before the corner is chosen from it.
				pageswitch.setCornerFromTouch(touchx+0.01f, touchy+0.01f);
				drawCanvasNomal(mParser, mCurPageCanvas, false);
				pageswitch.setPageBitmap(mCurPageBitmap);
				boolean isnext = pageswitch.isLeftCorner();		
				scrollGo(isnext);
				if (mNextPageCanvas != null && mNextPageBitmap != null
						&& !mNextPageBitmap.isRecycled()) {
					mNextPageBitmap.eraseColor(Color.TRANSPARENT);
					DrawNextTune(mNextPageCanvas);
				}
			}
			boolean isover = pageswitch.onTouchEvent(event, this, pageswitch.isLeftCorner());
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isover) {
					if (pageswitch.isLeftCorner()) {
						if (pageswitch.noPrevPage) {
							firePageTopEvent();
						} else {
							firePageUpEvent();
						}
					}
					if (!pageswitch.isLeftCorner()) {
						if (pageswitch.noNextPage) {
							firePageEndEvent();
						} else {
							firePageDownEvent();
						}
					}
					pageswitch.startAnimation(tunpageTime);
				} else {
					switchback();
					pageswitch.noNextPage = false;
					pageswitch.noPrevPage = false;
				}
			}
			doinvalidate();
		} catch (Exception localException) {
			ret = false;
		}
		
		return ret;
	}

	/**
	 * Drives the slide modes: mode 5 follows y and mode 2 follows x. currentOffset tracks the
	 * finger and startOffset holds the down point. Moves go through pegeGoCount, which keeps the
	 * pager one page ahead or behind. At release, a centre tap opens the menu, another tap
	 * animates a one-page turn, and a drag either finishes through handleTouch or is undone.
	 */
	public boolean onTouchEventTunPage2(MotionEvent event) {
		boolean ret = false;
		try {
			if (pagego == null) {
				return ret;
			}
			float touchy = event.getY();
			float touchx = event.getX();
			int motion = event.getAction();
			if (tunpagemode == 5) {
				pagego.currentOffset = touchy;
			} else {
				if (tunpagemode == 2) {
					pagego.currentOffset = touchx;
				}
			}
			if (motion == MotionEvent.ACTION_MOVE) {
				int deltaX = (int) (touchx - mCurrentDownEvent.getX());
				int deltaY = (int) (touchy - mCurrentDownEvent.getY());
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				if (mAlwaysInTapRegion && distance > mTouchSlopSquare) {
					mAlwaysInTapRegion = false;
				}
				pegeGoCount();
			}
			if (motion == MotionEvent.ACTION_UP) {
				if (isCenterRegion && mAlwaysInTapRegion) {
					rollback();
					pagego.direction = 0;
					pagego.startOffset = 0f;
					pagego.currentOffset = 0f;
					pagego.noNextPage = false;
					pagego.noPrevPage = false;
				
					showMenu();
					return true;
				}
				

				if (mAlwaysInTapRegion) {

					// A tap is turned into a 1 px drag from startOffset. In the lower or right
					// half, or anywhere when isAlwaysDown is set, it lies one pixel below
					// startOffset; otherwise one pixel above.
					if (tunpagemode == 5) {
						if (touchy > screenHeight * 0.5) {
							pagego.currentOffset = pagego.startOffset - 1;
						} else {
							if (AppSettings.isAlwaysDown) {
								pagego.currentOffset = pagego.startOffset - 1;
							} else {
								pagego.currentOffset = pagego.startOffset + 1;
							}
						}
					} else {
						if (tunpagemode == 2) {
							if (touchx > screenWidth * 0.5) {
								pagego.currentOffset = pagego.startOffset - 1;
							} else {
								if (AppSettings.isAlwaysDown) {
									pagego.currentOffset = pagego.startOffset - 1;
								} else {
									pagego.currentOffset = pagego.startOffset + 1;
								}
							}
						}
					}

					// direction is reset after the rollback, so pegeGoCount1 treats the tap as a
					// fresh direction change.
					rollback();
					pagego.direction = 0;
					pegeGoCount1(true);
					pagego.startAnimation(tunpageTime);
					invalidate();
					return true;
					
				}
			
			
			}
			if (motion == MotionEvent.ACTION_DOWN) {
				pagego.abortScroll();
				pagego.direction = 0;
				
				if (mCurrentDownEvent != null) {
					mCurrentDownEvent.recycle();
				}
				mCurrentDownEvent = MotionEvent.obtain(event);
				mAlwaysInTapRegion = true;
				if(isTouchCenter(touchx, touchy)) {
					isCenterRegion = true;
				}else {
					isCenterRegion = false;
				}				
				// The page bitmap is cleared and redrawn from mParser before any step, so it shows
				// the page at rest.
				pagego.clearPage();
				if (tunpagemode == 5) {
					pagego.startOffset = mCurrentDownEvent.getY();
				} else if (tunpagemode == 2) {
					pagego.startOffset = mCurrentDownEvent.getX();
				}

				drawCanvasNomal(mParser, pagego.pageCanvas, false);
			}
			if (pagego.handleTouch(event)) {
				rollback();
				pagego.direction = 0;
				pegeGoCount1(true);
				pagego.startAnimation(tunpageTime);
				invalidate();
			} else {
				// A down event that handleTouch did not complete returns at once, without
				// invalidating.
				if (motion == MotionEvent.ACTION_DOWN) {
					
					return true;
				}
				
				if (motion == MotionEvent.ACTION_UP) {
					rollback();
					pagego.direction = 0;
					pagego.startOffset = 0f;
					pagego.currentOffset = 0f;
					pagego.noNextPage = false;
					pagego.noPrevPage = false;
					
				}
				invalidate();
			}
			ret = true;
		} catch (Exception localException) {
		}
		return ret;
	}

	/**
	 * Jumps to the start of the chapter after the one that holds the page end. Example: with
	 * chapters at 0, 5000 and 9000 and a page ending at 6200, it jumps to 9000. It returns false
	 * in the last chapter, when no chapter matches, or when the next offset does not lie past the
	 * page end.
	 */
	public boolean openNextChapter() {
		boolean ret = true;
		try {
			if (chapterParser == null) {
				ret = false;
			} else if (chapterParser.getSize() == 0) {
				ret = false;
			} else {
				long pos = getPagePos();
				int index = countPos();
				if (index == -1) {
					ret = false;
				} else {
					ArrayList chap = chapterParser.getChapters();
					int max = chap.size() - 1;
					index += 1;
					if (index < 0 || index > max) {
						ret = false;
					} else {
						ReadPosition temp = (ReadPosition) chap.get(index);
						if (temp.offset > pos) {
							setposition(temp.offset);
							countPos();
						} else {
							ret = false;
						}
					}
				}
			}
		} catch (Exception catche) {
			ret = false;
		}
		return ret;
	}

	/**
	 * Jumps to the chapter before the one holding the page end, and only if that chapter starts
	 * before the page's start position. Example: with chapters at 0 and 5000 and a page ending at
	 * 6200, it goes to 0, not back to 5000.
	 */
	public boolean openPrevChapter() {
		boolean ret = true;
		try {
			if (chapterParser == null) {
				ret = false;
			} else if (chapterParser.getSize() == 0) {
				ret = false;
			} else {
				long pos = getposition();
				int index = countPos();
				if (index == -1) {
					ret = false;
				} else {
					ArrayList chap = chapterParser.getChapters();
					int max = chap.size() - 1;
					index -= 1;
					if (index < 0 || index > max) {
						ret = false;
					} else {
						ReadPosition temp = (ReadPosition) chap.get(index);
						if (temp.offset < pos) {
							setposition(temp.offset);
							countPos();
						} else {
							ret = false;
						}
					}
				}
			}
		} catch (Exception catche) {
			ret = false;
		}

		return ret;
	}

	/**
	 * Besides what doPause releases, this drops the chapter and search parsers and clears the
	 * application's chapter reference.
	 */
	public void recycle() {
		doPause();
		if (chapterParser != null) {
			chapterParser.recycle();
			chapterParser = null;
		}
		if (searchParser != null) {
			searchParser.recycle();
			searchParser = null;
		}
		((AareadApp) getContext().getApplicationContext()).recycleChapter();
	}

	/**
	 * The turn is posted rather than run directly, so it runs on a later pass of the view's
	 * message queue.
	 */
	public void scrollPage(boolean down) {
		if (isiniting) {
			return;
		}
		if (!isPrepared()) {
			return;
		}
		if (down) {
			post(mScrollUp);
		} else {
			post(mScrollDown);
		}
	}
	/**
	 * In modes 1, 2 and 5, refreshes the head and tail inside the offscreen page bitmap. While a
	 * touch is in progress it returns without calling super, so the bitmap being turned is not
	 * redrawn mid-gesture.
	 */
	@Override
	public void setBatinfo(String text) {
		if(isiniting){
			return;
		}
		try {
			switch (tunpagemode) {
			
			case 1:
				if (!istouched) {
					drawHeadCanvas(mCurPageCanvas);
				} else {
					return;
				}

				break;
			case 5:
			case 2:
				if (pagego != null) {
					if (!istouched) {
						drawHeadCanvas(pagego.pageCanvas);
					} else {
						return;
					}
				}
				break;
			}
		} catch (Exception catche) {
			ThrowableExtension.printStackTrace(catche);
		}
		super.setBatinfo(text);
	}
	
	/**
	 * The header texts are also given to mParser, so it must be non-null. countPos checks this
	 * before calling.
	 */
	@Override
	public void setCurrentHead(String text1, String text2, String text3) {
		super.setCurrentHead(text1, text2, text3);
		mParser.drawNoteText(text1, text2,text3, mPaint);
	}

	public void setposition(long pos) {
		if(recycled){
			return;
		}
		if (mParser != null) {
			mParser.seekTo(pos);
			makePage();
		}
	}

	/**
	 * Does nothing unless auto reading is on with autoMode 3. Hands the pager's selected text to
	 * the listener and returns false when there is no pager, no listener or no selection. The page
	 * is redrawn whenever a pager exists.
	 */
	public boolean speak(BaseImageLoader listener) {
		boolean ret = true;
		if (AppSettings.isAutoReading == false || AppSettings.autoMode != 3) {
			return ret;
		}
		if (mParser == null) {
			ret = false;
		} else {
			if (listener != null) {
				String buf = mParser.getSelectedText();
				if (buf == null) {
					ret = false;
				} else {
					listener.load(buf);
				}
			} else {
				ret = false;
			}
			makePage();
		}
		return ret;
	}

	/**
	 * Releases the listener, ends the pager's selection, and redraws without the highlight.
	 */
	public void stopSpeak(BaseImageLoader listener) {
		if (mParser != null) {
			if (listener != null) {
				listener.release();
			}
			mParser.finishSelection();
			makePage();
		}

	}

}
