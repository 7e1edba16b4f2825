/*
 * Downloads a book's chapters with a pool of worker threads and saves each chapter as text or
 * image files under the book's folder. A constructor fills a queue with the chapters to fetch;
 * startDownload then starts DownloadWorker instances that call downloadNextChapter in a loop,
 * which takes the queue head and runs downloadChapter, downloadChapterPage and the image helpers.
 * startDownload blocks on the lock's monitor and saves the book XML each time it is woken, either
 * by a batch of ten chapters or by the last worker exiting. Progress goes out as broadcast
 * intents, and cancel sets a flag that every stage checks and interrupts the workers.
 */
package com.torberix.download.service;

import android.content.Context;
import android.content.Intent;

import com.torberix.AareadApp;
import com.torberix.download.BookInfo;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterContent;
import com.torberix.download.booksite.HtmlContent;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.lbook.ChapterWriter;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.CacheKeys;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.ImageInfo;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements Cancellable so that each ProgressCallback it creates can poll isCancelled during a
 * transfer.
 */
public class BookDownloadTask implements Cancellable
{
    /**
     * Receives broadcastChapterInfo for each text or image-list chapter that passes the isCached
     * check.
     */
    private DownloadManager listener;
    private Context context;
    /**
     * Counts downloadNextChapter calls modulo batchSize, under this object's monitor.
     */
    private int batchCount;
    private boolean cancelled;
    private BookInfo bookInfo;
    /**
     * Full chapter list of the book, saved as the book XML and indexed by getChapterJson;
     * pendingChapters holds only the work queue.
     */
    private ArrayList chapters;
    /**
     * Work queue consumed from index 0 by the workers; startDownload clears and nulls it once
     * every worker has exited.
     */
    private ArrayList pendingChapters;
    private String bookName;
    private PageInterface pageSource;
    /**
     * initialTotal is the denominator in the update text, while totalChapters and finishedCount
     * drive the progress ratio.
     */
    private int initialTotal;
    private int totalChapters;
    /**
     * Incremented when a chapter is taken from the queue, before its download runs, so it counts
     * started chapters rather than saved ones.
     */
    private int finishedCount;
    private StringBuilder sb;
    private int batchSize;
    private ExecutorService tpool;
    /**
     * Guarded by lock; holds the worker futures so that cancelAllWorkers can interrupt them.
     */
    List futures;
    /**
     * Number of running workers, changed under lock; startDownload waits until it drops to zero.
     */
    int activeWorkers;
    /**
     * Static, so every task in the process shares one count; it resets to 0 in startDownload and
     * whenever a text or image-list chapter is saved.
     */
    static int failureCount = 0;
    /**
     * Used as a plain monitor through synchronized, wait and notify, guarding activeWorkers and
     * futures.
     */
    Lock lock;
    /**
     * Set by checkVipSite; DownloadWorker stops at ten failures only when this is true.
     */
    boolean isVipSite;

