/*
 * Shows a local plain-text book in a ReadView inside a CostLayout and handles everything around
 * it: opening, paging, auto-scroll, text-to-speech, search, bookmarks, themes and brightness.
 * AppSettings holds the shared static state. The preference setters write to "aareaderconfig" or
 * to a per-mode "bgconfig<n>" file and then call applyBgMode or applyPrefs, which reload
 * AppSettings and reopen the book through openBookAt and BookLoadTask. A bottom PopupWindow built
 * by initMenu and initMenuViews holds the menu controls, each given a listener built with this
 * activity. Background work reaches the UI through sendMessage, which posts numbered messages to
 * ReaderMessageHandler. Picker results only set txtPath and position; the next onResume opens the
 * book via registerReceivers and restoreLastBook.
 */
package com.torberix.lbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseReadActivity;
import com.torberix.MenuItem2;
import com.torberix.cache.CostLayout;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.cache.SmallBitmapCache;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.BgModeConfigActivity;
import com.torberix.config.FontSettingActivity;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterUpdateCallback;
import com.torberix.his.BookHis;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.CommReadStyle;
import com.torberix.util.DeviceInfo;
import com.torberix.util.DeviceUtil;
import com.torberix.util.FileNameComparator;
import com.torberix.util.Logger;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.ItemListAdapter;
import com.torberix.vipimage.PageEventListener;
import com.torberix.vipimage.PageEventSwitch;
import com.torberix.vipimage.ReadingNotifier;
import com.torberix.vipimage.SystemUiHelper;
import com.torberix.vipimage.TtsHelper;
import com.torberix.widget.SliProgressDialog;
import com.aareades.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Executors;

/**
 * Besides being the activity, it receives seek events from progressBar, the ChapterUpdateCallback
 * calls (all with empty bodies here) and page events from the ReadView, which onCreate registers
 * through bookView.addListener.
 */
