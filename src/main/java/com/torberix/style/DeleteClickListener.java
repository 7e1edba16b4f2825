package com.torberix.style;

import android.view.View;

/**
 * Deletes the style of the row whose position the button carries as its tag.
 */
class DeleteClickListener implements View.OnClickListener {
	final StyleAdapter adapter;

	DeleteClickListener(StyleAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int position = ((Integer) v.getTag()).intValue();
		StyleItem item = (StyleItem) adapter.items.get(position);
		adapter.activity.onStyleSelected(item);
		adapter.items.remove(item);
		adapter.notifyDataSetChanged();
	}
}
