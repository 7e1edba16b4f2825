/*
 * Handles picks from ChapterActivity's more menu by list position. Each of positions 0 to 11 first
 * dismisses the menu. Most then hand off to a method of the activity or the session. The download
 * entries also check the network and proxy, showing a settings dialog when that fails, before
 * queuing work on the bound download service. A null view, a missing menu or any other position
 * does nothing, not even dismissing the menu.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.view.View;
import android.widget.AdapterView;

import com.torberix.AareadApp;
import com.aareades.R;

class ChapterMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ChapterActivity activity;
    
    ChapterMenuItemClickListener(ChapterActivity activity){
        this.activity = activity;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (view == null || activity.moreMenu == null) {
            return;
        }
        
        switch (position) {
            // Positions 0, 1, 2, 6, 7, 8, 9, 10 and 11 only delegate, passing the book name or the
            // activity where needed; positions 3 to 5 do their own checks.
            case 0:
                {
                    activity.moreMenu.dismiss();
                    activity.searchByName(activity.bookName);
                    break;
                }
            case 1:
                {
                    activity.moreMenu.dismiss();
                    activity.pickHideBeforeRange();
                    break;
                }
            case 2:
                {
                    activity.moreMenu.dismiss();
                    activity.bookSession.confirmDelete(activity);
                    break;
                }

            case 3:
                {
                    activity.moreMenu.dismiss();
                    // A refresh needs a usable network. The list is emptied by detaching its
                    // adapter, then refreshBook is called with the activity.
                    if (!BookFileUtil.checkNetworkAndProxy(activity)) {
                        BookFileUtil.showSettingsDialog(activity, AareadApp.getResourceText(R.string.t2), AareadApp.getResourceText(R.string.t1));
                    } else {
                        activity.chapterListView.setAdapter(null);
                        activity.bookSession.refreshBook(activity);
                    }
                    break;
                }
            case 4:
                {
                    activity.moreMenu.dismiss();
                    // Without a source path there is nothing to download, so the menu just closes;
                    // the same check runs again inside the try before anything is queued.
                    if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                        return;
                    }
                    if (!BookFileUtil.checkNetworkAndProxy(activity)) {
                        BookFileUtil.showSettingsDialog(activity, AareadApp.getResourceText(R.string.t2), AareadApp.getResourceText(R.string.t1));
                    } else {
                        try {
                            if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                                return;
                            }
                            // A loading dialog, when present, shows its preparing state before the
                            // task is queued.
                            if (activity.loadingDialog != null) {
                                activity.loadingDialog.showPreparing();
                            }
                            // addAllTask receives the save path, name and source path, and
                            // startDownload follows. A null downloadService or a failed remote
                            // call lands in the catch and is printed.
                            activity.downloadService.addAllTask(activity.bookSavePath, activity.bookInfo.bookName, activity.bookInfo.bookPath);
                            activity.downloadService.startDownload();
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                    break;
                }

            case 5:
                {
                    activity.moreMenu.dismiss();
                    if (activity.bookInfo.bookPath == null || activity.bookInfo.bookPath.trim().length() == 0) {
                        return;
                    }
                    if (!BookFileUtil.checkNetworkAndProxy(activity)) {
                        BookFileUtil.showSettingsDialog(activity, AareadApp.getResourceText(R.string.t2), AareadApp.getResourceText(R.string.t1));
                    } else {
                        try {
                            if (activity.loadingDialog != null) {
                                activity.loadingDialog.showPreparing();
                            }
                            // Downloads from the current chapter to the end. A negative position
                            // starts at 0: for position -1 and 50 chapters, 0 to 49 is sent.
                            int begin = (activity.currentPosition >= 0) ? activity.currentPosition : 0;
                            int size = activity.chapters.size();
                            // The end index is size - 1, so an empty chapter list sends an end of
                            // -1.
                            activity.downloadService.addTask(activity.bookSavePath, activity.bookInfo.bookName, activity.bookInfo.bookPath, 3, begin, size - 1);
                            activity.downloadService.startDownload();
                        } catch (Exception ex) {
                            ThrowableExtension.printStackTrace(ex);
                        }
                    }
                    break;
                }

            case 6:
                {
                    activity.moreMenu.dismiss();
                    activity.pickHideAfterRange();
                    break;
                }
            case 7:
                {
                    activity.moreMenu.dismiss();
                    activity.showUpdateOptions();
                    break;
                }
            case 8:
                {
                    activity.moreMenu.dismiss();
                    activity.pickDownloadRange();
                    break;
                }
            case 9:
                {
                    activity.moreMenu.dismiss();
                    activity.showClearOptions();
                    break;
                }
            case 10:
                {
                    activity.moreMenu.dismiss();
                    activity.pickDeleteRange();
                    break;
                }
            case 11:
                {
                    activity.moreMenu.dismiss();
                    activity.showRemoveAllOptions();
                    break;
                }
            default:
                {
                    return;
                }
        }
    }
}
