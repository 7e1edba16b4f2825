/*
 * Adapter that shows one row per RootItem from a caller-owned list: book count and last-modified
 * time, total and free space in megabytes, and the path with a label that depends on whether the
 * root is a system one. A system row is enabled only while the "apppath" setting in
 * "aareaderconfig" is empty. Views are recycled through a holder kept in each row's tag, and the
 * shared styling is loaded once in the constructor.
 */
package com.torberix.config;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.style.CommAdapterStyle;
import com.aareades.R;

import java.util.List;

public class RootInfoAdapter extends BaseAdapter{
	private List items;

	private LayoutInflater inflater;
	private boolean dirty = false;	
	/**
	 * The list is kept by reference, so changes the caller makes to it show after
	 * notifyDataSetChanged.
	 */
	public RootInfoAdapter(LayoutInflater listInflater, List data)
	{
		inflater = listInflater;
		items = data;
		CommAdapterStyle.load(inflater.getContext());
	}	
	public RootItem getItemAt(int location)
	{
		// Positions at or past the end return null instead of throwing.
		if(location < items.size())
			return (RootItem)items.get(location);
		return null;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int location) {
		return getItemAt(location);
	}

	@Override
	public long getItemId(int location) {
		// The id is the position itself; positions past the end give -1.
		if(location < items.size())
			return location;
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RootItem data = (RootItem)items.get(position);		
		View result = convertView;
		ItemViewHolder holder =  null;
		
		if(convertView != null && convertView.getId() ==R.layout.b7)
		{	
			result = convertView;
		}else	
		{
			result = inflater.inflate(R.layout.b7, parent, false);
		}
		// The holder cached in the tag skips the findViewById lookups, and the style calls run
		// only when a holder is first created.
		holder = (ItemViewHolder)result.getTag();		
		if(holder ==null)
		{
			holder = new ItemViewHolder(this);
			holder.container = (LinearLayout)result.findViewById(R.id.gb);
			holder.infoView = (TextView)result.findViewById(R.id.gd);
			holder.sizeView = (TextView)result.findViewById(R.id.ge);
			holder.pathView = (TextView)result.findViewById(R.id.gc);
			result.setTag(holder);
			CommAdapterStyle.applyBackground(result);
			CommAdapterStyle.applyTextColor(holder.infoView);
			CommAdapterStyle.applyTextColor(holder.sizeView);
			CommAdapterStyle.applyTextColor(holder.pathView);
		}
		
		if(data != null)
		{	
			String lastDate = DateFormat.format("yyyy-MM-dd kk:mm", data.lastModified).toString();
			holder.infoView.setText(AareadApp.getResourceText(R.string.ay) + data.bookCount + "  " + AareadApp.getResourceText(R.string.az) + lastDate);
			// Space figures are printed as they are with an "M" suffix; this adapter does no unit
			// conversion.
			holder.sizeView.setText(AareadApp.getResourceText(R.string.b0) + data.totalSpace + "M" + "  " + AareadApp.getResourceText(R.string.b1) + data.freeSpace + "M");
			if(data.isSystem){
				// A missing "apppath" reads as "", so the system row stays enabled until a
				// non-empty path is stored.
				String p = inflater.getContext().getSharedPreferences("aareaderconfig", inflater.getContext().MODE_PRIVATE).getString("apppath","");
				if((null==p)||(0==p.length())) {
					holder.container.setEnabled(true);
				}else {
					holder.container.setEnabled(false);
				}
				holder.pathView.setText(AareadApp.getResourceText(R.string.b3)  + data.path);
			}else{
				holder.container.setEnabled(true);
				holder.pathView.setText(AareadApp.getResourceText(R.string.b4)  + data.path);
			}
			
		}
		return result;
	}

}
