package com.torberix.download;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.aareades.R;

import java.util.ArrayList;

/**
 * Shows a list of strings in a PopupWindow centred over a parent view and forwards row clicks to a
 * listener set by the caller. addItems appends to the shared items list that StringListAdapter
 * reads, and nothing here removes items, so repeated calls keep extending the list.
 */
public class StringPopup
{
	Context context;
	ArrayList items;
	private ListView listView;
	private PopupWindow popup;
	private StringListAdapter adapter;
	
	public StringPopup(Context context)
	{
		this.context = context;
		this.items = new ArrayList(5);
		
        View contentView = LayoutInflater.from(context).inflate(R.layout.b0, null);
        this.listView = (ListView)contentView.findViewById(R.id.fv);
        this.adapter = new StringListAdapter(this);
        this.listView.setAdapter(this.adapter);
        this.popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so touches outside the popup can close it.
        this.popup.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public void show(View parent)
	{
        this.popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
        this.popup.setFocusable(true);
    	this.popup.setOutsideTouchable(true);
    	// The focus and outside-touch changes made after showing take effect only
    	// after update().
    	this.popup.update();
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		this.listView.setOnItemClickListener(listener);
	}
	
	/**
	 * Appends each value in order and refreshes the list. An empty array adds nothing.
	 */
	public void addItems(String[] values)
	{
		for(String item : values)
		{
			this.items.add(item);
			this.adapter.notifyDataSetChanged();
		}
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
