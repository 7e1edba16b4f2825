/*
 * Shows a book's details and chapter list in a dialog, driving two BookDownloadTask objects
 * through the ChapterUpdateCallback methods. setBook clears the previous book, shows the dialog
 * and starts a truncate on a new downloader for cachePath. The onTrancate and onChapterUpdate
 * callbacks call startDownload. Its first call creates cachedDownloader and runs LoadChaptersTask,
 * and each later call opens ChapterActivity. A tapped chapter gets a confirm prompt only once
 * cachedDownloader exists. Confirming calls readChapter, which moves the listener to
 * cachedDownloader and starts it truncating. onChapterFresh then finds that task's current chapter
 * in the list and prompts again.
 */
package com.torberix.download;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class BookDetailDialog extends BaseDialog
  implements ChapterUpdateCallback
{
  /**
   * Built in setBook for the cachePath folder and listened to from there; readChapter and
   * onChapterFresh remove this dialog as its listener, and loadChapters takes the chapter list
   * from it.
   */
  private BookDownloadTask downloader = null;
  /**
   * Keyed by the book name and created on the first startDownload; while it is null,
   * showChapterConfirm and onChapterFresh do nothing, and once set, startDownload opens
   * ChapterActivity instead.
   */
  BookDownloadTask cachedDownloader = null;
  /**
   * Taken from downloader in loadChapters and bound to chapterAdapter; readChapter copies pages
   * and index into it from the cache list, and setBook clears it.
   */
  private ArrayList chapters = null;
  /**
   * Folder under AppSettings.aaReadPath; refreshBookInfo shows it as the title when it does not
   * start with "cache", and reads the cover from it.
   */
  private String cachePath = "cache/temp";
  /**
   * onChapterFresh shows its notice instead of the confirm prompt only when the located index is 0
   * and differs from this value.
   */
  int selectedIndex = 0;
  /**
   * Reset to true, as its box starts ticked, each time the confirm dialog opens.
   */
  boolean downloadAll = false;
  private BookInfo bookInfo;
  private ListView listView;
  private TextView nameView;
  private TextView authorView;
  private TextView chapterCountView;
  private TextView siteView;
  private TextView hiddenView;
  private TextView latestView;
  private ImageView coverView;
  private CheckBox checkBox;
  private int selectedChapter = 0;
  /**
   * Looked up from the book path on the first refreshBookInfo after setBook clears it, then
   * reused.
   */
  private SiteInfo site = null;
  /**
   * Decoded at most once per book while it stays unrecycled; setBook drops it so the next book
   * decodes its own cover.
   */
  private Bitmap coverBitmap = null;
  private AsyncTask task;
  private ChapterListAdapter chapterAdapter = null;
  private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener3(this);

  public BookDetailDialog(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
  }

  /**
   * Needs index to be a valid position in chapters; taps made before cachedDownloader exists are
   * ignored.
   */
  void showChapterConfirm(int index)
  {
    this.selectedChapter = index;
    if (this.cachedDownloader != null)
    {
      BookDownloadTask downloader = this.cachedDownloader;
      ChapterItem chapter = (ChapterItem)this.chapters.get(index);
      AlertDialog alertDialog = new AlertDialog.Builder(this.activity).create();
      View view = LayoutInflater.from(this.activity).inflate(R.layout.a7, null);
      TextView siteinfo = (TextView)view.findViewById(R.id.ah);
      CheckBox downall = (CheckBox)view.findViewById(R.id.x);
      Button close = (Button)view.findViewById(R.id.ac);
      Button config = (Button)view.findViewById(R.id.d9);
      Button cancel = (Button)view.findViewById(R.id.a9);
      String s = AareadApp.getResourceText(R.string.l2) + "  " + "";
      s = s + "\n\n\n" + AareadApp.getResourceText(R.string.l3) + "  " + chapter.name;
      siteinfo.setText(s);
      downall.setChecked(true);
      downall.setText(AareadApp.getResourceText(R.string.l4));
      config.setVisibility(View.GONE);
      close.setText(AareadApp.getResourceText(R.string.jd));
      // The relabelled button confirms: it closes the prompt and calls readChapter with this
      // index.
      close.setOnClickListener(new ChapterRetryListener(this, alertDialog, index));
      cancel.setOnClickListener(new CancelDialogListener2(this,alertDialog));
      downall.setOnCheckedChangeListener(new CheckedChangeListener(this));
      alertDialog.setView(view);
      this.downloadAll = true;
      alertDialog.show();
    }
  }

  /**
   * Any exception, including a null chapters list from calling this before loadChapters, is logged
   * and leaves the remaining views as they were.
   */
  private void refreshBookInfo()
  {
    BookInfo book = this.bookInfo;
    if (book != null)
      try
      {
        // A cachePath such as "cache/temp" shows the book name; any other folder name is shown as
        // the title itself.
        if ((cachePath != null) && (!cachePath.startsWith("cache")))
          nameView.setText(cachePath);
        else
          nameView.setText(book.bookName);
        // An empty author and the literal text "null" get the same fallback label as a missing
        // author.
        String s = "未知";
        if ((book.author != null) && (book.author.length() > 0))
        {
          s = book.author;
          if (s.equals("null"))
            s = "未知";
        }
        authorView.setText("作者：" + s);
        chapterCountView.setText("章节：共" + chapters.size());
        if (this.site == null)
          this.site = Sitemanager.findSiteInfo(book.bookPath);
        String str1;
        if (this.site != null)
        {
          siteView.setText("站点：" + this.site.getName());
          str1 = this.site.getAddress();
          // A long toast appears for each of these five fixed site addresses, every time the
          // header is refreshed.
          if ((str1.equals("www.qidian.com")) || (str1.equals("www.17k.com")) || (str1.equals("book.zongheng.com")) || (str1.equals("vip.book.sina.com.cn")) || (str1.equals("chuangshi.qq.com")))
            Toast.makeText(this.activity, "提示：该站点小说的VIP章节无法下载。", 1).show();
        }
        else
        {
          siteView.setText("站点：未知");
        }
        latestView.setText("最新：" + book.lastupdate);
        // With cachePath "cache/temp" this reads aaReadPath/cache/temp/book.img.
        String coverPath = AppSettings.aaReadPath + File.separator + cachePath + File.separator + "book.img";
        if ((this.coverBitmap == null) || (this.coverBitmap.isRecycled()))
          this.coverBitmap = BookFileUtil.decodeFile(coverPath, 2, Bitmap.Config.RGB_565);
        // A missing or undecodable image falls back to the built-in drawable.
        if ((this.coverBitmap == null) || (this.coverBitmap.isRecycled()))
          coverView.setImageResource(R.drawable.ck);
        else
          coverView.setImageBitmap(this.coverBitmap);
      }
      catch (Exception localException)
      {
        ThrowableExtension.printStackTrace(localException);
      }
  }

  /**
   * Resets the downloader's reading position to the start of chapter index and hands listening
   * over to cachedDownloader. With downloadAll, it truncates the whole cached book and skips the
   * per-chapter marking.
   */
  final void readChapter(int index)
  {
    this.downloader.removeListener(this);
    this.downloader.setBookKey(this.cachedDownloader.getBookKey());
    BookInfo info = this.downloader.getBookInfo();
    info.currentchapter = index;
    info.currentchapterindex = 0;
    info.currentchapterline = 0;
    info.currentposition = 0;
    this.cachedDownloader.addListener(this);
    if (this.downloadAll)
    {
      this.cachedDownloader.truncateBook(this.activity);
      return;
    }
    ArrayList cacheChapters = this.cachedDownloader.getChapters();
    // Clamping example: with 5 cached chapters (cacheCount 4) and index 2, chapters 0 to 2 are
    // copied and unchecked, and 3 and 4 are checked. With index 7, readIndex becomes 4, and all
    // five are copied.
    int cacheCount = cacheChapters.size() - 1;
    int readIndex = index;
    if (readIndex > cacheCount)
      readIndex = cacheCount;
    // chapters up to the selected one are taken from the cache, later ones are skipped
    for (int i = 0; i <= cacheCount; i++)
    {
      ChapterItem cache = (ChapterItem)cacheChapters.get(i);
      if (i <= readIndex)
      {
        cache.checked = false;
        // Requires chapters to be at least as long as the cache up to readIndex.
        ChapterItem dst = (ChapterItem)this.chapters.get(i);
        dst.pages = cache.pages;
        dst.index = cache.index;
      }
      else
      {
        cache.checked = true;
      }
    }
    // Runs after the marking, so the truncate sees the checked flags just set.
    this.cachedDownloader.startTruncate(this.activity);
  }

  /**
   * The first call creates cachedDownloader and loads chapters in the background; each later call,
   * from either callback, opens the reader screen.
   */
  private void startDownload()
  {
    if (this.cachedDownloader == null)
    {
      this.cachedDownloader = new BookDownloadTask(this.bookInfo.bookName, this.bookInfo.bookName);
      // On Honeycomb and later, execute runs tasks one at a time, so a fresh cached thread pool
      // keeps this load from waiting behind other AsyncTasks.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        this.task = new LoadChaptersTask(this).executeOnExecutor(Executors.newCachedThreadPool(), new String[0]);
      else
        this.task = new LoadChaptersTask(this).execute(new String[0]);
    }
    else
    {
      openChapterActivity();
    }
  }

  /**
   * Saves the book first, so ChapterActivity opens saved data. A failed history save is only
   * logged and does not stop the screen from opening. This dialog and its host activity are then
   * closed.
   */
  private void openChapterActivity()
  {
    this.downloader.saveBook();
    try
    {
      BookFileUtil.saveBookHis(this.downloader.getBookKey(), this.downloader.getBookInfo());
    }
    catch (Exception localException)
    {
      ThrowableExtension.printStackTrace(localException);
    }
    BookInfo book = this.downloader.getBookInfo();
    Intent intent = new Intent();
    intent.setClass(this.activity, ChapterActivity.class);
    Bundle bundle = new Bundle();
    bundle.putBoolean("issearchbook", true);
    bundle.putBoolean("isnewbook", true);
    bundle.putBoolean("isoverchapter", true);
    bundle.putBoolean("isdownall", this.downloadAll);
    bundle.putString("bookName", book.bookName);
    // The save path is the book name, matching the name cachedDownloader was created with.
    bundle.putString("bookSavePath", book.bookName);
    intent.putExtras(bundle);
    this.activity.startActivity(intent);
    cancel();
    this.activity.finish();
  }

  /**
   * Sets chapters before refreshBookInfo, which reads its size; the book is saved with version
   * "2.0" and chapter 0 before the list is bound.
   */
  final void loadChapters()
  {
    BookInfo book = this.bookInfo;
    BookFileUtil.saveModifyTime(this.cachePath, book, 0L);
    book.version = "2.0";
    book.currentchapter = 0;
    this.downloader.setBookInfo(book);
    this.downloader.saveBook();
    this.chapters = this.downloader.getChapters();
    this.chapterAdapter = new ChapterListAdapter(this.activity, R.layout.w, this.chapters);
    this.chapterAdapter.setCurrentTitle(this.cachePath);
    this.listView.setAdapter(this.chapterAdapter);
    refreshBookInfo();
    this.downloader.refreshBook(this.activity);
  }

  @Override
  public void beforeBookDelete()
  {
  }

  @Override
  public void onBookDelete()
  {
  }

  /**
   * Searches backwards by name, so with names A, B, C, B and current chapter B the index is 3. If
   * no name matches, the index ends at 0. The selected row is scrolled to and highlighted before
   * either prompt is shown.
   */
  @Override
  public void onChapterFresh()
  {
    if (this.cachedDownloader != null)
    {
      this.downloader.removeListener(this);
      Object current = this.cachedDownloader.getChapters().get(this.cachedDownloader.getBookInfo().currentchapter);
      int index = this.chapters.size() - 1;
      while (true)
      {
        if (index < 0)
        {
          index = 0;
        }
        else
        {
          ChapterItem chapter = (ChapterItem)this.chapters.get(index);
          if (!chapter.name.equals(((ChapterItem)current).name))
          {
            index--;
            continue;
          }
        }
        break;
      }
      this.listView.setSelected(true);
      this.listView.requestFocus();
      this.listView.bringToFront();
      this.listView.setSelection(index);
      this.chapterAdapter.setSelectedPosition(index);
      this.chapterAdapter.notifyDataSetChanged();
      this.listView.postInvalidate();
      // With selectedIndex 0, an index of 0 still leads to the confirm prompt for chapter 0, not
      // to the notice.
      if ((index == 0) && (index != this.selectedIndex))
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setTitle(AareadApp.getResourceText(R.string.d4));
        String msg = AareadApp.getResourceText(R.string.l2) + "  " + ((ChapterItem)current).name + AareadApp.getResourceText(R.string.l5);
        AlertDialog alert = builder.setMessage(msg).setCancelable(true).create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
      }
      else
      {
        showChapterConfirm(index);
      }
    }
  }

  /**
   * Same entry point as onTrancate.
   */
  @Override
  public void onChapterUpdate()
  {
    startDownload();
  }

  @Override
  public void onChapterUpdateAndOpen()
  {
  }

  @Override
  public void onTrancate()
  {
    startDownload();
  }

  /**
   * Tears down the previous book completely before starting the next, so no old listener or list
   * survives into it.
   */
  public void setBook(BookInfo paramBookInfo)
  {
    if (this.downloader != null)
    {
      this.downloader.reset();
      this.downloader = null;
    }
    this.site = null;
    this.coverBitmap = null;
    if (this.cachedDownloader != null)
    {
      this.cachedDownloader.removeListener(this);
      this.cachedDownloader = null;
    }
    if (this.chapters != null)
    {
      this.chapters.clear();
      this.listView.setAdapter(null);
      this.chapterAdapter = null;
      this.chapters = null;
    }
    // On first use this runs onCreate, which finds listView and the header views that the later
    // callbacks write to.
    show();
    this.bookInfo = paramBookInfo;
    this.downloader = new BookDownloadTask(this.cachePath, paramBookInfo.bookName);
    // Registered before truncateBook, so callbacks from this task reach the dialog.
    this.downloader.addListener(this);
    this.downloader.truncateBook(this.activity);
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.i);
    initDialog();
    Window window = getWindow();
    // Clearing this flag lets a soft keyboard appear for this dialog's window.
    window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    ActivityStyle.apply(getContext(), window);
    this.listView = ((ListView)findViewById(R.id.b9));
    this.nameView = ((TextView)findViewById(R.id.k));
    this.authorView = ((TextView)findViewById(R.id.b0));
    this.chapterCountView = ((TextView)findViewById(R.id.b1));
    this.siteView = ((TextView)findViewById(R.id.b2));
    this.hiddenView = ((TextView)findViewById(R.id.b4));
    this.latestView = ((TextView)findViewById(R.id.b3));
    this.coverView = ((ImageView)findViewById(R.id.az));
    this.checkBox = ((CheckBox)findViewById(R.id.b5));
    this.hiddenView.setVisibility(View.GONE);
    this.checkBox.setVisibility(View.GONE);
    ((Button)findViewById(R.id.a_)).setOnClickListener(new DismissClickListener2(this));
    setOnKeyListener(new BackKeyListener(this));
    ((Button)findViewById(R.id.aa)).setEnabled(false);
    ((Button)findViewById(R.id.a8)).setEnabled(false);
    ((Button)findViewById(R.id.a9)).setEnabled(false);
    setCancelable(true);
    // Back can close the dialog, but a touch outside it cannot.
    setCanceledOnTouchOutside(false);
    this.listView.setOnItemClickListener(this.itemClickListener);
  }
}
