/*
 * Builds a book detail screen from intent extras: a header line with name, author and description,
 * a three-item action grid, and a chapter list. onCreate creates the list, adapter and progress
 * dialog, then starts a ChapterOverLoadTask. loadChapters fills the shared chapters list from the
 * site's PageInterface, and showList attaches the adapter. openChapterActivity hands the book
 * fields on to ChapterActivity, and onDestroy cancels the task and drops its view and data
 * references.
 */
package com.torberix.download;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * This class shows a detail page of a book with its chapter list.
 */
public class ChapterOverActivity extends BaseActivity {

	private BookInfo bookInfo;
	/**
	 * The same list object is given to the adapter in onCreate, and loadChapters appends to it.
	 */
	private ArrayList chapters;
	private ChapterListAdapter adapter;
	private ListView listView = null;
	private ProgressDialog progressDialog = null;

	private AsyncTask loadTask;

	/**
	 * Parallel to gridLabels; buildAdapter reads images[i] for every label, so this must be at
	 * least as long.
	 */
	int[] gridImages = { R.drawable.bl, R.drawable.cr, R.drawable.dj };
	String[] gridLabels = {
			AareadApp.getResourceText(R.string.la),
			AareadApp.getResourceText(R.string.ll),
			AareadApp.getResourceText(R.string.jb) };
	private GridView gridView;

	/**
	 * Each row is a map whose itemImage and itemText values bind to R.id.dz and R.id.e0 in layout
	 * R.layout.ak.
	 */
	private SimpleAdapter buildAdapter(String[] words, int[] images) {
		ArrayList data = new ArrayList();
		for (int i = 0; i < words.length; i++) {
			HashMap map = new HashMap();
			map.put("itemImage", images[i]);
			map.put("itemText", words[i]);
			data.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(
				this,
				data,
				R.layout.ak,
				new String[] { "itemImage", "itemText" },
				new int[] { R.id.dz, R.id.e0 });
		return adapter;
	}

	private PageInterface findPage(String path) {
		return Sitemanager.findPageInterface(path);
	}

	/**
	 * Does nothing when the dialog was never created or has been released in onDestroy.
	 */
	final void showProgress() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	void openChapterActivity(boolean changeUrl) {
		Intent intent = new Intent();
		intent.setClass(this, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", true);
		bundle.putBoolean("isnewbook", false);
		bundle.putBoolean("ischangeurl", changeUrl);
		bundle.putString("bookName", bookInfo.bookName);
		// The save path is the book name itself.
		bundle.putString("bookSavePath", bookInfo.bookName);
		bundle.putString("bookPath", bookInfo.bookPath);
		bundle.putString("bookAuthor", bookInfo.author);
		bundle.putString("bookLastdate", bookInfo.lastdate);
		bundle.putString("bookLastupdate", bookInfo.lastupdate);
		bundle.putString("bookContent", bookInfo.content);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	final void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	final void loadChapters() {
		// Without a matching PageInterface the list is left as it was. Results are copied into
		// ChapterItems and appended without clearing first, so a second call adds duplicates.
		PageInterface page = findPage(bookInfo.bookPath);
		if (page != null) {
			ArrayList ms = new ArrayList();
			page.getChapterList(bookInfo, bookInfo.bookPath, ms, null);
			for (int i = 0; i < ms.size(); i++) {
				ChapterItem item = new ChapterItem();
				item.copyFrom((ListItem)ms.get(i));
				chapters.add(item);
			}
			ms.clear();
		}
	}

	final void showList() {
		// Touches views, so it has to run on the UI thread.
		listView.setAdapter(adapter);
		listView.requestFocus();
		listView.bringToFront();
	}

	private void initGrid() {
		gridView = (GridView) findViewById(R.id.a6);
		gridView.setNumColumns(3);
		gridView.setAdapter(buildAdapter(gridLabels, gridImages));
		gridView.setOnItemClickListener(new ChapterOverItemClickListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so it affects the views inflated below.
		AppSettings
				.applyTheme(this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.aq);

		// Requires launch extras; a missing bundle throws here.
		Bundle b = getIntent().getExtras();
		bookInfo = new BookInfo();
		bookInfo.bookName = b.getString("bookName");
		bookInfo.bookPath = b.getString("bookPath");
		bookInfo.author = b.getString("bookAuthor");
		bookInfo.lastdate = b.getString("bookLastdate");
		bookInfo.lastupdate = b.getString("bookLastupdate");
		bookInfo.content = b.getString("bookContent");

		String text = "《" + bookInfo.bookName + "》"+
			AareadApp.getResourceText(R.string.mn) +
			AareadApp.getResourceText(R.string.so) + bookInfo.author +
			AareadApp.getResourceText(R.string.sp) + bookInfo.content;

		TextView titleInfo = (TextView) findViewById(R.id.et);
		titleInfo.setText(text);
		
		chapters = new ArrayList();
		
		adapter = new ChapterListAdapter(this, R.layout.w, chapters);
		adapter.setCurrentTitle("/cache/tmp");
		adapter.setShowChecks(false);
		
		listView = (ListView) findViewById(R.id.a7);

		initGrid();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setMessage(AareadApp.getResourceText(R.string.l0));

		ChapterOverLoadTask loadTask = new ChapterOverLoadTask(this);
		// On API 11 and later AsyncTask.execute runs tasks one at a time. A fresh cached pool lets
		// this load start without waiting for other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			this.loadTask = loadTask.executeOnExecutor(Executors.newCachedThreadPool());
		} else {
			this.loadTask = loadTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (loadTask != null) {
			try {
				// cancel(true) may interrupt the running task; any exception is ignored so
				// teardown continues.
				loadTask.cancel(true);
			} catch (Exception e) {
			}
			loadTask = null;
		}
		chapters.clear();
		chapters = null;
		bookInfo = null;
		listView = null;
		hideProgress();
		progressDialog = null;
		adapter = null;
		gridView = null;
		super.onDestroy();
	}

	final void closeActivity() {
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first back press, not its repeats, closes the screen. Back is always
			// consumed, while other keys go to the default handling.
			if ((event.getAction() == KeyEvent.ACTION_DOWN)
					&& (event.getRepeatCount() == 0)) {
				closeActivity();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings
				.applyWindowSettings(this);
	}
}
