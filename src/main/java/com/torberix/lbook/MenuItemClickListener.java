/*
 * Handles a tap in a menu list by comparing the tapped MenuItem2's title with resource strings, so
 * each action is tied to title text, not to list position. Most branches first dismiss a showing
 * popup and set menuItemClicked, and several toggle a running auto mode before acting. Only the
 * first matching title runs; a title that matches none does nothing.
 */
package com.torberix.lbook;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.torberix.MenuItem2;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
    final TxtBookActivity activity;

    MenuItemClickListener(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items must be MenuItem2, or this cast throws ClassCastException.
        MenuItem2 mi = (MenuItem2) parent.getItemAtPosition(position);
        // Matching uses equals on the resource text, so two items with the same title text would
        // run the same branch.
        if (AareadApp.getResourceText(R.string.ql).equals(mi.title))
            activity.decreaseFontScale();
        else if (AareadApp.getResourceText(R.string.qj).equals(mi.title))
            activity.increaseFontScale();
        else if (AareadApp.getResourceText(R.string.qr).equals(mi.title)) {
            // menuItemClicked is set to true before dismissMenu is called.
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }

            // When no auto mode is running, the speech dialog opens; otherwise toggleAuto is
            // called with the current autoMode.
            if (!AppSettings.isAutoRunning)
                activity.speechDialog.show();
            else
                activity.toggleAuto(AppSettings.autoMode);
        } else if (AareadApp.getResourceText(R.string.qy).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }

            // Same handling as the qr branch: the speech dialog opens when no auto mode runs,
            // otherwise the running mode is toggled.
            if (!AppSettings.isAutoRunning)
                activity.speechDialog.show();
            else
                activity.toggleAuto(AppSettings.autoMode);
        } else if (AareadApp.getResourceText(R.string.qv).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }

            activity.setMenuVisible(false);
        } else if (AareadApp.getResourceText(R.string.r0).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }

            // A running auto mode is toggled with its own mode before any chapter or book
            // navigation.
            if (AppSettings.isAutoRunning)
                activity.toggleAuto(AppSettings.autoMode);

            // fall back to the previous book when no previous chapter can be opened
            if (!AppSettings.isChapterFirst || activity.bookView == null || !activity.bookView.openPrevChapter()) {
                // Reached when isChapterFirst is false, bookView is null or openPrevChapter
                // returns false. Because of the || order, openPrevChapter is only tried when the
                // first two checks pass.
                activity.startPrevBook();
            }
        } else if (AareadApp.getResourceText(R.string.qz).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }

            if (AppSettings.isAutoRunning)
                activity.toggleAuto(AppSettings.autoMode);

            // fall back to the next book when no next chapter can be opened
            if (!AppSettings.isChapterFirst || activity.bookView == null || !activity.bookView.openNextChapter()) {
                // Same short-circuit as the r0 branch: openNextChapter runs only when
                // isChapterFirst is true and bookView is non-null.
                activity.startNextBook();
            }
        } else if (AareadApp.getResourceText(R.string.qp).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }
            activity.openChapterList();
        } else if (AareadApp.getResourceText(R.string.qt).equals(mi.title)) {
            // This branch does not dismiss the popup; it only toggles a running auto mode and then
            // hides navigation.
            if (AppSettings.isAutoRunning)
                activity.toggleAuto(AppSettings.autoMode);

            activity.setNavVisible(false);
        } else if (AareadApp.getResourceText(R.string.qm).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }
            activity.saveHistory();
        } else if (AareadApp.getResourceText(R.string.qw).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }

            // A running auto mode is toggled before the screenshot dialog opens.
            if (AppSettings.isAutoRunning)
                activity.toggleAuto(AppSettings.autoMode);

            activity.takeScreenshotDialog();
        } else if (AareadApp.getResourceText(R.string.qo).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }
            activity.openMarkExplorer();
        } else if (AareadApp.getResourceText(R.string.qu).equals(mi.title)) {
            if (activity.popupWindow != null && activity.popupWindow.isShowing()) {
                activity.menuItemClicked = true;
                activity.dismissMenu();
            }
            // ReaderMessageHandler runs the same dismiss-then-finishSafely steps for message 11.
            activity.finishSafely();
        }
    }
}