public class TxtBookActivity extends BaseReadActivity implements SeekBar.OnSeekBarChangeListener, ChapterUpdateCallback,
		PageEventListener {
	boolean active = true;
	/**
	 * Cleared by dismissMenu just before the popup is dismissed; no method here sets it back to
	 * true.
	 */
	boolean popupActive = true;
	/**
	 * Absolute path of the open book, or null when there is none. onActivityResult, nextFile and
	 * prevFile change it before anything is loaded, so it can name a file the view has not opened
	 * yet.
	 */
	String txtPath = null;
	/**
	 * Reading position handed to openBookAt; saveReadState refreshes it from
	 * bookView.getposition() and onSaveInstanceState puts it into the bundle.
	 */
	private long position = 0;
	TextView titleView = null;
	ReadView bookView = null;
	CostLayout costLayout = null;
	private EditText percentEdit = null;
	/**
	 * Battery text pushed into the view by refreshBookView and setBatinfoNow; it starts empty.
	 */
	String batInfo = "";
	public SliProgressDialog progressDialog = null;
	/**
	 * Favourites record of the open book, set by findOrCreateItem inside openBookAt; saveRecord
	 * and the rename dialog read it, and it is null until a book has been opened.
	 */
	FavItem bookRecord = null;
	/**
	 * Pinch handling in onTouchEvent is ignored until onCreate has bound the views and set this to
	 * true.
	 */
	private boolean touchEnabled = false;
	/**
	 * One dot per background mode, indexed by bgMode - 1; filled by initMenuViews and switched by
	 * updateIndicator.
	 */
	private ImageView[] indicators = new ImageView[6]; 
	/**
	 * Taken from the start bundle by restoreState under "showchapter", defaulting to false.
	 */
	boolean showChapterList = false;
	/**
	 * The receivers are built with this activity and registered on the application context by
	 * registerReceivers, so unregisterReceivers removes them from that same context.
	 */
	private BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	private BroadcastReceiver timeReceiver = new TimeTickReceiver(this);
	/**
	 * Set by finishSafely; after that sendMessage drops every message, onResume skips registering
	 * receivers and a second finishSafely returns at once. onCreate resets it.
	 */
	boolean finishing = false;
	boolean reserved = false;
	boolean menuItemClicked = false;
	boolean exitOnMenuDismiss = false;
	boolean pausedByCall = false;
	SeekBar progressBar;
	private Button searchButton;
	private EditText searchEdit;
	LinearLayout panelOne;
	LinearLayout panelTwo;
	private CheckBox lightCheck;
	SeekBar lightSeekBar;
	private CheckBox dbCheck;
	SeekBar dbSeekBar;
	private ImageButton dbMinus;
	private ImageButton dbPlus;
	private ImageButton lightMinus;
	private ImageButton lightPlus;
	private TextView bgLabel;
	private GridView menuGrid;
	private View menuView;
	private ItemListAdapter itemAdapter;
	private ArrayList<MenuItem2> menuItems;
	private LinearLayout gridContainer;
	private Button bgButton1;
	private Button bgButton2;
	private Button bgButton3;
	private Button bgButton4;
	private Button bgButton5;
	private Button bgButton6;
	private RadioGroup modeGroupContainer;
	private RadioGroup upperModeGroup;
	private RadioGroup lowerModeGroup;
	private Button firstTabButton;
	private Button secondaryButton;
	private Button tertiaryButton;
	private Button moreButton;
	private Button secondTabButton;
	private Button screenDirButton;
	private Button speakButton;
	private Button gotoButton;
	private Button prevChapterButton;
	private Button nextChapterButton;
	/**
	 * Created on the first showSettingsPopup; cleanup dismisses it and drops the reference.
	 */
	com.torberix.vipimage.SettingsPopup settingsPopup;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;
	private LinearLayout progressEditLayout;
	private LinearLayout progressSeekLayout;
	private RadioButton[] tabButtons;
	/**
	 * Target of sendMessage; created in onCreate and cleared by cleanup, after which sendMessage
	 * posts nothing.
	 */
	private ReaderMessageHandler messageHandler;
	private ImageButton imgBtn1;
	private ImageButton imgBtn2;
	private ImageButton imgBtn3;
	private ImageButton imgBtn4;
	private ImageButton imgBtn5;
	private TtsHelper ttsSpeaker;
	/**
	 * Last fromUser flag passed to onProgressChanged; onStopTrackingTouch only moves the book when
	 * the last change came from a drag.
	 */
	private boolean seekTracking = false;
	/**
	 * Decoded preview of the last screenshot, shown in the dialog built by takeScreenshotDialog.
	 */
	Bitmap cutBitmap = null;
	/**
	 * Set while clearOtherGroup clears one RadioGroup, so the change callback this causes cannot
	 * clear the first group in turn.
	 */
	private Boolean clearingRadio = false;

	/**
	 * Half the distance between the first two pointers, in pixels: startDist at the last pinch
	 * step, curDist in the current event.
	 */
	private float startDist;
	private float curDist;
	/**
	 * Bottom menu built by initMenu; registerReceivers drops it when it is not showing, so the
	 * next showMenu builds it again with reloaded settings.
	 */
	PopupWindow popupWindow;

	private LinearLayout searchBar;

	/**
	 * Search result dialog, built on first use by createMenu.
	 */
	ChapterDialog chapterDialog;

	/**
	 * Reused by showToast.
	 */
	private Toast toast = null;

	com.torberix.vipimage.SpeechSettingsDialog speechDialog;

	/**
	 * Created by onStop while speech runs with the activity hidden; onResume cancels its
	 * notification.
	 */
	private ReadingNotifier readingNotifier;

	/**
	 * Filled by detectPermanentMenuKey; stays false when the reflective call fails.
	 */
	private boolean hasPermanentKey = false;

	/**
	 * Does nothing once cleanup has set bookView to null.
	 */
	final void refreshSeek() {
		if (bookView != null)
			bookView.checkCurrentSeek();
	}

	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// scaledDensity includes the user's system font-size setting, while displayScale takes the
		// plain density.
		AppSettings.baseScale = dm.scaledDensity;

		AppSettings.displayScale = dm.density;
		AppSettings.screenWidth = dm.widthPixels;

		AppSettings.screenHeight = dm.heightPixels;
		// fontScaleBase compares the narrow side with 320 pixels, so it is the same in portrait
		// and landscape: 720x1280 gives 720 / 320 = 2.25.
		int narrow = dm.widthPixels <= dm.heightPixels ? dm.widthPixels
				: dm.heightPixels;
		AppSettings.fontScaleBase = (float) narrow / 320;
	}

	private void updateGridColumns() {
		if (itemAdapter != null && menuGrid != null) {
			// A menu cell is 50 scaled pixels wide; columns is how many cells fit across the
			// screen.
			int size = (int) (50 * AppSettings.baseScale);
			int columns = AppSettings.screenWidth / size;

			int n = itemAdapter.getCount();

			// When the items do not fit on one row they are spread over two rows, rounding up: 11
			// items give 6 columns and 10 give 5. Example: a width of 720 with baseScale 2 gives
			// cells of 100 and 7 columns, so 11 items become 6 columns. Otherwise each item gets
			// its own column.
			if (columns < n) {
				if (n % 2 != 0) {
					n = n / 2 + 1;
				} else {
					n = n / 2;
				}
			}
			menuGrid.setNumColumns(n);
		}
	}

	/**
	 * Wires the popup's play-complete, action, toggle and dismiss listeners; showSettingsPopup
	 * calls it lazily, once per popup.
	 */
	private void initSettingsPopup() {
		settingsPopup = new com.torberix.vipimage.SettingsPopup(this,
				new PlayCompleteListener(this));
		settingsPopup.setActionClickListener(new TtsToggleClickListener(this));
		settingsPopup.setToggleClickListener(new TtsSettingsClickListener(this));
		settingsPopup.setOnDismissListener(new PopupDismissListener(this));
	}

	final void showSettingsPopup() {
		if (settingsPopup == null) {
			initSettingsPopup();
		}
		// The popup is anchored to bookView.
		settingsPopup.show(bookView);
	}

	private void hideSettingsPopup() {
		if (settingsPopup != null)
			settingsPopup.dismiss();
	}

	final void openExplorerFromMenu() {
		openFileExplorer();
	}

	final void increaseFontScale() {
		// Grows in steps of 0.2 up to AppSettings.titleSize; the value is saved and the page laid
		// out again. Example: 1.9 becomes 2.1, or titleSize if that is lower.
		AppSettings.fontScale += 0.2;
		if (AppSettings.fontScale > AppSettings.titleSize) {
			AppSettings.fontScale = AppSettings.titleSize;
		}

		saveFontScale();
		refreshBookView();
	}

	final void decreaseFontScale() {
		// Shrinks by 0.2, with POINT_FONT_SCALE_1 as the floor.
		AppSettings.fontScale -= 0.2;
		if (AppSettings.fontScale < AppSettings.POINT_FONT_SCALE_1) {
			AppSettings.fontScale = AppSettings.POINT_FONT_SCALE_1;
		}

		saveFontScale();
		refreshBookView();
	}

	final void refreshBookView() {
		if (bookView != null) {
			// The paint scale is read again before the header and page are rebuilt, so a new font
			// size takes effect.
			bookView.initMpaintScale();
			if (txtPath != null) {
				String bookName = null;
				if (bookRecord != null) {
					bookName = bookRecord.name;
				} else {
					// Without a record, the title is the file name without its path and extension,
					// so the name must contain a dot: "/sdcard/a/b.txt" gives "b".
					String m = txtPath.substring(txtPath.lastIndexOf("/") + 1);
					bookName = m.substring(0, m.lastIndexOf("."));
				}

				bookView.setBatinfo(batInfo);
				bookView.setBookname(bookName);
				// getFileLong() is divided by 1024 with integer division, so a value of 5000 shows
				// as "4K".
				String fileSize = bookView.getFileLong() / 1024 + "K";
				bookView.setCurrentHead("%", bookName, fileSize);
			}
			// Redraws the page with the new settings.
			bookView.changeScreen(true);
		}
	}

	private void saveFontScale() {
		// Stored as a string under "fontScale"; commit writes synchronously, so the value is on
		// disk when this returns.
		SharedPreferences sp = getSharedPreferences("aareaderconfig",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("fontScale", String.valueOf(AppSettings.fontScale));
		editor.commit();
	}

	final void openMarkExplorer() {

		Intent intent = new Intent();
		intent.setClass(TxtBookActivity.this, TxtMarkExplorer.class);
		// Request code 1: onActivityResult takes "txtpath" and "position" from the result and
		// leaves the reopening to onResume.
		this.startActivityForResult(intent, 1);
	}

	final void openChapterList() {
		// The chapter list needs the chapter parser to be ready; until then only a toast appears.
		if (bookView.isChapterParserReady()) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("chapterindex", bookView.getChapterIndex());
			intent.putExtras(bundle);
			intent.setClass(TxtBookActivity.this,
					ChapterExplorerActivity.class);

			// Request code 2: the result changes only position.
			this.startActivityForResult(intent, 2);
		} else {
			showToast(AareadApp.getResourceText(R.string.tp));
		}

	}

	/**
	 * Directory of the last book saved under "localbook", ending with its slash:
	 * "/sdcard/books/a.txt" gives "/sdcard/books/". A path whose only slash is at index 0 is
	 * returned whole, and with no saved book the result is AppSettings.sdcardRoot.
	 */
	private String getLastLocalDir() {
		String lastPath = null;
		try {
			SharedPreferences sp = getSharedPreferences("aareaderconfig",
					Activity.MODE_PRIVATE);
			lastPath = sp.getString("localbook", null);
			if (lastPath != null) {
				int n = lastPath.lastIndexOf('/');
				if (n > 0) {
					lastPath = lastPath.substring(0, n + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastPath == null ? AppSettings.sdcardRoot : lastPath;
	}

	/**
	 * File name part of the same saved path, e.g. "a.txt"; null when no book is saved.
	 */
	private String getLastLocalName() {
		String lastPath = null;
		try {
			SharedPreferences sp = getSharedPreferences("aareaderconfig",
					Activity.MODE_PRIVATE);
			lastPath = sp.getString("localbook", null);
			if (lastPath != null) {
				int n = lastPath.lastIndexOf('/');
				if (n > 0) {
					lastPath = lastPath.substring(n + 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastPath;
	}

	final void openFileExplorer() {

		// Message 3 goes out first, the same one showNoBookFound sends.
		sendMessage(3, "");
		Intent intent = new Intent();
		intent.setClass(TxtBookActivity.this, TxtExplorer.class);
		Bundle bundle = new Bundle();
		String currentDir;
		String name;
		// The explorer opens in the current book's folder with its name preselected; without a
		// usable path it falls back to the last saved book.
		if (txtPath == null) {
			currentDir = getLastLocalDir();
			name = getLastLocalName();
		} else {
			String lastPath = txtPath;
			int n = lastPath.lastIndexOf('/');
			if (n > 0) {
				currentDir = lastPath.substring(0, n + 1);
				name = lastPath.substring(n + 1);
			} else {
				currentDir = getLastLocalDir();
				name = getLastLocalName();
			}
		}
		bundle.putString("filepath", currentDir);
		bundle.putString("lastname", name);
		intent.putExtras(bundle);
		// Request code 0: a chosen file replaces txtPath with position 0; cancelling while no book
		// is open exits.
		this.startActivityForResult(intent, 0);

	}

	private boolean saveReadState() {
		// Nothing is saved while bookView.isOnPause is set; the return value tells whether a save
		// happened.
		boolean isChanged = false;

		if (bookView.isOnPause)
			return isChanged;

		SharedPreferences sp = getSharedPreferences("aareaderconfig",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// position is refreshed even when txtPath is null, but only a known path is written
		// together with it.
		position = bookView.getposition();
		if (txtPath != null) {

			editor.putString("localbook", txtPath);
			editor.putLong("localposition", position);
		}
		editor.commit();
		// The favourites record receives the same position through saveRecord.
		saveRecord(false);
		isChanged = true;
		return isChanged;
	}

	private FileWrapper[] listTxtSiblings() {
		// Siblings come from AppSettings.listBookFiles on the book's parent folder and are sorted
		// by FileNameComparator; nextFile and prevFile step through them in that order.
		File[] fs = AppSettings
				.listBookFiles(new File(txtPath).getParentFile());
		// A null listing gives null, which nextFile and prevFile treat as having no neighbour.
		if (fs == null)
			return null;
		Arrays.sort(fs, new FileNameComparator());
		ArrayList<FileWrapper> res = new ArrayList<FileWrapper>();
		for (int i = 0; i < fs.length; i++) {
			File f = fs[i];
			// Hidden entries, folders and names not ending in ".txt" (in any letter case) are left
			// out.
			if (f.isHidden()) {
				continue;
			}
			String fName = f.getName().toLowerCase();
			boolean txt = f.isFile() && fName.endsWith(".txt");
			if (txt) {
				res.add(new FileWrapper(f));
			}
		}
		FileWrapper[] result = new FileWrapper[res.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = res.get(i);
		}
		return result;
	}

	/**
	 * The ChapterUpdateCallback methods have empty bodies in this activity.
	 */
	@Override
	public void onChapterUpdate() {

	}

	@Override
	public void beforeBookDelete() {

	}

	@Override
	public void onBookDelete() {

	}

	@Override
	public void onChapterFresh() {

	}

	@Override
	public void onChapterUpdateAndOpen() {

	}

	final void startNextBook() {

		// The progress dialog appears before ChapterLocateTask starts; the task is given this
		// activity.
		showProgress(AareadApp.getResourceText(R.string.tq));
		ChapterLocateTask task = new ChapterLocateTask(this);
		task.execute();

	}

	final String nextFile() {

		// Finds txtPath among the sorted siblings by exact string comparison and takes the entry
		// after it. With [a, b, c] and txtPath b the result is c and txtPath becomes c. For c the
		// index 3 is past the end, so null is returned and txtPath stays. A path missing from the
		// list also gives null.
		String file = null;
		if (txtPath != null) {
			FileWrapper[] fs = listTxtSiblings();
			if (fs != null) {
				boolean hit = false;
				int index = 0;
				for (int i = 0; i < fs.length; i++) {
					File ff = fs[i].getFile();
					String tempPath = ff.getPath();
					if (tempPath.compareTo(txtPath) == 0) {
						hit = true;
						index = i + 1;
						break;
					}
				}
				if (!hit)
					return file;
				if (index < fs.length && index >= 0) {
					// txtPath changes here, before any book is loaded.
					file = fs[index].getFile().getPath();
					txtPath = file;
				}
			}
		}

		return file;
	}

	final String prevFile() {
		// Mirror of nextFile: for the first entry the index becomes -1, so null is returned and
		// txtPath is unchanged.
		String file = null;
		if (txtPath != null) {
			FileWrapper[] fs = listTxtSiblings();
			if (fs != null) {
				boolean hit = false;
				int index = 0;
				for (int i = 0; i < fs.length; i++) {
					File ff = fs[i].getFile();
					String tempPath = ff.getPath();
					if (tempPath.compareTo(txtPath) == 0) {
						hit = true;
						index = i - 1;
						break;
					}
				}
				if (!hit)
					return file;
				if (index < fs.length && index >= 0) {

					file = fs[index].getFile().getPath();
					txtPath = file;
				}
			}
		}

		return file;
	}

	@Override
	public void onPageTop(PageEventSwitch pes) {
		// With automatic paging on, only a page status of magnitude 2 or more posts message 555;
		// with it off every top event posts 333.
		if (AppSettings.isAutoPage) {
			if (Math.abs(getPageStatus()) >= 2) {
				sendMessage(555, "");
			}
		} else {
			sendMessage(333, "");
		}
	}

	final void startPrevBook() {

		// Same pattern as startNextBook, using BackupChapterLocateTask.
		showProgress(AareadApp.getResourceText(R.string.ti));
		BackupChapterLocateTask task = new BackupChapterLocateTask(this);
		task.execute();
	}

	private void detectPermanentMenuKey() {
		// hasPermanentMenuKey is called through reflection; when that fails, hasPermanentKey keeps
		// false, and onWindowFocusChanged then reapplies full screen.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			hasPermanentKey = (Boolean) ViewConfiguration.class
					.getMethod("hasPermanentMenuKey").invoke(config);
		} catch (Exception e) {

		}
	}

	@Override
	public void onAutoMove(int mode) {
		toggleAuto(mode);
	}

	final void checkSpeakTimeout() {
		// With a sleep timer set, the speaking time in seconds is compared against setTime
		// minutes: setTime 30 stops speech once more than 1800 seconds have passed since
		// ttsSpeaker.getStartTime().
		if (AppSettings.isSetOnTime) {
			if (AppSettings.setTime > 0) {
				long interval = (System.currentTimeMillis() - ttsSpeaker
						.getStartTime()) / 1000;
				if (interval > AppSettings.setTime * 60) {
					// autoPageIfEnabled stops auto mode, because it toggles only while running.
					autoPageIfEnabled();
					return;
				}
			}
		}
		if (bookView != null) {
			try {
				// Otherwise the position is saved before the next piece is spoken, followed by a
				// short sleep.
				saveReadState();
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A false result from speak also stops auto mode.
			if (!bookView.speak(ttsSpeaker)) {
				autoPageIfEnabled();
			}
		}
	}

	final void recreateTts() {
		// The old engine is released both ways before a new TtsHelper replaces it.
		// onActivityResult forwards results with TtsHelper.REQUEST_CHECK_DATA to the current
		// speaker.
		if (ttsSpeaker != null) {
			ttsSpeaker.release();
			ttsSpeaker.release2();
		}
		ttsSpeaker = new TtsHelper(this);
		ttsSpeaker.setCallback(new ProgressCallbackListener(this));
		ttsSpeaker.checkData();

	}

	/**
	 * Last value returned by setSpeed, used only for the toast; static, so all instances share it.
	 */
	private static int speedValue = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Volume and search keys are taken over only when AppSettings.isValueKey is set; otherwise
		// every key takes the normal route.
		if (!AppSettings.isValueKey)
			return super.dispatchKeyEvent(event);

		// Volume keys return true for both down and up, so neither reaches super; only the down
		// event acts. While auto mode runs, volume up calls setSpeed(true) and toasts the value;
		// otherwise it pages back.
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (AppSettings.isAutoRunning) {
					// In speech mode 3 the key is neither acted on here nor passed to super.
					if (AppSettings.autoMode == 3) {

						return false;
					}
					speedValue = setSpeed(true);

					showToast("speed=" + speedValue);
				} else {
					scrollPage(-1);
				}
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Volume down mirrors volume up with setSpeed(false) and a forward page.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (AppSettings.isAutoRunning) {
					if (AppSettings.autoMode == 3) {
						return false;
					}
					speedValue = setSpeed(false);

					showToast("speed=" + speedValue);
				} else {
					scrollPage(1);
				}
			}
			return true;
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
			// The search key starts doSearch on its down event.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				doSearch();
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	private void startPhoneListening() {
		registerPhoneListener();
		registerCallReceiver();
	}

	/**
	 * Half the straight-line distance between pointer 0 and pointer 1: points (0,0) and (60,80)
	 * are 100 apart, giving 50. A failed coordinate read counts as -1.
	 */
	private float pointerDistance(MotionEvent event) {

		float x = getXCoord(event, 0);
		float y = getYCoord(event, 0);

		float x1 = getXCoord(event, 1);
		float y1 = getYCoord(event, 1);

		float dims = (float) Math.sqrt((x - x1) * (x - x1) + (y - y1)
				* (y - y1));
		return dims / 2;
	}

	private float getXCoord(MotionEvent event, int i) {
		// MotionEvent.getX(int) is called through reflection; any failure yields -1.
		float result;
		try {
			result = (Float) Class.forName("android.view.MotionEvent")
					.getMethod("getX", int.class).invoke(event, i);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	private FavItem findOrCreateItem(String name) {
		// Returns the stored FavDatabase record for the path, or a new unsaved record with a fixed
		// type label and the file name without extension as its name. The database is closed after
		// the lookup.
		FavItem record = null;
		FavDatabase db = new FavDatabase(this);
		record = db.findByPath(name);

		if (record == null) {
			String m = name.substring(name.lastIndexOf("/") + 1);

			String fName = m.substring(0, m.lastIndexOf("."));
			record = new FavItem();
			record.path = name;
			record.type = "本地阅读";
			record.name = fName;
		}
		db.close();

		return record;
	}

	private void applyBgButton(int n, Button button, BgItem item) {
		// An image background comes from the configured file through loadCachedBitmap, falling
		// back to the built-in image for the item's style when that file cannot be decoded;
		// otherwise the plain colour is used.
		if (item.useImage) {
			Bitmap bCut = null;
			if (item.sdcardImage) {
				String aNum = item.imagePath;
				bCut = loadCachedBitmap(aNum);

				if (bCut == null) {
					bCut = loadResourceBitmap(AppSettings.getRawIdByStyle(item.imageIndex));
				}
			} else {
				bCut = loadResourceBitmap(AppSettings.getRawIdByStyle(item.imageIndex));
			}
			Drawable d = new BitmapDrawable(getResources(), bCut);
			button.setBackgroundDrawable(d);
		} else {
			button.setBackgroundColor(item.colorBack);
		}
		// The label is cut to its first two characters, so "Night" shows "Ni"; an empty or null
		// name leaves the text as it was.
		if (item.modeName != null && item.modeName.length() >= 1) {
			String s = item.modeName;
			if (s.length() > 2) {
				s = s.substring(0, 2);
			}
			button.setText(s);
		}
		button.setTextColor(item.colorFront);

	}

	final void sendMessage(int n, String msg) {
		// Does nothing after finishSafely or once cleanup has cleared the handler, and any
		// exception while posting is dropped. The number goes into the Bundle under "msgid" and
		// the text under "msg".
		if (!finishing) {
			try {
				if (messageHandler != null) {
					Message m = messageHandler.obtainMessage();
					Bundle b = new Bundle();// 存放数据
					b.putString("msg", msg);
					b.putInt("msgid", n);
					m.setData(b);
					messageHandler.sendMessage(m);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads aloud: a missing or not yet ready speaker is created first, and starts the reading
	 * through ProgressCallbackListener once the engine is up.
	 */
	final void startSpeaking() {
		if (ttsSpeaker == null || !ttsSpeaker.isAvailable()) {
			recreateTts();
		} else if (!AppSettings.isAutoRunning) {
			toggleAuto(3);
		}
	}

	/**
	 * Moves to the next (1) or previous (-1) of the six background modes, wrapping round.
	 */
	final void stepTheme(int step) {
		// Example: bgMode 6 with step 1 gives (6 - 1 + 1 + 6) % 6 + 1 = 1, and bgMode 1 with step
		// -1 gives (0 - 1 + 6) % 6 + 1 = 6; adding 6 keeps the sum non-negative for step -1.
		int mode = (AppSettings.bgMode - 1 + step + 6) % 6 + 1;
		applyBgMode(mode);
	}

	/**
	 * No neighbouring file was found: the progress shown while looking is closed.
	 */
	final void showNoBookFound() {
		sendMessage(3, "");
	}

	/**
	 * Writes the bitmap as PNG; PNG is lossless, so the quality value 90 has no effect. A null
	 * bitmap writes nothing, and errors are only printed.
	 */
	public static void saveBitmap(Bitmap mp, String fileName) {
		if (mp != null) {
			try {
				FileOutputStream foutput = new FileOutputStream(fileName);
				if (foutput != null) {
					mp.compress(Bitmap.CompressFormat.PNG, 90, foutput);
					foutput.flush();
					foutput.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void restoreState(Bundle savedInstanceState) {
		// Without a bundle the activity finishes. onCreate passes the intent extras on a fresh
		// start, so a launch without extras closes it. Otherwise path, position (default 0) and
		// the chapter-list flag are taken over.
		if (savedInstanceState == null) {
			finish();
		} else {
			txtPath = savedInstanceState.getString("txtpath");
			position = savedInstanceState.getLong("position", 0);
			showChapterList = savedInstanceState.getBoolean("showchapter",
					false);

		}

	}

	private void applyFullScreen(View view) {
		SystemUiHelper.setFullScreen(view);
	}

	final void clearOtherGroup(RadioGroup group, int tag) {
		// upperModeGroup and lowerModeGroup behave as one radio set: a check in one clears the
		// other. clearingRadio blocks the nested call that clearCheck can trigger through the
		// other group's listener, and a negative tag, as clearCheck reports, is ignored.
		if (group != null && tag > -1 && !clearingRadio) {
			if (group == upperModeGroup) {
				clearingRadio = true;
				lowerModeGroup.clearCheck();
				clearingRadio = false;
			} else if (group == lowerModeGroup) {
				clearingRadio = true;
				upperModeGroup.clearCheck();
				clearingRadio = false;
			}
		}

	}

	final void openBookAt(String bookPath, long position) {
		// Not forced, so a book already loaded at this position is not read again.
		openBookAt(bookPath, position, false);

	}

	private void openBookAt(String bookPath, long position, boolean forceLoad) {
		try {
			// Message 3 is posted before anything else.
			sendMessage(3, "");
			if (bookView == null)
				return;
			if (!forceLoad) {
				// When the view already holds this book at this position, only the layout is
				// reattached and the header refreshed.
				if (bookView.isAlreadLoad(bookPath, position)) {
					bookView.setCostLayout(costLayout);
					refreshBookView();
					return;
				}
			}
			// The record is looked up by txtPath rather than bookPath; restoreLastBook and
			// applyPrefs pass txtPath, so the two agree there.
			bookRecord = findOrCreateItem(txtPath);
			bookView.doPause();
			bookView.setCostLayout(costLayout);
			// From API 11 each load runs on a newly created cached thread pool instead of the
			// default AsyncTask executor, which runs tasks one after another on those versions.
			// The task gets the path and the position as text.
			if (Build.VERSION.SDK_INT >= 11) {
				new BookLoadTask(this).executeOnExecutor(Executors
						.newCachedThreadPool(), new String[] { bookPath,
						Long.toString(position) });
			} else {
				new BookLoadTask(this).execute(new String[] { bookPath,
						Long.toString(position) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void shareImage(String summary, String logo) {
		// Shares one image through a chooser with a fixed subject and the summary as text: the
		// logo file when it exists, otherwise the temporary PNG from BookFileUtil.extractTempPng,
		// which is produced in both cases.
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
		share.setType("image/*");
		File logoFile = new File(logo);
		Uri logoUri = Uri
				.fromFile(BookFileUtil.extractTempPng(this));

		if (logoFile.exists()) {

			logoUri = Uri.fromFile(logoFile);
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();

		uris.add(logoUri);
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		share.putExtra(android.content.Intent.EXTRA_SUBJECT,
				AareadApp.getResourceText(R.string.qw));

		share.putExtra(android.content.Intent.EXTRA_TEXT, summary);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		share.putExtra("Kdescription", summary);

		this.startActivity(Intent.createChooser(share,
				AareadApp.getResourceText(R.string.rl)));

	}

	private void addBottomItem(ArrayList<MenuItem2> menuItems, int n) {
		// Adds, for menu slot n, each enabled item whose configured order equals n. Items sharing
		// one order appear in the order of these checks, and an order outside 0..11 never appears,
		// because buildMenuItems asks for slots 0 to 11. Icons come from the current CommReadStyle
		// by key, with a built-in drawable when the style has none.
		if (AppSettings.isShowLocDec && n == AppSettings.locDecOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_dec");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.bo);
			}
			menuItem.title = AareadApp.getResourceText(R.string.ql);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocAdd && n == AppSettings.locAddOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_add");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.aj);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qj);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocPlay && n == AppSettings.locPlayOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_play");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.co);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qr);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocSearch && n == AppSettings.locSearchOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_search");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.bd);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qv);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocPrev && n == AppSettings.locPrevOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_prev");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.b4);
			}
			menuItem.title = AareadApp.getResourceText(R.string.r0);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocNext && n == AppSettings.locNextOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_next");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.b2);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qz);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocMenu && n == AppSettings.locMenuOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_direction");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.dm);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qp);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocProgress && n == AppSettings.locProgressOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_progress");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.cp);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qt);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocFav && n == AppSettings.locFavOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_fav");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.c7);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qm);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocShare && n == AppSettings.locShareOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_share");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.cu);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qw);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocBookFav && n == AppSettings.locBookFavOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_mark");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.b1);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qo);
			menuItems.add(menuItem);
		}

		if (AppSettings.isShowLocRet && n == AppSettings.locRetOrder) {
			MenuItem2 menuItem = new MenuItem2();
			menuItem.icon = CommReadStyle.getDrawable("bottom_return");
			if (menuItem.icon == null) {
				menuItem.icon = getResources()
						.getDrawable(R.drawable.dj);
			}
			menuItem.title = AareadApp.getResourceText(R.string.qu);
			menuItems.add(menuItem);
		}
	}

	final void setFullScreenMode(boolean fullScreen) {
		// screenControl belongs to BaseReadActivity; the status bar is then set to match, taking
		// AppSettings.isFullScreenBg into account.
		if (fullScreen) {
			screenControl.enterFullScreen();
		} else {
			screenControl.exitFullScreen();
		}
		AppSettings.applyStatusBar(getWindow(), fullScreen, true,
				AppSettings.isFullScreenBg);
	}

	private void restartPhoneListening() {
		// Switches off call-state callbacks and removes the call receiver; cleanup calls it.
		unregisterPhoneListener();
		unregisterCallReceiver();
	}

	private void registerPhoneListener() {
		// The PhoneStateMonitor is created once and registered for call-state changes with every
		// telephony service name DeviceInfo returns; a failing service is skipped without
		// affecting the others.
		try {
			if (phoneListener == null) {
				phoneListener = new PhoneStateMonitor(this);
			}
			ArrayList<String> serviceNames = DeviceInfo
					.getPhoneServiceNames(this);
			for (String service : serviceNames) {
				try {
					TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext()
							.getSystemService(service);
					if (mTelephonyMgr != null)
						mTelephonyMgr.listen(phoneListener,
								PhoneStateListener.LISTEN_CALL_STATE);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}

	}

	private void unregisterPhoneListener() {
		// Same services with LISTEN_NONE to stop the callbacks; the call receiver is removed as
		// well.
		try {
			if (phoneListener == null) {
				phoneListener = new PhoneStateMonitor(this);
			}
			ArrayList<String> serviceNames = DeviceInfo
					.getPhoneServiceNames(this);
			for (String service : serviceNames) {
				try {
					TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext()
							.getSystemService(service);
					if (mTelephonyMgr != null)
						mTelephonyMgr.listen(phoneListener,
								PhoneStateListener.LISTEN_NONE);
				} catch (Exception e) {

				}
			}
		} catch (Exception e) {

		}
		unregisterCallReceiver();
	}

	/**
	 * Shared by the register and unregister methods so the same listener object is added and
	 * removed.
	 */
	private PhoneStateMonitor phoneListener;

	private void registerCallReceiver() {
		// Listens for phone-state changes and outgoing calls at the highest priority, on the
		// application context. phoneReceiver is declared further down, but field initializers run
		// before any method, so it is set by then.
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			filter.setPriority(Integer.MAX_VALUE);
			getApplicationContext().registerReceiver(phoneReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void unregisterCallReceiver() {
		// registered on the application context, so it is removed there; a second call is ignored
		try {
			getApplicationContext().unregisterReceiver(phoneReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built with this activity; added by registerCallReceiver and removed by
	 * unregisterCallReceiver.
	 */
	private BroadcastReceiver phoneReceiver = new PhoneCallReceiver(this);

	private float getYCoord(MotionEvent event, int i) {
		float result;
		try {
			result = (Float) Class.forName("android.view.MotionEvent")
					.getMethod("getY", int.class).invoke(event, i);
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	private int getPointerCount(MotionEvent event) {
		// A failure yields 0, which onTouchEvent treats as no pinch.
		int result;
		try {
			result = (Integer) Class.forName("android.view.MotionEvent")
					.getMethod("getPointerCount").invoke(event);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Returns whatever bookView.setSpeed reports, which dispatchKeyEvent shows in a toast.
	 */
	private int setSpeed(boolean up) {

		return bookView.setSpeed(up);
	}

	final void showSearchDialog() {
		// createMenu builds chapterDialog on first use; the dialog then shows the view's current
		// search parser.
		if (chapterDialog == null) {
			createMenu();
		}
		SearchParser sp = bookView.getSearchParser();

		chapterDialog.showChapters(sp);
	}

	private void showMessage(String str) {

		AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(str)
				.create();
		alertDialog.show();
	}

	private void scrollPage(int direction) {
		// Negative directions pass true to bookView.scrollPage, zero and positive pass false;
		// volume up and the up and left keys use -1.
		if (direction < 0) {
			bookView.scrollPage(true);
		} else {
			bookView.scrollPage(false);
		}
	}

	private void saveScreenshot(String aa) {
		// The drawing cache is switched on, the current page is drawn with makePage, and the cache
		// is written as a PNG to the given path; destroying and disabling the cache afterwards
		// frees its bitmap.
		costLayout.setDrawingCacheEnabled(true);
		if (bookView != null) {
			bookView.makePage();
		}
		costLayout.buildDrawingCache();
		saveBitmap(costLayout.getDrawingCache(), aa);
		costLayout.destroyDrawingCache();
		costLayout.setDrawingCacheEnabled(false);
	}

	private void showRenameDialog(boolean rename) {

		// Asks for the book name, prefilled from bookRecord. The dialog cannot be cancelled, Back
		// goes to ExitOnBackKeyListener, and the rename flag reaches all three listeners.
		EditText editText = new EditText(this);
		editText.setText(bookRecord.name);
		new AlertDialog.Builder(this).setTitle(
				AareadApp.getResourceText(R.string.tj))
				.setView(editText).setPositiveButton(
						AareadApp.getResourceText(R.string.tk),
						new RenameBookClickListener(TxtBookActivity.this,
								editText, rename)).setNegativeButton(
						AareadApp.getResourceText(R.string.tl),
						new ExitOnClickListener(TxtBookActivity.this, rename))
				.setOnKeyListener(
						new ExitOnBackKeyListener(TxtBookActivity.this, rename))
				.setCancelable(false).show();
	}

	final boolean hideSearchBar() {
		// Returns true only when the bar was on screen; it is then hidden and the search cleared.
		// onKeyDown relies on this, so Back first closes the bar and only a later press exits.
		boolean handled = false;
		if (searchBar != null && searchBar.isShown()) {
			searchBar.setVisibility(View.GONE);
			bookView.clearsearch();
			handled = true;
		}
		return handled;
	}

	private void createMenu() {

		// The dialog style depends on AppSettings.isFullScreen; on dismiss,
		// PositionRestoreDismissListener is called.
		int styleRes = AppSettings.isFullScreen ? R.style.h
				: R.style.g;
		chapterDialog = new ChapterDialog(this, styleRes);
		chapterDialog.setOnDismissListener(new PositionRestoreDismissListener(TxtBookActivity.this));

	}

	private void scrollByKey(int direction) {
		// On e-ink devices with the key swap option the direction is reversed, so -1 becomes 1.
		if (AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice)
			direction *= -1;
		scrollPage(direction);
	}

	final void saveTunPageMode(String value) {

		// Stored as text under "tunpagemode"; applyPrefs then reloads all settings and reopens the
		// book.
		SharedPreferences sp = getSharedPreferences("aareaderconfig",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("tunpagemode", value);
		editor.commit();
		applyPrefs();
	}

	final void setMenuVisible(boolean visible) {
		// Hiding the grid also toggles the search bar: a visible bar is hidden, and a hidden one
		// is shown with its edit field focused. Both progress panels are hidden either way.
		if (visible) {
			menuGrid.setVisibility(View.VISIBLE);
			gridContainer.setVisibility(View.VISIBLE);
			progressEditLayout.setVisibility(View.GONE);
			progressSeekLayout.setVisibility(View.GONE);
		} else {
			menuGrid.setVisibility(View.GONE);
			gridContainer.setVisibility(View.GONE);
			progressEditLayout.setVisibility(View.GONE);
			progressSeekLayout.setVisibility(View.GONE);
			if (searchBar.getVisibility() == View.VISIBLE) {
				searchBar.setVisibility(View.GONE);
			} else {
				searchBar.setVisibility(View.VISIBLE);
				searchEdit.requestFocus();
			}
		}
	}

	private Bitmap loadCachedBitmap(String aNum) {
		// SmallBitmapCache is keyed by file path; a missing or recycled entry is decoded again in
		// RGB_565 and stored, and null is returned when decoding fails.
		Bitmap result = SmallBitmapCache.get(aNum);

		if (result == null || result.isRecycled()) {

			result = BookFileUtil.decodeFile(aNum, 8, Bitmap.Config.RGB_565);
			if (result != null) {
				SmallBitmapCache.put(aNum, result);
			}
		}
		return result;
	}

	final void doSearch() {

		// Terms shorter than two characters after trimming are refused with message 2 and a
		// prompt. Otherwise the soft keyboard is hidden, message 2 shows the term, and the view
		// searches with ProgressNotifyListener reporting back.
		String text = searchEdit.getText().toString().trim();
		if (text.length() < 2) {
			sendMessage(2, AareadApp.getResourceText(R.string.sh));
		} else {
			try {
				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null && imm.isActive()) {
					imm.hideSoftInputFromWindow(searchEdit
							.getApplicationWindowToken(), 0);
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			sendMessage(2, AareadApp.getResourceText(R.string.rv)
					+ ":" + text);
			bookView.dosearch(text, new ProgressNotifyListener(TxtBookActivity.this));
		}

	}

	private void saveScreenDir(int mode) {

		// Stored as text under "screendir"; cycleTunMode relies on applyPrefs to read it back into
		// AppSettings.screenDir.
		SharedPreferences sp = getSharedPreferences("aareaderconfig",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("screendir", String.valueOf(mode));
		editor.commit();
	}

	final void setNavVisible(boolean visible) {
		// Switches between the menu grid and the two progress panels; unlike setMenuVisible it
		// leaves the search bar alone.
		if (visible) {
			menuGrid.setVisibility(View.VISIBLE);
			gridContainer.setVisibility(View.VISIBLE);
			progressEditLayout.setVisibility(View.GONE);
			progressSeekLayout.setVisibility(View.GONE);
		} else {
			gridContainer.setVisibility(View.GONE);
			menuGrid.setVisibility(View.GONE);
			progressEditLayout.setVisibility(View.VISIBLE);
			progressSeekLayout.setVisibility(View.VISIBLE);
		}
	}

	private void cleanup() {
		// Auto mode is stopped first, while bookView still exists, since toggleAuto calls into it.
		// The handler's queue is emptied and the field cleared next, so sendMessage posts nothing
		// while the views are released.
		autoPageIfEnabled();
		if (messageHandler != null) {

			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}

		try {
			if (costLayout != null) {
				costLayout.setVisibility(View.GONE);
				costLayout.removeAllViews();
				costLayout.recycleBitmap();
				costLayout = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (searchBar != null) {
				searchBar.setVisibility(View.GONE);
				searchBar.removeAllViews();
				searchBar = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (searchEdit != null) {
				searchEdit.setOnEditorActionListener(null);

				searchEdit.setVisibility(View.GONE);

				searchEdit = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The view is hidden before its bitmaps are recycled.
		if (bookView != null) {
			bookView.setVisibility(View.GONE);
			bookView.recycle();
			bookView.doRecycle();
			bookView = null;
		}

		if (menuGrid != null) {
			menuGrid.setAdapter(null);
			menuGrid.setOnItemClickListener(null);
			menuGrid = null;
		}

		if (menuView != null) {
			menuView = null;
		}
		if (itemAdapter != null) {
			itemAdapter = null;
		}
		if (menuItems != null) {
			menuItems.clear();
			menuItems = null;
		}

		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}

		// The popup is dismissed through dismissMenu before the reference is dropped.
		if (popupWindow != null) {
			dismissMenu();
			popupWindow = null;
		}
		if (settingsPopup != null) {
			hideSettingsPopup();
			settingsPopup = null;
		}

		if (progressBar != null) {

			progressBar.setOnSeekBarChangeListener(null);
			progressBar = null;
		}

		if (lightSeekBar != null) {

			lightSeekBar.setOnSeekBarChangeListener(null);
			lightSeekBar = null;
		}

		if (dbSeekBar != null) {

			dbSeekBar.setOnSeekBarChangeListener(null);
			dbSeekBar = null;
		}
		imgBtn1 = null;
		imgBtn2 = null;
		imgBtn3 = null;
		imgBtn4 = null;
		imgBtn5 = null;
		percentEdit = null;
		titleView = null;
		bgLabel = null;

		// One try covers all six buttons: if any button or background is null, the remaining calls
		// and the clearing of these fields are skipped.
		try {
			bgButton1.getBackground().setCallback(null);
			bgButton2.getBackground().setCallback(null);
			bgButton3.getBackground().setCallback(null);
			bgButton4.getBackground().setCallback(null);
			bgButton5.getBackground().setCallback(null);
			bgButton6.getBackground().setCallback(null);

			bgButton6 = null;
			bgButton5 = null;
			bgButton4 = null;
			bgButton3 = null;
			bgButton2 = null;
			bgButton1 = null;
		} catch (Exception e) {
			e.printStackTrace();
		}

		gridContainer = null;
		progressSeekLayout = null;
		progressEditLayout = null;
		bottomLayout = null;
		topLayout = null;

		searchButton = null;
		dbPlus = null;
		dbMinus = null;
		lightPlus = null;
		lightMinus = null;
		modeGroupContainer = null;
		upperModeGroup = null;
		lowerModeGroup = null;
		firstTabButton = null;
		secondaryButton = null;
		tertiaryButton = null;
		moreButton = null;
		secondTabButton = null;
		screenDirButton = null;
		speakButton = null;
		gotoButton = null;
		prevChapterButton = null;
		nextChapterButton = null;
		// Phone listening stops, then the speaker and both dialogs are released.
		restartPhoneListening();
		if (ttsSpeaker != null) {
			ttsSpeaker.release2();
			ttsSpeaker = null;
		}
		if (chapterDialog != null) {
			chapterDialog.cancel();
			chapterDialog = null;
		}
		if (speechDialog != null) {
			speechDialog.cancel();
			speechDialog = null;
		}
	}

	final void setLight(int percent) {

		// Only a value from 0 to 100 is stored, and only when the mode uses its own brightness
		// rather than the system one. It goes under "lightset" in that mode's own file, e.g.
		// "bgconfig3" for bgMode 3, and applyBgMode then applies it.
		if (percent >= 0 && percent <= 100 && !AppSettings.isSysLight) {
			int p = AppSettings.bgMode;
			SharedPreferences sp = getSharedPreferences("bgconfig" + p,
					Activity.MODE_PRIVATE);
			{
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt("lightset", percent);
				editor.commit();

				applyBgMode(p);
			}
		}

	}

	private void showProgress(String message) {
		// Creates a new spinner dialog on each call and keeps it in progressDialog; Back cancels
		// it, a touch outside does not.
		try {
			progressDialog = new SliProgressDialog(this);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void setUseLight(boolean checked) {
		// checked means the mode uses its own brightness, the opposite of isSysLight, so nothing
		// happens when they already agree: checked true with isSysLight false returns at once.
		if (!checked == AppSettings.isSysLight)
			return;
		int p = AppSettings.bgMode;
		SharedPreferences sp = getSharedPreferences("bgconfig" + p,
				Activity.MODE_PRIVATE);
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("usemelight", checked);
			editor.commit();
			applyBgMode(p);
		}

	}

	final void autoPageIfEnabled() {
		// toggleAuto flips the running flag, so calling it only while running turns this into a
		// stop that does nothing when auto mode is off; many paths use it that way.
		if (AppSettings.isAutoRunning) {
			toggleAuto(AppSettings.autoMode);
		}
	}

	final void setDbValue(int value) {

		// Values outside 50..100 are refused and the bar is reset to the stored brightnessStep;
		// inside the range the value is stored only while the option is on. Example: 40 resets the
		// bar, and 75 with the option on is saved as "dbval" in the current mode's file.
		int mode = AppSettings.bgMode;
		if (value < 50 || value > 100) {
			dbSeekBar.setProgress(AppSettings.brightnessStep);
			return;
		}
		if (!AppSettings.isBgOptionOn)
			return;
		SharedPreferences sp = getSharedPreferences("bgconfig" + mode,
				Activity.MODE_PRIVATE);
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("dbval", value);
			editor.commit();
			applyBgMode(mode);
		}
	}

	final void showToast(String msg) {

		// One Toast is reused with new text, so quick calls replace the shown message instead of
		// queueing more toasts.
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.setText(msg);
		toast.show();
	}

	final void setUseDb(boolean checked) {
		// Nothing is written when the state already matches; otherwise "usedb" is stored for the
		// current mode and applied.
		if (checked == AppSettings.isBgOptionOn)
			return;
		int mode = AppSettings.bgMode;
		SharedPreferences sp = getSharedPreferences("bgconfig" + mode,
				Activity.MODE_PRIVATE);
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("usedb", checked);
			editor.commit();
			applyBgMode(mode);
		}

	}

	private void restoreLastBook() {
		// The saved book is used only when no path is set yet and AppSettings.isShowLocal is off.
		// With no book at all, the progress bar is reset and the file explorer opens; progressBar
		// exists because onCreate builds the menu before onResume calls this.
		try {
			SharedPreferences sp = getSharedPreferences("aareaderconfig",
					Activity.MODE_PRIVATE);

			if (txtPath == null || txtPath.length() == 0) {
				if (!AppSettings.isShowLocal) {
					txtPath = sp.getString("localbook", null);
					position = sp.getLong("localposition", 0);
				}
			}
			if (txtPath != null && txtPath.length() != 0) {
				openBookAt(txtPath, position);
			} else {
				progressBar.setProgress(0);
				openFileExplorer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshTabs(int mode) {
		// The label takes the text of the button for the given mode, or of button 1 for a mode
		// outside 1..6.
		String lb = "";

		if (mode == 1) {
			lb = bgButton1.getText().toString();
		} else if (mode == 2) {
			lb = bgButton2.getText().toString();
		} else if (mode == 3) {
			lb = bgButton3.getText().toString();
		} else if (mode == 4) {
			lb = bgButton4.getText().toString();
		} else if (mode == 5) {
			lb = bgButton5.getText().toString();
		} else if (mode == 6) {
			lb = bgButton6.getText().toString();
		} else {
			lb = bgButton1.getText().toString();
		}

		bgLabel.setText(lb);

		// screenDir 0, 1 and 2 each have a label; other values leave the button text unchanged.
		switch (AppSettings.screenDir) {
		case 0:

			screenDirButton.setText(AareadApp.getResourceText(R.string.my));
			break;
		case 1:

			screenDirButton.setText(AareadApp.getResourceText(R.string.mz));

			break;
		case 2:

			screenDirButton.setText(AareadApp.getResourceText(R.string.n0));

			break;
		}

		// The check box is on when the mode sets its own brightness, and the minus, plus and seek
		// controls are enabled only then.
		lightCheck.setChecked(!AppSettings.isSysLight);

		if (AppSettings.isSysLight) {
			lightMinus.setEnabled(false);
			lightPlus.setEnabled(false);
			lightSeekBar.setEnabled(false);
		} else {
			lightMinus.setEnabled(true);
			lightPlus.setEnabled(true);
			lightSeekBar.setEnabled(true);
		}

		lightSeekBar.setProgress(AppSettings.brightnessPercent);
		updateIndicator(AppSettings.bgMode - 1);// 更新选中的圆点显示
		dbCheck.setChecked(AppSettings.isBgOptionOn);

		// The second option works the same way: its controls are enabled only while isBgOptionOn
		// is set.
		if (!AppSettings.isBgOptionOn) {
			dbMinus.setEnabled(false);
			dbPlus.setEnabled(false);
			dbSeekBar.setEnabled(false);
		} else {
			dbMinus.setEnabled(true);
			dbPlus.setEnabled(true);
			dbSeekBar.setEnabled(true);
		}

		dbSeekBar.setProgress(AppSettings.brightnessStep);

		// Refreshing the adapter redraws the grid items.
		itemAdapter.notifyDataSetChanged();

	}

	final void setChangePop(boolean change) {
		if (bookView != null) {
			bookView.setChangePop(change);
		}
	}

	private Bitmap loadResourceBitmap(int rid) {
		// Built-in images share SmallBitmapCache with decoded files, keyed by "resource" followed
		// by the resource id.
		String aNum = "";
		aNum = "resource" + rid;
		Bitmap result = SmallBitmapCache.get(aNum);

		if (result == null || result.isRecycled()) {

			result = BookFileUtil.decodeResource(getResources(), rid, 8,
					Bitmap.Config.RGB_565);

			if (result != null) {
				SmallBitmapCache.put(aNum, result);
			}
		}
		return result;
	}

	final void registerReceivers() {
		// Besides the receivers, this is the reload done on resume. A menu popup that is not
		// showing is dropped, so showMenu rebuilds it with fresh settings. All preferences and
		// display metrics are reloaded, and restoreLastBook reopens the book.
		try {
			if (popupWindow != null) {
				if (!popupWindow.isShowing()) {
					popupWindow = null;
				}
			}

			AppSettings.loadAllPreferences(TxtBookActivity.this);
			setDisplayMode(AppSettings.updMode);
			setTextStyle(AppSettings.updInterval);
			AppSettings.loadPreferences(TxtBookActivity.this, AppSettings.bgMode);

			initDisplayMetrics();
			restoreLastBook();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current
			// battery state right after registering.
			getApplicationContext().registerReceiver(batteryReceiver,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// ACTION_TIME_TICK arrives once a minute and is delivered only to receivers registered
			// in code.
			getApplicationContext().registerReceiver(timeReceiver,
					new IntentFilter(Intent.ACTION_TIME_TICK));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {


			// Screen on, screen off and unlock all go to screenReceiver, each registration inside
			// its own try.
			IntentFilter screenFilter = new IntentFilter();
			screenFilter.addAction(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);

			getApplicationContext().registerReceiver(screenReceiver,
					screenFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Writes the view's position and a "yyyy-MM-dd kk:mm" timestamp (kk counts hours 1 to 24) into
	 * bookRecord and saves it through FavDatabase with the toBack flag; any failure is printed and
	 * ignored.
	 */
	final void saveRecord(boolean toBack) {

		try {
			if (txtPath != null) {
				long time = System.currentTimeMillis();
				FavItem record = bookRecord;
				record.position = bookView.getposition();
				record.date = DateFormat.format("yyyy-MM-dd kk:mm", time).toString();
				FavDatabase db = new FavDatabase(this);
				db.save(record, toBack);
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void setBatinfoNow() {
		bookView.setBatinfo(batInfo);
	}

	private void unregisterReceivers() {
		// Each receiver is removed in its own try, because unregistering one that is not
		// registered throws IllegalArgumentException; onPause and onDestroy can both reach here.
		try {
			getApplicationContext().unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getApplicationContext().unregisterReceiver(timeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getApplicationContext().unregisterReceiver(screenReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopBackgroundSpeech() {
		// Speech left running in mode 3 kept the receivers registered. Stopping it here lets
		// onResume register them again and open the chosen book.
		if (AppSettings.autoMode == 3) {
			autoPageIfEnabled();
			unregisterReceivers();
		}
	}

	private void saveBgMode(int n) {

		// BgManager chooses the keys; commit writes them before applyPrefs reads them back.
		SharedPreferences sp = getSharedPreferences("aareaderconfig",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		BgManager.saveBgMode(editor, n);
		editor.commit();
	}

	
	private void updatePlayButton(boolean playing) {
		// The play item is found by either its play or its stop title, so it is found in both
		// states; when it is not in the menu, only the speak button changes.
		MenuItem2 playItem = null;
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItem2 item = menuItems.get(i);
			if (item.title.equals(AareadApp.getResourceText(R.string.qr))
					|| item.title.equals(AareadApp.getResourceText(R.string.qy))) {
				playItem = item;
				break;
			}
		}

		if (playing) {
			if (playItem != null) {
				playItem.icon = CommReadStyle.getDrawable("bottom_stop");
				if (playItem.icon == null) {
					playItem.icon = getResources().getDrawable(
							R.drawable.d1);
				}
				playItem.title = AareadApp.getResourceText(R.string.qy);
			}

			Drawable ds = null;

			// While running in speech mode 3 the speak button shows a no-sound icon, in other
			// modes the stop icon.
			if (AppSettings.autoMode == 3) {
				ds = CommReadStyle.getDrawable("nosound");
				if (ds == null) {
					ds = getResources().getDrawable(
							R.drawable.cl);
				}
			} else {

				ds = CommReadStyle.getDrawable("bottom_stop");
				if (ds == null) {
					ds = getResources().getDrawable(R.drawable.d1);
				}
			}

			if (ds != null) {
				// setCompoundDrawables uses the drawable's own bounds, so they are set to its
				// minimum size first.
				ds.setBounds(0, 0, ds.getMinimumWidth(), ds
						.getMinimumHeight());
			}
			speakButton.setCompoundDrawables(null, ds, null, null);
			speakButton.setText(AareadApp.getResourceText(R.string.qy));
		} else {
			if (playItem != null) {

				playItem.icon = CommReadStyle.getDrawable("bottom_play");
				if (playItem.icon == null) {
					playItem.icon = getResources().getDrawable(
							R.drawable.co);
				}
				playItem.title = AareadApp.getResourceText(R.string.qr);
			}

			Drawable ds = CommReadStyle.getDrawable("sound");
			if (ds == null) {
				ds = getResources().getDrawable(R.drawable.d0);
			}
			if (ds != null) {
				ds.setBounds(0, 0, ds.getMinimumWidth(), ds
						.getMinimumHeight());
			}
			speakButton.setCompoundDrawables(null, ds, null, null);
			speakButton.setText(AareadApp.getResourceText(R.string.m));
		}
		itemAdapter.notifyDataSetChanged();
	}

	final void dismissMenu() {
		popupActive = false;
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	final void applyBgMode(final int mode) {

		// The mode is saved before applyPrefs reloads settings, and refreshTabs then reads the
		// reloaded values.
		saveBgMode(mode);
		applyPrefs();
		refreshTabs(mode);
		if (!AppSettings.isMenuFullScreen) {
			setFullScreenMode(false);
		}
		updateIndicator(mode - 1);
	}

	private int getPageStatus(){
		if(bookView!=null){
			return bookView.getPageStatus();
		}
		return 0;
		
	}
	
    /**
     * INVISIBLE keeps the hidden dots' space so the row does not shift; an index outside 0..5
     * hides all six.
     */
    private void updateIndicator(int selectedIndex) {
        // 设置第index个圆点为选中状态，其他为未选状态
          for (int i=0;i<6;i++) {
        	  if(i==selectedIndex){
        		  indicators[i].setVisibility(View.VISIBLE); 
        	  }else{
        		  indicators[i].setVisibility(View.INVISIBLE); 	
        	  }
          }
    }

	final void finishSafely() {
		// Runs once: finishing blocks repeats and silences sendMessage. With no book the activity
		// finishes at once. A book not yet in FavDatabase first gets the rename dialog, whose
		// buttons decide how to leave, while a known book finishes directly.
		if (finishing)
			return;
		finishing = true;
		if (bookView != null)
			bookView.setVisibility(View.GONE);
		autoPageIfEnabled();
		if (txtPath == null || txtPath.length() == 0) {
			finish();
			return;
		}

		FavDatabase db = new FavDatabase(this);
		String target = txtPath;
		boolean contains = db.hasPath(target);
		db.close();

		if (!contains) {
			showRenameDialog(true);
		} else {
			finish();
		}

	}

	final void changeProgressBy(int inc) {

		{
			// Steps the seek bar by inc percent and moves the book there; a result outside 0..100
			// is ignored, e.g. 98 + 5. The edit box then shows the exact progress with two
			// decimals, 12.5 as "12.50".
			int cur = progressBar.getProgress();
			int next = cur + inc;
			if (next < 0 || next > 100) {
				return;
			}
			progressBar.setProgress(next);
			bookView.changeProgress(next);

			DecimalFormat df = new DecimalFormat("###0.00");
			percentEdit.setText("" + df.format(bookView.getdoubleProgress()));

		}
	}

	private ItemListAdapter buildMenuItems() {

		// Grid order follows slots 0 to 11; see addBottomItem.
		menuItems = new ArrayList<MenuItem2>();
		for (int i = 0; i < 12; i++) {
			addBottomItem(menuItems, i);
		}

		return new ItemListAdapter(this, menuItems);
	}

	final void jumpSearch(int direction) {

		// Direction 1 goes to the next hit, any other value to the previous one. On a hit, message
		// 0 shows its number counted from 1 (parser position 0 shows 1), the view jumps there, and
		// the parser records the new position as its last one; with no hit message 0 reports that
		// instead.
		if (bookView != null) {
			if (bookView.getSearchParser() != null) {
				ReadPosition pos = null;

				if (direction == 1) {
					pos = bookView.getNextSearch();
				} else {
					pos = bookView.getPrevSearch();
				}

				if (pos != null) {
					SearchParser sp = bookView.getSearchParser();
					int totals = sp.getPos();
					sendMessage(0, AareadApp.getResourceText(R.string.tm)
							+ (totals + 1)
							+ AareadApp.getResourceText(R.string.tn));
					bookView.setposition(pos.offset);
					sp.setLastPos(bookView.getposition());
				} else {
					sendMessage(0, AareadApp.getResourceText(R.string.to));
				}
			}
		}
	}

	final void openSettings() {
		// Request code 8, shared with the background and font screens; on return it only sets
		// needReload.
		Intent intent = new Intent();
		intent.setClass(TxtBookActivity.this, SettingActivity.class);
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		this.startActivityForResult(intent, 8);
	}

	final void selectTab(int index) {
		// Indexes 0 to 4 select, in order, the first tab, second tab, speak, screen direction and
		// more buttons; any other index clears all five.
		Button[] bs = new Button[] { firstTabButton, secondTabButton, speakButton, screenDirButton, moreButton };
		for (int i = 0; i < bs.length; i++) {
			if (index == i) {
				bs[i].setSelected(true);
			} else {
				bs[i].setSelected(false);
			}
		}
	}

	final void applyProgressEdit() {
		// Clamps the typed percentage into 0..100, so 150 becomes 100; the seek bar gets the
		// truncated integer, 37.8 as 37. Text that is not a number is ignored.
		try {
			float value = Float.parseFloat(percentEdit.getText().toString());
			if (value < 0) {
				value = 0;
			}
			if (value > 100) {
				value = 100;
			}

			bookView.changeProgress(value);
			progressBar.setProgress((int) value);
		} catch (Exception e) {

		}
	}

	final void toggleAuto(int index) {
		// The running flag flips first, and index matters only when starting.
		AppSettings.isAutoRunning = !AppSettings.isAutoRunning;
		if (popupWindow != null && popupWindow.isShowing()) {

			dismissMenu();
		}

		String value = AareadApp.getResourceText(R.string.ro);
		if (!AppSettings.isAutoRunning) {
			value = AareadApp.getResourceText(R.string.rp);
		}

		if (AppSettings.isAutoRunning) {
			AppSettings.autoMode = index;
			// Mode 3 is speech and starts only with an available TTS engine; the flag and autoMode
			// are set either way.
			if (index == 3) {

				if (ttsSpeaker != null && ttsSpeaker.isAvailable()) {
					bookView.doAutoSpeak(ttsSpeaker);
				}
			} else {
				bookView.startAuto(index);
				// Mode 2 sets the default speed 121 before scrolling starts.
				if (index == 2) {

					bookView.setdefaultspeed(121);
				}
				bookView.doautoscroll();
			}
		} else {
			// Stopping resets autoMode to 0 and halts both scrolling and speech.
			AppSettings.autoMode = 0;
			bookView.stopAuto();
			bookView.stopSpeak(ttsSpeaker);
		}

		// Play controls and the saved position are updated in both directions.
		updatePlayButton(AppSettings.isAutoRunning);
		saveReadState();
	}

	final void takeScreenshotDialog() {
		// Any previous cut.png is deleted and its folder created before the current page is saved
		// there.
		String aa = AppSettings.aaReadPath + "/cache/temp/cut.png";

		File ce = new File(aa);
		if (ce.exists()) {
			ce.delete();
		}
		ce.getParentFile().mkdirs();
		this.saveScreenshot(aa);

		LayoutInflater inflator = LayoutInflater.from(this);
		View contentView = inflator.inflate(R.layout.bl, null);
		final EditText edittext = (EditText) contentView
				.findViewById(R.id.hb);
		ImageView mark = (ImageView) contentView
				.findViewById(R.id.ha);

		// The preview is kept in cutBitmap; the dialog's dismiss listener receives this activity.
		cutBitmap = BookFileUtil.decodeFile(aa, 6, Bitmap.Config.ARGB_8888);
		if (cutBitmap != null) {

			mark.setImageBitmap(cutBitmap);
		}

		// The text box is prefilled with the page's text; the share button gets that box and the
		// image path.
		edittext.setText(this.getPageContent());

		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(
				this, R.style.f)).setTitle(
				AareadApp.getResourceText(R.string.rt))
				.setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(
						AareadApp
								.getResourceText(R.string.qw),
						new SearchConfirmListener(this, edittext, aa))
				.setNegativeButton(
						AareadApp.getResourceText(R.string.jb),
						null).create();

		// setView with zero spacing lets the content fill the dialog.
		alertDialog.setView(contentView, 0, 0, 0, 0);
		alertDialog
				.setOnDismissListener(new BitmapRecycleDismissListener(this));

		alertDialog.show();
	}

	private String getPageContent() {
		if (bookView != null) {
			return bookView.getPageContent();
		}
		return "";
	}

	final void cycleTunMode() {

		// Cycles the screen direction 0, 1, 2 and back to 0.
		int mode = AppSettings.screenDir + 1;
		if (mode > 2) {
			mode = 0;
		}

		saveScreenDir(mode);
		applyPrefs();
		// The switch reads AppSettings.screenDir after applyPrefs has reloaded it, so it shows the
		// new value.
		switch (AppSettings.screenDir) {
		case 0:

			screenDirButton.setText(AareadApp.getResourceText(R.string.my));
			break;
		case 1:

			screenDirButton.setText(AareadApp.getResourceText(R.string.mz));

			break;
		case 2:

			screenDirButton.setText(AareadApp.getResourceText(R.string.n0));

			break;
		}

		if (!AppSettings.isMenuFullScreen) {
			setFullScreenMode(false);
		}

	}

	final void showMenu() {

		// Builds the popup on first use. Each time it opens, the state is saved, the radio for
		// tunPageMode is checked (an index outside 0..5 is caught and printed), and the first
		// visible tab's panel is chosen.
		if (popupWindow == null) {
			initMenu();
			updatePlayButton(AppSettings.isAutoRunning);

		}

		if (popupWindow != null && !popupWindow.isShowing()) {
			saveReadState();
			initDisplayMetrics();

			try {
				tabButtons[AppSettings.tunPageMode].setChecked(true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			panelOne.setVisibility(View.VISIBLE);
			panelTwo.setVisibility(View.GONE);

			// Needs a book path; the title is the file name with its extension.
			titleView.setText(txtPath.substring(txtPath.lastIndexOf("/") + 1));
			refreshBgButtons();
			progressBar.setProgress(bookView.getProgress());
			panelTwo.setVisibility(View.GONE);
			if (firstTabButton.getVisibility() == View.VISIBLE) {

				panelOne.setVisibility(View.VISIBLE);
				selectTab(0);
			} else {
				panelOne.setVisibility(View.GONE);
				if (secondTabButton.getVisibility() == View.VISIBLE) {
					panelTwo.setVisibility(View.VISIBLE);
					selectTab(1);
				}
			}

			if (bookView != null) {
				DecimalFormat df = new DecimalFormat("###0.00");
				percentEdit.setText("" + df.format(bookView.getdoubleProgress()));
			}

			setMenuVisible(true);
			setChangePop(true);

			if (!AppSettings.isMenuFullScreen) {
				setFullScreenMode(false);
			}
			updateGridColumns();
			menuGrid.setSelected(true);
			menuGrid.bringToFront();

			// In full-screen menu mode the popup is shown without focus, full-screen flags are
			// applied to its content, then focus is turned back on; the final update() pushes the
			// focus change to the shown window.
			if (AppSettings.isFullScreen
					&& AppSettings.isMenuFullScreen) {

				popupWindow.setFocusable(false);
				popupWindow.update();
			}
			popupWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			if (AppSettings.isFullScreen
					&& AppSettings.isMenuFullScreen) {
				applyFullScreen(popupWindow.getContentView());
				popupWindow.setFocusable(true);

			}

			popupWindow.update();

		}

	}

	private void initMenuViews() {
		// Needs menuView from initMenu.
		if (menuView == null)
			return;

		tabButtons = new RadioButton[6];
		tabButtons[0] = (RadioButton) menuView
				.findViewById(R.id.e4);
		tabButtons[1] = (RadioButton) menuView
				.findViewById(R.id.e5);
		tabButtons[2] = (RadioButton) menuView
				.findViewById(R.id.e6);
		tabButtons[3] = (RadioButton) menuView
				.findViewById(R.id.e8);
		tabButtons[4] = (RadioButton) menuView
				.findViewById(R.id.e9);
		tabButtons[5] = (RadioButton) menuView
				.findViewById(R.id.e_);
		// Each radio button carries its index as a tag and gets its own TaggedClickListener.
		for (int i = 0; i < tabButtons.length; i++) {
			tabButtons[i].setTag(Integer.valueOf(i));
			tabButtons[i].setOnClickListener(new TaggedClickListener(TxtBookActivity.this));
		}

		modeGroupContainer = (RadioGroup) menuView.findViewById(R.id.e2);
		upperModeGroup = (RadioGroup) menuView.findViewById(R.id.e3);
		lowerModeGroup = (RadioGroup) menuView.findViewById(R.id.e7);
		
		upperModeGroup.setOnCheckedChangeListener(new PageModeRadioListener(TxtBookActivity.this));
		lowerModeGroup.setOnCheckedChangeListener(new FontRadioListener(TxtBookActivity.this));

		panelOne = (LinearLayout) menuView
				.findViewById(R.id.g4);
		panelOne.setVisibility(View.VISIBLE);
		panelTwo = (LinearLayout) menuView
				.findViewById(R.id.g5);
		panelTwo.setVisibility(View.GONE);

		firstTabButton = (Button) menuView.findViewById(R.id.fz);
		firstTabButton.setOnClickListener(new FirstPanelClickListener(TxtBookActivity.this));
		secondTabButton = (Button) menuView.findViewById(R.id.g0);
		secondTabButton.setOnClickListener(new SecondPanelClickListener(TxtBookActivity.this));

		bgLabel = (TextView) menuView.findViewById(R.id.c9);

		secondaryButton = (Button) menuView.findViewById(R.id.c_);
		secondaryButton.setOnClickListener(new SecondaryActionClickListener(TxtBookActivity.this));
		tertiaryButton = (Button) menuView.findViewById(R.id.ca);
		tertiaryButton.setOnClickListener(new TertiaryActionClickListener(TxtBookActivity.this));
		speakButton = (Button) menuView.findViewById(R.id.g1);
		speakButton.setOnClickListener(new ModeSwitchClickListener(TxtBookActivity.this));

		screenDirButton = (Button) menuView.findViewById(R.id.g2);
		screenDirButton.setOnClickListener(new SettingsClickListener(TxtBookActivity.this));

		moreButton = (Button) menuView.findViewById(R.id.g3);
		moreButton.setOnClickListener(new OptionsClickListener(TxtBookActivity.this));

		nextChapterButton = (Button) menuView.findViewById(R.id.i_);
		nextChapterButton.setOnClickListener(new NextChapterClickListener(TxtBookActivity.this));

		prevChapterButton = (Button) menuView.findViewById(R.id.i9);
		prevChapterButton.setOnClickListener(new PrevChapterClickListener(TxtBookActivity.this));

		gotoButton = (Button) menuView.findViewById(R.id.i8);
		gotoButton.setOnClickListener(new GotoClickListener(TxtBookActivity.this));

		// The tab buttons follow the isShowLoc flags, while the more button is made visible
		// regardless.
		if (AppSettings.isShowLocMode) {
			firstTabButton.setVisibility(View.VISIBLE);
		} else {
			firstTabButton.setVisibility(View.GONE);
		}

		if (AppSettings.isShowLocPage) {
			secondTabButton.setVisibility(View.VISIBLE);
		} else {
			secondTabButton.setVisibility(View.GONE);
		}

		if (AppSettings.isShowLocSound) {
			speakButton.setVisibility(View.VISIBLE);
		} else {
			speakButton.setVisibility(View.GONE);
		}

		if (AppSettings.isShowLocLand) {
			screenDirButton.setVisibility(View.VISIBLE);
		} else {
			screenDirButton.setVisibility(View.GONE);
		}

		moreButton.setVisibility(View.VISIBLE);

		titleView = (TextView) menuView.findViewById(R.id.fy);
		topLayout = (LinearLayout) menuView.findViewById(R.id.d3);

		bottomLayout = (LinearLayout) menuView.findViewById(R.id.i5);
		progressEditLayout = (LinearLayout) menuView.findViewById(R.id.g7);

		progressSeekLayout = (LinearLayout) menuView.findViewById(R.id.g_);

		gridContainer = (LinearLayout) menuView
				.findViewById(R.id.i4);

		Button dayButton = (Button) menuView.findViewById(R.id.c0);
		Button nightButton = (Button) menuView.findViewById(R.id.d0);

		menuGrid = (GridView) menuView.findViewById(R.id.i7);
		percentEdit = (EditText) menuView.findViewById(R.id.g8);
		searchButton = (Button) menuView.findViewById(R.id.g9);
		progressBar = (SeekBar) menuView.findViewById(R.id.ga);

		// Seek events from progressBar come to this activity's onProgressChanged and
		// onStopTrackingTouch.
		progressBar.setOnSeekBarChangeListener(this);

		// The adapter is built before the column count is computed, since updateGridColumns counts
		// its items.
		itemAdapter = buildMenuItems();
		updateGridColumns();
		menuGrid.setAdapter(itemAdapter);
		menuGrid
				.setOnItemClickListener(new MenuItemClickListener(TxtBookActivity.this));

		lightCheck = (CheckBox) menuView
				.findViewById(R.id.bz);
		lightSeekBar = (SeekBar) menuView.findViewById(R.id.c2);

		lightMinus = (ImageButton) menuView
				.findViewById(R.id.c1);
		lightPlus = (ImageButton) menuView.findViewById(R.id.c3);

		dbCheck = (CheckBox) menuView.findViewById(R.id.c5);
		dbSeekBar = (SeekBar) menuView.findViewById(R.id.c7);
		dbMinus = (ImageButton) menuView.findViewById(R.id.c6);
		dbPlus = (ImageButton) menuView.findViewById(R.id.c8);

		lightCheck.setOnCheckedChangeListener(new BookOptionCheckListener(TxtBookActivity.this));
		lightMinus.setOnClickListener(new PrevProgressClickListener(TxtBookActivity.this));
		lightPlus.setOnClickListener(new NextProgressClickListener(TxtBookActivity.this));
		lightSeekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(TxtBookActivity.this));
		dbCheck.setOnCheckedChangeListener(new ToggleOptionListener(TxtBookActivity.this));
		dbMinus.setOnClickListener(new SecondPrevProgressClickListener(TxtBookActivity.this));
		dbPlus.setOnClickListener(new SecondNextProgressClickListener(TxtBookActivity.this));
		dbSeekBar.setOnSeekBarChangeListener(new SecondProgressSeekBarListener(TxtBookActivity.this));
		
		indicators[0]  =(ImageView) menuView.findViewById(R.id.bl);
		indicators[1]  =(ImageView) menuView.findViewById(R.id.bm);
		indicators[2]  =(ImageView) menuView.findViewById(R.id.bu);
		indicators[3]  =(ImageView) menuView.findViewById(R.id.bv);
		indicators[4]  =(ImageView) menuView.findViewById(R.id.bw);
		indicators[5]  =(ImageView) menuView.findViewById(R.id.bx);
		
		bgButton1 = (Button) menuView
				.findViewById(R.id.bo);
		bgButton2 = (Button) menuView
				.findViewById(R.id.bp);
		bgButton3 = (Button) menuView
				.findViewById(R.id.bq);
		bgButton4 = (Button) menuView
				.findViewById(R.id.br);
		bgButton5 = (Button) menuView
				.findViewById(R.id.bs);
		bgButton6 = (Button) menuView
				.findViewById(R.id.bt);

		bgButton1.setOnClickListener(new FontStep1ClickListener(TxtBookActivity.this));
		bgButton2.setOnClickListener(new FontStep2ClickListener(TxtBookActivity.this));
		bgButton3.setOnClickListener(new FontStep3ClickListener(TxtBookActivity.this));
		bgButton4.setOnClickListener(new FontStep4ClickListener(TxtBookActivity.this));
		bgButton5.setOnClickListener(new FontStep5ClickListener(TxtBookActivity.this));
		bgButton6.setOnClickListener(new FontStep6ClickListener(TxtBookActivity.this));
		searchButton.setOnClickListener(new ToolbarClickListener(TxtBookActivity.this));
		nightButton.setOnClickListener(new ThemeStep1ClickListener(TxtBookActivity.this));
		dayButton.setOnClickListener(new ThemeStepBackClickListener(TxtBookActivity.this));

	
	}

	final void openBgConfig() {
		Intent intent = new Intent();
		intent.setClass(TxtBookActivity.this, BgModeConfigActivity.class);
		intent.putExtra("bgmode", String.valueOf(AppSettings.bgMode));
		this.startActivityForResult(intent, 8);
	}

	final void openFontConfig() {
		Intent intent = new Intent();
		intent.setClass(TxtBookActivity.this, FontSettingActivity.class);
		Bundle bundle = new Bundle();

		intent.putExtras(bundle);
		this.startActivityForResult(intent, 8);
	}

	public void initMenu() {
		// Inflates the menu, applies the current style to it and binds the controls, then wraps it
		// in a full-window PopupWindow.
		menuView = LayoutInflater.from(this).inflate(R.layout.by, null,
				false);

		CommReadStyle.applyBottomViews(this, menuView);

		initMenuViews();

		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);
		popupWindow
				.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// A non-null background drawable is needed for outside touches to dismiss a PopupWindow on
		// older Android releases; a transparent one keeps the look.
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		menuView.setFocusable(true);
		menuView.setFocusableInTouchMode(true);
		// Clicks on the menu view itself go to MenuDismissClickListener; the view and the grid
		// each have their own key listener.
		menuView.setOnClickListener(new MenuDismissClickListener(TxtBookActivity.this));

		menuView.setOnKeyListener(new TxtBookKeyListener(TxtBookActivity.this));

		menuGrid.setOnTouchListener(new NoOpTouchListener(TxtBookActivity.this));
		menuGrid.setOnKeyListener(new MenuGridKeyListener(TxtBookActivity.this));

		popupWindow.setOnDismissListener(new MenuPopupDismissListener(TxtBookActivity.this));

	}

	private void refreshBgButtons() {

		// Redraws all six mode buttons from their BgItem settings, then the tabs for the current
		// mode.
		BgItem bgItem = AppSettings.getBgItem(1, TxtBookActivity.this);
		applyBgButton(1, bgButton1, bgItem);

		bgItem = AppSettings.getBgItem(2, TxtBookActivity.this);
		applyBgButton(2, bgButton2, bgItem);

		bgItem = AppSettings.getBgItem(3, TxtBookActivity.this);
		applyBgButton(3, bgButton3, bgItem);
		bgItem = AppSettings.getBgItem(4, TxtBookActivity.this);
		applyBgButton(4, bgButton4, bgItem);
		bgItem = AppSettings.getBgItem(5, TxtBookActivity.this);
		applyBgButton(5, bgButton5, bgItem);
		bgItem = AppSettings.getBgItem(6, TxtBookActivity.this);
		applyBgButton(6, bgButton6, bgItem);

		refreshTabs(AppSettings.bgMode);

	}

	private void applyPrefs() {
		// Full reload: settings, background, display metrics and screen control are refreshed,
		// needReload is set, and the book is reopened without forcing. With no current path the
		// saved one is used, and with none at all the explorer opens; errors are printed and the
		// rest skipped.
		try {

			SharedPreferences sp = getSharedPreferences("aareaderconfig",
					Activity.MODE_PRIVATE);
			AppSettings.loadAllPreferences(getApplicationContext());
			AppSettings.loadPreferences(this, AppSettings.bgMode);
			AppSettings.applyBgAfterReset(this);
			initDisplayMetrics();

			if (screenControl != null) {
				screenControl.refresh(true);
			}
			AppSettings.needReload = true;
			if (txtPath == null || txtPath.length() == 0) {
				txtPath = sp.getString("localbook", null);
				position = sp.getLong("localposition", 0);
			}
			Logger.logInfo("reinit");
			if (txtPath != null) {
				openBookAt(txtPath, position, false);
			} else {
				progressBar.setProgress(0);
				openFileExplorer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	final void saveHistory() {

		// Adds the current position to the bookmark list kept by BookFileUtil, newest first.
		// Entries with the same path and position are removed first, so saving twice at one spot
		// leaves one entry; a toast reports success or failure.
		if (txtPath != null) {
			try {

				String name = txtPath.substring(txtPath.lastIndexOf("/") + 1);
				name = name.substring(0, name.lastIndexOf("."));
				ArrayList<BookHis> bhs = new ArrayList<BookHis>();
				BookFileUtil.loadTxtFavorites(bhs);

				BookHis book = new BookHis(2);

				book.title = name;
				book.chapter = bookView.getChapterName();
				book.index = String.valueOf(bookView.getposition());
				book.path = txtPath;
				book.flag = "0";

				ArrayList<BookHis> toRemove = new ArrayList<BookHis>();
				int nlen = bhs.size();
				BookHis bh = null;
				for (int i = 0; i < nlen; i++) {
					bh = bhs.get(i);
					if (book.index.compareTo(bh.index) == 0
							&& book.path.compareTo(bh.path) == 0) {
						toRemove.add(bh);
					}
				}

				nlen = toRemove.size();
				for (int i = 0; i < nlen; i++) {
					bh = toRemove.get(i);
					bhs.remove(bh);
				}

				// The date has two spaces between day and time.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd  HH:mm");

				String d = format.format(new Date());

				book.date = d;

				bhs.add(0, book);
				BookFileUtil.saveTxtFavorites(bhs);
				bhs.clear();
				toRemove.clear();

				showToast(AareadApp.getResourceText(R.string.rm));
			} catch (Exception ee) {
				ee.printStackTrace();
				showToast(AareadApp
						.getResourceText(R.string.rn));
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = true;
		// A key code of 0 is replaced by the hardware scan code, which is then compared with the
		// key code constants below.
		if (keyCode == 0) {
			keyCode = event.getScanCode();
		}
		
		// Up, left, symbol, page up, R2 and forward keys page back; down, right, center, charset,
		// page down, left thumb and play keys page forward, subject to the e-ink swap in
		// scrollByKey.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_SWITCH_CHARSET
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else if ((keyCode == KeyEvent.KEYCODE_BUTTON_R2 || keyCode == KeyEvent.KEYCODE_FORWARD)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(-1);
		} else if ((keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			scrollByKey(1);
		} else {
			// Media next, play/pause and the headset button page forward only with
			// AppSettings.isWireKey; otherwise they return false so others can use them.
			if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (AppSettings.isWireKey) {

					scrollPage(1);
				} else {
					handled = false;
				}
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if (AppSettings.isWireKey) {

					scrollPage(-1);
				} else {
					handled = false;
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key opens the menu rather than toggling it.
				showMenu();
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {

				// Back closes the search bar if it is open; otherwise message 11 "doexit" is
				// posted. Repeats of a held key are ignored.
				if (!hideSearchBar()) {
					sendMessage(11, "doexit");
				}

			} else {
				handled = super.onKeyDown(keyCode, event);
			}

		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// File explorer: a different file only sets txtPath and position 0, and the book opens on
		// the following onResume.
		if (0 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Bundle localBundle = data.getExtras();
				if (localBundle != null) {
					String fpath = localBundle.getString("txtpath");

					if (fpath != null && fpath.length() > 0) {
						if (!fpath.equals(txtPath)) {
							stopBackgroundSpeech();
							txtPath = fpath;
							position = 0;
							return;
						}
					}
				}
			}

			// Cancelled while no book is open: exit.
			if (txtPath == null) {
				sendMessage(11,"doexit");
			}

		}

		if (1 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Bundle localBundle = data.getExtras();
				if (localBundle != null) {
					String fpath = localBundle.getString("txtpath");

					if (fpath != null && fpath.length() > 0) {
						// Bookmarks: a change of either file or position is taken over.
						if (!fpath.equals(txtPath) || position != localBundle.getLong("position", 0)) {
							stopBackgroundSpeech();
							txtPath = fpath;
							position = localBundle.getLong("position", 0);
							return;
						}
					}
				}
			}

		}

		// Chapter list: only the position changes.
		if (2 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				Bundle localBundle = data.getExtras();
				if (localBundle != null) {
					localBundle.getString("chapter");
					position = localBundle.getLong("position", 0);

				}
			}

		}

		if (8 == requestCode) {

			// A settings screen returned; needReload is set for the next load.
			AppSettings.needReload = true;

		}
		if (ttsSpeaker != null) {
			// Results of the engine data check go to the current speaker.
			if (requestCode == TtsHelper.REQUEST_CHECK_DATA) {
				ttsSpeaker.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onBackground(int state) {


	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The popup is rebuilt so its layout matches the new configuration, and shown again if it
		// was open.
		if (popupWindow != null) {
			boolean showing = popupWindow.isShowing();
			if (showing) {

				dismissMenu();
			}
			initMenu();
			if (showing) {
				showMenu();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, and the title feature is removed before
		// setContentView, because requestWindowFeature fails once content is set.
		AppSettings.applyTheme(TxtBookActivity.this);
		finishing = false;
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Both bitmap caches are emptied each time the activity is created.
		LargeBitmapCache.clear();
		SmallBitmapCache.clear();

		((AareadApp) getApplicationContext()).ensureInit();
		// The handler exists before the views are bound, so sendMessage can post during the rest
		// of onCreate.
		messageHandler = new ReaderMessageHandler(this);

		setContentView(R.layout.bx);

		costLayout = (CostLayout) findViewById(R.id.hu);
		bookView = (ReadView) findViewById(R.id.hv);

		searchBar = (LinearLayout) findViewById(R.id.hw);
		searchBar.setVisibility(View.GONE);
		searchEdit = (EditText) findViewById(R.id.hy);

		searchEdit.setOnEditorActionListener(new SearchSubmitListener(TxtBookActivity.this));

		imgBtn1 = (ImageButton) this.findViewById(R.id.hx);
		imgBtn1.setOnClickListener(new MenuToggleClickListener(TxtBookActivity.this));

		imgBtn2 = (ImageButton) this.findViewById(R.id.hz);
		imgBtn2.setOnClickListener(new SimpleActionClickListener(TxtBookActivity.this));

		imgBtn3 = (ImageButton) this.findViewById(R.id.i0);
		imgBtn3.setOnClickListener(new ChapterStepBackClickListener(TxtBookActivity.this));

		imgBtn5 = (ImageButton) this.findViewById(R.id.i1);
		imgBtn5.setOnClickListener(new ButtonActionClickListener(TxtBookActivity.this));

		imgBtn4 = (ImageButton) this.findViewById(R.id.i2);
		imgBtn4.setOnClickListener(new ChapterStepForwardClickListener(TxtBookActivity.this));
		// initMenu runs here, so the menu views exist before onResume touches progressBar.
		initMenu();
		bookView.addListener(this);
		touchEnabled = true;
		try {

			// The window background and decor drawing are switched off, and costLayout draws
			// without a drawing cache.
			getWindow().setBackgroundDrawable(null);
			getWindow().getDecorView().setWillNotDraw(true);
			getWindow().getDecorView().setDrawingCacheEnabled(false);
			getWindow().getDecorView().setWillNotCacheDrawing(true);

			costLayout.setAlwaysDrawnWithCacheEnabled(false);
			costLayout.setDrawingCacheEnabled(false);
			costLayout.setWillNotDraw(false);

			costLayout.setBackgroundDrawable(null);
			// Auto mode is reset when the activity is created.
			AppSettings.isAutoRunning = false;
			AppSettings.autoMode = 0;

			speechDialog = new com.torberix.vipimage.SpeechSettingsDialog(this,
					R.style.f);

			speechDialog
					.setOnDismissListener(new SettingsDismissListener(TxtBookActivity.this));

			startPhoneListening();

		} catch (Exception e) {

			e.printStackTrace();
		}
		detectPermanentMenuKey();
		// Saved state wins over the start intent; both go through restoreState, which finishes
		// when given null.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			restoreState(getIntent().getExtras());

		}

		AppSettings.needReload = true;

	}

	/**
	 * Receivers are removed first, then cleanup releases views, speaker and dialogs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		try {
			cleanup();
			if (readingNotifier != null) {
				readingNotifier = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles the popup: dismisses it when showing, otherwise shows it.
	 */
	@Override
	public void onMenuShow() {
		if (popupWindow == null) {
			initMenu();
			updatePlayButton(AppSettings.isAutoRunning);
		}

		if (popupWindow != null && popupWindow.isShowing()) {
			dismissMenu();
		} else {

			showMenu();
		}
	}

	@Override
	public void onPageDown(PageEventSwitch pes) {

	}

	@Override
	public void onPageEnd(PageEventSwitch pes) {

		// Same rule as onPageTop, with message 222 instead of 555.
		if (AppSettings.isAutoPage) {
			if (Math.abs(getPageStatus()) >= 2) {
				sendMessage(222, "");
			}
		} else {
			sendMessage(333, "");
		}

	}

	@Override
	public void onPageNormal(PageEventSwitch pes) {

	}

	@Override
	public void onPageUp(PageEventSwitch pes) {

	}

	/**
	 * The view is told it is in the background first. Except while speaking in mode 3, the
	 * position is saved, auto scroll stopped and the receivers removed; during speech they stay
	 * registered and speech is not stopped.
	 */
	@Override
	public void onPause() {
		AppSettings.isInBackground = true;
		if (bookView != null) {

			bookView.setHome(true);
		}
		super.onPause();
		if (AppSettings.autoMode != 3) {
			try {
				saveReadState();
				autoPageIfEnabled();
			} catch (Exception e) {
				e.printStackTrace();
			}
			unregisterReceivers();
		}
	}

	@Override
	public void onPositionChanged() {

	}

	/**
	 * Remembers whether the last change came from the user, so setProgress calls from code do not
	 * move the book when tracking stops.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		seekTracking = fromUser;
	}

	/**
	 * Reverses onPause and removes the notification from onStop. Receivers and the book reload are
	 * skipped while finishing or while mode 3 speech kept them registered.
	 */
	@Override
	protected void onResume() {
		AppSettings.isInBackground = false;
		if (bookView != null) {

			bookView.setHome(false);
		}
		super.onResume();

		if (readingNotifier != null) {
			readingNotifier.cancelNotification();
		}

		if (!finishing) {
			if (AppSettings.autoMode != 3) {

				registerReceivers();
			}
		}
	}

	/**
	 * saveReadState refreshes position before it goes into the bundle; "showchapter" is not
	 * written, so restoreState reads its default false.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			saveReadState();
		} catch (Exception e) {
			e.printStackTrace();
		}
		outState.putLong("position", position);
		outState.putString("txtpath", txtPath);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Only a user drag moves the book; the edit box then shows the exact progress.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		int pos = seekBar.getProgress();
		if (seekTracking) {

			if (bookView != null) {
				bookView.changeProgress(pos);
				DecimalFormat df = new DecimalFormat("###0.00");
				percentEdit.setText("" + df.format(bookView.getdoubleProgress()));
			}
		}
	}

	/**
	 * Draws the current page as soon as the view's surface exists.
	 */
	@Override
	public void onSurfaceCreated() {

		if (bookView != null) {
			bookView.makePage();

		}

	}

	/**
	 * While mode 3 speech runs and the activity is only hidden, not finishing, a notification is
	 * shown; onResume cancels it.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (!isFinishing()) {
			if (AppSettings.isAutoRunning
					&& AppSettings.autoMode == 3) {
				if (readingNotifier == null) {

					readingNotifier = new ReadingNotifier(this);
				}
				readingNotifier.showNotification();
			}
		}
	}

	/**
	 * Pinch zoom changes the font when touch scaling is on. Each step needs the half distance
	 * between two fingers to change by more than 5 pixels, and the start is then reset: going from
	 * 100 to 106 gives one step up, and 106 becomes the new start. Events return false unless a
	 * step was taken.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppSettings.isInBackground = false;

		try {
			if (touchEnabled && AppSettings.isTouchScale) {

				int action = event.getAction();
				int pcount = getPointerCount(event);
				int actionCode = action & MotionEvent.ACTION_MASK;
				if (pcount == 2) {
					if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
						startDist = pointerDistance(event);
					}

					if (actionCode == MotionEvent.ACTION_MOVE
							|| actionCode == MotionEvent.ACTION_POINTER_UP) {
						curDist = pointerDistance(event);
						// Growth beyond 5 pixels enlarges the font when font pinching is enabled;
						// the else branch mirrors it for shrinking.
						if (curDist - startDist > 5) {

							if (AppSettings.isTouchFontScale) {
								increaseFontScale();
							}
							startDist = curDist;
							return true;
						} else if (startDist - curDist > 5) {

							if (AppSettings.isTouchFontScale) {
								decreaseFontScale();
							}
							startDist = curDist;
							return true;
						}

					}

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onTrancate() {

	}

	/**
	 * On devices without a hardware menu key and with API 14 or later, full screen is applied to
	 * the decor view again each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasPermanentKey) {
			if (Build.VERSION.SDK_INT >= 14) {
				if (hasFocus) {

					try {
						if (AppSettings.isFullScreen) {
							applyFullScreen(getWindow().getDecorView());

						}
					} catch (Exception e) {

					}
				}
			}
		}

	}

	/**
	 * The default implementation finishes the activity; the log line follows it.
	 */
	@Override
	public void onBackPressed() {

		super.onBackPressed();
		Logger.logInfo("onBackPressed key ");

	}

}
