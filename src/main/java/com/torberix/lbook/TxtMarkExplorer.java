/*
 * Shows the saved text-book favourites in a list and acts on the tapped entry. Each resume posts a
 * refresh message to MarkHandler. reloadList fills history through BookFileUtil.loadTxtFavorites
 * and sets favoritesLoaded, which onPause checks before saving the list back. A type 1 entry opens
 * VipImageActivity. A type 2 entry returns its path and position to the caller and finishes.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.his.OldBookFavAdapter;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;

public class TxtMarkExplorer extends BaseListActivity {

	private ArrayList history;
	private ListView listView = null;
	private OldBookFavAdapter adapter = null;
	private boolean favoritesLoaded = false;

	int selectedPosition = 0;
	/**
	 * Reloads are posted as messages to this handler instead of being run directly in the
	 * lifecycle callbacks.
	 */
	final Handler handler = new MarkHandler(this);

	/**
	 * Sends message 0 carrying "refresh" to the handler.
	 */
	private void postMessage(int what, Object obj) {
		Message m = handler.obtainMessage(what, obj);
		handler.sendMessage(m);
	}

	public void refresh() {
		postMessage(0, "refresh");
	}

	@Override
	public void onCreate(Bundle icicle) {
		AppSettings.applyTheme(this);
		super.onCreate(icicle);
		setContentView(R.layout.ac);
		JsonObject localJsonObject = CommUiStyler.applyCommUiToWindow(this, getWindow(), R.id.ba, R.id.a1, R.id.a3,
				android.R.id.list, R.id.a6);
		CommUiStyler.applyButtonStyleWindow(this, getWindow(), localJsonObject, CommUiStyler.returnButtonKey, R.id.ch);
		((Button) findViewById(R.id.ch)).setOnClickListener(new FinishClickListener(this));
		((TextView) findViewById(R.id.a3)).setText(AareadApp.getResourceText(R.string.cp));
		listView = getListView();
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		history = new ArrayList();
		adapter = new OldBookFavAdapter(this, R.layout.ah, history);

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, CommUiStyler.lightEnabled);
		refresh(); 
	}

	/**
	 * The adapter is detached during loading and attached again afterwards. If loading throws,
	 * favoritesLoaded stays false, so onPause never saves a list that was only partly loaded.
	 */
	final void reloadList() {
		favoritesLoaded = false;
		try {
			if (history.size() > 0) {
				history.clear();
				adapter.notifyDataSetChanged();
				listView.postInvalidate();
			}
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
			listView.setAdapter(null);
			BookFileUtil.loadTxtFavorites(history);
			favoritesLoaded = true;
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Every pause saves a fully loaded list, including after a click that finishes the activity.
			if (favoritesLoaded) {
				BookFileUtil.saveTxtFavorites(history);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected void doLastFill() {

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		v.setSelected(true);
		selectedPosition = position;
		openItem(position);
	}

	/**
	 * Entries with a type other than 1 or 2 are ignored.
	 */
	private void openItem(int position) {
		if (history == null || history.size() == 0) {
			return;
		}
		BookHis opt1 = (BookHis) history.get(position);
		if (opt1.type == 1) {
			openBook(opt1);
		}else if (opt1.type == 2) {
			returnResult(opt1);
		}
	}

	/**
	 * Sends back "txtpath" and "position", where index must parse as a long, and closes the
	 * activity. With a null entry the result has no values.
	 */
	private void returnResult(BookHis opt1) {
		Intent openWidget = new Intent();
		Bundle items = new Bundle();
        if(opt1!=null){
        	items.putString("txtpath", opt1.path);
    		items.putLong("position", Long.parseLong(opt1.index));
        }
		openWidget.putExtras(items);
		setResult(Activity.RESULT_OK, openWidget);
		finish();
	}
	/**
	 * index, path and line must hold integers, or parseInt throws. The title is used as both
	 * bookName and bookSavePath.
	 */
	private void openBook(BookHis opt1) {
		 Intent openID = new Intent(); 
		 openID.setClass(this, VipImageActivity.class);
		 Bundle items = new Bundle();
		 items.putBoolean("issearchbook", false);
		 items.putString("bookName", opt1.title);
		 items.putString("bookSavePath", opt1.title);
		 items.putInt("position", Integer.parseInt(opt1.index));
		 items.putInt("path", Integer.parseInt(opt1.path));
		 items.putInt("line", Integer.parseInt(opt1.line));
		 items.putBoolean("isAuto", true);
		 items.putInt("pos", opt1.pos);
		 items.putBoolean("isfromfav", true);
		 items.putBoolean("isfromchapter", false);
		 openID.putExtras(items);
		 startActivityForResult(openID, 1);
	}

}
