/*
 * Turns message codes into calls on the history fragment, so work started elsewhere updates the
 * fragment on the handler's looper. The fragment is held only weakly, and a message that arrives
 * after the fragment has been collected is dropped.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.lang.ref.WeakReference;

class BookHisHandler extends Handler {

	WeakReference fragmentRef;

	BookHisHandler(BookHisFragement m1) {
		this.fragmentRef = new WeakReference(m1);
	}

	@Override
	public void handleMessage (Message m) {
		BookHisFragement fragment = (BookHisFragement) this.fragmentRef.get();
		if (fragment == null) {
			return;
		}
		// Codes not listed here, such as 1, do nothing.
		switch (m.what) {

			case 0: {
				fragment.reloadAll();
				break;
			}

			case 2: {
				fragment.reloadHistory();
				break;
			}

			case 3: {
				// Opens item 1 instead of item 0 when isShowOnline puts the online entry first.
				if(AppSettings.isShowOnline) {
					fragment.open(1);
				} else {
					fragment.open(0);
				}
				break;
			}

			case -9: {
				// obj must be non-null here, since its text becomes the dialog message.
				fragment.showInfoDialog(AareadApp.getResourceText(R.string.t2), m.obj.toString());
				break;
			}
			case 4: {
				fragment.openFirstTxt();
				break;
			}
			case 5: {
				fragment.updateSettings();
				break;
			}
			case ACT_REFRSH:

				fragment.refreshViews();

				break ;


		}
	}
	
	/**
	 * Code for a plain view refresh, kept distinct from the small codes above.
	 */
	final static int ACT_REFRSH = 111;
}
