/*
 * On a tap, marks the row selected and stores its position in selectedIndex for the context menu.
 * The position then goes to onItemAction when isHideRead is set, or to onItemOpen otherwise.
 */
package com.torberix.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.vipimage.AppSettings;

class BooklistItemClickListener implements AdapterView.OnItemClickListener {

	final BooklistFragement fragment;

	BooklistItemClickListener(BooklistFragement m1) {
		this.fragment = m1;
	}

	@Override
	public void onItemClick (AdapterView parent, final View v, final int position, long id) {

		if(v != null){
			v.setSelected(true);
			fragment.selectedIndex = position;

			if(AppSettings.isHideRead){
				fragment.onItemAction(position);
			}else{
				fragment.onItemOpen(position);
			}
		}


	}
}
