/*
 * Lets the user reorder the reader's location buttons in a drag list. loadButtonOrder reads the
 * stored order through AppSettings, then asks for positions 0 to 11 in turn and appends whichever
 * button has that position, so items starts out sorted by saved order. DragListAdapter is given
 * that same items list. onPause writes each entry's current index in items back under its key.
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

public class SortLocButtonActivity extends BaseActivity {
	private DragListAdapter adapter = null;
	ArrayList items = new ArrayList(); //大集合
	
	/**
	 * Twelve independent checks, so two buttons sharing a value both appear at that position, and
	 * a button whose value is outside 0 to 11 is never listed.
	 */
	private void addButtonInfo(final ArrayList list, final int locid) {
		if(locid==AppSettings.locDecOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.bo;
			info.title = AareadApp.getResourceText(R.string.ql);
			info.key = "show_loc_button_dec_order";
			list.add(info);
		}
		if(locid==AppSettings.locAddOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.aj;		//"添加导航"
			info.title = AareadApp.getResourceText(R.string.qj);
			info.key = "show_loc_button_add_order";
			list.add(info);
		}
		if(locid==AppSettings.locPlayOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.co;		//"语音朗读"
			info.title = AareadApp.getResourceText(R.string.qr);
			info.key = "show_loc_button_play_order";
			list.add(info);
		}
		if(locid==AppSettings.locSearchOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.bd;		//"查找"
			info.title = AareadApp.getResourceText(R.string.qv);
			info.key = "show_loc_button_search_order";
			list.add(info);
		}
		if(locid==AppSettings.locPrevOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.b4;		//"上一页"
			info.title = AareadApp.getResourceText(R.string.r0);
			info.key = "show_loc_button_prev_order";
			list.add(info);
		}
		if(locid==AppSettings.locNextOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.b2;		//"下一页"
			info.title = AareadApp.getResourceText(R.string.qz);
			info.key = "show_loc_button_next_order";
			list.add(info);
		}
		if(locid==AppSettings.locMenuOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.dm;		//"更多"
			info.title = AareadApp.getResourceText(R.string.qp);
			info.key = "show_loc_button_menu_order";
			list.add(info);
		}
		if(locid==AppSettings.locProgressOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.cp;		//"进度滚动条"
			info.title = AareadApp.getResourceText(R.string.qt);
			info.key = "show_loc_button_progress_order";
			list.add(info);
		}
		if(locid==AppSettings.locFavOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.c7;		//"本章标签"
			info.title = AareadApp.getResourceText(R.string.qm);
			info.key = "show_loc_button_fav_order";
			list.add(info);
		}
		if(locid==AppSettings.locShareOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.cu;		//分享
			info.title = AareadApp.getResourceText(R.string.qw);
			info.key = "show_loc_button_share_order";
			list.add(info);
		}
		if(locid==AppSettings.locBookFavOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.b1;		//全部标签
			info.title = AareadApp.getResourceText(R.string.qo);
			info.key = "show_loc_button_bookfav_order";
			list.add(info);
		}
		if(locid==AppSettings.locRetOrder) {
			ItemInfo info = new ItemInfo();
			info.iconRes = R.drawable.dj;		//返回按钮
			info.title = AareadApp.getResourceText(R.string.qu);
			info.key = "show_loc_button_ret_order";
			list.add(info);
		}
	}
	/**
	 * Index i becomes the stored order for that entry's key; for example, if the search entry is
	 * first in items, show_loc_button_search_order is saved as 0.
	 */
	private void saveButtonOrder() {
		SharedPreferences.Editor edit = getSharedPreferences("aareaderconfig",MODE_PRIVATE).edit();
		for (int i=0;i<items.size();++i) 
			edit.putInt(((ItemInfo)items.get(i)).key,i);
		edit.commit();
	}
	/**
	 * Refreshes the AppSettings order values from the preferences before matching positions; for
	 * example, if locSearchOrder is 0 and locDecOrder is 3, the search entry comes first.
	 */
	public void loadButtonOrder() {
		SharedPreferences pref = getSharedPreferences("aareaderconfig",MODE_PRIVATE);
		AppSettings.loadLocButtonSettings(pref);
		// 按位置顺序依次加入12个按钮
		for(int i=0;i<12;++i) addButtonInfo(items, i);
	}
	@Override
	public void onCreate(Bundle savedInstances) {
		// The theme is applied before super.onCreate so the layout is created with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstances);
		setContentView(R.layout.t);
		ConfigStyler.applyConfigStyle(this,getWindow());
		Button paBtn=(Button)findViewById(R.id.ch);
		paBtn.setOnClickListener(new SortBackListener(this));
		// The list is filled before the adapter is built, so the adapter sees every entry at once.
		loadButtonOrder();		
		DragListView dListView=(DragListView)findViewById(android.R.id.list);		
		adapter = new DragListAdapter(this, items);  
		dListView.setAdapter(adapter);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the stored order in step with the list whenever the screen
		// leaves the foreground.
		saveButtonOrder();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, ConfigStyler.lightEnabled);
	}
}
