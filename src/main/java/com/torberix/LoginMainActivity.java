/*
 * Runs the reader's main screen: a ViewPager of up to three fragment pages (history, book list,
 * favourites) switched by radio buttons, plus a toolbar, key paging and launchers for the reading,
 * search, settings and file-browsing activities. When AppSettings.isHideRead is set, the history
 * page is left out. onCreate builds the views, fragments, tabs and style in that order. It then
 * either opens a file passed in the launching intent or starts a startup runnable on a worker
 * thread. Messages from this class and the static bridges reach the LoginHandler as Bundles
 * holding "msgid" and "msg". onStart, onStop and onDestroy bind, detach and finally stop
 * UpdateService, and the restarting flag marks a teardown that restartActivity caused.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.ads.AppConnectHelper;
import com.torberix.ads.OffersHelper;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.cache.SmallBitmapCache;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.config.RootItem;
import com.torberix.config.RootSelectDialog;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.download.DownloadProgressDialog;
import com.torberix.download.SearchStateListener;
import com.torberix.download.service.DownloadCallback;
import com.torberix.download.service.DownloadServiceApi;
import com.torberix.download.service.UpdateService;
import com.torberix.fragment.BookFavFragement;
import com.torberix.fragment.BookHisFragement;
import com.torberix.fragment.BookHistoryManager;
import com.torberix.fragment.BooklistFragement;
import com.torberix.his.StaticHIsFunc;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.lbook.TxtExplorer;
import com.torberix.style.StyleLoader;
import com.torberix.toplist.TopInfoActivity;
import com.torberix.util.DeviceInfo;
import com.torberix.util.DeviceUtil;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.UserAgents;
import com.aareades.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的主activity
 */
