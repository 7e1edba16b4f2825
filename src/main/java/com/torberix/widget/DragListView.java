/*
 * Drag-to-reorder list built on CommListView and DragListAdapter. A press in a row's handle area
 * snapshots the row into a bitmap shown in a floating window, blanks the original row and copies
 * the adapter's items into its working list. Each move repositions the window, scrolls when the
 * finger is in the top or bottom third, and calls updateDrag, which reorders the working list and
 * animates the rows passed over. Release or cancel removes the window, commits the working order
 * and rebinds the rows. setLock stops drags from starting or continuing.
 */
package com.torberix.widget;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.torberix.util.DeviceUtil;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class DragListView extends CommListView
{
  private ViewGroup draggedView = null;
  private boolean dragActive = false;
  private boolean pendingFlag = false;
  private WindowManager.LayoutParams dragParams;
  /**
   * Where the dragged item now sits in the working order, updated one step per row passed.
   */
  private int currentPosition;
  /**
   * Position where the drag began; updateDrag compares it with the finger's row when the direction
   * reverses.
   */
  private int originPosition;
  /**
   * Row that updateDrag animates next.
   */
  private int targetPosition;
  /**
   * Finger y minus the pressed row's top, so the floating image keeps the same offset under the
   * finger.
   */
  private int touchOffsetY;
  /**
   * Raw screen y minus the list y at the press, used to turn list coordinates into window
   * coordinates.
   */
  private int rawOffsetY;
  private int pendingPosition1;
  private int pendingPosition2;
  private int dragPosition;
  private ImageView dragView;
  private WindowManager windowManager;
  /**
   * Screen distance between the tops of the first two visible rows; it stays 0 when fewer than two
   * rows are showing.
   */
  private int itemSpacing = 0;
  /**
   * Scrolling starts when the finger is above a third of the height or below two thirds.
   */
  private int topBound;
  private int bottomBound;
  private int firstVisible;
  private int scrollSpeed;
  private boolean scrolling;
  private boolean spacingReady = false;

  Handler handler = new DragHandler(this);
  private boolean movedFlag = false;
  /**
   * True while rows slide away from their place; it is flipped when the drag reverses so rows
   * slide back instead.
   */
  private boolean shiftForward = true;
  /**
   * -1 before the first move, 0 while moving down, 1 while moving up; also passed to the adapter
   * as its direction.
   */
  private int moveState = -1;
  private boolean enabled = true;

  public DragListView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    initWindowManager();
  }

  private void addDragView(Bitmap bitmap, int y)
  {
    this.dragParams = new WindowManager.LayoutParams();
    this.dragParams.gravity = 48;
    this.dragParams.x = 0;
    // Turns the finger position into the window position. A press at y 250 in a row whose top is
    // 200 gives touchOffsetY 50, and a raw y of 400 gives rawOffsetY 150, so the window is placed
    // at 250 - 50 + 150 = 350.
    this.dragParams.y = (y - this.touchOffsetY + this.rawOffsetY);
    this.dragParams.width = -2;
    this.dragParams.height = -2;
    this.dragParams.flags = 408;
    this.dragParams.windowAnimations = 0;
    this.dragParams.alpha = 0.8F;
    this.dragParams.format = -3;

    ImageView imageView = new ImageView(getContext());
    imageView.setImageBitmap(bitmap);
    this.windowManager.addView(imageView, this.dragParams);
    this.dragView = imageView;
  }

  private void initWindowManager()
  {
    // "window" is the system service name for the WindowManager.
    this.windowManager = ((WindowManager)getContext().getSystemService("window"));
  }

  private void resetAdapterState()
  {
    ((DragListAdapter)getAdapter()).setHideDragged(false);
  }

  private void swapItems(int from, int to)
  {
    DragListAdapter adapter = (DragListAdapter)getAdapter();
    // A move onto the item's own position is skipped.
    if (from != to)
      adapter.moveItem(from, to);
  }

  private void updateDrag(int y)
  {
    int shift = 0;
    DragListAdapter dla = (DragListAdapter)getAdapter();
    // Only y matters here; -1 means the finger is between rows or outside them, and such points
    // are ignored.
    int position = pointToPosition(0, y);

    if (position != -1 && position != currentPosition) {
      firstVisible = getFirstVisiblePosition();
      dragPosition = position;
      // Uses the old currentPosition, before the loop below advances it.
      swapItems(currentPosition, dragPosition);
      // Runs once for each row passed, so a jump from row 2 to row 4 runs twice: currentPosition
      // goes 2, 3, 4, and while shiftForward holds, rows 3 and then 4 slide up by itemSpacing.
      int delta = position - currentPosition;
      int steps = Math.abs(delta);
      int step = 1;

      // Shift the items passed over by one row each
      while (step <= steps) {
        if (delta > 0)
        {
          // The first move sets the direction. Reversing later records the finger row and flips
          // shiftForward so that the rows already moved slide back.
          if (this.moveState == -1) {
            this.moveState = 0;
            this.shiftForward = true;
          }

          if (this.moveState == 1) {
            this.pendingPosition1 = position;
            this.moveState = 0;
            this.shiftForward = (!this.shiftForward);
          }

          if (this.shiftForward) {
            this.targetPosition = (1 + this.currentPosition);
          }
          else if (this.originPosition < position) {
            this.targetPosition = (1 + this.currentPosition);
            this.shiftForward = (!this.shiftForward);
          }
          else {
            this.targetPosition = this.currentPosition;
          }

          shift = -this.itemSpacing;
          this.currentPosition = (1 + this.currentPosition);
        }
        else
        {
          if (this.moveState == -1) {
            this.moveState = 1;
            this.shiftForward = true;
          }

          if (this.moveState == 0) {
            this.pendingPosition2 = position;
            this.moveState = 1;
            this.shiftForward = (!this.shiftForward);
          }

          if (this.shiftForward) {
            this.targetPosition = (this.currentPosition - 1);
          }
          else if (this.originPosition > position) {
            this.targetPosition = (this.currentPosition - 1);
            this.shiftForward = (!this.shiftForward);
          }
          else {
            this.targetPosition = this.currentPosition;
          }

          shift = this.itemSpacing;
          this.currentPosition = (this.currentPosition - 1);
        }

        dla.setSlideDistance(this.itemSpacing);
        dla.setSlideEnabled(this.shiftForward);
        dla.setDirection(this.moveState);

        // The child index counts from the first visible position, so the target row must be on
        // screen.
        ViewGroup vg = (ViewGroup)getChildAt(this.targetPosition - getFirstVisiblePosition());
        // Sliding forward moves a row from its place by shift, and sliding back starts at the
        // opposite offset and returns to its place.
        vg.startAnimation(this.shiftForward ? createSlideFromOffset(0, shift) : createSlideToOffset(0, -shift));

        step++;
      }
    }
  }

  private void finishDrag(int x, int y)
  {
    DragListAdapter dla = (DragListAdapter)getAdapter();
    // Clearing the drag position and setting hideDragged means the next rebind blanks no row.
    dla.setDragPosition(-1);
    dla.setHideDragged(true);
    dla.notifyDataSetChanged();
  }

  private void getSpacing()
  {
    // Set first, so spacing is measured only once, at the first press, even when fewer than two
    // rows were visible.
    this.spacingReady = true;
    this.topBound = (getHeight() / 3);
    this.bottomBound = (2 * getHeight() / 3);

    int firstloc[] = new int[2];
    int secondloc[] = new int[2];
    ViewGroup firstView = (ViewGroup)getChildAt(0);
    ViewGroup secondView = (ViewGroup)getChildAt(1);

    if (firstView != null) {
      firstView.getLocationOnScreen(firstloc);
      if (secondView != null) {
        secondView.getLocationOnScreen(secondloc);
        this.itemSpacing = Math.abs(secondloc[1] - firstloc[1]);
      }
    }

  }

  public Animation createSlideFromOffset(int deltaX, int deltaY)
  {
    TranslateAnimation aniFromSlide = new TranslateAnimation(1, 0.0F, 0, deltaX, 1, 0.0F, 0, deltaY);
    aniFromSlide.setInterpolator(new AccelerateDecelerateInterpolator());
    aniFromSlide.setFillAfter(true);
    aniFromSlide.setDuration(200L);
    aniFromSlide.setInterpolator(new AccelerateInterpolator());
    return aniFromSlide;
  }

  public void stopDrag()
  {
    // Must run before finishDrag so that the committed order is already in the adapter's list when
    // finishDrag rebinds the rows.
    this.dragActive = false;
    if (this.dragView != null) {
      this.windowManager.removeView(this.dragView);
      this.dragView = null;
    }

    this.shiftForward = true;
    this.moveState = -1;

    DragListAdapter dla = (DragListAdapter)getAdapter();
    dla.setDirection(moveState);
    dla.commitOrder();
  }

  public void onDragMove(int y)
  {
    int offset = y - this.touchOffsetY;

    // The floating image moves only while the finger is at or below its offset within the row. The
    // first move also raises its alpha from 0.8 to fully opaque.
    if ((this.dragView != null) && (offset >= 0))
    {
      this.dragParams.alpha = 1.0F;
      this.dragParams.y = (y - this.touchOffsetY + this.rawOffsetY);
      this.windowManager.updateViewLayout(this.dragView, this.dragParams);
    }

    scrollIfNeeded(y);
  }

  public Animation createSlideToOffset(int fromX, int fromY)
  {
    TranslateAnimation aniToSlide = new TranslateAnimation(0, fromX, 1, 0.0F, 0, fromY, 1, 0.0F);
    aniToSlide.setInterpolator(new AccelerateDecelerateInterpolator());
    aniToSlide.setFillAfter(true);
    aniToSlide.setDuration(200L);
    aniToSlide.setInterpolator(new AccelerateInterpolator());
    return aniToSlide;
  }

  /**
   * Above topBound the speed is positive: with topBound 300 and y 100 it is 1 + 200/10 = 21. Below
   * bottomBound it is negative: with bottomBound 600 and y 700 it is -(101)/10 = -10 after integer
   * division.
   */
  public void scrollIfNeeded(int y)
  {
    if (y < this.topBound) {
      this.scrollSpeed = (1 + (this.topBound - y) / 10);
    }
    else if (y > this.bottomBound) {
      this.scrollSpeed = (-(1 + (y - this.bottomBound)) / 10);
    }
    else {
      this.scrolling = false;
      this.scrollSpeed = 0;
    }

    View item = getChildAt(this.dragPosition - getFirstVisiblePosition());
    // Moves the dragged row's position to its current top plus the speed, so a positive speed
    // shifts the list toward its start; that row must be visible.
    setSelectionFromTop(this.dragPosition, item.getTop() + this.scrollSpeed);
  }

  public void endDrag(int y)
  {
    finishDrag(0, y);
  }

  public Animation getScaleAnimation()
  {
    Animation aniScale = new ScaleAnimation(0.0F, 0.0F, 0.0F, 0.0F, 1, 0.5F, 1, 0.5F);
    aniScale.setFillAfter(true);
    return aniScale;
  }

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// Same as the pager's check: the condition reduces to mode != 1.
			if (RefreshController.mode != 1 
				|| RefreshController.mode == 2) {
				RefreshController.reset(1, null);	
			}
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				RefreshController.onPageChanged(this, false);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}		
		super.onDraw(canvas);
	}  
  public boolean onInterceptTouchEvent(MotionEvent event)
  {

		ViewGroup view;
		int x;
		// Only a press made while the list is unlocked sets up a drag; other events get normal
		// interception.
		if (event.getAction() == 0 && !locked && !dragActive
				&& !pendingFlag) {
			x = (int) event.getX();
			int y = (int) event.getY();
			int position = pointToPosition(x, y);

			this.dragPosition = position;
			this.originPosition = position;
			this.currentPosition = position;

			// A press that is not on a row gets normal handling and starts no drag.
			if (this.dragPosition == -1)
				return super.onInterceptTouchEvent(event);

			if (!spacingReady)
				getSpacing();

			view = (ViewGroup) getChildAt(this.dragPosition
					- getFirstVisiblePosition());
			DragListAdapter dla = (DragListAdapter) getAdapter();
			// Both offsets are fixed at the press and reused by addDragView and onDragMove for the
			// whole drag.
			this.touchOffsetY = (y - view.getTop());
			this.rawOffsetY = ((int) (event.getRawY() - y));

			// A drag only starts on or just left of the drag handle
			View handle = view.findViewById(R.id.dh);
			// With the handle's left edge at 400, a press at x 381 starts a drag and one at 380
			// does not. A row without a dh view never starts one.
			if ((handle != null) && (x > -20 + handle.getLeft())) {
				this.draggedView = view;

				// The cache is rebuilt after the background change, and createBitmap copies it, so
				// the floating image does not change if the cache changes later.
				view.destroyDrawingCache();
				view.setDrawingCacheEnabled(true);

				view.setBackgroundColor(0x55555555);

				Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache(true));
				resetAdapterState();

				// With hideDragged already reset, this rebind blanks the original row, leaving a
				// gap under the floating image.
				dla.setDragPosition(this.originPosition);
				dla.notifyDataSetChanged();

				addDragView(bitmap, y);
				this.dragActive = false;
				// Copies items into the working list that moveItem will reorder during this drag.
				dla.refreshDisplay();

			}

			// Returns false without passing the press to the ListView's own interception, and the
			// drag setup above stays in place.
			return false;
		} else {
			return super.onInterceptTouchEvent(event);
		}
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    boolean returnvalue = false;
    // Drag handling needs the floating image, a press that landed on a row, and an unlocked list;
    // anything else gets normal list handling.
    if ((this.dragView != null) && (this.dragPosition != -1) && (!locked) )
    {
      switch (event.getAction())
      {
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        {
          int y = (int)event.getY();
          // stopDrag commits the order before endDrag triggers the rebind.
          stopDrag();
          endDrag(y);
          break;
        }
      case MotionEvent.ACTION_MOVE:
        {
          int y = (int)event.getY();
          // Moves the image and scrolls first, then reorders according to the row now under the
          // finger.
          onDragMove(y);
          updateDrag(y);
          break;
        }
      default:
        break;
      }

      returnvalue = true;
    }
    else
    {

      returnvalue = super.onTouchEvent(event);
    }
    return returnvalue;
  }

  private boolean locked;
/**
 * Checked on every touch event, so locking during a drag also sends later events to normal list
 * handling.
 */
public void setLock(boolean locked) {
	this.locked = locked;
}
}
