/*
 * Keeps one locally stored book up to date: it refreshes the chapter list through the site parser
 * chosen from the book URL, downloads chapter text or images and the cover into a folder named by
 * the book key under the app read path, and deletes cached files. The public entry points show a
 * progress or confirm dialog and then call startTask with an action string, which hands this
 * object to BookUpdateTask. The package-private methods do the blocking network and file work and
 * report progress through sendMsg to the DownloadMessageHandler created in each constructor. The
 * chapters list, info, pageParser and oldChapterCount are shared state: loadChapterList appends
 * new items and records oldChapterCount, downloadPending then fetches only that appended tail, and
 * saveBook writes info and chapters together. abort sets the flag that isCancelled reports, which
 * the chapter loops check before each chapter.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torberix.AareadApp;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.HtmlContent;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.download.dialog.LoadingDialog;
import com.torberix.download.service.Cancellable;
import com.torberix.download.service.Downloader;
import com.torberix.download.service.ProgressCallback;
import com.torberix.lbook.ChapterWriter;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ListItem;
import com.torberix.util.CacheKeys;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.ImageInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.aareades.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

/**
 * Executes the tasks of a book:<br>
 * 1.get uptodate chapterlist.<br>
 * 2.calculate the different ,get the newest chapters.<br>
 * 3.download the cover image.<br>
 */
public class BookDownloadTask extends BookChangeNotifier implements Cancellable {
    /**
     * Raw list of ChapterItem in chapter order. loadChapterList appends to it, removeMarked
     * removes from it, and saveBook persists it with info; it is null after reset and after the
     * no-argument constructor, which is why the download loops guard for null.
     */
    private ArrayList chapters;
    /**
     * Static, so one value is shared by every instance; in this class it is only written, by
     * reset, which sets it to null.
     */
    static String currentSource = "";
    private String bookKey = null;
    private String bookName = null;

    /**
     * Book metadata; bookPath selects the site parser, and pn and totalchapter steer how
     * loadChapterList merges a fetched chapter list.
     */
    BookInfo info;
    ProgressDialog progressDialog = null;
    ProgressDialog waitDialog = null;
    private LoadingDialog loadingDialog;

    /**
     * Cached site parser. A null value makes getPageInterface look it up again from info.bookPath,
     * so anything that changes bookPath must clear it.
     */
    private PageInterface pageParser = null;
    /**
     * is the task aborted, see isCancelled()
     */
    boolean aborted = false;
    /**
     * Never assigned a parser here; abort only calls it when non-null, and reset clears it.
     */
    private Downloader downloader = null;
    private Handler uiHandler;
    /**
     * Size of chapters just before the last loadChapterList merge; downloadPending starts
     * downloading at this index.
     */
    private int oldChapterCount = 0;
    /**
     * fileCount and deletedCount give the deleted/total progress shown by countBookFiles.
     */
    private int fileCount = 0;
    private int deletedCount = 0;

    /**
     * construtor method of downloadTask,prepare the datas used in allopertion.
     */
    public BookDownloadTask() {
        // Leaves bookKey, bookName and chapters null; they must be set through setBookKey and
        // setBookAndChapters before the download or delete methods can do anything.
        initHandler();
    }

    /**
     * construtor method of downloadTask,prepare the datas used in allopertion.
     *
     * @param bookKey -String 文件夹名称(唯一关键字).
     * @param name -String book name.
     */
    public BookDownloadTask(String bookKey, String name) {
        bookName = name;
        this.bookKey = bookKey;
        pageParser = null;
        // Starts empty; loadChapterList or setBookAndChapters fill it.
        chapters = new ArrayList();
        initHandler();
    }

    /**
     * count the files in the book, then delete them.
     */
    final void countBookFiles() {
        // Counting runs first so deleteFiles can show deleted/total. Both walks visit the start
        // folder as well, so the book folder itself is counted and removed last.
        String path = AppSettings.aaReadPath + File.separator + this.bookKey;
        File file = new File(path);
        // Reset so a second run does not add to the previous totals.
        fileCount = 0;
        deletedCount = 0;
        countFiles(file);
        deleteFiles(file);
    }

    /**
     * delete all the files in the bookfolder,but not the dir.
     */
    final void deleteBookFiles() {
        // Unlike countBookFiles, only the direct entries returned by AppSettings.listBookFiles are
        // removed, without recursion, and the book folder itself stays.
        String path = AppSettings.aaReadPath + File.separator + this.bookKey;
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File[] files = AppSettings.listBookFiles(file);
        if (files == null) {
            return;
        }
        int fileCount = files.length;
        for (int i = 0; i < fileCount; i++) {
            // Progress reads "[name] n/total", for example "[a.txt] 3/5" for the third of five
            // entries.
            sendMsg(0, AareadApp.getResourceText(R.string.ac)
                    + "[" + files[i].getName() + "] " + (i + 1) + "/"
                    + fileCount);
            BookFileUtil.removeBook(files[i].getPath());
        }
    }

