/*
 * Shows a book's details and chapter list, and copies the pages of a chosen chapter into the
 * chapter at a fixed position of another book. open() clears the previous state, shows the dialog
 * and creates a BookDownloadTask over cacheDir that reports back through the ChapterUpdateCallback
 * methods. onTrancate rebuilds the list, onChapterFresh finds the matching row and asks for
 * confirmation, and onChapterUpdateAndOpen copies the pages and starts the reader. The target book
 * comes from setSession, and every step that touches it is skipped while it is null.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.style.ActivityStyle;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;

public class BookDownloadDialog extends BaseDialog implements ChapterUpdateCallback
{
	private TextView titleView;
	private TextView authorView;
	private TextView chapterCountView;
	private TextView siteView;
	private TextView extraView;
	private TextView updateView;
	private ImageView coverView;
	private CheckBox checkBox;
	/**
	 * Rows shown in the list, taken from session.getChapters() in reloadChapters. It stays null
	 * until the first reload.
	 */
	private ArrayList chapters = null;
	
	private ListView listView;
	
	private ChapterListAdapter adapter = null;
	
	/**
	 * Folder relative to AppSettings.aaReadPath where the task works and where book.img and the
	 * source pages are read.
	 */
	private String cacheDir = "cache/temp";
	private BookInfo bookInfo;
	private SiteInfo site = null;
	private Bitmap cover = null;
	/**
	 * session is the task this dialog creates for cacheDir. boundSession is supplied by setSession
	 * and receives the copied pages.
	 */
	private BookDownloadTask session = null;
	private BookDownloadTask boundSession = null;
	
	public BookDownloadDialog(Context context, int theme)
	{
		super(context, theme);
	}
	
	/**
	 * position indexes boundSession's chapters as the copy target. chapterIndex indexes this
	 * dialog's chapters as the copy source.
	 */
	private int position = 0;
	private int chapterIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.i);
		
		initDialog();
		
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	    
	    ActivityStyle.apply(getContext(), this.getWindow());

		this.listView = (ListView)findViewById(R.id.b9);
		this.titleView = (TextView)findViewById(R.id.k);
		this.authorView = (TextView)findViewById(R.id.b0);
		this.chapterCountView = (TextView)findViewById(R.id.b1);
		this.siteView = (TextView)findViewById(R.id.b2);
		this.extraView = (TextView)findViewById(R.id.b4);
		this.updateView = (TextView)findViewById(R.id.b3);
		this.coverView = (ImageView)findViewById(R.id.az);
		this.checkBox = (CheckBox)findViewById(R.id.b5);
		
		// The extra line and the check box of the shared layout are not used in this dialog.
		this.extraView.setVisibility(View.GONE);
		this.checkBox.setVisibility(View.GONE);
		
		Button btn1 = (Button) findViewById(R.id.a_);
		btn1.setOnClickListener(new DismissClickListener3(this));

		this.setOnKeyListener(new DismissKeyListener(this));
		findViewById(R.id.aa).setEnabled(false);
		findViewById(R.id.a8).setEnabled(false);
		findViewById(R.id.a9).setEnabled(false);

		// Back cancels the dialog, but a touch outside it does not.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		
		listView.setOnItemClickListener(itemClickListener);
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView adapter, View view, int position, long id)
		{
			showChapterDialog(position);
		}
	};
	
	/**
	 * Stores pos as chapterIndex before the null check, so a later onChapterUpdateAndOpen copies
	 * from this row even when no confirmation is shown.
	 */
	private void showChapterDialog(int pos)
	{
		this.chapterIndex = pos;
		if (this.boundSession != null)
		{
			// position must be a valid index into the bound chapters, or get throws.
			ChapterItem chapter = (ChapterItem) this.boundSession.getChapters().get(this.position);
			ChapterItem selected = (ChapterItem) this.chapters.get(pos);
			
			String msg = AareadApp.getResourceText(R.string.l6) + "  " + selected.name + "  " + AareadApp.getResourceText(R.string.l7) + "  " + chapter.name;
			AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(AareadApp.getResourceText(R.string.jd)).setMessage(msg).create();
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, AareadApp.getResourceText(R.string.jd), new ChapterConfirmListener(this, selected));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, AareadApp.getResourceText(R.string.jb), new CancelClickListener2(this));
			dialog.show();
		}
	}
	
	/**
	 * Unchecks every row and then checks only selectedItem, so the task sees one checked chapter
	 * when updateAndOpen runs.
	 */
	void markSelected(ChapterItem selectedItem)
	{
		int K = this.chapters.size();
		ChapterItem chapterX = null;
		for(int i = 0; i < K; i++)
		{
			chapterX = (ChapterItem)this.chapters.get(i);
			chapterX.checked = false;
		}
		selectedItem.checked = true;
		this.session.updateAndOpen(activity);
	}
	
	/**
	 * Starts the reader on the bound book at position, passing its key as the save path. It then
	 * resets the bound task, dismisses this dialog and finishes the host activity.
	 */
	private void openReader(ChapterItem downloadChapter)
	{
		if (this.boundSession != null)
		{
			Intent intent = new Intent();
			intent.setClass(activity, VipImageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("issearchbook", false);
			bundle.putString("bookName", this.boundSession.getBookInfo().bookName);
			bundle.putString("bookSavePath", this.boundSession.getBookKey());
			bundle.putInt("position", this.position);
			bundle.putBoolean("isAuto", true);
			bundle.putBoolean("isfromchapter", false);
			intent.putExtras(bundle);
			this.boundSession.reset();
			activity.startActivity(intent);
			this.dismiss();
			activity.finish();
		}
	}

	/**
	 * Fills the header from bookInfo. Any exception is printed, and the remaining header fields
	 * keep their previous text.
	 */
	private void refreshInfo()
	{
		BookInfo info = this.bookInfo;
		if(info != null)
		{
			try
			{
				// A cacheDir that does not start with "cache" is shown as the title in place of
				// the book name.
				if((this.cacheDir != null) && (!this.cacheDir.startsWith("cache")))
				{
					this.titleView.setText(this.cacheDir);
				}
				else
				{
					this.titleView.setText(info.bookName);
				}
				// A fixed fallback text replaces an author that is null, empty or the literal
				// string "null".
				String author = "\u672a\u77e5";
				if((info.author != null) && (info.author.length() > 0))
				{
					author = info.author;
					if(author.equals("null"))
						author = "\u672a\u77e5";
				}
				this.authorView.setText("\u4f5c\u8005\uff1a" + author);
				this.chapterCountView.setText("\u7ae0\u8282\uff1a\u5171" + this.chapters.size());
				// open() clears site, so the lookup by bookPath runs once for each opened book.
				if(this.site == null)
					this.site = Sitemanager.findSiteInfo(info.bookPath);
				if(this.site != null)
				{
					this.siteView.setText("\u7ad9\u70b9\uff1a" + this.site.getName());
					String host = site.getAddress();
					// VIP chapters of these sites cannot be downloaded
					if((host.equals("www.qidian.com")) || (host.equals("www.17k.com")) || 
							(host.equals("book.zongheng.com")) || (host.equals("vip.book.sina.com.cn")) || 
							(host.equals("chuangshi.qq.com")))
					{
						Toast.makeText(activity, "\u63d0\u793a\uff1a\u8be5\u7ad9\u70b9\u5c0f\u8bf4\u7684VIP\u7ae0\u8282\u65e0\u6cd5\u4e0b\u8f7d\u3002", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					this.siteView.setText("\u7ad9\u70b9\uff1a\u672a\u77e5");
				}
				this.updateView.setText("\u6700\u65b0\uff1a" + info.lastupdate);
				String imagefile = AppSettings.aaReadPath + File.separator + this.cacheDir + File.separator + "book.img";
				// A bitmap is decoded only when there is none or the old one was recycled, so
				// repeated refreshes reuse the same cover.
				if((this.cover == null) || (this.cover.isRecycled()))
				{
					this.cover = BookFileUtil.decodeFile(imagefile, 2, Bitmap.Config.RGB_565);
				}
				if((this.cover != null) && (!this.cover.isRecycled()))
				{
					this.coverView.setImageBitmap(this.cover);
				}
				else
				{
					// A missing or undecodable book.img falls back to the default drawable.
					this.coverView.setImageResource(R.drawable.ck);
				}
			}
			catch(Exception ex)
			{
				ThrowableExtension.printStackTrace(ex);
			}
		}
	}

	/**
	 * Resets the stored book (modify time 0, version "2.0", current chapter 0), saves it, rebuilds
	 * the adapter from the task's chapters and asks the task to refresh.
	 */
	private void reloadChapters()
	{
		BookInfo b = this.bookInfo;
		BookFileUtil.saveModifyTime(this.cacheDir, b, 0L);
		b.version = "2.0";
		b.currentchapter = 0;
		this.session.setBookInfo(b);
		this.session.saveBook();
		// chapters must be set before refreshInfo, which reads chapters.size().
		this.chapters = this.session.getChapters();
		this.adapter = new ChapterListAdapter(activity, R.layout.w, this.chapters);
		this.adapter.setCurrentTitle(this.cacheDir);
		this.listView.setAdapter(this.adapter);
		this.refreshInfo();
		this.session.refreshBook(activity);
	}
	
	@Override
	public void onTrancate()
	{
		reloadChapters();
	}

	@Override
	public void onBookDelete()
	{
		
	}
	
	@Override
	public void beforeBookDelete()
	{
		
	}
	
	/**
	 * Releases the previous task and list before showing the dialog. position is the target index
	 * in the bound book.
	 */
	public void open(BookInfo book, int position)
	{
		if(this.session != null)
		{
			this.session.reset();
			this.session = null;
		}
		this.site = null;
		if(this.chapters != null)
		{
			this.chapters.clear();
			this.listView.setAdapter(null);
			this.adapter = null;
			this.chapters = null;
		}
		this.position = position;
		// show() creates the dialog on first use, so the views found in onCreate exist before the
		// task reports back.
		this.show();
		
		this.bookInfo = book;
		this.session = new BookDownloadTask(this.cacheDir, book.bookName);
		this.session.addListener(this);
		// The task registered just above reports its results through this dialog's callback
		// methods.
		this.session.truncateBook(activity);
	}
	
	public void setSession(BookDownloadTask session)
	{
		this.boundSession = session;
	}
	
	/**
	 * Drops the task and both sessions. Later callbacks then skip every bound-book step.
	 */
	public void close()
	{
		if(this.session != null)
		{
			this.session.reset();
			this.session = null;
			this.adapter.clear();
		}
		site = null;
		boundSession = null;
	}
	
	/**
	 * The image view is cleared before the bitmap is recycled, so it never draws a recycled
	 * bitmap.
	 */
	public void reset()
	{
		if(this.coverView != null)
			this.coverView.setImageBitmap(null);
		if((this.cover != null) && (!this.cover.isRecycled()))
		{
			this.cover.recycle();
		}
		this.cover = null;
		if(this.chapters != null)
		{
			this.chapters.clear();
			this.adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Scans from the end for the last row whose name equals the bound chapter's name. For names
	 * A,B,A and target A, index is 2. With no match, index stays 0.
	 */
	@Override
	public void onChapterFresh()
	{
		if (this.boundSession != null)
		{
			refreshInfo();
			ChapterItem chapter = (ChapterItem) this.boundSession.getChapters().get(this.position);
			int index = 0;
			int K = this.chapters.size();
			ChapterItem ch;
			for(int i = K - 1; i >= 0; i--)
			{
				ch = (ChapterItem)this.chapters.get(i);
				if(ch.name.equals(chapter.name))
				{
					index = i;
					break;
				}
			}
			listView.setSelected(true);
			listView.requestFocus();
			listView.bringToFront();
			listView.setSelection(index);
			adapter.setSelectedPosition(index);
			adapter.notifyDataSetChanged();
			listView.postInvalidate();
			// The method returns only when index is 0 and position is not 0. Example: position 3
			// with no match returns here, while position 0 shows the dialog for row 0.
			if(index == 0 && index != this.position) return;
			showChapterDialog(index);
		}
	}

	@Override
	public void onChapterUpdate()
	{
		
	}
	
	/**
	 * Copies the page files of chapters[chapterIndex] into the bound chapter at position, renames
	 * that chapter, saves the book and opens the reader.
	 */
	@Override
	public void onChapterUpdateAndOpen()
	{
		this.adapter.notifyDataSetChanged();
		listView.postInvalidate();
		
		if (this.boundSession != null)
		{
			ChapterItem chapter = (ChapterItem) this.boundSession.getChapters().get(this.position);
			ChapterItem downloadChapter = (ChapterItem) this.chapters.get(this.chapterIndex);
			// A source chapter with no pages leaves the target unchanged and opens nothing.
			if(downloadChapter.pageCount() > 0)
			{
				// The target's old cached files are deleted before the new page names are
				// appended.
				chapter.deleteCachedFiles(this.boundSession.getBookKey());
				for (int i = 0; i < downloadChapter.pageCount(); i++)
				{
					String pname = downloadChapter.getPage(i);
					chapter.addPage(pname);

					String f1 = AppSettings.aaReadPath + File.separator + this.cacheDir + File.separator + pname;
					String f2 = AppSettings.aaReadPath + File.separator + this.boundSession.getBookKey() + File.separator + pname;
					File file1 = new File(f1);
					File file2 = new File(f2);
					try
					{
						// A failed copy is logged and skipped, but the page name is still added. A
						// previewed book lives in cacheDir itself: its page is in place already.
						if (!file1.equals(file2))
							BookFileUtil.copyFile(file1, file2);
					}
					catch (Exception ex)
					{
						ThrowableExtension.printStackTrace(ex);
					}
				}
				// The name and dir are taken over only after every page is handled, and saveBook
				// persists them before the reader starts.
				chapter.name = downloadChapter.name;
				chapter.dir = downloadChapter.dir;
				
				this.boundSession.saveBook();
				this.openReader(chapter);
			}
		}
	}
}
