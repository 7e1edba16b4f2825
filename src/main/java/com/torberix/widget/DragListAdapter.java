/*
 * Adapter for a reorderable list of ItemInfo rows that holds two lists. The caller's list (items)
 * is what getCount, getItem and getView read, and a working copy (displayItems) is what moveItem
 * reorders during a drag. refreshDisplay fills the copy from items and commitOrder writes it back,
 * so rows appear in the new order only after commitOrder and a data-change notification.
 * DragListView sets the drag position, direction and slide distance so that getView can blank the
 * dragged row and slide the rows beside it.
 */
package com.torberix.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class DragListAdapter extends BaseAdapter
{
  /**
   * -1 means no row is being dragged, so getView blanks nothing.
   */
  private int dragPosition = -1;
  private boolean animate = true;
  private boolean hideDragged = false;
  private ArrayList displayItems = new ArrayList();
  private boolean slideEnabled = true;
  /**
   * -1 means no slide. With 1, rows after the dragged one slide up, and with 0, rows before it
   * slide down.
   */
  private int direction = -1;
  private int lastPosition = -1;

  public DragListAdapter(Context context, ArrayList items)
  {
    this.context = context;
    // The caller's list is kept by reference, and commitOrder clears and refills that same list.
    this.items = items;
  }

  private Context context;
  private ArrayList items;
 private int slideDistance;

  /**
   * Must run before moveItem, which indexes the working copy and would fail on an empty one.
   */
  public void refreshDisplay()
  {
    this.displayItems.clear();
    Iterator iterator = this.items.iterator();

    while (true)
    {
      if (!iterator.hasNext())
        return;

      ItemInfo item = (ItemInfo)iterator.next();
      this.displayItems.add(item);
    }
  }

  public void setDragPosition(int position)
  {
    this.dragPosition = position;
  }

  /**
   * Inserts the item at its new place before removing the old entry, shifting the index to match.
   * Moving 1 to 3 in [A,B,C,D,E] adds B at 4 and removes index 1, giving [A,C,D,B,E]. Moving 3 to
   * 1 adds D at 1 and removes index 4, giving [A,D,B,C,E].
   */
  public void moveItem(int from, int to)
  {
    Logger.logError(from + "" + to);
    ItemInfo item = (ItemInfo)getItemAt(from);
    if (from < to)
    {
      this.displayItems.add(to + 1, item);
      this.displayItems.remove(from);
    }
    else
    {
      this.displayItems.add(to, item);
      this.displayItems.remove(from + 1);
    }
    
    this.animate = true;
  }

  public void setHideDragged(boolean hide)
  {
    this.hideDragged = hide;
  }

  public Animation createSlideAnimation(int deltaX, int deltaY)
  {
    // Starts at the view's own position and moves by deltaX and deltaY, holding the end position
    // afterwards because of setFillAfter.
    TranslateAnimation animation = new TranslateAnimation(1, 0.0F, 0, deltaX, 1, 0.0F, 0, deltaY);
    animation.setInterpolator(new AccelerateDecelerateInterpolator());
    animation.setFillAfter(true);
    animation.setDuration(100L);
    // This second interpolator replaces the one set above.
    animation.setInterpolator(new AccelerateInterpolator());
    return animation;
  }

  public Object getItemAt(int position)
  {
    return this.displayItems.get(position);
  }

  public void commitOrder()
  {
    this.items.clear();
    Iterator iterator = this.displayItems.iterator();

    while (true)
    {
      if (!iterator.hasNext())
        return;

      ItemInfo item = (ItemInfo)iterator.next();

      this.items.add(item);
    }
  }

  public void setSlideEnabled(boolean enabled)
  {
    this.slideEnabled = enabled;
  }

  public void setDirection(int direction)
  {
    this.direction = direction;
  }

  public void setSlideDistance(int distance)
  {
    this.slideDistance = distance;
  }

  @Override
public int getCount()
  {
    return this.items.size();
  }

  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
public long getItemId(int position)
  {
    // Ids are plain positions, so an id no longer follows an item after it is reordered.
    return position;
  }

  @Override
public View getView(int position, View convertView, ViewGroup parent)
  {
    // A fresh view is inflated on every call, and convertView is not reused.
    View item = LayoutInflater.from(this.context).inflate(R.layout.a_, null);
    ((TextView)item.findViewById(R.id.dg)).setText(((ItemInfo)this.items.get(position)).title);
    ((ImageView)item.findViewById(R.id.df)).setImageResource(((ItemInfo)this.items.get(position)).iconRes);

    // While animate is set and hideDragged is false, the dragged row keeps its space but its
    // title, icon and the dh view are made invisible.
    if (this.animate) { if (position == this.dragPosition && !this.hideDragged) { item.findViewById(R.id.dg).setVisibility(4);
      item.findViewById(R.id.dh).setVisibility(4);
      item.findViewById(R.id.df).setVisibility(4); }

      // Direction 1 slides each row below the dragged one up by slideDistance, and direction 0
      // slides each row above it down.
      if (this.direction != -1)
        if (this.direction == 1) {
          if (position > this.dragPosition)
            item.startAnimation(createSlideAnimation(0, -this.slideDistance));
        }
        else
          if ((this.direction == 0) && (position < this.dragPosition))
            item.startAnimation(createSlideAnimation(0, this.slideDistance));
    }
    return item;
  }
}