    /**
     * Downloads one image into the book folder and returns its name relative to that folder, built
     * as chapter key plus "_" plus the image file name, or null after every attempt failed.
     */
    private String downloadImage(int i, String imagePath, int imagecount,
            String bookPath, String chapterPath, String msg, String referer,
            ProgressCallback callback) throws UnsupportedEncodingException {
        StringBuilder t = new StringBuilder();
        // The URL arrives percent-encoded, so it is decoded before scheme search and name
        // extraction.
        imagePath = URLDecoder.decode(imagePath, "UTF-8");
        int pos = imagePath.lastIndexOf("http://");
        if (pos > 0) {
            imagePath = imagePath.substring(pos);
        } else {
            pos = imagePath.lastIndexOf("https://");
            if (pos > 0) {
                imagePath = imagePath.substring(pos);
            }
        }
        // Example: chapter key "k1" and URL ending "/p.jpg" give "k1_p.jpg"; bookPath already ends
        // with a separator, so the local name is the book folder plus that.
        String nickKey = chapterPath + "_" + imageFileName(i, imagePath);
        String localImgName = bookPath + nickKey;
        // Any earlier copy at the same path is removed before the new download writes there.
        deleteLocalFile(localImgName);
        t.setLength(0);
        sendMsg(0, t.append(msg).append(" [").append(i + 1).append("/")
                .append(imagecount)
                .append(AareadApp.getResourceText(R.string.kv) + "]")
                .toString());

        // retry is incremented after each attempt and the loop stops when one succeeds or retry
        // exceeds 5, so at most six attempts are made, with one-second pauses between failures; an
        // interrupted pause is logged and the loop goes on.
        int retry = 0;// 重试次数
        boolean result = false;
        while (true) {
            result = pageParser.downloadWithCallback(callback, referer,
                    imagePath, localImgName, uiHandler, 888);
            retry++;
            if (result || retry > 5) {
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (result) {
            return nickKey;
        } else {
            return null;
        }
    }

    private String coverUrlOf(PageInterface parser, BookInfo bookInfo2) {
        return parser.getCoverUrl(bookInfo2.bookPath);
    }

    /**
     * Posts a message whose bundle carries the text under "msg" and the status under "msgid"; it
     * goes through uiHandler so the worker thread can call it. Any exception is swallowed so a
     * progress message can never stop the work, and nothing is sent once uiHandler is null.
     */
    final void sendMsg(int status, String msg) {
        try {
            if (this.uiHandler != null) {
                Message smsg = this.uiHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                b.putInt("msgid", status);
                smsg.setData(b);
                this.uiHandler.sendMessage(smsg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tells the parser whether the cover is still missing by checking for book.img in the book
     * folder; loadChapterList calls it before getChapterList.
     */
    private void checkCover(PageInterface parser, String bookPath,
            BookInfo bookInfo2) {
        String localCoverName = AppSettings.aaReadPath + File.separator
                + bookPath + File.separator + "book.img";
        if (BookFileUtil.fileExists(localCoverName)) {
            parser.setcheckcover(false);
        } else {
            parser.setcheckcover(true);
        }
    }

    /**
     * Fetches the cover only when book.img is absent and the parser yields a cover URL; failures
     * are logged, not thrown.
     */
    private void downloadCover(PageInterface parser, String bookPath,
            BookInfo bookInfo2, ProgressCallback callback) {
        String localCoverName = AppSettings.aaReadPath + File.separator
                + bookPath + File.separator + "book.img";
        if (!BookFileUtil.fileExists(localCoverName)) {
            String cover = coverUrlOf(parser, bookInfo2);
            if (cover != null) {
                try {
                    // The book page URL goes in the referer position unless bookPath contains the
                    // one listed host string, in which case null is passed.
                    if (bookInfo2.bookPath.indexOf("wap.baidu.com") == -1) {
                        parser.downloadWithCallback(callback, bookInfo2.bookPath, cover,
                            localCoverName, null, 200);
                    } else {
                        parser.downloadWithCallback(callback, null, cover,
                            localCoverName, null, 200);
                    }
                    // An empty book.img is created when the download left none, so later
                    // checkCover and downloadCover calls treat the cover as present and do not try
                    // again.
                    File img = new File(localCoverName);
                    if (!img.exists()) {
                        img.createNewFile();
                    }
                } catch (IllegalStateException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (ClientProtocolException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Post-order walk: a directory's entries are counted before the directory itself, and every
     * visited entry, including the start folder, adds one to fileCount and posts a fixed prefix
     * followed by the running count.
     */
    private void countFiles(File file) {
        if (file.exists() && file != null) {
            if (file.isDirectory()) {
                File[] files = AppSettings.listBookFiles(file);
                if (files != null) {
                    for (File f : files) {
                        // 递归处理
                        countFiles(f);
                    }
                }
            }
            fileCount++;
            sendMsg(0, "\u53d1\u73b0\u6587\u4ef6" + fileCount);
        }
    }

    /**
     * Shows waitDialog when one exists, then stores the flag and asks the downloader and parser to
     * stop; abort(false) clears the flag. Errors raised while stopping are logged so the flag is
     * set regardless.
     */
    final void abort(boolean abort) {
        if (waitDialog != null) {
            waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            waitDialog.setIndeterminate(false);
            waitDialog.setCanceledOnTouchOutside(false);
            waitDialog.setCancelable(true);
            waitDialog.setMessage(AareadApp.getResourceText(R.string.lw));
            waitDialog.show();
        }
        aborted = abort;
        try {
            if (downloader != null) {
                downloader.abort();
            }
            if (pageParser != null) {
                pageParser.abort();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Downloads the images listed in a ChapterWriter's segments before the writer saves the
     * chapter. Only segments whose index is 1 are fetched; getExtraTotal is the total shown in
     * progress and cur counts only those segments. The chapter URL is passed as the referer and
     * the encoded chapter key as the file-name prefix.
     */
    private void downloadChapterImages(ChapterWriter writer,
            String bookFolder, String chapterFolder, String msg,
            String chapterPath, ProgressCallback callback) {
        ArrayList sgs = writer.getSegments();
        int count = writer.getExtraTotal();
        int cur = 0;
        if (count <= 0) {
            return;
        }
        Iterator iter = sgs.iterator();
        while (iter.hasNext()) {
            ImageInfo imageInfo = (ImageInfo) iter.next();
            if (imageInfo.index != 1) {
                continue;
            }
            try {
                String img = downloadImage(cur, imageInfo.path, count,
                        bookFolder, chapterFolder, msg, chapterPath, callback);
                // A failed image's segment is removed through the iterator, so saveChapter never
                // sees it; a successful one has its remote path replaced by the local name. After
                // an exception the segment keeps its remote path, and cur still advances.
                if (img == null || img.length() <= 0) {
                    iter.remove();// 删除错误图片
                } else {
                    imageInfo.path = img;
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            cur++;
        }
    }

    /**
     * Index i drives both the progress count and the fallback file name, so a null entry still
     * uses up a number. Each image that downloads is appended to the item as a page in list order;
     * failures are skipped without stopping the rest.
     */
    private void downloadImageList(String[] ims, String bookFolder,
            String chapterFolder, String msg, ChapterItem item,
            String chapterPath, ProgressCallback callback) {
        if (ims == null || ims.length == 0) {
            return;
        }
        int count = ims.length;
        for (int i = 0; i < count; i++) {
            if (ims[i] == null) {
                continue;
            }
            try {
                String name = downloadImage(i, ims[i], count, bookFolder,
                        chapterFolder, msg, chapterPath, callback);
                if (name == null || name.length() <= 0) {
                    continue;
                }
                item.addPage(name);// 添加新的分页名
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

    }

    /**
     * Two routes: when the parser can build a ChapterWriter from the HTML, the chapter's images
     * are fetched and the writer saves the chapter, and the result is true. Otherwise
     * getChapterContent yields either a list of images or text, and the result depends on whether
     * the item then counts as cached.
     */
    private boolean downloadChapterContent(PageInterface pageParser2,
            ChapterItem item, String chapterPath, String msg,
            HtmlContent content, ProgressCallback callback) {
        ChapterWriter writer = null;
        String bookFolder = AppSettings.aaReadPath + File.separator
                + this.bookKey + File.separator;
        // The cache key of the page URL is the base name for every file of this page, so fileName
        // is the book folder plus that key.
        String chapterPath2 = encodeName(chapterPath);
        String fileName = bookFolder + chapterPath2;
        writer = pageParser2.getChapterImgContent(chapterPath,
                content.html);
        boolean result = false;
        if (writer != null) {
            downloadChapterImages(writer, bookFolder, chapterPath2, msg,
                    chapterPath, callback);
            writer.saveChapter(item, bookFolder, chapterPath2,
                    pageParser2.imgischapter());
            result = true;
        } else {
            ChapterContent ct = pageParser2.getChapterContent(chapterPath,
                    content, fileName + ".txt");
            if (ct == null) {
                return false;
            }
            StringBuilder t = new StringBuilder();
            if (ct.isImgPage()) {
                downloadImageList(ct.getImgList(), bookFolder, chapterPath2,
                        msg, item, chapterPath, callback);
            } else {
                String txtPath = fileName + ".txt";
                String saveFileName = chapterPath2 + ".txt";
                String newContent = ct.getContent();
                if (newContent != null && newContent.length() > 0) {
                    // The native writer is tried first; when BookTool.dostate reports zero or less
                    // for the file afterwards, the plain string writer is used as a fallback.
                    BookFileUtil.writeNativeFile(newContent, txtPath);
                    if (BookTool.dostate(txtPath) <= 0) {
                        try {
                            BookFileUtil.saveStringToFile(newContent, txtPath);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
                // The text page is registered on the item only when the file is reported present
                // after writing.
                if (BookTool.dostate(txtPath) > 0) {
                    item.addPage(saveFileName);
                }
            }
            t.setLength(0);
            // The outcome is read back from item.isCached, not from the individual writes.
            result = item.isCached(this.bookKey);
        }
        return result;
    }

    /**
     * Fetches one chapter, including all its sub-pages, and fills the item's page list; returns
     * false on any failed fetch or save. When no parser matches, it posts a message and returns
     * true, so the calling loops make no retry.
     */
    private boolean downloadChapter(ChapterItem item, String message) {
        pageParser = getPageInterface();
        boolean result = false;
        if (pageParser == null) {
            sendMsg(0, AareadApp.getResourceText(R.string.md));
            return true;
        }
        ((BaseBookParse) pageParser).setHandler(uiHandler);
        // Earlier cached files of this chapter are removed before it is fetched again.
        item.deleteCachedFiles(this.bookKey);
        ProgressCallback callback = null;
        // A progress callback exists only while progressDialog is set; otherwise the parser gets
        // null.
        if (progressDialog != null) {
            callback = new ProgressCallback(progressDialog.getContext(), this,
                    -1, "", " ");
        }
        HtmlContent content = pageParser.getChapterHtml(item.dir,
                info.bookPath, callback);
        if (content == null) {
            return false;
        }
        ArrayList newHtml = new ArrayList();
        // When the parser reports success but finds no sub-pages, the page is fetched and parsed
        // once more after 100 ms; if it is still empty, the single-page route below is used.
        boolean ok = pageParser.getSubChapterList(newHtml, item.dir,content.html);
        if (ok) {
            if (newHtml.size() == 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                content = pageParser.getChapterHtml(item.dir, info.bookPath,callback);
                if (content == null) {
                    return false;
                }
                pageParser.getSubChapterList(newHtml, item.dir, content.html);
            }
        }
        // 分页漫画多一步取出所有漫画地址和总页数，其他的就直接取文字，有的时候会失败首次，尝试重新获取内容
        if (newHtml.size() != 0) {
            // Each sub-page equal to the chapter URL reuses the HTML already fetched; the others
            // are fetched with one retry after 100 ms. For the list [dir, dir?p=2], only the
            // second page causes a new request.
            for (int i = 0; i < newHtml.size(); i++) {
                String path = (String) newHtml.get(i);
                HtmlContent pageContent;
                if (path.equals(item.dir)) {
                    pageContent = content;
                } else {
                    if (callback != null) {
                        callback.setChapterName(item.name + "_" + i + "");
                    }
                    pageContent = pageParser.getChapterHtml(path, info.bookPath,
                            callback);
                    if (pageContent == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                        pageContent = pageParser.getChapterHtml(path, info.bookPath,
                                callback);
                    }
                }
                // Any sub-page that cannot be fetched or saved clears the item and returns false,
                // so a chapter keeps pages only when every sub-page succeeded.
                if (pageContent == null) {
                    item.clear();
                    return false;
                }
                result = downloadChapterContent(pageParser, item, path,
                        message, pageContent, callback);
                if (!result) {
                    item.clear();
                    return result;
                }
            }
        } else {
            result = downloadChapterContent(pageParser, item, item.dir,
                    message, content, callback);
        }
        return result;
    }

    /**
     * Uses the last path segment as the file name unless it is empty or contains "?" or "aspx";
     * then it builds index + "_" + cache key of the URL + ".gif". Example: ".../img/p.jpg" gives
     * "p.jpg"; ".../get.aspx?id=3" at index 4 gives "4_<key>.gif". Because split drops trailing
     * empty strings, ".../img/" gives "img".
     */
    private final String imageFileName(int cur, String imageUrl) {
        String name;
        String parts[] = imageUrl.split("/");
        String fileName = parts[parts.length - 1];
        if (fileName == null || fileName.trim().length() == 0
                || fileName.indexOf("?") >= 0
                || fileName.indexOf("aspx") >= 0) {
            name = cur + "_" + CacheKeys.toCacheKey(imageUrl) + ".gif";
        } else {
            name = fileName;
        }
        return name;
    }

    /**
     * Post-order removal: a directory's entries are removed before the directory itself, and each
     * removal posts name and deleted/total using the count from countFiles.
     */
    private void deleteFiles(File file) {
        if (file.exists() && file != null) {
            if (file.isDirectory()) {
                File[] files = AppSettings.listBookFiles(file);
                if (files != null) {
                    for (File f : files) {
                        // 递归处理
                        deleteFiles(f);
                    }
                }
            }
            deletedCount++;
            sendMsg(0, AareadApp.getResourceText(R.string.ac)
                    + "[" + file.getName() + "] " + deletedCount + "/"
                    + fileCount);
            BookFileUtil.removeBook(file.getPath());
        }
    }

    /**
     * Fetches the site's chapter list and appends only the new chapters to chapters, then saves
     * the book. Returns 0 after appending, -1 when there is neither book info nor a URL, and -2
     * when no parser matches, the site returns no chapters, or nothing is new.
     */
    final int loadChapterList(String url) {
        int result = -1;
        oldChapterCount = 0;
        // An alias, not a copy: appends below change the shared chapters list directly.
        ArrayList updatechapters = chapters;
        sendMsg(0, AareadApp.getResourceText(R.string.mc)
                + bookName);
        if (info == null) {
            if (url == null) {
                sendMsg(0, AareadApp.getResourceText(R.string.md));
                return -1;
            } else {
                info = new BookInfo();
                info.bookName = bookName;
                info.totalchapter = 0;
            }
        }
        // A new URL replaces bookPath and drops the cached parser so the lookup below matches the
        // new site.
        if (url != null) {
            info.bookPath = url;
            this.pageParser = null;
        }
        pageParser = getPageInterface();
        if (pageParser == null) {
            sendMsg(0, AareadApp.getResourceText(R.string.md));
            return -2;// no pageparser
        }
        ((BaseBookParse) pageParser).setHandler(this.uiHandler);
        sendMsg(0, AareadApp.getResourceText(R.string.me)
                + bookName);
        ArrayList newItems = new ArrayList();
        ProgressCallback callback = null;
        if (progressDialog != null) {
            callback = new ProgressCallback(progressDialog.getContext(), this,
                    -1, "", " ");
        }
        // pn is captured before getChapterList, which receives info; the merge below compares this
        // value with info.pn read afterwards.
        int lastIndex = info.pn;
        oldChapterCount = updatechapters.size();
        checkCover(pageParser, this.bookKey, info);
        // An empty result is retried once after two seconds.
        pageParser.getChapterList(info, info.bookPath, newItems, callback);
        if (newItems.size() == 0) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                ThrowableExtension.printStackTrace(e);
            }
            pageParser.getChapterList(info, info.bookPath, newItems, callback);
        }
        // The cover check runs after the list fetch and before the empty-list test, so it is
        // attempted even when no chapters came back.
        downloadCover(pageParser, this.bookKey, info, callback);
        int newCount = newItems.size();
        if (newCount == 0) {
            sendMsg(0, AareadApp.getResourceText(R.string.kq));
            return -2;// no new chapters
        }
        // With pn at zero the fetched list is treated as the full list, aligned with the stored
        // one, and items from oldChapterCount onward are appended. Example: 10 stored and 13
        // fetched appends items 10 to 12 and sets totalchapter to 13; 13 stored and 13 fetched
        // appends nothing and returns -2.
        if (info.pn == 0) {
            if (newCount > oldChapterCount) {
                for (int i = oldChapterCount; i < newCount; i++) {
                    ChapterItem item = new ChapterItem();
                    item.copyFrom((ListItem) newItems.get(i));
                    updatechapters.add(item);
                }
                info.totalchapter = newCount;

                // The last fetched item supplies the latest title and source, with null turned
                // into an empty string.
                info.lastupdate = BookFileUtil
                        .nullToEmpty(((ListItem) newItems.get(newCount - 1)).title);
                info.lastdate = BookFileUtil
                        .nullToEmpty(((ListItem) newItems.get(newCount - 1)).source);
                saveBook();
                newItems.clear();
                return 0;
            } else {
                sendMsg(0,
                        AareadApp.getResourceText(R.string.kr));
                newItems.clear();
                return -2;
            }
        }
        // Because lastIndex holds pn from before the parser call, it is zero here only when pn was
        // zero then and is nonzero now; the stored chapter count is then used as the starting
        // point and the book is saved first.
        if (lastIndex == 0)
        {
            lastIndex = oldChapterCount;
            try {
                saveBook();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        if (newCount <= lastIndex) {
            sendMsg(0, AareadApp.getResourceText(R.string.kr));
            newItems.clear();
            return -2;// no new chapters
        }
        for (int i = lastIndex; i < newCount; i++) {
            ChapterItem item = new ChapterItem();
            item.copyFrom((ListItem) newItems.get(i));
            updatechapters.add(item);
        }
        // The fetched list is treated as starting after pn stored chapters. Example: 20 stored,
        // lastIndex 5, 8 fetched appends items 5 to 7 and sets totalchapter to 20 + 8 - 5 = 23.
        info.totalchapter = oldChapterCount + newCount - lastIndex;
        info.lastupdate = BookFileUtil
                .nullToEmpty(((ListItem) newItems.get(newCount - 1)).title);
        info.lastdate = BookFileUtil
                .nullToEmpty(((ListItem) newItems.get(newCount - 1)).source);
        saveBook();
        newItems.clear();
        return 0;
    }

    private String encodeName(String chapterPath) {
        return CacheKeys.toCacheKey(chapterPath);
    }

    private void deleteLocalFile(String f) {
        if (f != null) {
            BookFileUtil.removeBook(f);
        }
    }

    /**
     * On API level 11 and above the task runs through executeOnExecutor on a newly created cached
     * thread pool; older levels use execute. The action string is the task's only argument.
     */
    final void startTask(String action) {
        if (Build.VERSION.SDK_INT >= 11)
            new BookUpdateTask(this).executeOnExecutor(Executors
                    .newCachedThreadPool(), new String[] { action });
        else {
            new BookUpdateTask(this).execute(new String[] { action });
        }
    }

    /**
     * The dialog style depends on AppSettings.isFullShown; a touch outside cancels the dialog, and
     * key events go to BookUpdateKeyListener.
     */
    private LoadingDialog createDialog(Context context) {
        LoadingDialog p;
        if (AppSettings.isFullShown) {
            p = new LoadingDialog(context, R.style.h);
        } else {
            p = new LoadingDialog(context, R.style.g);
        }
        p.setCanceledOnTouchOutside(true);
        p.setOnKeyListener(new BookUpdateKeyListener(this));
        return p;
    }

    /**
     * Creates a new dialog on every call, replacing any earlier reference; its button runs
     * BookUpdateProgressListener and the back key may cancel it.
     */
    final void showProgress(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setButton(AareadApp.getResourceText(R.string.n),
                new BookUpdateProgressListener(this, context));
        progressDialog.show();
    }

    private void initHandler() {
        uiHandler = new DownloadMessageHandler(this);
    }

    /**
     * Does nothing when the book folder does not exist. Otherwise it reloads info and refills
     * this.chapters from disk, then adds history and status only when info was loaded.
     */
    private void loadBookInfo() {
        String path = AppSettings.aaReadPath + File.separator + this.bookKey
                + File.separator;
        File fi = new File(path);
        if (!fi.exists()) {
            return;
        }
        this.info = BookFileUtil.loadBookInfo(this.bookKey, this.chapters);
        if (this.info != null) {
            BookFileUtil.loadBookHis(bookKey, info);
            BookFileUtil.loadBookStatus(bookKey, info);
        }
    }

    /**
     * download the new chapters.
     */
    final void downloadPending() {
        // Downloads only the chapters appended by the last loadChapterList, from oldChapterCount
        // to the end. Cancellation is checked before each chapter; a break still reaches saveBook,
        // so chapters done so far are kept.
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        int count = chapters.size();
        if (count > oldChapterCount) {
            StringBuilder t = new StringBuilder();
            for (int i = oldChapterCount; i < count; i++) {
                ChapterItem item = (ChapterItem) chapters.get(i);
                t.setLength(0);
                t.append(AareadApp
                        .getResourceText(R.string.ks))
                        .append(bookName).append("\n[").append(i + 1).append(
                                "/").append(count).append("]\n")
                        .append(item.name);
                String msg = t.toString();
                sendMsg(0, msg);
                try {
                    if (this.isCancelled()) {
                        break;
                    }
                    // A failure that took under three seconds gets one more try after a one-second
                    // pause; a slower failure is not retried. Example: failing after 1.2 s is
                    // retried, failing after 5 s moves on. Exceptions are logged per chapter and
                    // the loop continues.
                    long tm = System.currentTimeMillis();
                    boolean ok = downloadChapter(item, msg);
                    tm = System.currentTimeMillis() - tm;
                    if (tm < 3000 && !ok) {
                        Thread.sleep(1000L);
                        ok = downloadChapter(item, msg);
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
            saveBook();
            t.setLength(0);
            return;
        }
        sendMsg(0, AareadApp.getResourceText(R.string.kr));
    }

    /**
     * download all chapters,ignore the chapters already downloaded.
     *
     */
    final void downloadAll() {
        // Walks every chapter and skips those already cached, so rerunning it resumes where an
        // earlier run stopped.
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        String path = AppSettings.aaReadPath + File.separator + this.bookKey
                + File.separator;
        File folder = new File(path);
        if (!folder.exists()) {
            // mkdir creates only the last folder level; the read path itself must already exist.
            folder.mkdir();
        }
        int count = chapters.size();
        ChapterItem item;
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < count; i++) {
            item = (ChapterItem) chapters.get(i);
            if (item.isCached(this.bookKey)) {
                continue;
            }
            t.setLength(0);
            t.append(AareadApp.getResourceText(R.string.ks)).append(bookName)
                    .append("\n[").append(i + 1).append("/").append(count)
                    .append("]\n").append(item.name);
            String msg = t.toString();
            sendMsg(0, msg);
            try {
                if (this.isCancelled()) {
                    break;
                }
                long tm = System.currentTimeMillis();
                boolean ok = downloadChapter(item, msg);
                tm = System.currentTimeMillis() - tm;
                if (tm < 3000 && !ok) {
                    Thread.sleep(1000L);
                    ok = downloadChapter(item, msg);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        saveBook();
        t.setLength(0);
    }

    /**
     * download the chapters marked.
     */
    final void downloadMarked() {
        // Downloads only chapters whose checked flag is set, with the same cancel check and retry
        // rule as downloadPending.
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        String path = AppSettings.aaReadPath + File.separator + this.bookKey
                + File.separator;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        StringBuilder t = new StringBuilder();
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            ChapterItem item = (ChapterItem) chapters.get(i);
            // A null entry returns from the method at once, so saveBook is not called in that
            // case.
            if (item == null) {
                return;
            }
            if (!item.checked) {
                continue;
            }
            t.setLength(0);
            t.append(AareadApp.getResourceText(R.string.ks)).append(bookName)
                    .append("\n[").append(i + 1).append("/").append(size)
                    .append("]\n").append(item.name);
            String msg = t.toString();
            sendMsg(0, msg);
            try {
                if (this.isCancelled()) {
                    break;
                }
                long tm = System.currentTimeMillis();
                boolean ok = downloadChapter(item, msg);
                tm = System.currentTimeMillis() - tm;
                if (tm < 3000 && !ok) {
                    Thread.sleep(1000L);
                    ok = downloadChapter(item, msg);
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        saveBook();
        t.setLength(0);
    }

    /**
     * delete the downloaded files of the chapters marked.
     */
    final void saveMarkedChapters() {
        // Deletes only the cached files of checked chapters; the items stay in the list, and the
        // book is saved afterwards.
        if (chapters == null || chapters.size() == 0) {
            return;
        }
        StringBuilder t = new StringBuilder();
        int size = chapters.size();
        for (int i = 0; i < size; i++) {
            ChapterItem item = (ChapterItem) chapters.get(i);
            if (!item.checked) {
                continue;
            }
            t.setLength(0);
            sendMsg(
                    0,
                    t
                            .append(AareadApp
                                    .getResourceText(R.string.kt))
                            .append(bookName).append("\n[").append(i + 1)
                            .append("/").append(size).append("]\n").append(
                                    item.name).toString());
            try {
                if (this.isCancelled()) {
                    break;
                }
                item.deleteCachedFiles(this.bookKey);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        chapters.trimToSize();
        saveBook();
        t.setLength(0);
    }

    /**
     * remove the chapters marked.
     */
    final void removeMarked() {
        // Deletes the files of checked chapters and removes them from the list, then saves the
        // book with totalchapter equal to the new size.
        if (chapters == null || chapters.size() == 0) {
            return;
        }

        int size = chapters.size();
        StringBuilder t = new StringBuilder();
        // Walking from the end means remove(i) only shifts entries already visited. Example: with
        // checked items at 2 and 5, index 5 goes first and index 2 still points at the right item.
        for (int i = size - 1; i >= 0; i--) {
            ChapterItem item = (ChapterItem) chapters.get(i);
            if (!item.checked) {
                continue;
            }
            t.setLength(0);
            sendMsg(
                    0,
                    t
                            .append(AareadApp.getResourceText(R.string.ku))
                            .append(bookName).append("\n[").append(i + 1)
                            .append("/").append(size).append("]\n").append(
                                    item.name).toString());
            try {
                // Cancelling stops the loop but keeps the removals already made; the trimmed list
                // and new count are still saved.
                if (this.isCancelled()) {
                    break;
                }
                item.deleteCachedFiles(this.bookKey);
                chapters.remove(i);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        chapters.trimToSize();
        this.info.totalchapter = chapters.size();

        saveBook();
        BookFileUtil.saveModifyTime(this.bookKey, this.info, 0L);
        t.setLength(0);
    }

    /**
     * Looks up the parser lazily from info.bookPath and caches it; info must be non-null when
     * pageParser is null.
     */
    private PageInterface getPageInterface() {
        if (this.pageParser == null) {
            pageParser = Sitemanager.findPageInterface(info.bookPath);
        }
        return pageParser;
    }

    /**
     * Does nothing when info is null. Otherwise it opens the book page in a new loading dialog,
     * turning on JavaScript only when the site info for the URL asks for it; an unknown site gets
     * false.
     */
    public void openBook(Context context) {
        if (info != null) {
            loadingDialog = createDialog(context);
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                return;
            }
            // 是否需要开启JS
            SiteInfo tinfo = Sitemanager.findSiteInfo(info.bookPath);
            boolean isneedjavascript = false;
            if (tinfo != null) {
                isneedjavascript = tinfo.isIsneedjavascript();
            }
            loadingDialog.show();
            loadingDialog.loadPage(info.bookPath, isneedjavascript);
            return;
        }
    }

    /**
     * Same as openBook, but loads the chapter URL and reads the JavaScript flag from that URL's
     * site info; a null chapter does nothing.
     */
    public void openChapter(Context context, ChapterItem chapter) {
        if (chapter != null) {
            loadingDialog = createDialog(context);
            if (loadingDialog.isShowing()) {
                loadingDialog.cancel();
                return;
            }
            // 是否需要开启JS
            SiteInfo tinfo = Sitemanager.findSiteInfo(chapter.dir);
            boolean isneedjavascript = false;
            if (tinfo != null) {
                isneedjavascript = tinfo.isIsneedjavascript();
            }
            loadingDialog.show();
            loadingDialog.loadPage(chapter.dir, isneedjavascript);
            return;
        }
    }

    /**
     * Clears the cached parser so the next lookup uses the new book's URL.
     */
    public void setBookInfo(BookInfo info) {
        this.info = info;
        pageParser = null;
    }

    /**
     * Copies the element references into this object's own list, so later changes to the caller's
     * list do not affect it, while the ChapterItem objects themselves are shared.
     */
    public void setBookAndChapters(BookInfo info, ArrayList bookChapters) {
        this.info = info;
        if (chapters == null) {
            chapters = new ArrayList();
        } else {
            chapters.clear();
        }
        for (Iterator it = bookChapters.iterator(); it.hasNext();) {
            chapters.add((ChapterItem) it.next());
        }
    }

    public void setBookKey(String key) {
        bookKey = key;
    }

    /**
     * Shows a spinner and starts the "delete" action; this dialog has no button.
     */
    public void deleteBook(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
        startTask("delete");
    }

    /**
     * Unlike deleteBook, this dialog cannot be cancelled with the back key.
     */
    public void truncateBook(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
        progressDialog.setIndeterminate(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        startTask("trancate");
    }

    /**
     * The positive button runs BookUpdateClearListener and the negative one
     * BookUpdateCancelListener; the book name is shown in the question.
     */
    public void confirmDelete(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog confirmDialog = builder
                .setTitle(AareadApp.getResourceText(R.string.ja))
                .setMessage(
                        AareadApp
                                .getResourceText(R.string.ky)
                                + "《"
                                + bookName
                                + "》？")
                .setPositiveButton(
                        AareadApp.getResourceText(R.string.jd),
                        new BookUpdateClearListener(this, context))
                .setNegativeButton(
                        AareadApp.getResourceText(R.string.jb),
                        new BookUpdateCancelListener(this)).show();
    }

    public void refreshBook(Context context) {
        showProgress(context);
        startTask("fresh");
    }

    public void updateBook(Context context) {
        showProgress(context);
        startTask("update");
    }

    /**
     * Each dialog reference is set to null after dismissal, so repeated calls do nothing.
     */
    public void dismissDialogs() {
        if (this.progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void updateAndOpen(Context context) {
        showProgress(context);
        startTask("updateandopen");
    }

    /**
     * Returns the object to an empty state, including removing queued handler messages so progress
     * from a stopped run is not delivered. chapters becomes null, so the download methods return
     * early until setBookAndChapters runs again.
     */
    public void reset() {
        this.info = null;
        this.downloader = null;
        pageParser = null;
        bookKey = null;
        bookName = null;
        downloader = null;
        currentSource = null;
        dismissDialogs();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (this.chapters != null) {
            chapters.clear();
            chapters.trimToSize();
            chapters = null;
        }
    }

    /**
     * The positive button runs BookRemoveConfirmListener and the negative one
     * BookUpdateDismissListener.
     */
    public void confirmClear(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog confirmDialog = builder.setTitle(
                AareadApp.getResourceText(R.string.ja)).setMessage(
                AareadApp
                        .getResourceText(R.string.kz)).setPositiveButton(
                AareadApp.getResourceText(R.string.jd),
                new BookRemoveConfirmListener(this, context)).setNegativeButton(
                AareadApp.getResourceText(R.string.jb),
                new BookUpdateDismissListener(this)).show();
    }

    public void cancelIfShowing() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.cancel();
        }
    }

    /**
     * The positive button runs BookTruncateConfirmListener and the negative one
     * BookUpdateNoListener.
     */
    public void confirmRemoveAll(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        AlertDialog confirmDialog = builder.setTitle(
                AareadApp.getResourceText(R.string.ja))
                .setMessage(
                        AareadApp.getResourceText(R.string.l1))
                .setPositiveButton(
                        AareadApp.getResourceText(R.string.jd),
                        new BookTruncateConfirmListener(this, context))
                .setNegativeButton(AareadApp.getResourceText(R.string.jb),
                        new BookUpdateNoListener(this)).show();
    }

    public String getBookKey() {
        return this.bookKey;
    }

    public void startTruncate(Context context) {
        showProgress(context);
        startTask("truncate");
    }

    /**
     * Empties the list and reloads it and info from disk; when chapters is null nothing happens,
     * including no reload.
     */
    public void clearChapters() {
        if (chapters != null) {
            chapters.clear();
            chapters.trimToSize();
            loadBookInfo();
        }
    }

    public ArrayList getChapters() {
        return this.chapters;
    }

    public BookInfo getBookInfo() {
        return this.info;
    }

    /**
     * save BookInfo and Chapters to local file
     *
     */
    public void saveBook() {
        // Writes the book XML and then the unread index; an IOException from either is logged, so
        // a failed save is not reported to callers.
        try {
            sendMsg(0, AareadApp.getResourceText(R.string.m7));
            BookFileUtil.saveBookXml(bookKey, info, chapters);
            BookFileUtil.updateUnreadIndex(bookKey, this.info);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // 是否是漫画
    public boolean isImageBook() {
        // Returns false for an empty path and for the two listed text hosts; any other URL is
        // decided by isimgChapterSite.
        boolean isimgbook = false;
        if (info.bookPath == null || info.bookPath.trim().length() == 0) {
            return isimgbook;
        }
        // 轻小说是文字页面
        if (info.bookPath.indexOf("www.wenku8.com") >= 0
                || info.bookPath.indexOf("www.wenku8.cn") >= 0) {
            return isimgbook;
        }
        // 新闻是文字页面
        if (info.bookPath.indexOf("bbs.voc.com.cn") >= 0) {
            return isimgbook;
        }
        return isimgChapterSite();
    }

    // 是否是章节漫画站
    public boolean isimgChapterSite() {
        // Asks the parser whether its images are chapters. When no parser matches a non-empty book
        // path, the answer is true; an empty path gives false.
        boolean isimgchapter = false;
        if (pageParser == null) {
            pageParser = getPageInterface();
            if (pageParser == null) {
                if (info.bookPath == null
                        || info.bookPath.trim().length() == 0) {
                    return isimgchapter;
                } else {
                    return true;
                }
            }
        }
        isimgchapter = pageParser.imgischapter();
        return isimgchapter;
    }

    @Override
    public boolean isCancelled() {
        return this.aborted;
    }
}
