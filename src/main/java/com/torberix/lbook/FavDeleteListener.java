/*
 * Delete-button handler that removes the item at the position stored in the button's tag from the
 * adapter list. It then deletes the item's row and history record and refreshes the list.
 */
package com.torberix.lbook;

import android.view.View;

class FavDeleteListener implements View.OnClickListener {
	final FavAdapter adapter;

	FavDeleteListener(FavAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		int pos = Integer.parseInt(v.getTag().toString());
		FavItem item = (FavItem) adapter.items.remove(pos);
		if (item != null) {
			FavDatabase db = new FavDatabase(adapter.getContext());
			db.delete(item.id);
			db.close();
		}
		adapter.notifyDataSetChanged();
	}
}
