/*
 * A screen that lets the user reorder ten network-view buttons by dragging. loadButtons reads the
 * stored order numbers through AppSettings, then builds items by asking addButtonInfo for
 * positions 0 to 9, so the list comes out sorted by those numbers. onPause writes each item's row
 * index back under its key in the same "aareaderconfig" preferences. onCreate must fill items
 * before the DragListAdapter is built from it.
 */
package com.torberix.config;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.style.ConfigStyler;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.DragListAdapter;
import com.torberix.widget.DragListView;
import com.torberix.widget.ItemInfo;
import com.aareades.R;

import java.util.ArrayList;

public class SortNetButtonActivity extends BaseActivity {

	private DragListAdapter dragAdapter = null;
	ArrayList items = new ArrayList();

	/**
	 * Appends each button whose stored order equals i. Two buttons with the same number both
	 * appear, and a number outside 0 to 9 is never matched.
	 */
	private void addButtonInfo(ArrayList itemList, int i) {
		if (i == AppSettings.netDecOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.bo;
			item.title = AareadApp.getResourceText(R.string.ql);
			item.key = "show_net_button_dec_order";
			itemList.add(item);
		}

		if (i == AppSettings.netAddOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.aj;
			item.title = AareadApp.getResourceText(R.string.qj);
			item.key = "show_net_button_add_order";
			itemList.add(item);
		}

		if (i == AppSettings.netShareOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.cu;
			item.title = AareadApp.getResourceText(R.string.qw);
			item.key = "show_net_button_share_order";
			itemList.add(item);
		}

		if (i == AppSettings.netPrevOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.b4;
			item.title = AareadApp.getResourceText(R.string.qs);
			item.key = "show_net_button_prev_order";
			itemList.add(item);
		}

		if (i == AppSettings.netNextOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.b2;
			item.title = AareadApp.getResourceText(R.string.qq);
			item.key = "show_net_button_next_order";
			itemList.add(item);
		}

		if (i == AppSettings.netPlayOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.co;
			item.title = AareadApp.getResourceText(R.string.qr);
			item.key = "show_net_button_play_order";
			itemList.add(item);
		}

		if (i == AppSettings.netFavOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.c7;
			item.title = AareadApp.getResourceText(R.string.qm);
			item.key = "show_net_button_fav_order";
			itemList.add(item);
		}

		if (i == AppSettings.netProgressOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.cp;
			item.title = AareadApp.getResourceText(R.string.qt);
			item.key = "show_net_button_progress_order";
			itemList.add(item);
		}

		if (i == AppSettings.netBooksOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.b5;
			item.title = AareadApp.getResourceText(R.string.qk);
			item.key = "show_net_button_books_order";
			itemList.add(item);
		}

		if (i == AppSettings.netMenuOrder) {
			ItemInfo item = new ItemInfo();
			item.iconRes = R.drawable.dm;
			item.title = AareadApp.getResourceText(R.string.qp);
			item.key = "show_net_button_menu_order";
			itemList.add(item);
		}

	};

	/**
	 * Saves each item's row index under its key, so the top row is stored as 0. commit()
	 * writes synchronously before returning.
	 */
	private void saveOrder() {
		// Mode 0 is MODE_PRIVATE; this is the same file loadButtons reads the order from.
		SharedPreferences pref = getSharedPreferences("aareaderconfig", 0);
		SharedPreferences.Editor editor = pref.edit();

		for (int i = 0; i < items.size(); i++) {
			editor.putInt(((ItemInfo) (items.get(i))).key, i);
		}
		editor.commit();

	};

	/**
	 * items is appended to and never cleared, so each call adds another full set of buttons.
	 */
	public void loadButtons() {
		
		// 载入设置
		SharedPreferences pref = this.getSharedPreferences("aareaderconfig", 0);
		AppSettings.loadNetButtonSettings(pref);

		// Visiting positions in ascending order yields a list sorted by stored order.
		for (int i = 0; i < 10; i++) {
			addButtonInfo(items, i);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.t);
		ConfigStyler.applyConfigStyle(this, this.getWindow());

		// 关闭
		Button close = (Button) findViewById(R.id.ch);
		close.setOnClickListener(new SortNetButtonClickListener(this));

		loadButtons();
		DragListView dragList = (DragListView) findViewById(android.R.id.list);
		dragAdapter = new DragListAdapter(this, items);
		dragList.setAdapter(dragAdapter);

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Persists the current items order each time the screen pauses, including when it
		// finishes.
		saveOrder();

	};

	@Override
	protected void onResume() {
		super.onResume();
		
		// Display settings are reapplied on each resume, using ConfigStyler.lightEnabled.
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
		
	};
}
