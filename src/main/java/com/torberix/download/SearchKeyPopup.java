/*
 * Shows saved search keys in a drop-down PopupWindow whose rows come from SearchKeyAdapter over
 * the shared items list. setKeys fills the list, showBelow anchors the popup under a view, and
 * callers receive row clicks through setOnItemClickListener and read the key with getKey. A touch
 * or click on the content view closes the popup through the two listeners set in the constructor.
 */
package com.torberix.download;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aareades.R;

import java.util.ArrayList;

public class SearchKeyPopup
{
	/**
	 * context, items and popup are package-private so the adapter and the listeners can reach
	 * them.
	 */
	Context context;
	ArrayList items;
	private ListView listView;
	PopupWindow popup;
	private SearchKeyAdapter adapter;
	
	public SearchKeyPopup(Context context)
	{
		this.context = context;
		this.items = new ArrayList(5);
		
        View contentView = LayoutInflater.from(context).inflate(R.layout.bi, null);
        this.listView = (ListView)contentView.findViewById(R.id.fv);
        this.adapter = new SearchKeyAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // The transparent background lets the PopupWindow close on outside touches.
        ColorDrawable cd = new ColorDrawable(0);
        this.popup.setBackgroundDrawable(cd);
    	this.popup.setOutsideTouchable(true);
    	this.popup.setFocusable(true);
    	this.popup.setTouchable(true);
    	contentView.setFocusable(true);
    	contentView.setFocusableInTouchMode(true);
        contentView.setOnClickListener(new PopupDismissListener(this));
        contentView.setOnTouchListener(new PopupTouchListener(this));
	}
	
	/**
	 * An out-of-range position returns null instead of throwing.
	 */
	public SearchKey getKey(int position)
	{
		SearchKey key = null;
		try
		{
			key = (SearchKey)this.items.get(position);
		}
		catch(Exception ex)
		{
			
		}
		return key;
	}
	
	public void showBelow(View parent)
	{
        // Drops the popup 50 pixels below the anchor and then reapplies its touch flags.
        this.popup.showAsDropDown(parent, 0, 50);
        this.popup.setFocusable(true);
    	this.popup.setOutsideTouchable(true);
    	this.popup.setTouchable(true);
    	// Below API 24, update() is called so the flags set after showing take effect.
    	if(Build.VERSION.SDK_INT < 24) this.popup.update();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		this.listView.setOnItemClickListener(listener);
	}
	
	/**
	 * Replaces the list with the given keys. A null list or an element that is not a SearchKey
	 * throws, and in the second case the list is left partly filled.
	 */
	public void setKeys(ArrayList keys)
	{
		this.items.clear();
		for(Object obj : keys)
		{
			SearchKey key = (SearchKey)obj;
			this.items.add(key);
			this.adapter.notifyDataSetChanged();
		}
		this.adapter.notifyDataSetChanged();
	}

	public boolean isShowing()
	{
		return this.popup.isShowing();
	}
	
	public void dismiss()
	{
		this.popup.dismiss();
	}
}
