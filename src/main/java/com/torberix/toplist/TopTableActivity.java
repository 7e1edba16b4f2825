/*
 * Screen that shows one ranking list of books from a site, loaded a page at a time. onCreate
 * resolves a TopInterface from the SiteName and TopName extras and calls doTopUpdate, which starts
 * an OpenPageTask. openPage fetches page tempNumber and posts each item to TopItemHandler, which
 * appends it to listItems and refreshes the adapter. closeMsg clears isLoading, swaps the loading
 * footer back for the load-more footer and shows the page count in the title. Tapping a row leads
 * through selectTop to a details dialog whose buttons open search, preview or download screens
 * through the small listener classes.
 */
package com.torberix.toplist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.ChapterActivity;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.style.TopActivityStyle;
import com.torberix.util.DeviceUtil;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class TopTableActivity extends BaseActivity {
	ListView listview = null;
	TopTableAdapter cad = null;
	final ArrayList listItems = new ArrayList();
	private TextView txtviewtitle;
	private String topname = "";
	private String sitename = "";
	private View buttomview = null;
	private View loadingView;
	/**
	 * Last page that returned items; it stays 0 until the first page arrives, and closeMsg shows
	 * it in the title.
	 */
	private int pageNumber = 0;
	/**
	 * Page requested by the current load, set to pageNumber + 1 by doTopUpdate; openPage copies it
	 * into pageNumber only when that page returns items.
	 */
	private int tempNumber = 1;
	TopInterface topget = null;
	/**
	 * Set while a page load is running so that doTopUpdate ignores repeated requests; closeMsg
	 * clears it.
	 */
	private boolean isLoading = false;
	/**
	 * When false, doTopUpdate does nothing and closeMsg leaves the load-more footer off.
	 */
	boolean havenext = true;
	ProgressDialog progressDialog = null;
	private AsyncTask topLoadTask;
	/**
	 * Built together with the activity; openPage posts its items here instead of touching
	 * listItems directly.
	 */
	final Handler messageHandler = new TopItemHandler(this);


	/**
	 * Ends a page load by swapping the footers, putting the page count into the title and clearing
	 * isLoading so another load may start.
	 */
	final void closeMsg() {
		try {
			// Any footer error is swallowed so that the title and isLoading are still updated
			// below.
			listview.removeFooterView(loadingView);
			if (havenext) {
				listview.addFooterView(buttomview);
			}
		} catch (Exception e) {
		}
		txtviewtitle.setText(topname + " [" + AareadApp.getResourceText(R.string.ce) + pageNumber
				+ AareadApp.getResourceText(R.string.cf) + "]");
		isLoading = false;
	}

	/**
	 * Builds a details dialog for the row at position, and a position outside listItems does
	 * nothing. The order line falls back to position + 1, and the type, update time, chapter and
	 * content lines are left out when empty. The search button is always added, while the download
	 * and preview buttons appear only when the item has a book site.
	 */
	final void directselectTop(final int position) {
		if (listItems != null && listItems.size() >= position + 1 && position >= 0) {
			TopItem item = (TopItem) listItems.get(position);
			String content = "";
			if (item.getOrder() != null) {
				content = AareadApp.getResourceText(R.string.t7) + "：    "
						+ item.getOrder() + "\n";
			} else {
				content = AareadApp.getResourceText(R.string.t7) + "：    "
						+ (position + 1) + "\n";
			}
			content += AareadApp.getResourceText(R.string.t8) + "：    " + item.getBookname() + "\n";
			if (item.getType() != null) {
				content += AareadApp.getResourceText(R.string.t9) + "：    " + item.getType() + "\n";
			}
			content += AareadApp.getResourceText(R.string.t_) + "：    " + item.getAuthor() + "\n";

			if (item.getUpdatetime() != null && item.getUpdatetime().length() > 0) {
				content += AareadApp.getResourceText(R.string.ta) + "：    "
						+ item.getUpdatetime() + "\n";
			}
			if (item.getChapter() != null && item.getChapter().length() > 0) {
				content += AareadApp.getResourceText(R.string.tb) + "：    " + item.getChapter() + "\n";
			}
			// The search query is the book name, which openPage has already passed through
			// sanitizeFileName.
			final String id = item.getBookname();
			if (item.getContent() != null && item.getContent().length() > 0) {
				content += AareadApp.getResourceText(R.string.tc) + "：    "
						+ item.getContent() + "\n";
			}
			AlertDialog.Builder des_dlg = new AlertDialog.Builder(this);
			des_dlg.setTitle(AareadApp.getResourceText(R.string.tg));
			des_dlg.setMessage(content);
			des_dlg.setPositiveButton(AareadApp.getResourceText(R.string.c),
					new SearchClickListener(this, id));
			if (item.getBooksite() != null && item.getBooksite().length() > 0) {
				des_dlg.setNeutralButton(
						AareadApp.getResourceText(R.string.bo),
						new DownClickListener(this, item));
				des_dlg.setNegativeButton(
						AareadApp.getResourceText(R.string.s1),
						new OpenPrevClickListener(this, item));
			}
			des_dlg.show();
		}
	}

	/**
	 * The book name doubles as the storage folder name: if that folder exists, selectUpdate asks
	 * what to do, and otherwise downBook starts a new book.
	 */
	final void doDown(final TopItem item) {
		final String bookpath = item.getBookname();
		if (BookFileUtil.hasBookDir(bookpath)) {
			selectUpdate(item, bookpath);
		} else {
			downBook(item, true, false);
		}
	}

	/**
	 * Starts loading the next page unless a load is already running or no further page exists.
	 */
	final void doTopUpdate() {
		if (isLoading) {
			return;
		}
		if (!havenext) {
			return;
		}
		// Example: after page 2 has loaded, tempNumber becomes 3, and pageNumber stays 2 until
		// openPage gets items for page 3.
		tempNumber = pageNumber + 1;
		isLoading = true;
		try {
			// The loading footer replaces the load-more footer while the page loads, and closeMsg
			// reverses the swap.
			listview.addFooterView(loadingView);
			listview.removeFooterView(buttomview);
		} catch (Exception e) {
		}
		listview.postInvalidate();
		
		// Any earlier task is cancelled before the new one is stored, so onDestroy only has the
		// latest task to cancel.
		if (topLoadTask != null){
			try {
				topLoadTask.cancel(true);
			} catch (Exception e) {
			}
		}
	
		// From API 11 the task runs on its own cached pool instead of the default serial executor,
		// so it does not wait behind other AsyncTasks; older versions use execute.
		if (Build.VERSION.SDK_INT >= 11) {
			topLoadTask = new OpenPageTask(this).executeOnExecutor(
					Executors.newCachedThreadPool(), new String[0]);
		} else {
			topLoadTask = new OpenPageTask(this).execute(new String[0]);
		}
	}

	/**
	 * Reverses the direction when the e-ink key swap setting is on and the device is e-ink, so -1
	 * becomes 1 and the list scrolls down.
	 */
	private void docrollkey(int keyscroll) {
		int temp = keyscroll;
		if (AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice) {
			temp = keyscroll * -1;
		}
		doscroll(temp);
	}

	/**
	 * Stops the page source when it is a BaseBookParse; errors are ignored because this runs
	 * during teardown.
	 */
	private void dofinish() {
		try {
			if (topget instanceof BaseBookParse){
				BaseBookParse temp = (BaseBookParse)topget;
				temp.stop();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A negative value pages up, and zero or a positive value pages down.
	 */
	private void doscroll(int keyscroll) {
		if (keyscroll < 0) {
			doscrollup();
		} else {
			doscrolldown();
		}
	}

	private void doscrolldown() {
		int screenheight = listview.getHeight();
		// Scrolls by the list's full height, so each key press moves one screen.
		ViewUtils.scrollMotion(listview, screenheight);
		listview.postInvalidate();
	}

	private void doscrollup() {
		int screenheight = listview.getHeight();
		ViewUtils.scrollMotion(listview, -screenheight);
		listview.postInvalidate();
	}

	/**
	 * Opens ChapterActivity for the item, using the book name as both the name and the save path;
	 * isnewbook and ischangeurl are passed through unchanged.
	 */
	final void downBook(final TopItem item, final boolean isnewbook,
			boolean ischangeurl) {
		Intent intent = new Intent();
		intent.setClass(this, ChapterActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("issearchbook", true);
		data.putBoolean("isnewbook", isnewbook);
		data.putBoolean("ischangeurl", ischangeurl);
		data.putString("bookName", item.getBookname());
		data.putString("bookSavePath", item.getBookname());
		data.putString("bookPath", item.getChapterUrl());
		data.putString("bookSite", item.getBooksite());
		data.putString("bookAuthor", item.getAuthor());
		data.putString("bookLastdate", item.getUpdatetime());
		data.putString("bookLastupdate", item.getChapter());
		data.putString("bookContent", item.getContent());
		intent.putExtras(data);
		startActivity(intent);
	}

	private void loadconfig() {
		AppSettings.loadAllPreferences(this);
		AppSettings.getListBgBitmap(this);
	}

	/**
	 * Fetches page tempNumber into a scratch list and returns true only when it got items;
	 * pageNumber then advances and each item, with its name sanitized for file use, is posted to
	 * messageHandler. A null source, a non-positive page, no results after the retry, or any
	 * exception returns false.
	 */
	final boolean openPage() {
		if (topget == null) {
			return false;
		}
		if (listItems == null) {
			return false;
		}
		if (tempNumber <= 0) {
			return false;
		}
		ArrayList tempItems = new ArrayList();
		try {
			topget.getTopList(tempNumber, tempItems);
			// retry once after a short pause when the first request returned nothing
			if (tempItems.size() <= 0) {
				Thread.sleep(2000);
				topget.getTopList(tempNumber, tempItems);
			}
			if (tempItems.size() <= 0) {

				return false;

			} else {
				// pageNumber moves only on success, so the next doTopUpdate requests a failed page
				// again.
				pageNumber = tempNumber;
				for (int i = 0; i < tempItems.size(); i++) {
					TopItem item=(TopItem) tempItems.get(i);
					String content=item.getBookname();
					item.setBookname(BookFileUtil.sanitizeFileName(content));
					// Items go through the handler, so listItems and the adapter are changed on
					// the handler's thread rather than the caller's.
					Message msg = messageHandler.obtainMessage(0, item);
					messageHandler.sendMessage(msg);
				}
				return true;
			}

		} catch (Exception e) {

		} finally {
			// Clearing the scratch list leaves the posted items intact, since each message keeps
			// its own reference.
			tempItems.clear();
			tempItems = null;
		}
		return false; 
	}

	/**
	 * Carries the same extras as downBook, except that the save path is cache/temp and both flags
	 * are false.
	 */
	final void openPrevIntent(final TopItem item) {
		Intent intent = new Intent();
		intent.setClass(this, ChapterActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("issearchbook", true);
		data.putBoolean("isnewbook", false);
		data.putBoolean("ischangeurl", false);
		data.putString("bookName", item.getBookname());
		data.putString("bookSavePath", "cache/temp");
		data.putString("bookPath", item.getChapterUrl());
		data.putString("bookSite", item.getBooksite());
		data.putString("bookAuthor", item.getAuthor());
		data.putString("bookLastdate", item.getUpdatetime());
		data.putString("bookLastupdate", item.getChapter());
		data.putString("bookContent", item.getContent());
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Carries the same extras as downBook with isnewbook true, but bookSavePath comes from
	 * oldbookname while bookName stays the item's name.
	 */
	final void openSaveAsIntent(final TopItem item, String oldbookname) {
		Intent intent = new Intent();
		intent.setClass(this, ChapterActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("issearchbook", true);
		data.putBoolean("isnewbook", true);
		data.putBoolean("ischangeurl", false);
		data.putString("bookName", item.getBookname());
		data.putString("bookSavePath", oldbookname);
		data.putString("bookPath", item.getChapterUrl());
		data.putString("bookSite", item.getBooksite());
		data.putString("bookAuthor", item.getAuthor());
		data.putString("bookLastdate", item.getUpdatetime());
		data.putString("bookLastupdate", item.getChapter());
		data.putString("bookContent", item.getContent());
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Starts BookSearchActivity with the name under searchName, using request code 0.
	 */
	final void openSearchIntent(String bookname) {
		Intent intent = new Intent();
		intent.setClass(this, BookSearchActivity.class);
		Bundle xmlbundle = new Bundle();
		xmlbundle.putString("searchName", bookname);
		intent.putExtras(xmlbundle);
		startActivityForResult(intent, 0);
	}

	/**
	 * Asks for another book name, prefilled with the current one plus _1 (Foo becomes Foo_1).
	 * SaveAsClickListener2 receives the text field and the item, and the cancel button only closes
	 * the dialog.
	 */
	final void saveAs(final TopItem item) {
		EditText et = new EditText(this);
		et.setText(item.getBookname() + "_1");
		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.s3))
				.setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),
						new SaveAsClickListener2(this, et, item))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), null)
				.show();
	}

	/**
	 * Second prompt for an existing book: one button calls downBook with ischangeurl true, another
	 * with it false, and the neutral button only dismisses.
	 */
	final void selectOverUpdate(final TopItem item) {
		final String bookpath = item.getBookname();
		String message = "《" + bookpath + "》"
				+ AareadApp.getResourceText(R.string.se);
		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.sq))
				.setMessage(message)
				.setPositiveButton(
						AareadApp.getResourceText(R.string.sf),
						new DownBookUrlClickListener(this, item))
				.setNeutralButton(AareadApp.getResourceText(R.string.jb),
						new DismissClickListener(this))
				.setNegativeButton(
						AareadApp.getResourceText(R.string.sg),
						new DownBookClickListener(this, item))
				.show();
	}

	/**
	 * When the rule behind the page source says items must be built first, an UpdateItemTask
	 * handles the position; otherwise the dialog opens at once. topget must be an ExpTop here, or
	 * the cast throws and TopItemClickListener catches it.
	 */
	final void selectTop(final int position) {
		if (((ExpTop) topget).topdefine.rulebookneedscreate) {
			if (Build.VERSION.SDK_INT >= 11) {
				new UpdateItemTask(this, position).executeOnExecutor(
						Executors.newCachedThreadPool(), new String[0]);
			} else {
				new UpdateItemTask(this, position).execute(new String[0]);
			}
		} else {
			directselectTop(position);
		}
	}

	/**
	 * Shown when a folder named after the book exists, offering SelectOverUpdateListener,
	 * UpdateNeutralListener or saving under a new name through SaveAsClickListener.
	 */
	private void selectUpdate(final TopItem item, final String bookpath) {
		String message = "《" + bookpath + "》"
				+ AareadApp.getResourceText(R.string.sn)
				+ item.getBookname() + AareadApp.getResourceText(R.string.so)
				+ item.getAuthor()
				+ AareadApp.getResourceText(R.string.sp)
				+ item.getAuthor();
		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.sq))
				.setMessage(message)
				.setPositiveButton(
						AareadApp.getResourceText(R.string.sd),
						new SelectOverUpdateListener(this, item))
				.setNeutralButton(
						AareadApp.getResourceText(R.string.s1),
						new UpdateNeutralListener(this, item))
				.setNegativeButton(
						AareadApp.getResourceText(R.string.s2),
						new SaveAsClickListener(this, item)).show();
	}


	/**
	 * With volume-key paging on, volume up and down page the list and are consumed on both press
	 * and release, so the volume does not change; other keys are dispatched normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (AppSettings.isValueKey) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doscroll(-1);
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					doscroll(1);
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so that the views inflate
		// with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bu);
		Window window=getWindow();
		
		TopActivityStyle.apply(this, window);
		
		txtviewtitle = (TextView) findViewById(R.id.gf);
		Button btn = (Button) findViewById(R.id.aa);
		btn.setOnClickListener(new FinishClickListener(this));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		loadingView = inflater.inflate(R.layout.an, null);
		buttomview = inflater.inflate(R.layout.ag, null);
		Bundle bundle = getIntent().getExtras();
		topname = bundle.getString("TopName");
		sitename = bundle.getString("SiteName");
		// openPage returns false while topget is null, so the list stays empty in that case.
		topget = Sitemanager.loadTopGetClass(sitename, topname);
		
		listview = (ListView) findViewById(R.id.hp);
		// Both footers are added before setAdapter, as older Android versions require; the loading
		// footer is removed again just before doTopUpdate adds it back.
		listview.addFooterView(loadingView);
		listview.addFooterView(buttomview);
		cad = new TopTableAdapter(this, R.layout.bh, listItems);
		listview.setAdapter(cad);
		listview.setOnItemClickListener(mItemClickListenter);
		
		txtviewtitle.setText(topname);
		listview.bringToFront();
		buttomview.setOnClickListener(new LoadMoreClickListener(this));
		listview.removeFooterView(loadingView);
		// This starts the first page load; progressDialog is only configured here.
		doTopUpdate();
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp
				.getResourceText(R.string.tf));
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
	}

	/**
	 * Stops the page source, empties the adapter and the list, and cancels any running page task.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dofinish();
		if (cad != null) {
			cad.clear();
		}
		if (listItems != null) {
			listItems.clear();
		}
		if (topLoadTask != null){
			try {
				topLoadTask.cancel(true);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Maps paging keys to screen scrolls. Up, left, page up, the symbol key and raw codes 105 and
	 * 125 go up; down, right, center, the charset key, page down and raw codes 106 and 126 go
	 * down.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int temp = keyCode;
		// A keyCode of 0 falls back to the scan code, so keys without a mapped code can still
		// page.
		if (temp == 0) {
			temp = event.getScanCode();
		}

		if ((temp == KeyEvent.KEYCODE_DPAD_UP)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_DPAD_DOWN)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_DPAD_RIGHT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_DPAD_LEFT)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_DPAD_CENTER)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_PICTSYMBOLS)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_SWITCH_CHARSET)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_PAGE_UP)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_PAGE_DOWN)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
			return true;
		} else if (((temp == 105) || (temp == 125))
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(-1);
			return true;
		} else if (((temp == 106) || (temp == 126))
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			docrollkey(1);
			return true;
		} else if ((temp == KeyEvent.KEYCODE_MEDIA_PREVIOUS)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Media and headset keys page only when the wire-key setting is on; otherwise they
			// return false and stay unhandled.
			if (AppSettings.isWireKey) {
				doscroll(-1);
			} else {
				return false;
			}
			return true;
		} else if ((temp == KeyEvent.KEYCODE_MEDIA_NEXT || temp == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| temp == KeyEvent.KEYCODE_HEADSETHOOK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (AppSettings.isWireKey) {
				doscroll(1);
			} else {
				return false;
			}
			return true;
		} else {
			return super.onKeyDown(temp, event);
		}
	}

	/**
	 * Reloads preferences and the list background on every resume, so settings changed on other
	 * screens apply here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadconfig();
	}

	 /**
	  * Set at construction, before onCreate attaches it to the list.
	  */
	 private AdapterView.OnItemClickListener mItemClickListenter = new TopItemClickListener(this);
}
