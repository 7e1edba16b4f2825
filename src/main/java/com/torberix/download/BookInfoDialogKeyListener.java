/*
 * Closes its BookInfoDialog when the back key is pressed and reports the key as handled; every
 * other key returns false, so default handling continues.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BookInfoDialogKeyListener implements DialogInterface.OnKeyListener {
	final BookInfoDialog owner;
	
	BookInfoDialogKeyListener(BookInfoDialog owner){
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			owner.dismiss();
			return true;
		}
		return false;
	}
}
