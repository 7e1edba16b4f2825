/*
 * Toggles a chapter row's menu panel. The clicked ImageButton's tag must be the row's view holder,
 * and each click flips the menu's visibility, swaps the button icon and marks the holder's item
 * selected or not in the adapter.
 */
package com.torberix.readbook;

import android.view.View;
import android.widget.ImageButton;

import com.aareades.R;

class ToggleButtonListener implements View.OnClickListener
{
	final ChapterAdapter adapter;
	
	ToggleButtonListener(ChapterAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public void onClick(View v) 
	{
		ChapterAdapter.ChapterAdapterViewHolder viewHolder = (ChapterAdapter.ChapterAdapterViewHolder)v.getTag();
		if (viewHolder.menuLayout.getVisibility() == View.GONE)
		{
			viewHolder.menuLayout.setVisibility(View.VISIBLE);
			ImageButton b = (ImageButton)v;
			b.setImageResource(R.drawable.bs);
			adapter.setItemSelected(viewHolder.item, true);
		}
		else
		{
			viewHolder.menuLayout.setVisibility(View.GONE);
			ImageButton b = (ImageButton)v;
			b.setImageResource(R.drawable.br);
			adapter.setItemSelected(viewHolder.item, false);
		}
	}
}
