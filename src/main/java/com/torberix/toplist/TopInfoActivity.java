/*
 * Screen that lists ranking sources as expandable groups, with volume, arrow, page and headset
 * keys all mapped to page-sized scrolling. Opening either config screen sets needsreloads, so the
 * next onResume calls refresh. refresh empties the shared list and starts a TopInfoRefresher on a
 * new thread. initList re-attaches the adapter, and sendmessage posts to the TopInfoHandler
 * created in onCreate.
 */
package com.torberix.toplist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.torberix.BaseListActivity;
import com.torberix.download.ConfigSearchActivity;
import com.torberix.rule.ConfigRuleActivity;
import com.torberix.style.ActivityStyler;
import com.torberix.util.DeviceUtil;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;

public class TopInfoActivity extends BaseListActivity {
	private TopInfoHandler handler;

	private ImageView imageView_read;

	private ExpandableListView listview = null;

	private TopInfoAdapter adapter = null;

	/**
	 * This same list object is handed to the adapter in onCreate, so its contents are exactly what
	 * the list view shows.
	 */
	ArrayList listItems = new ArrayList();

	/**
	 * Starts true, so the first onResume loads the list. It is set again whenever a config screen
	 * is opened.
	 */
	public boolean needsreloads = true;

	final void configSite() {
		Intent intent = new Intent();
		intent.setClass(this, ConfigRuleActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivity(intent);
		// Set right after starting the config screen, so returning from it reloads the list in
		// onResume.
		needsreloads = true;
	}

	final void doConfig() {
		Intent intent = new Intent();
		intent.setClass(this, ConfigSearchActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivity(intent);
		needsreloads = true;
	}

	private void docrollkey(int dir) {
		// On e-ink devices with the key swap setting on, the direction is reversed, so -1 becomes
		// 1.
		if (AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice) {
			dir = dir * -1;
		}
		doscroll(dir);
	}

	private void doscroll(int dir) {
		// Negative scrolls up. Zero or positive scrolls down.
		if (dir < 0) {
			doscrollup();
		} else {
			doscrolldown();
		}

	}

	private void doscrolldown() {
		int h = listview.getHeight();
		// Moves by the full visible height of the list, so one key press advances one screen.
		ViewUtils.scrollMotion(listview, h);
		listview.postInvalidate();
	}

	private void doscrollup() {
		int h = listview.getHeight();
		ViewUtils.scrollMotion(listview, -h);
		listview.postInvalidate();

	}

	final void initList() {
		try {
			// Notifies the adapter and then sets it again, re-attaching it after refresh detached
			// it. Any failure is swallowed.
			adapter.notifyDataSetChanged();
			listview.setAdapter(adapter);
			listview.postInvalidate();
		} catch (Exception e) {

		}
	}

	final void sendmessage(int what, Object obj) {
		try {
			// Calls made before onCreate creates the handler are dropped.
			if (handler != null) {
				Message m = handler.obtainMessage(what, obj);
				handler.sendMessage(m);
			}
		} catch (Exception e) {

		}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// When volume keys scroll, both down and up events are consumed so neither reaches the
		// default handling. Only the down event scrolls.
		if (AppSettings.isValueKey) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doscroll(1);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doscroll(-1);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void doLastFill() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView, so the views are built
		// with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt);
		ActivityStyler.applyActivityStyle(this, getWindow());


		imageView_read = (ImageView) this.findViewById(R.id.eq);
		imageView_read.setVisibility(View.GONE);

		Button button = (Button) findViewById(R.id.aa);
		button.setOnClickListener(new FirstButtonClickListener(this));

		button = (Button) findViewById(R.id.a8);
		button.setOnClickListener(new SecondButtonClickListener(this));
		// This button keeps its listener but starts hidden.
		button.setVisibility(View.GONE);

		button = (Button) findViewById(R.id.a9);
		button.setOnClickListener(new ThirdButtonClickListener(this));

		handler = new TopInfoHandler(this);

		listview = (ExpandableListView) this.findViewById(android.R.id.list);
		listview.setDrawingCacheEnabled(false);
		listview.setGroupIndicator(null);

		// The adapter reads listItems directly, so later changes only need notifyDataSetChanged.
		adapter = new TopInfoAdapter(this, listItems);
		listview.setAdapter(adapter);
		listview.bringToFront();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// A key code of 0 is replaced by the scan code, and the numeric codes below are compared
		// as they stand.
		if (keyCode == 0) {
			keyCode = event.getScanCode();
		}
		if ((keyCode == KeyEvent.KEYCODE_DPAD_UP)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			docrollkey(-1);

		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			docrollkey(1);

		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
		} else if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
		}
		else if ((keyCode == 94)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
		}
		else if ((keyCode == 95)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
		}
		else if ((keyCode == KeyEvent.KEYCODE_PAGE_UP)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
		}
		else if ((keyCode == KeyEvent.KEYCODE_PAGE_DOWN)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
		}
		else if ((keyCode == 105 || keyCode == 125)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
		} else if ((keyCode == 106 || keyCode == 126)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
		} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) && (event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) && (event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if(AppSettings.isWireKey)
			{
				doscroll(1);
			}
			else
			{
				ret = false;
			}
		} else if ((keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if(AppSettings.isWireKey)
			{
				doscroll(-1);

			}
			else
			{
				ret = false;
			}
		} else {
			// Keys not matched above, and matched keys that are not ACTION_DOWN, fall through to
			// the default handling.
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this,ActivityStyler.lightStatus);
		if (needsreloads) {
			// The flag is cleared before refresh, so a single reload runs per trigger.
			needsreloads = false;
			refresh();
		}
		if (AppSettings.showNewRule) {
			imageView_read.setVisibility(View.VISIBLE);
		} else {
			imageView_read.setVisibility(View.GONE);
		}
	}

	public void refresh() {
		// The adapter is detached before the shared list is cleared, so the view does not draw
		// from the emptied list; initList attaches it again.
		listview.setAdapter((ExpandableListAdapter) null);
		listItems.clear();
		adapter.notifyDataSetChanged();
		listview.postInvalidate();
		// The refresher runs on its own thread so the UI thread is not blocked.
		new Thread(new TopInfoRefresher(this)).start();
	}

}
