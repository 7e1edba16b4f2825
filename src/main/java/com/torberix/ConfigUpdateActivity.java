/*
 * Shows the book folders under the read path with a checkbox each, preselected from saved book
 * status. The user can save those states or queue downloads for the checked books through a bound
 * UpdateService. loadSitesAsync starts a ConfigUpdateRefreshTask on a new thread. The service link
 * follows the lifecycle: onResume starts and binds the service or re-registers the callback,
 * onPause unregisters the callback, and onDestroy also unbinds. Select-all and history refresh set
 * dirty, and the back key asks whether to save when the adapter or dirty reports a change.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.BookFileUtil;
import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.service.DownloadCallback;
import com.torberix.download.service.DownloadServiceApi;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.style.CommUiStyler;
import com.torberix.util.FileNameComparator;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ConfigUpdateActivity extends BaseActivity {
	ArrayList<SiteInfo> siteList = new ArrayList<SiteInfo>();// 数据源
	private SiteListAdapter adapter;// 适配器
	private ListView listView = null;
	/**
	 * Set by select-all and by the history refresh, so confirmExit still prompts when the adapter
	 * itself reports no change.
	 */
	boolean dirty=false;
	final Handler handler = new ConfigUpdateMessageHandler(this);

	private TextView selectAllLabel;
	private Button actionButton;
	/**
	 * True while downloadCallback is registered on the service; onResume reconnects only while it
	 * is false.
	 */
	boolean callbackRegistered=false;
	DownloadCallback downloadCallback=new ConfigUpdateServiceCallback(this);
	DownloadServiceApi downloadService = null;
	private void updateButtonLabel(int i) {
		if (i == 0) {
			actionButton.setText(AareadApp.getResourceText(R.string.gf));
		} else if (i > 0) {
			actionButton.setText(AareadApp.getResourceText(R.string.gf)+"(" + i + ")");

		}
	}

	/**
	 * Packs msgid and text into the message bundle; delivery happens later on the handler's
	 * thread, and any error is ignored.
	 */
	final void postMessage(int msgid,String msgText){
		try{
			if(handler!=null){
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg",msgText);
				b.putInt("msgid",msgid);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}catch(Exception e){
			
		}
	}

	static void setAllSelected(ConfigUpdateActivity activity, boolean selected) {
		activity.selectAll(selected);
	}

	/**
	 * 全部选中，或者全部反选
	 */
	private void selectAll(boolean selected) {
		// Marks the list dirty so the back key asks to save even when the adapter reports no
		// change.
		dirty=true;
		final ArrayList<SiteInfo> list = siteList;
		final int n = list.size();
		for (int i = 0; i < n; i++) {
			final SiteInfo b = list.get(i);
			b.setInuse(selected);
		}
		if (selected) {
			selectAllLabel.setText(AareadApp.getResourceText(R.string.kl));
			updateButtonLabel(siteList.size());
		} else {
			selectAllLabel.setText(AareadApp.getResourceText(R.string.kk));
			updateButtonLabel(0);
		}
		adapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	final void updateSelectedCount() {
		int i = 0;
		for (int index = 0; index < siteList.size(); index++) {
			final SiteInfo url = (SiteInfo) siteList.get(index);
			if (url.isInuse()) {
				i = i + 1;
			}
		}
		updateButtonLabel(i);
	}

	/**
	 * Unregisters first, then optionally unbinds: onPause passes false to keep the binding, and
	 * onDestroy passes true. The flag is cleared even if unregistering throws, so a later resume
	 * registers again.
	 */
	private void releaseService(boolean unbindService){
		if(callbackRegistered){
			try{
				if(downloadService!=null) downloadService.unregisterCallback(downloadCallback);
			}catch(RemoteException e){
				ThrowableExtension.printStackTrace(e);
			}
			callbackRegistered=false;
		}
		if(unbindService){
			unbindService(serviceConnection);
			// Clearing the reference makes the next connectService bind again instead of reusing
			// the old binder.
			downloadService=null;
		}
	}
	private ServiceConnection serviceConnection = new ConfigUpdateServiceConnection(this);
	private void loadSitesAsync(){
		new Thread(new ConfigUpdateRefreshTask(this)).start();
	}
	
	final void loadSites() {
		try{
			ArrayList<SiteInfo> list = siteList;
			File file = new File(AppSettings.aaReadPath);
			if (!file.exists()) {
				file.mkdir();
			}
			File dirFiles[] = AppSettings.listBookFiles(file);
			if (dirFiles != null) {
				// The folders are sorted by FileNameComparator before filtering, so rows appear in
				// that order.
				Arrays.sort(dirFiles, new FileNameComparator());
				for (int i = 0; i < dirFiles.length; i++) {
					if (dirFiles[i].isDirectory() && !dirFiles[i].isHidden()) {
						SiteInfo b = new SiteInfo();
						String name=dirFiles[i].getName();
						if(!name.equals("rule") && !name.equals("cache")&&
								!name.equals("shu") && !name.equals("null") && !name.startsWith(".")){
							b.setName(name);
							// A saved status of 0 starts the row checked and any other value
							// starts it unchecked, matching applySiteStates, which writes 0 for
							// checked and 1 for unchecked.
							int status = BookFileUtil.readBookStatus(name);
							if (status == 0) {
								b.setInuse(true);
							} else {
								b.setInuse(false);
							}
							// Folders holding either the localFlagFileName or the chmBookFileName
							// file are left out of the list.
							boolean newType = new File(dirFiles[i],AppSettings.localFlagFileName).exists();
							if(!newType) {
								newType = new File(dirFiles[i],AppSettings.chmBookFileName).exists();
								if(!newType) {
									list.add(b);
								}
							}
						}
					}
				}
			}
		}catch(Exception e){}
	}

	/**
	 * 保存用户设置的站点激活状态
	 */
	final void applySiteStates() {
		ArrayList<SiteInfo> list = siteList;
		int length = list.size();
		// Each row is saved on its own, so one failing write is logged and the rest still save.
		for (int i = 0; i < length; ++i) {
			SiteInfo site = list.get(i);
			try {
				if (site.isInuse()) {
					BookFileUtil.saveBookStateValue(site.getName(), 0);
				} else {
					BookFileUtil.saveBookStateValue(site.getName(), 1);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
	
	
	final void startSelectedDownloads(){
		ArrayList<SiteInfo> list = siteList;
		int length = list.size();
		for (int i = 0; i < length; ++i) {
			SiteInfo site = list.get(i);
			try {
				// Each checked book is queued with its name in both name arguments; a failing add
				// is logged and the loop goes on.
				if (site.isInuse()) {
					downloadService.addTask(site.getName(), site.getName(), null, 4, 0, 0);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		// Downloads start only after every add has been queued. If the service is not bound, each
		// call fails on null and is only logged, and the activity still finishes.
		try {
			downloadService.startDownload();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		finish();
	}
	
	final void startSelectedDownloadsPlain(){
		ArrayList<SiteInfo> list = siteList;
		int length = list.size();
		for (int i = 0; i < length; ++i) {
			SiteInfo site = list.get(i);
			try {
				// Same flow as startSelectedDownloads, but books are queued through addAllTask.
				if (site.isInuse()) {
					downloadService.addAllTask(site.getName(), site.getName(), null);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		try {
			downloadService.startDownload();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		finish();
	}
	
	final void confirmExit(){
		// An unchanged list closes at once; otherwise a dialog opens with exit, save and cancel
		// buttons, each handled by its own listener.
		if (adapter.isChanged() || dirty) {
			new AlertDialog.Builder(this).setTitle(
					AareadApp.getResourceText(R.string.ja)).setMessage(
					"是否保存修改。").setNeutralButton(
						"退出", new ConfigUpdateCancelListener(this))
					.setPositiveButton("保存", new ConfigUpdateConfirmListener(this))
					.setNegativeButton(AareadApp.getResourceText(R.string.jb),
							new ConfigUpdateDismissListener(this))
					.show();
		}else{
			finish();
		}
	}
	
	final void showList() {
		listView.setAdapter(adapter);
		updateSelectedCount();
		listView.bringToFront();
	}
	private void connectService() {
		// With no binder yet, it starts and then binds UpdateService; startService first keeps the
		// service running after a later unbind. Once bound, later calls only re-register the
		// callback.
		if(downloadService==null){
			Intent intent = new Intent();
			/* 指定intent要启动的类 */
			intent.setClass(this, UpdateService.class);
			/* 启动服务 */
			startService(intent);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}else{
			try{
				downloadService.registerCallback(downloadCallback);
				callbackRegistered=true;
			}catch(RemoteException e){
				// On failure the flag stays false, so the next onResume tries again.
				callbackRegistered=false;
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * 根据历史列表修改书籍的inuse属性
	 */
	public void refreshSiteList() {
		this.dirty=true;
		ArrayList<SiteInfo> list = siteList;
		int length = list.size();
		// Clears every row, then checks the first row whose name equals each history title; with
		// titles A and C and rows A, B, C, only A and C end up checked.
		for (int i = 0; i < length; ++i) {
			SiteInfo site = list.get(i);
			site.setInuse(false);
		}
		AareadApp app = (AareadApp) getApplicationContext();
		ArrayList<BookHis> hisList=app.getHistory();
		length=hisList.size();
		for (int i = 0; i < length; ++i) {
			BookHis his = hisList.get(i);
			for(int index = 0; index < list.size(); ++index) {
				SiteInfo site = list.get(index);
				if(site.getName().equals(his.title)) {
					site.setInuse(true);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
		listView.postInvalidate();
		updateSelectedCount();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c4);
		// The returned style object feeds each button styling call below.
		JsonObject commUi = CommUiStyler.applyCommUiToWindow(
			this,
			getWindow(),
			R.id.ba,
			R.id.a1,
			R.id.a3,
			R.id.a7,
			R.id.a6
		);
		CommUiStyler.applyButtonStyleWindow(this, getWindow(), commUi, CommUiStyler.returnButtonKey, R.id.a8);
		CommUiStyler.applyButtonStyleWindow(this, getWindow(), commUi, CommUiStyler.okButtonKey, R.id.aa);
		CommUiStyler.applyButtonStyleWindow(this, getWindow(), commUi, CommUiStyler.downloadButtonKey, R.id.a9);
		CommUiStyler.applyButtonStyleWindow(this, getWindow(), commUi, CommUiStyler.updateBlankButtonKey, R.id.a_);
		CommUiStyler.applyButtonStyleWindow(this, getWindow(), commUi, CommUiStyler.listButtonKey, R.id.ac);
		selectAllLabel = (TextView) findViewById(R.id.a5);
		actionButton = (Button) findViewById(R.id.aa);
		actionButton.setOnClickListener(new ConfigActionClickListener(this));

		Button selectAllButton = (Button) findViewById(R.id.ac);
		selectAllButton.setOnClickListener(new ConfigUpdateStartListener(this));
		
		Button blankButton = (Button) findViewById(R.id.a8);
		blankButton.setOnClickListener(new ConfigUpdateCloseListener(this));
		
		Button blankUpdateButton = (Button) findViewById(R.id.a9);
		blankUpdateButton .setOnClickListener(new ConfigUpdateFirstActionListener(this));
		
		Button blankUpdateAllButton = (Button) findViewById(R.id.a_);
		blankUpdateAllButton .setOnClickListener(new ConfigUpdateSecondActionListener(this));
		
		TextView browserLabel = (TextView) findViewById(R.id.a3);
		browserLabel.setText(AareadApp.getResourceText(R.string.gd));

		CheckBox checkBox = (CheckBox) findViewById(R.id.a4);
		checkBox.setOnCheckedChangeListener(new ConfigUpdateCheckChangeListener(this));
		
		adapter = new SiteListAdapter(getLayoutInflater(), siteList);
		listView = (ListView) findViewById(R.id.a7);
		listView.setOnItemClickListener(new ConfigUpdateItemToggleListener(this));

                // Loading is started on a new thread after the adapter has been built on siteList.
                loadSitesAsync();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds on destroy, while onPause only drops the callback.
		this.releaseService(true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Only the first back-key event triggers confirmExit; held-key repeats fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			ret=true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	@Override
	protected void onPause() {
		super.onPause();
		this.releaseService(false);
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, CommUiStyler.lightEnabled);
		// Reconnects only when no callback is registered, and any error is ignored so the screen
		// still resumes.
		try{
			if(!callbackRegistered){
				connectService();
			}
		}catch(Exception e){
			
		}
	}

}
