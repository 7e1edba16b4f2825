/*
 * Sends messages to a BooklistFragement by their what code: an empty-list hint, a reload, a start
 * refresh, a view refresh, or a message dialog. It holds the fragment only through a
 * WeakReference, and unknown codes are ignored.
 */
package com.torberix.fragment;

import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;

class BooklistHandler extends Handler {
    WeakReference fragmentRef;

    BooklistHandler(BooklistFragement bookListFragement) {
        fragmentRef = new WeakReference(bookListFragement);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the fragment has been collected, get() returns null and the call below throws; the
        // catch prints that stack trace and drops the message.
        BooklistFragement bookListFragement = (BooklistFragement) fragmentRef.get();
        try {
            switch (msg.what) {
                case 1: //显示空提示框
                    bookListFragement.showEmptyHints();
                    break;
                case 2:
                    bookListFragement.reloadItems();
                    break;
                case 3:
                    bookListFragement.refreshOnStart();
                    break;
                case 111:
                    bookListFragement.refreshView();
                    break;
                case -9:
                    // The dialog title comes from a string resource and the body from msg.obj,
                    // which must be non-null for toString to work.
                    bookListFragement.showMessageDialog(
                            AareadApp.getResourceText(R.string.t2),
                            msg.obj.toString());
                    break;
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }
}
