/*
 * Click handler that dismisses the owning popup's window directly, through its package-visible
 * popupWindow field.
 */
package com.torberix.vipimage;

import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final ImagePopup popup;

    PhotoClickListener(ImagePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();
    }
}
