/*
 * Handles a long press on a history entry by recording the position in hispo, which the context
 * menu reads next. It then either clears or toggles the entry's check mark, depending on the icon
 * setting, and its return value decides whether the press is consumed.
 */
package com.torberix.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.his.BookHis;
import com.torberix.vipimage.AppSettings;

class BookHisLongClickListener implements AdapterView.OnItemLongClickListener {

	final BookHisFragement fragment;

	BookHisLongClickListener(BookHisFragement m1) {
		this.fragment = m1;
	}
	@Override
	public boolean onItemLongClick (AdapterView parent, View v, int position, long id) {

		boolean result = false;
		if (v != null) {
			fragment.hispo = position;

			boolean showDelete = false;


			// In icon mode the mark is cleared and false is returned, so Android goes on to show
			// the context menu. Otherwise the mark flips and true consumes the press, so no menu
			// appears.
			if (AppSettings.isHisIcons )
				try {
					fragment.bha.setChecked(position, false);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			else {
				try {
					boolean check = ! ((BookHis) BookHisFragement.histories.get(position)).checked;
					fragment.bha.setChecked(position, check);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				showDelete = true;
			}

			result = showDelete;

		}

		return result;

	}
}
