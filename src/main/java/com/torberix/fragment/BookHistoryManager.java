/*
 * Builds the reading-history list and opens a chosen entry in the right reader activity. initList
 * fills the shared historyList in two passes: first the application's download history, then local
 * txt favourites that still exist and have a history record. openItem then reads an entry's type
 * and funId to pick the txt, CHM or image reader, passing its values through an Intent bundle.
 * reload starts a new thread running a LoadHistoryTask built with this manager, and the volatile
 * loading flag stops a second load from starting while one is running.
 */
package com.torberix.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.torberix.AareadApp;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.his.BookHis;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.lbook.HistoryDatabase;
import com.torberix.lbook.HistoryRecord;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class BookHistoryManager {

    private Context context = null;
    /**
     * Shared by the loaders and openItem; entries are BookHis objects, downloaded ones first, then
     * local ones, unless the sort in loadLocalBooks reorders them.
     */
    private ArrayList historyList = new ArrayList();

    /**
     * Lets the auto-open of the last book happen at most once per manager, on the first completed
     * load.
     */
    private boolean firstLoad = true;
    private volatile boolean loading = false;

    public BookHistoryManager(Context ctx) {
        context = ctx;
    }

    /**
     * Linear search that returns the first favourite with the given id, or null when none matches
     * or the list is empty.
     */
    private FavItem findById(int id, ArrayList favList) {
        int sz = favList.size();
        FavItem fav;
        for (int i = 0; i < sz; i++) {
            fav = (FavItem) favList.get(i);
            if (id == fav.id) return fav;
        }
        return null;
    }

    /**
     * With a null entry or favourite, the activity is still started, but with an empty bundle.
     */
    private void openTxtBook(BookHis his) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        if (his != null && his.favItem != null) {
            b.putString("txtpath", his.favItem.path);
            b.putLong("position", his.favItem.position);
        }
        intent.putExtras(b);
        intent.setClass(context, TxtBookActivity.class);
        context.startActivity(intent);
    }

    /**
     * The entry's title doubles as the save path; showZoomMap is passed on as the "openStart"
     * flag.
     */
    private void openChmBook(BookHis his, boolean showZoomMap) {
        if (his == null) return;
        Intent intent = new Intent();
        intent.setClass(context, ChmBookActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("bookSavePath", his.title);
        bundle.putBoolean("openStart", showZoomMap);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void deleteLocalBook(FavItem his) {
        if (his == null) return;
        FavDatabase _help = new FavDatabase(context);
        _help.delete(his.id);
        _help.close();
    }

    /**
     * Arguments are swapped in the compare call, so titles sort in descending Chinese collation
     * order.
     */
    static int compareByTitle(BookHis b1, BookHis b2) {
        String sz1 = getDisplayName(b1);
        String sz2 = getDisplayName(b2);
        return Collator.getInstance(Locale.CHINESE).compare(sz2, sz1);
    }

    private void deleteBookmark(int id) {
        HistoryDatabase db = new HistoryDatabase(context);
        db.deleteRecord(id);
        db.close();
    }

    private void openVipImage(BookHis his) {
        Intent newintent = new Intent();
        newintent.setClass(context, VipImageActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("issearchbook", false);
        b.putString("bookName", his.title);
        b.putString("bookSavePath", his.title);
        // A non-numeric or null index throws while parsing and falls back to position 0.
        try {
            b.putInt("position", Integer.parseInt(his.index));
        } catch (Exception ex) {
            b.putInt("position", 0);
        }
        b.putBoolean("isAuto", true);
        b.putBoolean("isfromchapter", false);
        newintent.putExtras(b);
        context.startActivity(newintent);
    }

    // Sort key: local txt entries (type 2) use their favourite record, all others their title
    private static String getDisplayName(BookHis his) {
        String get;
        // Types 0, 1 and any other value all use the title; only type 2 reads the favourite's
        // date.
        switch (his.type) {
            case 0:
                get = his.title;
                break;
            case 1:
                get = his.title;
                break;
            case 2:
                get = his.favItem.date;
                break;
            default:
                get = his.title;
                break;
        }
        return get;
    }

    private void openEmptyTxt() {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        intent.putExtras(b);
        intent.setClass(context, TxtBookActivity.class);
        context.startActivity(intent);
    }

    private void startLoadThread() {
        LoadHistoryTask task = new LoadHistoryTask(this);
        new Thread(task).start();
    }

    final void initList() {
        try {
            Logger.logWithTag("yywview", "begin bookhis  initlist");
            // The check and set happen under the lock, so a call made while a load is running
            // returns at once instead of filling the list twice.
            synchronized (this) {
                if (loading)
                    return;
                Logger.logWithTag("yywview", "new bookhis  initlist");
                loading = true;
            }
            if (historyList.size() > 0)
                historyList.clear();
            // Each loader has its own catch, so a failure in the downloaded books still lets the
            // local books load.
            try {
                loadDownloadedBooks();
            } catch (Exception ex) {}
            try {
                loadLocalBooks();
            } catch (Exception ex) {}
            loading = false;
            // Opens index 0, the first entry in the list just built, but only on the first load
            // and when the auto-open setting is on.
            if (AppSettings.isAutoOpenLast && firstLoad) {
                firstLoad = false;
                openItem(0);
            }
            firstLoad = false;
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            loading = false;
        }
    }

    private void loadDownloadedBooks() {
        AareadApp aa = (AareadApp) context.getApplicationContext();
        ArrayList frontList;
        // When BookFileUtil reports a change, the application saves its history before it is read
        // back.
        if (BookFileUtil.consumeHisChanged()) {
            aa.saveHistory();
        }
        frontList = aa.getHistory();
        BookHis cache;int size = frontList.size();
        // Walks the history from its last element to its first, so historyList receives the
        // entries in reverse of their stored order.
        while (size > 0) {
            cache = (BookHis) frontList.get(size - 1);
            size--;
            // Only books whose download path under aaReadPath gives a dostate result of 0 or more
            // are kept.
            if (BookTool.dostate(AppSettings.aaReadPath + File.separator + cache.title) >= 0) {
                historyList.add(cache);
            }
        }
    }

    private void loadLocalBooks() {
        if (!AppSettings.isShowLocal)
            return;
        FavDatabase _help = new FavDatabase(context);
        ArrayList favList = _help.getAll(true);
        _help.close();
        if (favList.size() == 0)
            return;
        BookHis cache;
        FavItem fav;
        if (favList.size() != 0) {
            int sz = favList.size();
            // Favourite records whose file is gone are deleted from the database and removed from
            // favList, so the lookup below drops their history records.
            for (int i = 0; i < sz; i++) {
                fav = (FavItem) favList.get(i);
                File f = new File(fav.path);
                if (!f.exists()) {
                    deleteLocalBook(fav);
                    // Removing shifts the next element into slot i, so i and sz are both
                    // decremented to check that element next and stop at the new end.
                    favList.remove(i);
                    i--;
                    sz--;
                }
            }
        }
        HistoryDatabase db = new HistoryDatabase(context);
        ArrayList histlist = db.getHistory();
        db.close();
        HistoryRecord rec;
        if (histlist.size() != 0) {
            int sz = histlist.size();
            for (int i = 0; i < sz; i++) {
                rec = (HistoryRecord) histlist.get(i);
                fav = findById(rec._id, favList);
                // A history record with no matching favourite is deleted from the history database
                // and skipped.
                if (fav == null) {
                    deleteBookmark(rec._id);
                    continue;
                }
                cache = new BookHis(2);
                cache.iconId = R.drawable.cd;
                cache.favItem = fav;
                historyList.add(cache);
            }
        }
        db.close();
        // Sorts only when historyList holds more entries than there are history records; e.g. 3
        // downloaded plus 2 matched local books gives 5 > 2 and sorts, while 0 downloaded and 2
        // local gives 2 > 2 and leaves the order alone.
        if (histlist.size() > 0 && historyList.size() > histlist.size())
            Collections.sort(historyList, new BookHistoryComparator(this));
        histlist.clear();
        favList.clear();
    }

    public void onBack() {
        openItem(0);
    }

    /**
     * The list must be non-empty, and index is not otherwise range-checked.
     */
    public void openItem(int index) {
        if (historyList == null || historyList.size() == 0)
            return;
        BookHis his = (BookHis) historyList.get(index);
        if (his == null)
            return;
        // Type 1 opens CHM when funId is 3 and the image reader otherwise; type 2 opens the txt
        // reader on its favourite; type 0 opens an empty txt reader for funId 1 or 2; any other
        // combination does nothing.
        if (his.type == 1) {
            if (his.funId == 3) {
                openChmBook(his, false);
            } else {
                openVipImage(his);
            }
        } else if (his.type == 2) {
            openTxtBook(his);
        } else if (his.type == 0) {
            if (his.funId == 2) {
                openEmptyTxt();
            } else if (his.funId == 1) {
                openEmptyTxt();
            }
        }
    }

    public void reload() {
        startLoadThread();
    }

}
