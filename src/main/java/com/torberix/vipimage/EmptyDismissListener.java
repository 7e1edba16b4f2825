/*
 * Popup dismiss listener whose onDismiss does nothing. The stored activity reference is never
 * read.
 */
package com.torberix.vipimage;

import android.widget.PopupWindow;

class EmptyDismissListener implements PopupWindow.OnDismissListener {
    final VipImageActivity activity;
    
	EmptyDismissListener(VipImageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {

	}

}
