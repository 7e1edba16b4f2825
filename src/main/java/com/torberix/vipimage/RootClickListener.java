/*
 * Click handler for the popup's root view. Like a tap on the photo, it dismisses the popup window.
 */
package com.torberix.vipimage;

import android.view.View;

class RootClickListener implements View.OnClickListener {
    final ImagePopup popup;

    RootClickListener(ImagePopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        popup.popupWindow.dismiss();
    }
}