    /**
     * Queues every chapter that is not already cached under this book name.
     */
    public BookDownloadTask(final DownloadManager listener, final Context context, final String bookName, final BookInfo bookInfo, final PageInterface pageSource, final ArrayList pendingChapters) {
        this.batchCount = 0;
        this.cancelled = false;
        this.activeWorkers = 0;
        this.batchCount = 0;
        this.totalChapters = 0;
        this.initialTotal = 0;
        this.finishedCount = 0;
        this.isVipSite = false;
        this.sb = new StringBuilder();
        this.tpool = Executors.newCachedThreadPool();
        this.batchSize = 10;
        this.futures = new ArrayList();
        this.listener = listener;
        this.context = context;
        this.bookName = bookName;
        this.lock = new ReentrantLock();
        this.bookInfo = bookInfo;
        this.pageSource = pageSource;
        this.chapters = pendingChapters;
        this.pendingChapters = new ArrayList();
        try {
            for (int size = this.chapters.size(), i = 0; i < size; ++i) {
                final ChapterItem tagItem = (ChapterItem)this.chapters.get(i);
                if (!tagItem.isCached(bookName)) {
                    this.pendingChapters.add(tagItem);
                }
            }
            // Both totals start at the queue size, and sendUpdateBroadcast measures progress
            // against them.
            this.totalChapters = this.pendingChapters.size();
            this.initialTotal = this.totalChapters;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Queues chapters n through n2 inclusive with no cache check, after clamping n2 to the last
     * index: with 10 chapters, n=3 and n2=20 queue indices 3 to 9, which is seven chapters.
     */
    public BookDownloadTask(final DownloadManager listener, final Context context, final String bookName, final BookInfo bookInfo, final PageInterface pageSource, final ArrayList chapters, int n, int n2) {
        this.batchCount = 0;
        this.cancelled = false;
        this.activeWorkers = 0;
        this.batchCount = 0;
        this.totalChapters = 0;
        this.initialTotal = 0;
        this.finishedCount = 0;
        this.isVipSite = false;
        this.sb = new StringBuilder();
        this.tpool = Executors.newCachedThreadPool();
        this.batchSize = 10;
        this.futures = new ArrayList();
        this.listener = listener;
        this.context = context;
        this.lock = new ReentrantLock();
        this.bookName = bookName;
        this.cancelled = false;
        this.bookInfo = bookInfo;
        this.pageSource = pageSource;
        this.chapters = chapters;
        this.pendingChapters = new ArrayList();
        if (n2 >= this.chapters.size()) {
            n2 = this.chapters.size() - 1;
        }
        final ArrayList chapters2 = this.chapters;
        final ArrayList tagCache = this.pendingChapters;
        try
        {
            while (n <= n2) {
                tagCache.add((ChapterItem)chapters2.get(n));
                ++n;
            }
            this.totalChapters = tagCache.size();
            this.initialTotal = this.totalChapters;
        }
        catch (Exception ex) {}
    }
    
    /**
     * Queues chapters from index i to the end, skipping cached ones only when b is true; an i
     * outside 0..size-1 leaves the queue empty and both totals at 0.
     */
    public BookDownloadTask(final DownloadManager listener, final Context context, final String bookName, final BookInfo bookInfo, final PageInterface pageSource, final ArrayList chapters, int i, final boolean b) {
        this.batchCount = 0;
        this.cancelled = false;
        this.activeWorkers = 0;
        this.batchCount = 0;
        this.totalChapters = 0;
        this.initialTotal = 0;
        this.finishedCount = 0;
        this.isVipSite = false;
        this.sb = new StringBuilder();
        this.tpool = Executors.newCachedThreadPool();
        this.batchSize = 10;
        this.futures = new ArrayList();
        this.listener = listener;
        this.context = context;
        this.lock = new ReentrantLock();
        this.bookName = bookName;
        this.cancelled = false;
        this.bookInfo = bookInfo;
        this.pageSource = pageSource;
        this.chapters = chapters;
        this.pendingChapters = new ArrayList();
        final ArrayList chapters2 = this.chapters;
        final ArrayList tagCache = this.pendingChapters;
        final int size = chapters2.size();
        if (i >= 0 && i <= size - 1) {
            while (i < size) {
                final ChapterItem tagItem = (ChapterItem)chapters2.get(i);
                if (!b || !tagItem.isCached(bookName)) {
                    tagCache.add(tagItem);
                }
                ++i;
            }
        }
        this.totalChapters = tagCache.size();
        this.initialTotal = this.totalChapters;
    }
    
    /**
     * Downloads one image URL into the book folder and returns its file name relative to that
     * folder, or null when no attempt succeeded or the task was cancelled. The arguments are the
     * index and total for the label, the worker index, the raw URL, the folder path, the chapter
     * file prefix, the chapter name and the page address handed to the downloader.
     */
    private String downloadImageFile(int contentKbLength, final int n, final int n2, final String s, final String s2, final String s3, final String s4, final String s5) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder();
        sb.setLength(0);
        // The label for image index 2 of 7 reads "[" + label + "3/7] ".
        final ProgressCallback progressCallback = new ProgressCallback(this.context, this, n2, s4, sb.append("[" + AareadApp.getResourceText(R.string.le)).append(contentKbLength + 1).append("/").append(n).append("] ").toString());
        String s6 = URLDecoder.decode(s, "UTF-8");
        final int lastIndex = s6.lastIndexOf("http://");
        if (lastIndex > 0) {
            s6 = s6.substring(lastIndex);
        }
        else {
            final int lastIndex2 = s6.lastIndexOf("https://");
            if (lastIndex2 > 0) {
                s6 = s6.substring(lastIndex2);
            }
        }
        // The relative name is prefix + "_" + file name, and the full path is the folder plus that
        // name; only the relative name is returned.
        final String imageFileName = this.buildImageFileName(contentKbLength, s6);
        sb.setLength(0);
        final String newString = sb.append(s3).append("_").append(imageFileName).toString();
        sb.setLength(0);
        final String string = sb.append(s2).append(newString).toString();
        int i = 0;
        boolean downloaded = false;
        // 下载失败时最多重试 5 次，每次间隔 1 秒
        while (!this.cancelled) {
            downloaded = this.pageSource.downloadWithCallback(progressCallback, s5, s6, string, null, 888);
            if (this.cancelled) {
                break;
            }
            ++i;
            // i counts attempts, so the loop makes up to six attempts with a one-second pause
            // between them; cancellation ends it early.
            if (downloaded || i > 5) {
                break;
            }
            try {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        if (downloaded) {
            return newString;
        }
        return null;
    }
    
    /**
     * Takes the last path segment as the file name. An empty segment, or one containing "?" or
     * "aspx", is replaced by index_key.gif: a URL ending in "/" at index 4 gives "4_" + the cache
     * key of the whole URL + ".gif".
     */
    private final String buildImageFileName(final int n, final String s) {
        String s2 = s.split("/")[s.split("/").length - 1];
        if (s2 == null || s2.trim().length() == 0 || s2.indexOf("?") >= 0 || s2.indexOf("aspx") >= 0) {
            s2 = String.valueOf(n) + "_" + CacheKeys.toCacheKey(s) + ".gif";
        }
        return s2;
    }
    
    /**
     * Uses the same key function as buildImageFileName, applied to a page address to name that
     * page's files.
     */
    private String encodeFileName(final String s) {
        return CacheKeys.toCacheKey(s);
    }
    
    /**
     * Downloads the images listed in a ChapterWriter's segments and rewrites each segment's path
     * to the saved relative name. A segment that gets no name is removed from the list before
     * saveChapter runs. Only segments with index 1 are downloaded, and n2 numbers just those for
     * the progress label.
     */
    private void downloadChapterImages(final int n, final ChapterWriter chapterWriter, final String s, final String s2, final String s3, final String s4) {
        final ArrayList segments = chapterWriter.getSegments();
        final int extraTotal = chapterWriter.getExtraTotal();
        if (extraTotal <= 0) {
            return;
        }
        final Iterator iterator = segments.iterator();
        int n2 = 0;
        while (iterator.hasNext()) {
            final ImageInfo imageInfo = (ImageInfo)iterator.next();
            if (imageInfo.index != 1) {
                continue;
            }
            try {
                // If this throws, the segment is kept with its original path.
                final String downloadImageFile = this.downloadImageFile(n2, extraTotal, n, imageInfo.path, s, s2, s3, s4);
                if (downloadImageFile == null || downloadImageFile.length() <= 0) {
                    iterator.remove();
                }
                else {
                    imageInfo.path = downloadImageFile;
                }
            }
            catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            ++n2;
        }
    }
    
    /**
     * Sent only while AppSettings.downloadProgressShown is set; progress is a 0-100 value.
     */
    private void sendProgressBroadcast(final int threadIndex, final String threadName, final String info, final int progress) {
        if (AppSettings.downloadProgressShown) {
            final Intent intent = new Intent();
            intent.setAction("com.torberix.download.progress");
            intent.setFlags(1);
            intent.putExtra("tagtitle", threadName);
            intent.putExtra("taghead", info);
            intent.putExtra("tagindex", progress);
            intent.putExtra("tagthread", threadIndex);
            this.context.sendBroadcast(intent);
        }
    }
    
    /**
     * Saves each URL in order and appends every saved file as a page of the chapter; failed images
     * are skipped, and cancellation stops the loop.
     */
    private void downloadImageUrls(final int n, final String[] array, final String s, final String s2, final ChapterItem tagItem, final String s3) {
        if (array == null) {
            return;
        }
        for (int length = array.length, i = 0; i < length && !this.cancelled; ++i) {
            try {
                final String downloadImageFile = this.downloadImageFile(i, length, n, array[i], s, s2, tagItem.name, s3);
                if (downloadImageFile != null && downloadImageFile.length() > 0) {
                    tagItem.addPage(downloadImageFile);
                }
            }
            catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Fetches a chapter's HTML, expands it into sub-pages when the site lists any, and saves each
     * page through downloadChapterPage; returns false on cancellation or on any fetch or save
     * failure.
     */
    private boolean downloadChapter(final int n, final BookInfo bookInfo, final PageInterface pageInterface, final ChapterItem tagItem, final String s) {
        final ProgressCallback progressCallback = new ProgressCallback(this.context, this, n, tagItem.name, AareadApp.getResourceText(R.string.lf) + "  ");
        HtmlContent chapterHtml = pageInterface.getChapterHtml(tagItem.dir, bookInfo.bookPath, progressCallback);
        if (chapterHtml == null) {
            return false;
        }
        if (this.cancelled) {
            return false;
        }
        // Cached files are deleted only after the first page was fetched, so a failed first fetch
        // leaves the previous copy in place.
        tagItem.deleteCachedFiles(this.bookName);
        final ArrayList<String> list = new ArrayList<String>();
        // When the site reports sub-pages but lists none, the page is fetched once more after 100
        // ms and parsed again; if the list is still empty, the chapter is saved as a single page.
        if (pageInterface.getSubChapterList(list, tagItem.dir, chapterHtml.html) && list.size() == 0) {
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
            if (this.cancelled) {
                return false;
            }
            chapterHtml = pageInterface.getChapterHtml(tagItem.dir, bookInfo.bookPath, progressCallback);
            if (chapterHtml == null) {
                return false;
            }
            pageInterface.getSubChapterList(list, tagItem.dir, chapterHtml.html);
        }
        if (this.cancelled) {
            return false;
        }
        if (list.size() != 0) {
            for (int i = 0; i < list.size(); ++i) {
                final String s2 = list.get(i);
                HtmlContent htmlContent;
                // An entry equal to the chapter's own address reuses the HTML already fetched.
                if (s2.equals(tagItem.dir)) {
                    htmlContent = chapterHtml;
                }
                else {
                    // Progress for sub-page i is shown under the name name_i.
                    progressCallback.setChapterName(tagItem.name + "_" + i);
                    htmlContent = pageInterface.getChapterHtml(s2, bookInfo.bookPath, progressCallback);
                    if (this.cancelled) {
                        return false;
                    }
                    if (htmlContent == null) {
                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException ex2) {
                            ThrowableExtension.printStackTrace(ex2);
                        }
                        if (this.cancelled) {
                            return false;
                        }
                        htmlContent = pageInterface.getChapterHtml(s2, bookInfo.bookPath, progressCallback);
                    }
                }
                // A sub-page that is still missing after its retry, or that fails to save, clears
                // the chapter and fails it as a whole.
                if (htmlContent == null) {
                    tagItem.clear();
                    return false;
                }
                final boolean downloadChapterPage = this.downloadChapterPage(n, bookInfo, pageInterface, tagItem, s2, s, htmlContent);
                if (!downloadChapterPage) {
                    tagItem.clear();
                    return downloadChapterPage;
                }
            }
            return true;
        }
        return this.downloadChapterPage(n, bookInfo, pageInterface, tagItem, tagItem.dir, s, chapterHtml);
    }
    
    /**
     * Saves one page under aaReadPath/bookName/key-of-page-address, through ChapterWriter for
     * image chapters or otherwise as key.txt text or a list of images. It returns true when
     * cancelled, so the caller records no failure. Text and image-list pages succeed only if the
     * chapter then reports cached, and success also broadcasts the chapter and resets the shared
     * failure count.
     */
    private boolean downloadChapterPage(final int threadIndex, final BookInfo bookInfo, final PageInterface pageInterface, final ChapterItem tagItem, final String s, final String s2, final HtmlContent htmlContent) {
        if (this.cancelled) {
            return true;
        }
        this.sb.setLength(0);
        final String encodeFileName = this.encodeFileName(s);
        final StringBuilder sb = new StringBuilder();
        final String saveToPath = sb.append(AppSettings.aaReadPath).append(File.separator).append(this.bookName).append(File.separator).toString();
        // sb still holds the folder path, so appending the key gives the full path without an
        // extension.
        final String string = sb.append(encodeFileName).toString();
        sb.setLength(0);
        final ChapterWriter chapterImgContent = pageInterface.getChapterImgContent(s, htmlContent.html);
        // This branch returns true without the isCached check and without the chapter broadcast
        // used by the other branches.
        if (chapterImgContent != null) {
            this.downloadChapterImages(threadIndex, chapterImgContent, saveToPath, encodeFileName, tagItem.name, s);
            chapterImgContent.saveChapter(tagItem, saveToPath, encodeFileName, pageInterface.imgischapter());
            return true;
        }
        final ChapterContent chapterContent = pageInterface.getChapterContent(s, htmlContent, sb.append(string).append(".txt").toString());
        if (chapterContent == null) {
            return false;
        }
        if (this.cancelled) {
            return true;
        }
        if (chapterContent.isImgPage()) {
            this.sendProgressBroadcast(threadIndex, tagItem.name, AareadApp.getResourceText(R.string.lg), 0);
            this.downloadImageUrls(threadIndex, chapterContent.getImgList(), saveToPath, encodeFileName, tagItem, s);
        }
        else {
            try {
                sb.setLength(0);
                final String string2 = sb.append(encodeFileName).append(".txt").toString();
                sb.setLength(0);
                final String string3 = sb.append(string).append(".txt").toString();
                this.sendProgressBroadcast(threadIndex, tagItem.name, AareadApp.getResourceText(R.string.lh), 100);
                final String content = chapterContent.getContent();
                if (this.cancelled) {
                    return true;
                }
                // Text is written only when it is non-empty; the page is registered under the
                // relative name key.txt only if BookTool.dostate returns a positive value for the
                // full path.
                if (content != null && content.length() > 0) {
                    BookFileUtil.writeNativeFile(content, string3);
                }
                if (BookTool.dostate(string3) > 0) {
                    tagItem.addPage(string2);
                }
            }
            catch (Exception ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        if (!tagItem.isCached(this.bookName)) {
            return false;
        }
        this.listener.broadcastChapterInfo(this.bookName, tagItem);
        BookDownloadTask.failureCount = 0;
        return true;
    }
    
    /**
     * Submits a worker and then counts it under lock; n becomes the worker's thread index in
     * progress broadcasts.
     */
    private void startWorker(final int n) {
        final DownloadWorker downloadWorker = new DownloadWorker(this, n);
        final Future submit = this.tpool.submit(downloadWorker);
        synchronized (this.lock) {
            ++this.activeWorkers;
            this.futures.add(submit);
        }
    }
    
    /**
     * Called in a loop by DownloadWorker. Returns false only when the task is cancelled or the
     * queue is empty, which ends that worker; otherwise it returns true, even when the chapter
     * failed.
     */
    final boolean downloadNextChapter(final int n) {
        if (this.cancelled) {
            return false;
        }
        final ChapterItem item;
        // Synchronizing on this makes the batch count and taking the queue head atomic across
        // workers.
        synchronized (this) {
            ++this.batchCount;
            // The nested block is needed because notify requires holding the lock's own monitor.
            if (this.batchCount == this.batchSize) {
                this.batchCount = 0;
                // 每处理 batchSize 个章节唤醒一次 startDownload 保存书籍信息
                synchronized (this.lock) {
                    this.lock.notify();
                }
            }
            if (this.pendingChapters.size() == 0) {
                return false;
            }
            item = (ChapterItem)this.pendingChapters.remove(0);
        }
        boolean b = false;
        if (item != null) {
            synchronized (this) {
                ++this.finishedCount;
            }
            this.sendUpdateBroadcast();
            final StringBuilder sb = new StringBuilder();
            final String string = sb.append(AareadApp.getResourceText(R.string.lb)).append(item.name).toString();
            this.sendProgressBroadcast(n, item.name, AareadApp.getResourceText(R.string.lc), 0);
            int i = 0;
            try {
                // At most two attempts with a one-second pause between them; an attempt that ends
                // in cancellation triggers no further attempt.
                while (i < 2 && !this.cancelled) {
                    b = this.downloadChapter(n, this.bookInfo, this.pageSource, item, string);
                    if (b || this.cancelled) {
                        break;
                    }
                    this.sendProgressBroadcast(n, item.name, AareadApp.getResourceText(R.string.ld), 0);
                    Thread.sleep(1000L);
                    ++i;
                }
                // Each chapter that still failed adds one to the shared static count, which
                // DownloadWorker checks for VIP sites.
                if (!b) {
                    ++BookDownloadTask.failureCount;
                }
            }
            catch (Exception ex) {
                ++BookDownloadTask.failureCount;
                ThrowableExtension.printStackTrace(ex);
            }
        }
        try {
            // Every worker pauses after each chapter, including failed ones.
            Thread.sleep(500L);
        }
        catch (InterruptedException ex2) {
            ThrowableExtension.printStackTrace(ex2);
        }
        return true;
    }
    
    private void sendUpdateBroadcast() {
        if (AppSettings.downloadProgressShown) {
            final Intent intent = new Intent();
            intent.setAction("com.torberix.download.update");
            intent.setFlags(1);
            intent.putExtra("tagtitle", this.bookInfo.bookName);
            // The remaining count is clamped at 0, and the bar maps progress into 40..90: with 5
            // of 20 started, 5/20 × 50 = 12.5, truncated to 12, plus 40 gives 52.
            final int n = this.totalChapters - this.finishedCount;
            int n2;
            if (n < 0) {
                n2 = 0;
            }
            else {
                n2 = n;
            }
            final StringBuilder sb = new StringBuilder();
            intent.putExtra("taghead", sb.append(AareadApp.getResourceText(R.string.l_)).append(n2).append("/").append(this.initialTotal).toString());
            float ratio;
            if (this.totalChapters == 0) {
                ratio = 0.0F;
            }
            else {
                ratio = (float) this.finishedCount / this.totalChapters;
            }
            intent.putExtra("tagindex", (int) (ratio * 50.0) + 40);
            this.context.sendBroadcast(intent);
        }
    }
    
    /**
     * Marks the task as VIP when the book's site address matches one of five fixed hosts; an
     * unknown site leaves the flag false.
     */
    private void checkVipSite() {
        this.isVipSite = false;
        final SiteInfo site = Sitemanager.findSiteInfo(this.bookInfo.bookPath);
        if (site == null) {
            return;
        }
        final String address = site.getAddress();
        if (address.equals("www.qidian.com") || address.equals("www.17k.com") || address.equals("book.zongheng.com") || address.equals("vip.book.sina.com.cn") || address.equals("chuangshi.qq.com")) {
            this.isVipSite = true;
        }
    }

    /**
     * Returns JSON for the chapter at index n of the full list, with keys booksavepath, position,
     * chaptername and chapterurl plus paths, an array of {"path": page} objects. It returns null
     * when bookSavePath differs from this task's book name or when building fails, for example on
     * an index out of range.
     */
    public String getChapterJson(final String bookSavePath, final int n) {
        String string = null;
        if (this.bookName.compareTo(bookSavePath) != 0) {
            return string;
        }
        try {
            final ChapterItem tagItem = (ChapterItem)this.chapters.get(n);
            final JsonObject jsonObject = new JsonObject();
            jsonObject.put("booksavepath", (Object) bookSavePath);
            jsonObject.put("position", n);
            jsonObject.put("chaptername", (Object) tagItem.name);
            jsonObject.put("chapterurl", (Object) tagItem.dir);
            final JsonArray value = new JsonArray();
            for (int i = 0; i < tagItem.pageCount(); ++i) {
                final JsonObject jsonObject2 = new JsonObject();
                jsonObject2.put("path", (Object) tagItem.getPage(i));
                value.put(jsonObject2);
            }
            jsonObject.put("paths", value);
            string = jsonObject.toString();
        }
        catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
            string = null;
        }
        return string;
    }
    
    /**
     * Sets the flag first so that every loop sees it, then aborts the page source's current
     * transfer and interrupts all workers.
     */
    public void cancel() {
        this.cancelled = true;
        if (this.pageSource != null) {
            this.pageSource.abort();
        }
        this.cancelAllWorkers();
    }
    
    /**
     * Runs on the caller's thread and blocks until every worker has exited. It starts n workers
     * 200 ms apart, then waits on lock and saves the book XML each time it is woken, whether by a
     * batch notify or by the last worker's exit.
     */
    public void startDownload(final int n) {
        BookDownloadTask.failureCount = 0;
        this.checkVipSite();
        try {
            // Worker indices come from activeWorkers, which each startWorker call increments, so
            // they are normally 0 to n-1.
            this.activeWorkers = 0;
            this.cancelAllWorkers();
            for (int i = 0; i < n; ++i) {
                this.startWorker(this.activeWorkers);
                Thread.sleep(200L);
            }
            // The re-check inside the monitor skips the wait when the last worker exited between
            // the loop test and entering the block.
            while (this.activeWorkers > 0) {
                synchronized (this.lock) {
                    if (this.activeWorkers > 0) {
                        this.lock.wait();
                    }
                    try {
                        BookFileUtil.saveBookXml(this.bookName, this.bookInfo, this.chapters);
                    }
                    catch (Exception ex) {
                        ThrowableExtension.printStackTrace(ex);
                    }
                }
            }
            if (this.pendingChapters != null) {
                this.pendingChapters.clear();
                this.pendingChapters = null;
            }
        }
        catch (InterruptedException ex2) {
            ThrowableExtension.printStackTrace(ex2);
        }
    }
    
    /**
     * Interrupts every unfinished future and empties the list; exceptions from cancel are ignored.
     */
    public void cancelAllWorkers() {
        synchronized (this.lock) {
            for (final Future future : (List<Future>) this.futures) {
                try {
                    if (!future.isDone() && !future.isCancelled()) {
                        future.cancel(true);
                    }
                }
                catch (Exception ex) {}
            }
            this.futures.clear();
        }
    }
    
    @Override
    public boolean isCancelled() {
        return this.cancelled;
    }
}
