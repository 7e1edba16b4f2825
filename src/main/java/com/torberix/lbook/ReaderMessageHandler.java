/*
 * Runs reader actions on the handler's thread for messages whose Bundle carries an int "msgid" and
 * an optional "msg" string. The activity is held weakly, and messages are dropped once it has been
 * collected or its finishing flag is set. Ids without a case are ignored.
 */
package com.torberix.lbook;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ReaderMessageHandler extends Handler {
    private WeakReference activityRef;

    public ReaderMessageHandler(TxtBookActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        TxtBookActivity activity = (TxtBookActivity) activityRef.get();
        if (activity == null || activity.finishing)
            return;

        // Bundle.getInt returns 0 for a missing key, so a message without "msgid" runs case 0.
        int msgid = msg.getData().getInt("msgid");
        String message = msg.getData().getString("msg");
        switch (msgid) {
            case 1025:
                activity.refreshBookView();
                break;
            // BookLoadCallbackAdapter sends this after a successful load. It builds the page,
            // opens the chapter list if showChapterList was set, and closes a showing progress
            // dialog.
            case 1026:
                if (activity.bookView != null) {
                    activity.bookView.makePage();
                }

                if (activity.showChapterList) {
                    // The flag is cleared before openChapterList, so a later 1026 does not reopen
                    // the list.
                    activity.showChapterList = false;
                    activity.openChapterList();
                }

                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.cancel();
                }
                break;
            case 2048:
                activity.setTitle(msg.getData().getString("msg"));
                break;
            case 2:
                activity.showToast(message);
                break;
            // Case 0 closes a showing progress dialog before the toast, while case 2 only shows
            // the toast.
            case 0:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.cancel();
                }
                activity.showToast(message);
                break;
            case 3:
                if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                    activity.progressDialog.cancel();
                }
                break;
            case 11:
                if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                    activity.menuItemClicked = true;
                    activity.dismissMenu();
                }
                activity.finishSafely();
                break;
            case 222:
                activity.startNextBook();
                break;
            case 555:
                activity.startPrevBook();
                break;
            case 444:
                activity.setBatinfoNow();
                break;
            case 333:
                activity.autoPageIfEnabled();
                break;
            default:
                break;
        }
    }
}
