/*
 * Adapts a list of ChapterItem objects to rows showing a numbered title, a cache-state button, an
 * optional checkbox and a selected-row highlight. Drawables and colours come from
 * ChapterAdapterStyle first, with built-in resources used whenever the style supplies none. The
 * setters only store values, and rows pick them up the next time getView binds them.
 * recycleDrawables releases the two button drawables that all rows share.
 */
package com.torberix.readbook;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberix.style.ChapterAdapterStyle;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.List;

/**
 * 定制化的章节列表适配器
 */
public class ChapterListAdapter extends ArrayAdapter 
{
	private boolean showChecks = false;
	private List chapters = null;
	/**
	 * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;
	/**
	 * Passed to ChapterItem.isCached to decide each row's button background.
	 */
	private String currentTitle;
    private LayoutInflater inflater;  
    private Drawable highlightDrawable;
    private Drawable normalDrawable;
	
	public ChapterListAdapter(Context context, int textViewResourceId, List list)
	{
		super(context, textViewResourceId, list);
		inflater = LayoutInflater.from(context);  
		chapters = list;		
		
		// load must run first so the style's background fields are filled before they are read
		// below.
		ChapterAdapterStyle.load(context);
        highlightDrawable = ChapterAdapterStyle.fineBackground;
        normalDrawable = ChapterAdapterStyle.emptyBackground;
        if (highlightDrawable == null)
        {
        	highlightDrawable = ViewUtils.loadResourceDrawable(this.getContext().getApplicationContext(), R.drawable.bc);
        }
        if (normalDrawable == null)
        {
        	normalDrawable = ViewUtils.loadResourceDrawable(this.getContext().getApplicationContext(), R.drawable.b3);
        }
	}
    
    public void recycleDrawables()
    {
    	// Failures while recycling are ignored; call this only once no row will be bound again,
    	// since getView keeps assigning these drawables.
    	try
    	{
    		ViewUtils.recycleDrawable(highlightDrawable);
    		ViewUtils.recycleDrawable(normalDrawable);
    	}
    	catch(Exception e){			
    	}
    }
	
	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}
	
	public void setCurrentTitle(String currentTitle)
	{
		this.currentTitle = currentTitle;
	}
	
	public void setShowChecks(boolean showChecks)
	{
		this.showChecks = showChecks;
	}
	
	/**
	 * The backing list must hold ChapterItem objects; any other element type fails this cast.
	 */
	public ChapterItem getChapterItem(int pos)
	{
		return (ChapterItem)chapters.get(pos);		
	}
	
	public int getCount() 
	{
		return chapters.size();
	}

	public Object getItem(int pos)
	{
		return (ChapterItem)chapters.get(pos);		
	}
	
	/**
	 * Ids are just positions, so they do not stay stable when the list changes.
	 */
	public long getItemId(int pos) 
	{
		return pos;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ItemViewHolder viewHolder = null;
		ChapterItem item = getChapterItem(position);
		
		// Recycled rows carry their ItemViewHolder as the tag, which avoids repeating the
		// findViewById lookups.
		if (convertView != null)
		{
			viewHolder = (ItemViewHolder)convertView.getTag();
		}
		else
		{
            convertView = inflater.inflate(R.layout.w, null);  
            viewHolder = new ItemViewHolder();  
			viewHolder.stateButton = (Button) convertView.findViewById(R.id.cj); 
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.ck);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.ci);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.bc);	
			
			// Text size scales from a base of 16 by the app's list scale, so scale 1.25 gives 20;
			// this is set only when a row is first inflated.
			float scale = AppSettings.listScale;
			viewHolder.titleText.setTextSize(16.0f * scale);
			
			viewHolder.checkBox.setChecked(false);
            convertView.setTag(viewHolder);  
		}
		
		if (item != null)
		{	
			// The title is rebuilt from scratch: position 4 with 3 pages and name Intro reads "[5]
			// (3)Intro", and a single-page chapter leaves out the bracketed count.
			viewHolder.titleText.setText("");
			viewHolder.titleText.append("[");
			viewHolder.titleText.append(Integer.toString(position + 1));
			viewHolder.titleText.append("]  ");
			
			int pageCount = item.pageCount();
			if (pageCount > 1)
			{
				viewHolder.titleText.append("(");
				viewHolder.titleText.append(Integer.toString(pageCount));
				viewHolder.titleText.append(")");
			}
			
			
			if (item.name != null)
			{
				viewHolder.titleText.append(item.name);
			}
			
			// The background is set on both branches so a recycled row never keeps the previous
			// item's state.
			if( item.isCached(currentTitle))
			{
				viewHolder.stateButton.setBackgroundDrawable(highlightDrawable);
			} else {
				viewHolder.stateButton.setBackgroundDrawable(normalDrawable);
			}
			
			// Checkbox visibility and state are also reset on every bind; when shown, the checked
			// value comes from the item.
			if (!showChecks)
			{
				viewHolder.checkBox.setVisibility(View.GONE);
			}
			else
			{
				viewHolder.checkBox.setVisibility(View.VISIBLE);
				viewHolder.checkBox.setChecked(item.checked);
			}	
			
			// Each style apply call returns false when the style has nothing to apply, and the
			// built-in background or colour is then used instead.
			if (selectedPosition == position)
			{
				if (!ChapterAdapterStyle.applySelectedBackground(convertView))
				{
					convertView.setBackgroundResource(R.drawable.a6);
				}
				if (!ChapterAdapterStyle.applySelectedText(viewHolder.titleText))
				{
					viewHolder.titleText.setTextColor(Color.WHITE);
				}
			}
			else
			{
				if (!ChapterAdapterStyle.applyNotselectedBackground(convertView))
				{
					convertView.setBackgroundColor(Color.TRANSPARENT);
				}
				if (!ChapterAdapterStyle.applyNotselectedText(viewHolder.titleText))
				{
					viewHolder.titleText.setTextColor(Color.BLACK);
				}
			}	
		}
		
		return convertView; 
	}

	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	public class ItemViewHolder
	{
		Button stateButton;
		TextView titleText;
		public CheckBox checkBox;
		RelativeLayout itemLayout;
	}
}
