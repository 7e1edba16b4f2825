/*
 * Delivers search results to a BookSearchActivity on the handler's thread. A message with what 1
 * carries a ListItem, which is appended to the results and shown. Once a result is present and an
 * ad response exists, one ad item is appended and searchFinished is set, which stops further ad
 * items. The activity is held weakly, so messages that arrive after it is collected are dropped.
 */
package com.torberix.download;

import android.os.Handler;
import android.os.Message;

import com.torberix.readbook.ListItem;

import java.lang.ref.WeakReference;

class BookSearchHandler extends Handler {
    WeakReference activityRef;
    
    BookSearchHandler(BookSearchActivity activity){
        activityRef = new WeakReference(activity);
    }
    
    @Override
    public void handleMessage(Message msg) {
        BookSearchActivity activity = (BookSearchActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case 1:
                {
                    // Results that arrive after the search is cancelled are ignored, as are all
                    // other what codes.
                    if (!activity.searchCancelled) {
                        ListItem productResult = (ListItem) msg.obj;
                        if (activity.resultItems != null) {
                            activity.resultItems.add(productResult);
                        }
                        if (activity.resultAdapter != null) {
                            activity.resultAdapter.notifyDataSetChanged();
                        }
                        if (!activity.searchFinished && activity.adResponse != null && activity.resultItems.size() > 0) {
                            ListItem ad = new ListItem(1);
                            ad.adResponse = activity.adResponse;
                            activity.resultItems.add(ad);

                            activity.resultAdapter.notifyDataSetChanged();

                            activity.searchFinished = true;
                        }
                    }
                }
                break;
        }
    }
}
