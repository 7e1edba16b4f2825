package com.torberix.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.aareades.R;

/**
 * Lists SearchKeyPopup.items, with one row per key showing the name and a delete button. A delete
 * click reaches removeAt through DeleteClickListener.
 */
final class SearchKeyAdapter extends BaseAdapter
{
	final SearchKeyPopup owner;
	
	SearchKeyAdapter(SearchKeyPopup owner)
	{
		this.owner = owner;
	}
	
	@Override
	public int getCount()
	{
		return this.owner.items.size();
	}

	@Override
	public Object getItem(int i)
	{
		return this.owner.items.get(i);
	}

	@Override
	public long getItemId(int i)
	{
		// The row position doubles as the item id.
		return i;
	}
	
	/**
	 * Removes the key from the shared list, then from SearchKeyDb together with its history, and
	 * refreshes. An invalid position is swallowed and leaves the list unchanged.
	 */
	final void removeAt(int position)
	{
		try
		{
			SearchKey key = (SearchKey)this.owner.items.remove(position);
			if(key != null) new SearchKeyDb(this.owner.context).deleteKey(key.id);
			this.notifyDataSetChanged();
		}
		catch(Exception ex)
		{
			
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SearchKeyViewHolder vh = null;
		// The holder and the delete listener are created once per inflated row, and recycled rows
		// reuse them through the tag.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(this.owner.context).inflate(R.layout.bg, null);
			vh = new SearchKeyViewHolder(this);
			convertView.setTag(vh);
			vh.nameView = (TextView)convertView.findViewById(R.id.fw);
			vh.deleteButton = (Button)convertView.findViewById(R.id.h5);
			vh.deleteButton.setOnClickListener(new DeleteClickListener(this));
		}
		else
		{
			vh = (SearchKeyViewHolder)convertView.getTag();
		}
		// DeleteClickListener reads the row position back from this tag, so a recycled row gets
		// its new position.
		vh.deleteButton.setTag(position);
		
		SearchKey key = (SearchKey)this.owner.items.get(position);
		vh.nameView.setText(key.name);
		return convertView;
	}
}
