/*
 * Does the same toggle as ToggleButtonListener but leaves the icon alone; the clicked view's tag
 * must be the row's view holder, and each click flips the menu and the item's selected state.
 */
package com.torberix.readbook;

import android.view.View;

class ToggleListener implements View.OnClickListener
{
	final ChapterAdapter adapter;
	
	ToggleListener(ChapterAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public void onClick(View v) 
	{
		ChapterAdapter.ChapterAdapterViewHolder viewHolder = (ChapterAdapter.ChapterAdapterViewHolder)v.getTag();
		if (viewHolder.menuLayout.getVisibility() == View.GONE)
		{
			viewHolder.menuLayout.setVisibility(View.VISIBLE);
			adapter.setItemSelected(viewHolder.item, true);
		}
		else
		{
			viewHolder.menuLayout.setVisibility(View.GONE);
			adapter.setItemSelected(viewHolder.item, false);
		}
	}
}
