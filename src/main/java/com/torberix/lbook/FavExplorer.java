/*
 * Lists saved bookmarks loaded through FavDatabase and returns a chosen one's file path and
 * position to the caller. Each resume posts message 0 with "refresh" to the handler, and
 * reloadFavorites refills the shared favorites list from the database. A tap returns a row at
 * once. Context-menu item 0 deletes selectedItem from the database and the list, and item 1
 * returns it.
 */
package com.torberix.lbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;
import java.util.List;

public class FavExplorer extends BaseListActivity {

    /**
     * The same list instance the adapter was built on. Reload clears and refills it rather than
     * replacing it, so the adapter keeps seeing the rows.
     */
    List favorites = null;
    private ListView listView = null;
    /**
     * The row the context menu acts on. While it is null, both menu actions do nothing.
     */
    FavItem selectedItem = null;
    private FavAdapter adapter = null;
    final Handler handler = new FavHandler(this);

    private void sendHandlerMessage(int i, Object obj) {
        handler.sendMessage(handler.obtainMessage(i, obj));
    }

    /**
     * Result code -1 is RESULT_OK, with the "txtpath" and "position" extras.
     */
    private void returnFavorite(String str, long j) {
        Bundle bundle = new Bundle();
        bundle.putString("txtpath", str);
        bundle.putLong("position", j);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(-1, intent);
        finish();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 0:
                // The database row is deleted by id before the in-memory row is removed and the
                // list is redrawn.
                if (selectedItem != null) {
                    FavDatabase favDatabase = new FavDatabase(getApplicationContext());
                    favDatabase.delete(selectedItem.id);
                    favDatabase.close();
                    favorites.remove(selectedItem);
                    adapter.notifyDataSetChanged();
                    listView.postInvalidate();
                    break;
                }
                break;
            case 1:
                if (selectedItem != null) {
                    returnFavorite(selectedItem.path, selectedItem.position);
                    break;
                }
                break;
        }
        return true;
    }

    public void requestRefresh() {
        sendHandlerMessage(0, "refresh");
    }

    /**
     * Empties the list, detaches the adapter, lets the database fill the list, then reattaches the
     * adapter. Any exception is swallowed, which can leave the list partly filled and the adapter
     * detached.
     */
    final void reloadFavorites() {
        try {
            if (favorites.size() > 0) {
                favorites.clear();
                adapter.notifyDataSetChanged();
                listView.postInvalidate();
            }
            adapter.notifyDataSetChanged();
            listView.postInvalidate();
            listView.setAdapter(null);
            FavDatabase favDatabase = new FavDatabase(getApplicationContext());
            favDatabase.loadExistingFiles(favorites);
            favDatabase.close();
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.postInvalidate();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppSettings.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.ac);
        JsonObject applyCommUiToWindow = CommUiStyler.applyCommUiToWindow(this, getWindow(), R.id.ba, R.id.a1, R.id.a3, android.R.id.list, R.id.a6);
        CommUiStyler.applyButtonStyleWindow(this, getWindow(), applyCommUiToWindow,
                CommUiStyler.returnButtonKey, R.id.ch);
        TextView textView = (TextView) findViewById(R.id.a3);
        ((Button) findViewById(R.id.ch)).setOnClickListener(new FavCloseListener(this));
        textView.setText(AareadApp.getResourceText(R.string.cq));
        listView = getListView();
        listView.setOnCreateContextMenuListener(new FavContextMenuListener(this));
        listView.setOnItemLongClickListener(new FavLongClickListener(this));
        // The adapter is created here but attached only in reloadFavorites, so nothing shows until
        // the first refresh is handled.
        favorites = new ArrayList();
        adapter = new FavAdapter(this, R.layout.ad, favorites);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.applyActivityDisplay(this, CommUiStyler.lightEnabled);
        // Refreshes on every resume, so deletions or additions made while away are picked up.
        requestRefresh();
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int i, long j) {
        // A plain tap returns the bookmark directly, without going through selectedItem.
        FavItem favItem = (FavItem) favorites.get(i);
        returnFavorite(favItem.path, favItem.position);
    }

    @Override
    protected void doLastFill() {
    }
}