public class LoginMainActivity extends BaseFragementActivity
		implements
			CompoundButton.OnCheckedChangeListener,
			SearchStateListener {

	/**
	 * Built in initViews from a string resource with the characters '4', '.', '0' appended; shown
	 * as the message of the quit confirmation dialog.
	 */
	private static String aboutText = "";

	/**
	 * 书籍列表的引用
	 */
	static BooklistFragement bookListFragment = null;

	/**
	 * 浏览记录的引用
	 */
	static BookHisFragement bookHistoryFragment = null;

	/**
	 * 浏览收藏的引用
	 */
	static BookFavFragement bookFavFragment = null;

	/**
	 * Set back to 0 here whenever the exit dialog is shown or cancelled.
	 */
	public static int dialogCounter = 0;

	
	/**
	 * Created in onCreate; until then sendMessageToHandler drops messages without error.
	 */
	LoginHandler handler;

	/**
	 * Short toast with text t4, prepared in initViews.
	 */
	Toast toast;

	private AlertDialog exitDialog;

	/**
	 * prevButton, nextButton and homeButton are the extra buttons that toggleToolbar shows per
	 * page and resetToolbarButtons hides; toolbarButton's icon tells which of the two states is
	 * active.
	 */
	private ImageButton prevButton, nextButton, toolbarButton, homeButton;
	ImageView nightImage;

	/**
	 * Used only when reading history is hidden: created lazily and reloaded in every onResume, and
	 * given back presses by handleBackAction.
	 */
	private BookHistoryManager bookHistoryManager;

	/**
	 * Created lazily by initOnlineConfig when auto-update is on; dropped in releaseResources.
	 */
	private UpdateChecker startupHelper;

	/**
	 * Pages handed to the pager adapter: [history, list, fav], or [list, fav] when history is
	 * hidden. checkRestartReload compares its size with the setting.
	 */
	ArrayList fragments;
	private ViewPager viewPager;
	private TabFragmentPagerAdapter pagerAdapter;

	/**
	 * Loading bar shown by showLoading and hidden by hideLoading; a click on it runs onBackClick.
	 */
	ViewGroup bottomBar;

	private ViewGroup topBar;
	private ViewGroup tabBar;
	private ImageButton menuButton;

	/**
	 * True from startService in bindUpdateService until stopService in stopUpdateService.
	 */
	boolean serviceStarted = false;

	/**
	 * True while downloadCallback is registered with the service; it decides whether an unregister
	 * is attempted.
	 */
	boolean serviceBound = false;

	/**
	 * Keeps unbindService to one call per binding; registerDownloadCallback clears it again.
	 */
	private boolean unbound = false;

	/**
	 * Service interface; this class sets it to null only after unbinding.
	 */
	DownloadServiceApi downloadService = null;

	TextView titleView = null;

	/**
	 * Set from a TxtExplorer result in onActivityResult and consumed in onResume. While set,
	 * pendingPath also wins over the saved "localbook" preference when the explorer opens again.
	 */
	private String pendingPath = null;
	private String pendingName = null;
	private boolean pendingOpen = false;

	/**
	 * 书籍列表是否加载完成
	 */
	boolean loaded = true;

	/**
	 * Cleared on every onStart; setBusy lets other classes change it.
	 */
	boolean busy = false;

	/**
	 * Created in onCreate; its receiver is registered in onStart and unregistered in onStop or
	 * restartActivity.
	 */
	DownloadProgressDialog loadingDialog = null;

	private RadioGroup tabGroup;
	private LinearLayout tabLayout;
	/**
	 * Index into tabRadios of the checked tab; bindRadioButtons sets it to
	 * AppSettings.defaultPage.
	 */
	int selectedTab = 0;
	/**
	 * By the mapping in onCheckedChanged: slot 0 is history, slot 1 the book list, slot 2
	 * favourites.
	 */
	final RadioButton[] tabRadios = new RadioButton[3];
	/**
	 * Filled by bindTabButtons and passed to StyleLoader.applyStyle.
	 */
	private ImageButton[] toolbarButtons = new ImageButton[6];

	/**
	 * Set only by restartActivity and cleared in onCreate. While it is set, onDestroy keeps the
	 * bitmap caches and onStop skips the receiver unregister that restartActivity already did.
	 * stopUpdateService also passes it to exit.
	 */
	private boolean restarting = false;
	/**
	 * Created lazily by getRootDialog.
	 */
	private RootSelectDialog rootDialog = null;

	/**
	 * True between onPause and onResume; showRootDialog does nothing while it is set.
	 */
	private boolean paused = false;
	/**
	 * True while the toolbar's extra buttons are shown; toggleToolbar flips on it.
	 */
	private boolean menuShown = false;

	/**
	 * Starts TopInfoActivity with an empty extras bundle and expects no result.
	 */
	final void openTopInfo() {
		Intent intent = new Intent();
		intent.setClass(this, TopInfoActivity.class);
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Returns the folder, keeping its trailing slash, of the pending path or else of the saved
	 * "localbook" preference. For "/sdcard/books/a.txt", lastIndexOf('/') is 13 and the result is
	 * "/sdcard/books/". A path whose only slash is at index 0 is returned whole. With no path,
	 * AppSettings.sdcardRoot is returned.
	 */
	private String getLocalBookDir() {
		String txtpath = null;
		try {
			if (pendingPath != null)
				txtpath = pendingPath;
			else {
				SharedPreferences pre = getSharedPreferences(
						"aareaderconfig", MODE_PRIVATE);
				txtpath = pre.getString("localbook", null);
			}
			if (txtpath != null) {
				int index = txtpath.lastIndexOf('/');
				if (index > 0) {
					txtpath = txtpath.substring(0, index + 1);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return txtpath == null ? AppSettings.sdcardRoot : txtpath;
	}

	/**
	 * Same lookup as getLocalBookDir but keeps the part after the last slash ("a.txt" in that
	 * example). Unlike the folder, it returns null when there is no path.
	 */
	private String getLocalBookName() {

		String txtpath = null;
		try {
			if (pendingPath != null)
				txtpath = pendingPath;
			else {
				SharedPreferences pre = getSharedPreferences(
						"aareaderconfig", MODE_PRIVATE);
				txtpath = pre.getString("localbook", null);

			}
			if (txtpath != null) {
				int index = txtpath.lastIndexOf('/');
				if (index > 0) {
					txtpath = txtpath.substring(index + 1);
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return txtpath;
	}

	/**
	 * Opens TxtExplorer at the last book's folder and passes that book's name as "lastname".
	 * Request code 18 sends a chosen book to the pending-open branch of onActivityResult.
	 */
	final void openTxtExplorer() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		String bookpath = getLocalBookDir();
		String bookname = getLocalBookName();

		bundle.putString("filepath", bookpath);
		bundle.putBoolean("isshowumd", true);

		bundle.putString("lastname", bookname);

		intent.putExtras(bundle);
		intent.setClass(this, TxtExplorer.class);

		startActivityForResult(intent, 18);

	}

	/**
	 * Wires six toolbar buttons to their listener classes. Each is stored in the toolbarButtons
	 * slot that StyleLoader.applyStyle expects, which differs from the lookup order; menuButton
	 * takes slot 4.
	 */
	private void bindTabButtons() {
		ImageButton buttonUp = (ImageButton) findViewById(R.id.aa);
		buttonUp.setOnClickListener(new LoginMainSubmitClickListener(this));
		toolbarButtons[2] = buttonUp;
		buttonUp = (ImageButton) findViewById(R.id.ac);
		buttonUp.setOnClickListener(new LoginMainFirstActionListener(this));
		toolbarButtons[1] = buttonUp;

		buttonUp = (ImageButton) findViewById(R.id.a9);
		buttonUp.setOnClickListener(new LoginMainSecondActionListener(this));

		toolbarButtons[0] = buttonUp;
		buttonUp = (ImageButton) findViewById(R.id.a_);
		buttonUp.setOnClickListener(new LoginMainThirdActionListener(this));
		toolbarButtons[3] = buttonUp;
		menuButton = (ImageButton) findViewById(R.id.ep);
		menuButton.setOnClickListener(new LoginMainFourthActionListener(this));
		toolbarButtons[4] = menuButton;

		buttonUp = (ImageButton) findViewById(R.id.er);
		buttonUp.setOnClickListener(new LoginMainFifthActionListener(this));
		toolbarButtons[5] = buttonUp;

	}

	/**
	 * Looks up the tab group and its three radio buttons. It registers this activity for check
	 * changes and a listener class for clicks on each, then checks the default tab.
	 */
	private void bindRadioButtons() {
		tabGroup = (RadioGroup) findViewById(R.id.eg);

		tabLayout = (LinearLayout) findViewById(R.id.a1);

		tabRadios[0] = (RadioButton) findViewById(R.id.eh);
		tabRadios[1] = (RadioButton) findViewById(R.id.ei);
		tabRadios[2] = (RadioButton) findViewById(R.id.ej);
		tabRadios[0].setOnCheckedChangeListener(this);
		tabRadios[1].setOnCheckedChangeListener(this);
		tabRadios[2].setOnCheckedChangeListener(this);

		tabRadios[2].setOnClickListener(new LoginMainPopupClickListener(this));
		tabRadios[1].setOnClickListener(new LoginMainMenuClickListener(this));
		tabRadios[0].setOnClickListener(new LoginMainTabClickListener(this));

		// Runs when selectedTab already equals the default page, for instance both 0 on a fresh
		// activity. Tab 1 is checked first, so checking the default tab below is a real state
		// change and onCheckedChanged moves the pager.
		if (selectedTab == AppSettings.defaultPage) {
			selectedTab = 1;
			tabRadios[1].setChecked(true);
		}
		selectedTab = AppSettings.defaultPage;

		tabRadios[selectedTab].setChecked(true);
		// With reading history hidden, its tab is removed from the layout.
		if (AppSettings.isHideRead)
			tabRadios[0].setVisibility(View.GONE);
	}

	/**
	 * Reloads preferences and reapplies the display settings. It then restarts when the fragment
	 * list no longer matches isHideRead: hiding turned on while 3 fragments exist, or turned off
	 * with only 2. Returns early when there is no adapter or no fragment yet.
	 */
	private void checkRestartReload() {

		AppSettings.loadAllPreferences(this);
		AppSettings.applyActivityDisplay(this, StyleLoader.lightStatus);
		if (pagerAdapter == null || fragments == null || fragments.size() <= 0)
			return;

		if (!AppSettings.isHideRead) {
			if (fragments.size() < 3) {
				((AareadApp) getApplicationContext()).styleLoaded = true;// 重新载入字符串
				restartActivity();
			}
		} else {
			if (fragments.size() >= 3) {
				((AareadApp) getApplicationContext()).styleLoaded = true;// 重新载入字符串
				restartActivity();
			}
		}

	}

	/**
	 * Refreshes the list at the current pager position. Positions shift when history is hidden, so
	 * position 0 is then the book list; the favourites page is never refreshed here.
	 */
	public void refreshMainView() {
		int pageposition = viewPager.getCurrentItem();

		if (pageposition == 0) {
			if (AppSettings.isHideRead) {
				if (bookListFragment != null)
					bookListFragment.refreshList();// 刷新列表

			} else {
				if (bookHistoryFragment != null)
					bookHistoryFragment.refreshList();
			}
		} else if (pageposition == 1 && !AppSettings.isHideRead) {
			if (bookListFragment != null)
				bookListFragment.refreshList();// 刷新列表
		}

	}

	/**
	 * Forwards a search to the book list fragment; if that fragment does not exist, the call is
	 * dropped.
	 */
	public void startBookTask(String bookName, String author, String top, String searchUrl,
			int defpos) {

		if (bookListFragment != null)
			bookListFragment.searchBook(bookName, author, top, searchUrl, defpos);

	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * Shows or hides the extra buttons. The pager position is first turned into a logical page (0
	 * history, 1 list, 2 favourites); with history hidden, position 0 becomes 1 and position 1
	 * becomes 2. History then shows prev and home, the list shows prev, next and home, and
	 * favourites shows home only.
	 */
	public void toggleToolbar() {
		if (menuShown) {
			resetToolbarButtons();
		} else {
			menuShown = true;
			// 工具条的状态也要发生变化，底部主菜单也要显示出来

			toolbarButton.setImageResource(R.drawable.dq);
			int pageposition = viewPager.getCurrentItem();

			if (pageposition == 0) {
				pageposition = AppSettings.isHideRead ? 1 : 0;
			} else if (pageposition == 1) {
				pageposition = AppSettings.isHideRead ? 2 : 1;
			}

			if (pageposition == 0) {// show

				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.GONE);
				homeButton.setVisibility(View.VISIBLE);

			} else if (pageposition == 1) {
				prevButton.setVisibility(View.VISIBLE);
				nextButton.setVisibility(View.VISIBLE);
				homeButton.setVisibility(View.VISIBLE);
			} else if (pageposition == 2) {
				prevButton.setVisibility(View.GONE);
				nextButton.setVisibility(View.GONE);
				homeButton.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * Uses the same position-to-page mapping as toggleToolbar and forwards the action to that
	 * page's fragment; a missing fragment is skipped.
	 */
	public void doToolbarAction() {
		int pageposition = viewPager.getCurrentItem();

		if (pageposition == 0) {
			pageposition = AppSettings.isHideRead ? 1 : 0;
		} else if (pageposition == 1) {
			pageposition = AppSettings.isHideRead ? 2 : 1;
		}

		if (pageposition == 0) {
			if (bookHistoryFragment != null)
				bookHistoryFragment.doToolbarAction();
		} else if (pageposition == 1) {
			if (bookListFragment != null)
				bookListFragment.doToolbarAction();
		} else if (pageposition == 2) {
			if (bookFavFragment != null)
				bookFavFragment.doToolbarAction();
		}
	}

	/**
	 * Acts only when the current page is the book list, at position 0 with history hidden or
	 * position 1 otherwise.
	 */
	public void checkUpdate() {
		int pageposition = viewPager.getCurrentItem();

		if (pageposition == 0) {// 检查更新
			if (AppSettings.isHideRead) {
				if (bookListFragment != null)
					bookListFragment.checkUpdate();
			}

		} else if (pageposition == 1 && !AppSettings.isHideRead) {
			if (bookListFragment != null)
				bookListFragment.checkUpdate();
		}
	}

	/**
	 * Works only when AppSettings.isValueKey is set. The volume keys (24, 25) are consumed on both
	 * press and release but act only on press (action 0), so the system volume stays unchanged. 24
	 * pages up with -1 and 25 pages down with 1.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getKeyCode();
		if (AppSettings.isValueKey) {

			switch (code) {
				case 24 :

					if (event.getAction() == 0)
						navigateByVolume(-1);

					return true;
				case 25 :
					if (event.getAction() == 0)
						navigateByVolume(1);

					return true;

				// The search key opens search with an empty name on release (action 1); its press
				// falls through to normal dispatch.
				case 84 :// search
					if (event.getAction() == 1) {
						openSearch("");
						return true;
					}
					break;
				// The menu key (82) is swallowed on both press and release.
				case 82 :

					return true;

			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Detaches the download callback without unbinding and drops the loading dialog's receiver,
	 * then finishes and relaunches with the same intent and no animation. restarting is set before
	 * finish, so onStop, onDestroy and stopUpdateService treat the coming teardown as a restart.
	 */
	public void restartActivity() {
		try {
			unbindUpdateService(false);
			loadingDialog.unregisterReceiver();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		restarting = true;
		finish();
		startActivity(intent);
	}

	public void refreshHistory() {
		if (bookHistoryFragment != null)
			bookHistoryFragment.reloadData();

	}

	/**
	 * Reached through navigateByVolume for a negative step. Calls pageUp on the fragment at the
	 * current pager position, using the two-page layout [list, fav] when history is hidden. It
	 * expects these fragment references to be set.
	 */
	public void navigatePage() {

		int pageposition = viewPager.getCurrentItem();

		if (AppSettings.isHideRead) {
			if (pageposition == 0) {
				bookListFragment.pageUp();
			} else if (pageposition == 1) {
				bookFavFragment.pageUp();
			}
		} else {
			if (pageposition == 0) {
				bookHistoryFragment.pageUp();
			} else if (pageposition == 1) {
				bookListFragment.pageUp();
			} else if (pageposition == 2) {
				bookFavFragment.pageUp();
			}
		}
	}

	/**
	 * Reloads history and the book list; favourites are left as they are.
	 */
	public void refreshAll() {
		if (bookHistoryFragment != null)
			bookHistoryFragment.reloadData();
		if (bookListFragment != null)
			bookListFragment.reloadData();
	}

	/**
	 * Works only with a connected service. If a download is running, a dialog asks how to proceed,
	 * and its buttons are handled by the confirm and cancel listener classes. Otherwise the
	 * preparing view is shown and a check followed by a download is started. Without a service, an
	 * alert asks the user to reopen the app.
	 */
	private void update() {
		if (downloadService != null) {

			boolean running = false;
			try {
				running = downloadService.isDownloading();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			if (running)
				new AlertDialog.Builder(this)
						.setTitle(AareadApp.getResourceText(R.string.jh))
						.setMessage(AareadApp.getResourceText(R.string.jg))
						.setPositiveButton(AareadApp.getResourceText(R.string.jf),
								new LoginMainConfirmClickListener(this))
						.setNegativeButton(AareadApp.getResourceText(R.string.je),
								new LoginMainCancelClickListener(this)).show();
			else {
				try {

					loadingDialog.showPreparing();
					downloadService.startCheck();
					downloadService.startDownload();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		} else {

			showAlert("错误", "请退出后重新打开");
		}
	}

	/**
	 * Stops every download before a search and posts message 205 with text t5; with no service,
	 * the exception is caught and nothing is posted.
	 */
	@Override
	public void onSearchStart() {
		try {
			downloadService.stopAll();

			sendMessageToHandler(205, AareadApp.getResourceText(R.string.t5));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Same steps as onSearchStart.
	 */
	@Override
	public void onSearchStop() {
		try {
			downloadService.stopAll();
			sendMessageToHandler(205, AareadApp.getResourceText(R.string.t5));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	public void onSearchReset() {
	}

	/**
	 * Resets the list and history fragments but not favourites; onResume calls it before a style
	 * restart.
	 */
	public void resetLists() {
		if (bookListFragment != null)
			bookListFragment.reset();
		if (bookHistoryFragment != null)
			bookHistoryFragment.reset();

	}

	/**
	 * Android calls this before onResume when a started activity returns, so the pending fields
	 * set here are seen by onResume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Any earlier pending file is dropped first, so only the newest explorer result can be
		// opened.
		pendingPath = null;
		pendingOpen = false;

		Logger.logWithTag("yywview", "LoginActivity onActivityResult requestCode="
				+ requestCode + "  resultCode=" + resultCode);

		// Request 8 is the settings screen from openSettings: preferences are reloaded and an
		// auto-update check is flagged.
		if (8 == requestCode) {

			AppSettings.loadAllPreferences(this);
			AppSettings.isAutoUpdateFlag = true;

			// Result code 888 from settings brings up the quit confirmation.
			if (888 == resultCode)// exit
				showQuitConfirm();

		} else {

			// Results for request 2 need no handling here.
			if (2 == requestCode)
				return;

			// Request 18 comes from openTxtExplorer or openTxtByPath, and -1 is RESULT_OK. A
			// missing or empty "txtpath" leaves nothing pending.
			if (18 == requestCode && -1 == resultCode) {// 从纯txt浏览窗口返回来的

				Bundle b = data.getExtras();
				if (b != null) {
					String bookpath = b.getString("txtpath");
					String bookname = b.getString("bookname");
					if (bookpath != null && bookpath.length() > 0) {

						pendingPath = bookpath;
						pendingName = bookname;
						pendingOpen = true;

						AppSettings.isAutoUpdateFlag = true;
					}
				}
			}
		}

	}

	/**
	 * Only the button that became checked acts. Tab 0 is history. With history hidden, the list
	 * and favourites tabs go to pager positions 0 and 1 instead of 1 and 2. Every tab switch also
	 * collapses the toolbar extras.
	 */
	@Override
	public void onCheckedChanged(CompoundButton ebuttonView, boolean isChecked) {
		int id = ebuttonView.getId();
		if (isChecked) {
			switch (id) {
				case R.id.eh :
					viewPager.setCurrentItem(0);
					resetToolbarButtons();

					break;
				case R.id.ei :
					if (AppSettings.isHideRead)
						viewPager.setCurrentItem(0);
					else
						viewPager.setCurrentItem(1);
					resetToolbarButtons();
					break;

				case R.id.ej :
					resetToolbarButtons();

					if (AppSettings.isHideRead)
						viewPager.setCurrentItem(1);
					else
						viewPager.setCurrentItem(2);

					break;

			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Rotation swaps width and height, so the screen values in AppSettings are read again.
		updateDisplayMetrics();

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}

	/**
	 * With history hidden, the back action goes to bookHistoryManager. Otherwise, an edit mode
	 * open in the history list is ended through its delete button. Failing both, message -9 with
	 * text t3 is posted.
	 */
	final void handleBackAction() {

		if (AppSettings.isHideRead) {
			if (bookHistoryManager != null)
				bookHistoryManager.onBack();
		} else if (bookHistoryFragment != null && bookHistoryFragment.isEditMode())
			bookHistoryFragment.clickDeleteBtn();
		else
			sendMessageToHandler(-9, AareadApp.getResourceText(R.string.t3));
	}

	/**
	 * Needs the network: without it, a settings dialog with texts t2 and t1 appears and no update
	 * is tried.
	 */
	final void checkStorageAndUpdate() {
		if (!BookFileUtil.checkNetworkAndProxy(this)) {
			BookFileUtil.showSettingsDialog(this, AareadApp.getResourceText(R.string.t2),
					AareadApp.getResourceText(R.string.t1));
			return;

		}

		update();

	}

	/**
	 * mkdir creates only the last element of AppSettings.aaReadPath, not missing parents.
	 */
	private void ensureDirectory() {
		File file = new File(AppSettings.aaReadPath);
		if (!file.exists()) {
			file.mkdir();
		}
	}

	/**
	 * Request code 8 makes onActivityResult reload preferences on return; both bitmap caches are
	 * cleared on leaving.
	 */
	final void openSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		startActivityForResult(intent, 8);

		LargeBitmapCache.clear();
		SmallBitmapCache.clear();

	}

	final void exitActivity() {
		finish();

	}

	/**
	 * Called from onDestroy when finishing. The offers helper is closed only on newer systems with
	 * a network. isShowAd is set back to true, since verifyLicense can turn it off. Then the
	 * update service is stopped.
	 */
	private void releaseResources() {
		if (AppSettings.isAboveVersion4()) {
			if (BookFileUtil.checkNetworkAndProxy(this))
				OffersHelper.close(this);
		}

		AppSettings.isShowAd = true;

		stopUpdateService();
		exitDialog = null;
		if (startupHelper != null)
			startupHelper = null;

	}

	/**
	 * Counterpart of navigatePage for a zero or positive step: calls pageDown on the fragment at
	 * the current position, using the same page layouts.
	 */
	void refreshCurrentPage() {
		int pageposition = viewPager.getCurrentItem();

		if (AppSettings.isHideRead) {

			if (pageposition == 0) {
				bookListFragment.pageDown();
			} else if (pageposition == 1) {
				bookFavFragment.pageDown();
			}
		} else {
			// page change
			if (pageposition == 0) {
				bookHistoryFragment.pageDown();
			} else if (pageposition == 1) {
				bookListFragment.pageDown();
			} else if (pageposition == 2) {
				bookFavFragment.pageDown();
			}
		}
	}

	/**
	 * A back press while the exit dialog is already showing finishes the activity. Otherwise the
	 * dialog gets its key listener, is shown, and dialogCounter starts again at 0.
	 */
	private void showExitDialog() {
		if (exitDialog.isShowing()) {
			exitActivity();
		} else {

			exitDialog.setOnKeyListener(new LoginMainKeyListener(this));
			exitDialog.show();
			dialogCounter = 0;
		}
	}

	/**
	 * Safe to call when the dialog is null or hidden; it then does nothing.
	 */
	final void hideExitDialog() {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.cancel();
			dialogCounter = 0;
		}
	}

	/**
	 * Shows the text built in initViews; the two buttons are handled by the quit listener classes.
	 */
	private void showQuitConfirm() {

		new AlertDialog.Builder(this).setTitle(AareadApp.getResourceText(R.string.ji))
				.setMessage(aboutText)
				.setPositiveButton(AareadApp.getResourceText(R.string.jf),
						new LoginMainQuitConfirmListener(this))
				.setNegativeButton(AareadApp.getResourceText(R.string.je),
						new LoginMainQuitCancelListener(this)).show();

	}

	/**
	 * Runs only on SDK version 4 or later. Missing subscriber, serial or device identifiers are
	 * replaced by fixed fallback strings before StaticHIsFunc.checkvvv is called with the count
	 * from BookFileUtil.getPrCount. A result of 1 turns ads off for this run; any other result
	 * leaves the flag unchanged.
	 */
	private void verifyLicense() {

		if (AppSettings.sdkVersion >= 4) {

			int url_count = BookFileUtil.getPrCount();

			String sid = DeviceInfo.getSubscriberId(getApplicationContext());

			if (sid == null)
				sid = "000000";

			String ssn = DeviceInfo.getSerialNumber();

			if (ssn == null)
				ssn = "001020";

			String sdi = DeviceInfo.getDeviceId2(getApplicationContext());

			if (sdi == null)
				sdi = "012000";

			int ss = StaticHIsFunc.checkvvv(url_count, sid, ssn, sdi);
			if (ss == 1) {
				AppSettings.isShowAd = false;

			}

		}
	}

	/**
	 * Initialises the offers helper; initOnlineConfig calls it on create and on every onRestart.
	 */
	private void loadAds() {

		OffersHelper.init(this);

	}

	/**
	 * Resumes the offers helper.
	 */
	final void showAds() {
		OffersHelper.onResume(this);
	}

	/**
	 * 向友盟网站远程获取规则版本号，如果比本地的版本号大，就提示有新规则
	 */
	final void checkRemoteRules() {
		// The remote value is parsed as an int. If it is missing or cannot be parsed, vv stays 0
		// and no prompt is raised. For example, with 3 stored and 5 remote, 5 is saved and
		// showNewRule turns on, which onResume shows through nightImage. A remote value of 3 or
		// less only reloads the saved flag.
		SharedPreferences perf = getSharedPreferences("ruleconfig", MODE_PRIVATE);

		int ver = perf.getInt("ruleversion", 0);
		int vv = 0;

		try {
			String vstr = MobclickAgent.getConfigParams(this, "ruleversion");
			vv = Integer.parseInt(vstr);
		} catch (Exception e) {
		}

		AppSettings.showNewRule = perf.getBoolean("shownewrule", false);

		if (vv > ver) {// 远程版本号比这个版本号大，就提示有有新的规则版本
			// 保存版本号
			perf.edit().putInt("ruleversion", vv).commit();

			// 开启信息
			perf.edit().putBoolean("shownewrule", true).commit();
			AppSettings.showNewRule = true;

		} else {

			// The stored flag read above stays until the online tab of the site rules is opened.

		}

		// Message 28 is posted whichever branch ran.
		sendMessageToHandler(28, "");
	}

	/**
	 * Message 29 is posted only when no "apppath" is saved and more than one root item is found;
	 * with a single root there is nothing to choose.
	 */
	final void checkAppPathSetup() {

		try {
			SharedPreferences perfs = this.getSharedPreferences(
					"aareaderconfig", MODE_PRIVATE);

			String path = perfs.getString("apppath", "");
			if ((path == null || path.length() <= 0)
					&& AppSettings.findRootItems(
							((AareadApp) getApplicationContext()), false).size() > 1) {
				sendMessageToHandler(29, "");
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * Skipped while paused, so the dialog never loads behind another screen.
	 */
	final void showRootDialog() {
		if (paused)
			return;
		getRootDialog().loadRootItems();
	}

	/**
	 * Creates the dialog on first use only; it cannot be closed by touching outside it, and its
	 * dismissal is handled by a listener class.
	 */
	private RootSelectDialog getRootDialog() {
		if (rootDialog == null) {
			rootDialog = new RootSelectDialog(this, R.style.f);
			rootDialog.setCanceledOnTouchOutside(false);
			rootDialog
					.setOnDismissListener(new LoginMainRootDismissListener(
							this));
		}

		return rootDialog;
	}

	/**
	 * Builds the tag FragmentPagerAdapter gives its fragments ("android:switcher:" plus view id
	 * and position). initFragments uses it to find fragments that the FragmentManager restored
	 * after recreation.
	 */
	private static String switcherTag(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	/**
	 * Wraps the id and text in a Bundle under "msgid" and "msg". Does nothing before the handler
	 * exists, and any failure is ignored.
	 */
	private void sendMessageToHandler(int msgid, String msg) {
		try {
			if (handler != null) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", msg);
				b.putInt("msgid", msgid);
				m.setData(b);
				handler.sendMessage(m);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Service callback messages go to the handler like the activity's own.
	 */
	static void showMessage(LoginMainActivity activity, int msgid, String msg) {
		activity.sendMessageToHandler(msgid, msg);
	}

	/**
	 * Static bridge that opens the search screen for the given book name.
	 */
	static void refreshPageUrl(LoginMainActivity activity, String bookName) {
		activity.openSearch(bookName);
	}

	/**
	 * Negative steps go to navigatePage (pageUp); zero or positive steps go to refreshCurrentPage
	 * (pageDown).
	 */
	private void navigateByVolume(int down) {

		if (down < 0) {
			navigatePage();
		} else {
			refreshCurrentPage();
		}

	}

	/**
	 * Request code 0 matches no branch in onActivityResult, so the search result is ignored there;
	 * both bitmap caches are cleared on leaving.
	 */
	void openSearch(String bookName) {

		Intent intent = new Intent();
		intent.setClass(this, BookSearchActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("searchName", bookName);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		LargeBitmapCache.clear();
		SmallBitmapCache.clear();

	}

	/**
	 * Plain alert whose single button is handled by a listener class.
	 */
	private void showAlert(String title, String msg) {
		AlertDialog alert = new AlertDialog.Builder(this).setTitle(title)
				.setMessage(msg).create();

		alert.setButton(AareadApp.getResourceText(R.string.jf),
				new LoginMainOkClickListener(this));

		alert.show();
	}

	/**
	 * Relies on rootDialog having been created by getRootDialog; a null dialog throws, and the
	 * exception is caught and ignored. The chosen root's path is saved as "apppath", then the
	 * activity restarts with reinitialisation.
	 */
	final void applyRootSelection() {

		try {
			RootItem s = rootDialog.getSelectedItem();
			if (s != null) {

				SharedPreferences perfs = this.getSharedPreferences(
						"aareaderconfig", MODE_PRIVATE);
				perfs.edit().putString("apppath", s.path).commit();
				((AareadApp) getApplicationContext()).styleLoaded = true;// 重新载入字符串
				restartActivity();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);

		}
	}

	/**
	 * With key swapping enabled on an e-ink device, the direction flips: 1 becomes -1 and pages up
	 * instead of down.
	 */
	private void scrollByKey(int delta) {

		delta = AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice ? delta * -1
				: delta;

		navigateByVolume(delta);
	}

	/**
	 * Opens TxtExplorer on one given file through "canonicalpath". Request 18 returns a chosen
	 * book the same way openTxtExplorer does.
	 */
	private void openTxtByPath(String path) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		String bookpath = getLocalBookDir();

		bundle.putString("canonicalpath", path);
		bundle.putBoolean("isshowumd", true);
		intent.putExtras(bundle);
		intent.setClass(this, TxtExplorer.class);

		startActivityForResult(intent, 18);
	}

	/**
	 * Works in two steps. While bound, the callback is always unregistered. The binding itself is
	 * released only when stopService is true, and the unbound flag prevents a second
	 * unbindService, which Android rejects for a connection no longer bound. onStop and
	 * restartActivity pass false, so the connection stays.
	 */
	private void unbindUpdateService(boolean stopService) {
		if (serviceBound) {
			try {
				if (downloadService != null)
					downloadService.unregisterCallback(downloadCallback);
			} catch (RemoteException e) {
				ThrowableExtension.printStackTrace(e);
			}
			serviceBound = false;
		}

		if (stopService && !unbound) {
			unbindService(serviceConnection);
			downloadService = null;
			unbound = true;

		}

	}

	/**
	 * Opens the text at position 0; openLocalFileIfAny instead resumes from the saved position.
	 */
	private void openTxtBook(String path) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("txtpath", path);
		bundle.putLong("position", 0);

		intent.putExtras(bundle);
		intent.setClass(this, TxtBookActivity.class);
		startActivity(intent);
	}

	/**
	 * Uses the path as both book name and save path; a null path opens nothing.
	 */
	private void openChapters(String path) {

		if (path == null)
			return;

		Intent intent = new Intent();
		intent.setClass(this, ChapterActivity.class);
		Bundle bundle = new Bundle();

		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", path);
		bundle.putString("bookSavePath", path);

		bundle.putBoolean("isAuto", false);

		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Opens a CHM book, asking it to start from the beginning ("openStart"); a null path opens
	 * nothing.
	 */
	private void openChmBook(String path) {

		if (path == null)
			return;

		Intent intent = new Intent();
		intent.setClass(this, ChmBookActivity.class);
		Bundle bundle = new Bundle();

		bundle.putString("bookSavePath", path);
		bundle.putBoolean("openStart", true);

		intent.putExtras(bundle);
		startActivity(intent);

	}

	/**
	 * Marks loading as in progress and shows the bottom bar, unless the loading dialog is already
	 * on screen.
	 */
	final void showLoading(String title) {

		loaded = false;
		titleView.setText(title);

		if (!loadingDialog.isShowing() && bottomBar.getVisibility() != View.VISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Ends the loading state, then reloads history and the book list, each if present.
	 */
	final void onLoadDone(String title) {

		hideLoading(title);

		if (bookHistoryFragment == null || bookListFragment == null)
			doNothing();
		if (bookHistoryFragment != null)
			bookHistoryFragment.reloadData();
		if (bookListFragment != null)
			bookListFragment.reloadData();

	}

	/**
	 * Marks loading done, dismisses the dialog and hides the bar if it is visible.
	 */
	final void hideLoading(String title) {
		loaded = true;
		titleView.setText(title);
		loadingDialog.dismiss();
		if (bottomBar.getVisibility() == View.VISIBLE)
			bottomBar.setVisibility(View.GONE);
	}

	/**
	 * Runs on create and on every restart: optional update check, online config refresh with its
	 * listener, user agents, offers init, and verifyLicense. Exceptions from verifyLicense are
	 * ignored so they cannot stop startup.
	 */
	private void initOnlineConfig() {

		try {
			if (AppSettings.isAutoUpdate) {// 是否自动检查更新

				if (startupHelper == null) {
					startupHelper = new UpdateChecker(this);
				}
				startupHelper.checkForUpdate();

			}

			MobclickAgent.updateOnlineConfig(this);

			MobclickAgent.setOnlineConfigureListener(new LoginMainOnlineConfigListener(this));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		UserAgents.loadUserAgents(getApplicationContext());

		loadAds();

		try {
			verifyLicense();
		} catch (Exception e) {

		}

	}

	/**
	 * Handles a file path passed in the launching intent. The extension test uses lastIndexOf !=
	 * -1, so it matches the extension anywhere in the path; "a.txt.bak" counts as text. Only plain
	 * text returns true. umd and epub go to TxtExplorer and chm to ChmBookActivity; these, missing
	 * files and other names return false, so onCreate still starts its startup runnable.
	 */
	private boolean openLocalFileIfAny() {
		String path = readIntentTxtPath();
		if (path == null)
			return false;

		boolean pendingSearch = false;
		if (path.trim().toLowerCase().lastIndexOf(".txt") != -1
				|| path.trim().toLowerCase().lastIndexOf(".umd") != -1
				|| path.trim().toLowerCase().lastIndexOf(".chm") != -1
				|| path.trim().toLowerCase().lastIndexOf(".epub") != -1) {

			File file = new File(path);
			if (!file.exists()) {

				return pendingSearch;
			}

			String canonicalpath = path;
			try {
				canonicalpath = file.getCanonicalPath();
			} catch (IOException e) {

				ThrowableExtension.printStackTrace(e);
			}
			if (path.trim().toLowerCase().lastIndexOf(".umd") != -1
					|| path.trim().toLowerCase().lastIndexOf(".epub") != -1) {
				openTxtByPath(canonicalpath);

			} else {
				if (path.trim().toLowerCase().lastIndexOf(".chm") != -1) {
					openChmBook(canonicalpath);
				} else {

					// Resumes from the position saved for this canonical path in the favourites
					// database, or from 0 when there is none.
					FavDatabase db = new FavDatabase(this);
					FavItem item = db.findByPath(canonicalpath);

					long start = 0;
					if (item != null)
						start = item.position;

					db.close();

					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("txtpath", canonicalpath);
					bundle.putLong("position", start);
					intent.putExtras(bundle);
					intent.setClass(this, TxtBookActivity.class);
					startActivity(intent);
					pendingSearch = true;
				}
			}

		}

		return pendingSearch;
	}

	/**
	 * getExtras returns a copy of the extras, so removeExtra is what clears "txtpath" from the
	 * intent. Later onRestart calls therefore do not reopen the file. An intent without extras
	 * makes getExtras return null, and the resulting exception ends in null.
	 */
	private String readIntentTxtPath() {
		String path = null;
		try {
			Intent intent = getIntent();
			Bundle bb = intent.getExtras();
			path = bb.getString("txtpath");

			Logger.logWithTag("yywview", "loginmain  retrieve  ..........filepath="
					+ path);

			// clear intent data
			bb.remove("txtpath");
			intent.removeExtra("txtpath");

		} catch (Exception e) {
			path = null;
		}

		return path;
	}

	/**
	 * Copies the density and screen size into AppSettings. fontScaleBase is the shorter screen
	 * side divided by 320: a 720x1280 screen gives 720 / 320 = 2.25 in either orientation.
	 */
	private void updateDisplayMetrics() {

		DisplayMetrics dmt = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dmt);
		AppSettings.baseScale = dmt.scaledDensity;
		AppSettings.displayScale = dmt.density;
		AppSettings.screenWidth = dmt.widthPixels;
		AppSettings.screenHeight = dmt.heightPixels;
		int w = dmt.widthPixels;
		if (w > dmt.heightPixels)
			w = dmt.heightPixels;
		AppSettings.fontScaleBase = w / 320f;

		AppSettings.loadAllPreferences(this);

	}

	/**
	 * Reads the screen values, looks up the loading bar and pager, wires the bar's buttons, and
	 * builds the about text and toast.
	 */
	private void initViews() {
		updateDisplayMetrics();
		((AareadApp) getApplicationContext()).updateStyleFlag();
		PackageManager pm = getPackageManager();
		String vn = null;
		try {
			vn = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.logWithTagAndThrowable("SendMail", e.getMessage(), e);
		}

		// A String plus chars concatenates, so the result is the resource text followed by "4.0".
		aboutText = this.getString(R.string.u4) + '4'

		+ '.' + '0';

		tabBar = (ViewGroup) findViewById(R.id.ef);

		topBar = (ViewGroup) findViewById(R.id.a6);
		bottomBar = (ViewGroup) findViewById(R.id.b_);
		bottomBar.setVisibility(View.GONE);
		titleView = (TextView) findViewById(R.id.hj);

		ImageButton ibutton = (ImageButton) findViewById(R.id.fi);
		ibutton.setOnClickListener(onCacheClick);
		ibutton = (ImageButton) findViewById(R.id.d8);
		ibutton.setOnClickListener(onClearClick);
		ibutton = (ImageButton) findViewById(R.id.hh);
		ibutton.setOnClickListener(onBackClick);
		ProgressBar progress = (ProgressBar) findViewById(R.id.hi);
		progress.setOnClickListener(onBackClick);
		bottomBar.setOnClickListener(onBackClick);
		this.viewPager = (ViewPager) findViewById(R.id.ek);
		viewPager.setDrawingCacheEnabled(false);
		toast = Toast.makeText(this, AareadApp.getResourceText(R.string.t4), Toast.LENGTH_SHORT);

		// Turns off message logging for the main looper.
		getMainLooper().setMessageLogging(null);

	}

	/**
	 * Listeners for the loading bar's buttons; onBackClick also covers the progress bar and the
	 * bar itself.
	 */
	private View.OnClickListener onCacheClick = new LoginMainRefreshClickListener(this);

	private View.OnClickListener onClearClick = new LoginMainClickListener(this);

	private View.OnClickListener onBackClick = new LoginMainDialogClickListener(this);

	private boolean fragmentFlag = false;

	/**
	 * On first use the service is started and then bound with flag 1 (BIND_AUTO_CREATE). When it
	 * is already started and connected, only the callback is registered again if needed and the
	 * service is told to resume. If it is started but not connected, the start and bind are
	 * repeated.
	 */
	private void bindUpdateService() {
		if (serviceStarted && downloadService != null) {
			if (!serviceBound)
				registerDownloadCallback();
			try {
				downloadService.onResume();
			} catch (RemoteException e) {
				ThrowableExtension.printStackTrace(e);
			}

		} else {
			Intent intent = new Intent();
			intent.setClass(this, UpdateService.class);
			startService(intent);

			serviceStarted = true;
			bindService(intent, serviceConnection, 1);
		}

	}

	/**
	 * Unregisters the callback, calls exit with the restarting flag, unbinds fully and stops the
	 * service; each step is guarded so a failed one does not block the rest.
	 */
	private void stopUpdateService() {
		if (downloadService != null) {
			try {

				if (serviceBound)
					downloadService.unregisterCallback(downloadCallback);

			} catch (RemoteException e) {

				ThrowableExtension.printStackTrace(e);
			}
			try {
				downloadService.exit(restarting);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		unbindUpdateService(true);
		if (serviceStarted) {
			Intent intent = new Intent();
			intent.setClass(this, UpdateService.class);
			stopService(intent);
			serviceStarted = false;
		}

	}

	/**
	 * When storage is missing, message -9 naming the path is posted. When AppSettings reports a
	 * changed storage path, history is saved and the list and history fragments reload; needReload
	 * forces the history reload.
	 */
	final void checkStorage() {

		if (!AppSettings.refreshStorageExists()) {
			sendMessageToHandler(-9,
					"存储路径" + AppSettings.aaReadPath + "不存在，请检查存储卡是否正常！");

		} else {
			if (AppSettings.isStorageChanged) {
				// 如果存储路径改变了，需要把所有的列表内容更新
				AareadApp app = (AareadApp) getApplicationContext();
				if (app != null)
					app.saveHistory();

				if (bookListFragment != null)
					bookListFragment.reloadData();

				if (bookHistoryFragment != null) {
					bookHistoryFragment.needReload = true;
					bookHistoryFragment.reloadData();
				}
			}
		}

	}

	/**
	 * Reuses fragments that the FragmentManager restored under the pager's tags, or else creates
	 * new ones. A restored book list clears isAutoUpdateFlag. Failures are ignored, and the
	 * adapter gets whatever fragments were added.
	 */
	private void initFragments() {

		fragments = new ArrayList();
		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment f = fragmentManager
					.findFragmentByTag(switcherTag(R.id.ek, 0));
			if (f != null)
				bookHistoryFragment = (BookHisFragement) f;
			else
				bookHistoryFragment = new BookHisFragement();

			Fragment bf = fragmentManager
					.findFragmentByTag(switcherTag(R.id.ek, 1));
			if (bf != null) {
				bookListFragment = (BooklistFragement) bf;
				AppSettings.isAutoUpdateFlag = false;
			} else
				bookListFragment = new BooklistFragement();

			Fragment ff = fragmentManager
					.findFragmentByTag(switcherTag(R.id.ek, 2));
			if (ff != null)
				bookFavFragment = (BookFavFragement) ff;
			else
				bookFavFragment = new BookFavFragement();

			if (!AppSettings.isHideRead) {

				fragments.add(bookHistoryFragment);
			}
			fragments.add(bookListFragment);
			fragments.add(bookFavFragment);
		} catch (Exception e) {

		}

		pagerAdapter = new TabFragmentPagerAdapter(fragments,
				getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
		viewPager.setOnPageChangeListener(new LoginMainPageChangeListener(this));
	}

	/**
	 * Serves pages from the list it was given and keeps that same list object, so its count is 2
	 * or 3.
	 */
	static class TabFragmentPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments;

		public TabFragmentPagerAdapter(List<Fragment> list, FragmentManager fm) {
			super(fm);
			this.fragments = list;
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	/**
	 * Posts message 302 before registering. Success marks the callback bound and allows a later
	 * unbind; a RemoteException leaves it unbound.
	 */
	private void registerDownloadCallback() {
		sendMessageToHandler(302, "");
		try {

			downloadService.registerCallback(downloadCallback);
			serviceBound = true;
			unbound = false;
		} catch (RemoteException e) {
			serviceBound = false;
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Hides the extra buttons and restores the collapsed toolbar icon.
	 */
	private void resetToolbarButtons() {
		prevButton.setVisibility(View.GONE);

		nextButton.setVisibility(View.GONE);
		homeButton.setVisibility(View.GONE);
		toolbarButton.setImageResource(R.drawable.di);
		menuShown = false;

	}

	/**
	 * Callback registered with the download service while bound.
	 */
	DownloadCallback downloadCallback = new LoginMainServiceCallback(this);

	/**
	 * Connection passed to bindService and unbindService.
	 */
	private ServiceConnection serviceConnection = new LoginMainServiceConnection(this);

	private void doNothing() {

	}

	boolean shouldRestore = false;
	boolean visible = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so that the window is created with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		restarting = false;
		AareadApp app = (AareadApp) getApplicationContext();
		app.loadConfig();
		// A pending style change, set by a restart, is applied once and then cleared.
		if (app.styleLoaded) {
			app.reinitialize();
			app.styleLoaded = false;
		}
		setContentView(R.layout.ap);
		nightImage = (ImageView) findViewById(R.id.eq);
		nightImage.setVisibility(View.GONE);
		prevButton = (ImageButton) findViewById(R.id.en);
		prevButton.setOnClickListener(new LoginMainPrevClickListener(this));
		nextButton = (ImageButton) findViewById(R.id.em);
		nextButton.setOnClickListener(new LoginMainNextClickListener(this));
		toolbarButton = (ImageButton) findViewById(R.id.dw);
		toolbarButton.setOnClickListener(new LoginMainToolbarClickListener(this));
		homeButton = (ImageButton) findViewById(R.id.eo);
		homeButton.setOnClickListener(new LoginMainHomeClickListener(this));
		AppConnectHelper.initialized = false;
		try {
			ensureDirectory();
		} catch (Exception e) {
			sendMessageToHandler(-9, getApplicationContext().getString(R.string.jj));
		}
		handler = new LoginHandler(this);
		loadingDialog = new DownloadProgressDialog(this, R.style.f);
		loadingDialog.setOnDismissListener(new LoginMainLoadingDismissListener(this));
		exitDialog = new AlertDialog.Builder(this).setMessage(
				AareadApp.getResourceText(R.string.jn)).create();
		// The order matters. initViews sets the viewPager that initFragments uses. The toolbar
		// buttons above must exist before bindRadioButtons, because its check changes call
		// resetToolbarButtons. bindTabButtons fills toolbarButtons for applyStyle.
		initViews();
		initFragments();
		bindRadioButtons();
		bindTabButtons();
		AareadApp styleApp = (AareadApp) getApplicationContext();
		StyleLoader.applyStyle(this, Boolean.valueOf(styleApp.styleIsBuiltin),
				styleApp.styleName, tabBar, tabLayout, tabRadios, topBar,
				toolbarButtons);
		AppSettings.loadWapFlag(getApplicationContext());
		initOnlineConfig();
		// nothing was opened from the intent, so continue the normal startup
		if (!openLocalFileIfAny()) {
			new Thread(new LoginMainStartupRunnable(this)).start();
		}
	}

	/**
	 * Caches are cleared and resources released only when the activity is really finishing; a
	 * restart keeps the caches.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			OffersHelper.onDestroy(this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		try {
			if (isFinishing()) {
				if (!restarting) {
					LargeBitmapCache.clear();
					SmallBitmapCache.clear();
				}
				releaseResources();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// A key code of 0 falls back to the hardware scan code.
		if (keyCode == 0)
			keyCode = event.getScanCode();

		// Only presses (action 0) act. D-pad up (19) and left (21) page up, while down (20), right
		// (22) and centre (23) page down, as do the paired codes below. All of them go through
		// scrollByKey's e-ink swap.
		if (keyCode == 19 && event.getAction() == 0) {
			scrollByKey(-1);
		} else if (keyCode == 20 && event.getAction() == 0) {
			scrollByKey(1);
		} else if (keyCode == 22 && event.getAction() == 0) {
			scrollByKey(1);
		} else if (keyCode == 21 && event.getAction() == 0) {
			scrollByKey(-1);
		} else if (keyCode == 23 && event.getAction() == 0) {
			scrollByKey(1);
		} else if (keyCode == 94 && event.getAction() == 0) {
			scrollByKey(-1);
		} else if (keyCode == 95 && event.getAction() == 0) {
			scrollByKey(1);
		} else if (keyCode == 92 && event.getAction() == 0) {
			scrollByKey(-1);
		} else if (keyCode == 93 && event.getAction() == 0) {
			scrollByKey(1);
		} else if ((keyCode == 105 || keyCode == 125)
				&& event.getAction() == 0) {
			scrollByKey(-1);
		} else if ((keyCode == 106 || keyCode == 126)
				&& event.getAction() == 0) {
			scrollByKey(1);
		} else if ((keyCode == 87 || keyCode == 85 || keyCode == 79)
				&& event.getAction() == 0) {
			if (AppSettings.isWireKey)
				navigateByVolume(1);
			else
				handled = false;
		} else if (keyCode == 88 && event.getAction() == 0) {
			if (AppSettings.isWireKey)
				navigateByVolume(-1);
			else
				handled = false;
		} else if (keyCode == 4 && event.getRepeatCount() == 0) {
			if (AppSettings.isExitDialog)
				showQuitConfirm();
			else
				showExitDialog();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onLowMemory() {
		// Only the large bitmap cache is cleared on low memory.
		LargeBitmapCache.clear();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	/**
	 * Reloads config and online settings on return; a file in the intent is opened again, and the
	 * result is ignored here.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		((AareadApp) getApplicationContext()).loadConfig();
		AppSettings.loadAllPreferences(this);
		AppSettings.loadWapFlag(getApplicationContext());
		initOnlineConfig();
		openLocalFileIfAny();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		checkStorage();
		// A style change flagged while away resets the lists and restarts the activity.
		if (((AareadApp) getApplicationContext()).styleLoaded) {
			resetLists();
			restartActivity();
		}
		if (AppSettings.showNewRule)
			nightImage.setVisibility(View.VISIBLE);
		else
			nightImage.setVisibility(View.GONE);

		// A pending explorer choice is opened once: ".txt" by path from the start, ".chm" and
		// other types with the returned name. Without one, and with history hidden, the history
		// manager is reloaded.
		if (pendingOpen && pendingPath != null) {
			pendingOpen = false;
			if (pendingPath.trim().toLowerCase().endsWith(".txt")) {
				openTxtBook(pendingPath);
			} else if (pendingPath.trim().toLowerCase().endsWith(".chm")) {
				openChmBook(pendingName);
			} else {
				openChapters(pendingName);
			}
		} else if (AppSettings.isHideRead) {
			if (bookHistoryManager == null)
				bookHistoryManager = new BookHistoryManager(this);
			bookHistoryManager.reload();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Separate try blocks mean a failing bind or receiver registration does not skip the restart
	 * check or the offers start.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		busy = false;
		try {
			bindUpdateService();
			loadingDialog.registerReceiver();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		try {
			checkRestartReload();
			OffersHelper.onStart(this);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When finishing, releaseResources in onDestroy stops the service, so only the
		// loading dialog's receiver is released here then.
		if (!isFinishing()) {
			try {
				unbindUpdateService(false);
				loadingDialog.unregisterReceiver();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		} else if (!restarting) {
			try {
				loadingDialog.unregisterReceiver();
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

}
