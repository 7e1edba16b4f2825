package com.torberix.download;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aareades.R;

/**
 * Supplies StringPopup's rows, one text view per string in the popup's items list, and reuses
 * inflated rows through a StringViewHolder kept in each row's tag.
 */
final class StringListAdapter extends BaseAdapter
{
	final StringPopup owner;
	
	StringListAdapter(StringPopup owner)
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

	@Override
	public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
	{
		StringViewHolder vh = null;
		// Only a new row is inflated and given a holder. A recycled row only gets its text
		// replaced.
		if(paramView == null)
		{
			paramView = LayoutInflater.from(this.owner.context).inflate(R.layout.b3, null);
			vh = new StringViewHolder(this);
			paramView.setTag(vh);
			vh.textView = (TextView)paramView.findViewById(R.id.fw);
		}
		else
		{
			vh = (StringViewHolder)paramView.getTag();
		}
		// Items are cast to String, which holds for everything added through addItems.
		String text = (String)this.owner.items.get(paramInt);
		vh.textView.setText(text);
		return paramView;
	}
}
