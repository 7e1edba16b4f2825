/*
 * Shows the details of a book being imported and offers to open it. showBook resets any earlier
 * task, records the book and its save path, shows the dialog and starts a BookDownloadTask on the
 * temporary folder with truncateBook. The task calls back onTrancate, which runs importBook, and
 * onChapterFresh, which repaints the views. moveCoverAndOpen, called from outside this class,
 * copies the cover into the saved folder and opens ChapterActivity for the book.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;

public class BookInfoDialog extends BaseDialog implements ChapterUpdateCallback {
	private TextView titleView;
	private TextView authorView;
	private TextView statusView;
	private TextView siteView;
	private TextView hiddenView;
	private TextView updateView;
	private ImageView coverView;
	private CheckBox hiddenCheckBox;
	private BookInfo bookInfo;

	/**
	 * Folder relative to AppSettings.aaReadPath where the import task works and where the book.img
	 * cover is read from.
	 */
	private String tempPath = "cache/temp";
	/**
	 * Folder relative to aaReadPath taken from showBook; the cover is copied there and
	 * ChapterActivity receives it as bookSavePath.
	 */
	private String savedPath;
	/**
	 * Looked up from bookInfo.bookPath on the first refresh after showBook clears it, then reused
	 * for later refreshes.
	 */
	private SiteInfo siteInfo = null;
	/**
	 * showBook sets this to null so that the next refresh decodes the cover of the new book.
	 */
	private Bitmap coverBitmap = null;

	/**
	 * showBook calls reset on the previous task before it creates the next one.
	 */
	private BookDownloadTask importTask = null;

	
	public BookInfoDialog(Context context, int theme) {
		super(context, theme);
	}
	 
	
	
	/**
	 * The positive and negative buttons are handled by ActivityCallback and CancelDialogListener.
	 */
	final void showConfirmDialog() {
		// Both buttons are attached to the built AlertDialog after create() and before show().
		AlertDialog builder = new AlertDialog.Builder(activity).setTitle(AareadApp.getResourceText(R.string.ja)).setMessage(AareadApp.getResourceText(R.string.kp)).create();
		builder.setButton(AlertDialog.BUTTON_POSITIVE, AareadApp.getResourceText(R.string.jd), new ActivityCallback(this));
		builder.setButton(AlertDialog.BUTTON_NEGATIVE, AareadApp.getResourceText(R.string.jb), new CancelDialogListener());
		builder.show();
	}
	
	/**
	 * Fills every view from bookInfo and does nothing before showBook has set it. Any exception is
	 * printed, and the views filled before it keep their new values.
	 */
	private void refreshInfoViews() {
		if (bookInfo != null) {
			try {
				BookInfo info = bookInfo;
				// A tempPath outside the cache folder is shown as the title; otherwise the book
				// name is shown.
				if (tempPath != null && !tempPath.startsWith("cache")) {
					titleView.setText(tempPath);
				} else {
					titleView.setText(info.bookName);
				}
				// The author falls back to a resource text when it is null, empty, or the literal
				// text "null"; for example, an author of "null" shows the same as no author.
				String bookAuthor = AareadApp.getResourceText(R.string.cn);
				if (info.author != null && info.author.length() > 0) {
					bookAuthor = info.author;
					if (bookAuthor.equals("null")) {
						bookAuthor = AareadApp.getResourceText(R.string.cn);
					}
				} 
				authorView.setText(AareadApp.getResourceText(R.string.bw) + bookAuthor);
				
				statusView.setText(AareadApp.getResourceText(R.string.bz));
				
				if (siteInfo == null) {
					siteInfo = Sitemanager.findSiteInfo(info.bookPath);
				}
				if (siteInfo != null) {
					siteView.setText(AareadApp.getResourceText(R.string.c1) + siteInfo.getName());
				} else {
					siteView.setText(AareadApp.getResourceText(R.string.c1) + AareadApp.getResourceText(R.string.cn));
				}
				
				updateView.setText(AareadApp.getResourceText(R.string.by) + info.lastupdate);
				
				// With tempPath "cache/temp", the cover is read from
				// <aaReadPath>/cache/temp/book.img.
				String coverPath = AppSettings.aaReadPath + File.separator + tempPath  + File.separator + "book.img";
				// The cover is decoded once per shown book and reused until it is recycled. It is decoded as
				// RGB_565.
				if (coverBitmap == null || coverBitmap.isRecycled()) {
					coverBitmap = BookFileUtil.decodeFile(coverPath, 2, Bitmap.Config.RGB_565);
				}

				if (coverBitmap != null && !coverBitmap.isRecycled()) {
					coverView.setImageBitmap(coverBitmap);
				} else {
					// When no usable bitmap results, a bundled drawable is shown instead.
					coverView.setImageResource(R.drawable.ck);
				}
			} catch (Exception ex) {
				ThrowableExtension.printStackTrace(ex);
			}
		}
	}
	
	/**
	 * Runs once the task reports truncation. It passes a last-update time of 0 to saveModifyTime,
	 * marks the info as version "2.0" with chapter 0 current, and gives the info to the task,
	 * which saves it. It then repaints the views and has the task refresh the book with the
	 * activity.
	 */
	private void importBook() {
		BookInfo info = bookInfo;
		long lastUpdateTime = 0;
		BookFileUtil.saveModifyTime(tempPath, info, lastUpdateTime);
		info.version = "2.0";
		info.currentchapter = 0;
		importTask.setBookInfo(info);
		importTask.saveBook();
		refreshInfoViews();
        importTask.refreshBook(activity);
	}

	/**
	 * show() runs onCreate on the first display, which binds the views that later refreshes fill.
	 * bookInfo and the new task are set after show(), so no refresh can use the old book once its
	 * cached site and cover are cleared.
	 */
	public void showBook(BookInfo info, String bookPath) {
		if (importTask != null) {
			importTask.reset();
			importTask = null;
		}
		siteInfo = null;
		coverBitmap = null;
		show();
		
		savedPath = bookPath;
		bookInfo = info;
		importTask = new BookDownloadTask(tempPath, info.bookName);
		importTask.addListener(this);
		// onTrancate, received through the callback registered by addListener, runs importBook.
		importTask.truncateBook(activity);
	}
	
	/**
	 * Binds the views from the layout, hides hiddenView and hiddenCheckBox, wires the start and
	 * cancel buttons and the back-key listener, and allows cancelling but not by a touch outside.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h);
		initDialog();
		Window w = getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM restores the default link between the window and the
		// input method.
		w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);


		titleView = (TextView) findViewById(R.id.k);
		authorView = (TextView) findViewById(R.id.b0);
		statusView = (TextView) findViewById(R.id.b1);
		siteView = (TextView) findViewById(R.id.b2);
		hiddenView = (TextView) findViewById(R.id.b4);
		updateView = (TextView) findViewById(R.id.b3);
		coverView = (ImageView) findViewById(R.id.az);
		hiddenCheckBox = (CheckBox) findViewById(R.id.b5);

		hiddenView.setVisibility(View.GONE);
		hiddenCheckBox.setVisibility(View.GONE);
		
		Button startButton = (Button) findViewById(R.id.a_);
		startButton.setOnClickListener(new BookInfoStartClickListener(this));
		this.setOnKeyListener(new BookInfoDialogKeyListener(this));
		Button cancelButton = (Button) findViewById(R.id.aa);
		cancelButton.setOnClickListener(new BookInfoCancelClickListener(this));

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onTrancate() {
		importBook();
	}


	/**
	 * The remaining callbacks are left empty; only truncation and refresh affect this dialog.
	 */
	@Override
	public void onChapterUpdate() {
	}

	@Override
	public void onChapterUpdateAndOpen() {
	}

	@Override
	public void onChapterFresh() {
		refreshInfoViews();
	}


	/**
	 * Needs showBook to have set savedPath and bookInfo. A failed copy is printed and ignored. The
	 * activity is then started with issearchbook and isAuto set to false, the dialog is dismissed,
	 * and the owning activity is finished.
	 */
	public void moveCoverAndOpen() {
		String src = AppSettings.aaReadPath + File.separator + tempPath + File.separator + "book.img";
		String dest = AppSettings.aaReadPath + File.separator + savedPath + File.separator  + "book.img";
		try {
			File source = new File(src);
			File target = new File(dest);
			BookFileUtil.copyFile(source, target);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		Intent intent = new Intent();
		intent.setClass(activity, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putString("bookName", bookInfo.bookName);
		bundle.putString("bookSavePath", savedPath);
		bundle.putBoolean("isAuto", false);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		dismiss();
		activity.finish();
	}
	
	@Override
	public void onBookDelete() {
	}
	
	@Override
	public void beforeBookDelete() {
	}


}
