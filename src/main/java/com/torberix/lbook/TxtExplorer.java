/*
 * Runs a file browser activity that lists storage roots, folders and book files, and either hands
 * a picked .txt path back to its caller as the activity result or imports other book formats into
 * a per-book folder under AppSettings.aaReadPath. Navigation state is kept in currentDir,
 * currentPath and dirHistory, a stack of entered folder names, so going up reselects the folder
 * just left; storage roots get their own listing built by showRootListing. Imports run on their
 * own threads or on a shared pool of six, and report progress through postMessage to a Handler.
 * The EPUB import counts per-chapter tasks in pendingTasks and waits until that count reaches
 * zero. Dialog listeners and background tasks reach the private methods through the static bridge
 * methods at the end.
 */
package com.torberix.lbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.source.BookSource;
import com.torberix.chmlib.ChmBook;
import com.torberix.config.FileItem;
import com.torberix.config.FileListAdapter;
import com.torberix.download.BookDownloadTask;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.BookTool;
import com.torberix.download.booksite.BaseBookParse;
import com.torberix.download.booksite.HandleCallback;
import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Date;
import nl.siegmann.epublib.domain.MediaType;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.service.MediatypeService;
import com.torberix.readbook.ChapterItem;
import com.torberix.style.ExplorerStyler;
import com.torberix.util.FileNameComparator;
import com.torberix.util.FileSizeComparator;
import com.torberix.util.FileTimeComparator;
import com.torberix.util.StorageVolume;
import com.torberix.util.StorageVolumes;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipFile;

public class TxtExplorer extends BaseListActivity {
	/**
	 * Backing list of the adapter, filled with FileItem rows; it is cleared and refilled in place
	 * so the adapter keeps the same list object.
	 */
	private List fileItems = null;  
	private FileListAdapter adapter = null;
	private TextView pathView = null;
	/**
	 * Parent of the folder being shown; null while the root listing is up, which goBack uses to
	 * decide between the root listing and finishing.
	 */
	private String currentDir = null;
	/**
	 * Folder being shown. Both this field and currentDir are null in the root listing.
	 */
	private String currentPath = null;
	private Locale locale = Locale.getDefault();
	/**
	 * Set from the "isshowumd" extra; when false only .txt files are listed and other extensions
	 * are ignored when opened.
	 */
	private boolean showOtherFormats = false;
	private ProgressDialog progressDialog = null;
	/**
	 * Path of the book whose confirm dialog was shown last; returnResultWithName sends it back as
	 * "txtpath".
	 */
	private String pendingPath = null;
	private List storageVolumes;
    /**
     * Names of folders entered by tapping, popped when going back up so the row of the folder just
     * left can be selected again.
     */
    ArrayList dirHistory=new ArrayList();
    /**
     * Created fresh by each doEpubImport and used as a plain monitor (synchronized, wait) that
     * guards pendingTasks.
     */
    Lock lock;
    /**
     * pendingTasks counts queued chapter-extract tasks of the running EPUB import; doEpubImport
     * resets both counters to zero before collecting chapters.
     */
    int chapterCount = 0, pendingTasks = 0;
    /** Folder of the EPUB's package file in the zip ("OEBPS/"): epublib gives resource hrefs relative to it. */
    String epubRoot = "";
    /**
     * One pool of six threads, shared by the load tasks on API 11 and later and by the per-chapter
     * EPUB tasks; onDestroy shuts it down.
     */
    ExecutorService executor = Executors.newFixedThreadPool(6);
	final Handler handler = new TxtExplorerHandler(this);
	private HandleCallback handleCallback = new DownloadCallback(this);
	/**
	 * One decimal place, so 1536 bytes is formatted as "1.5".
	 */
	DecimalFormat sizeFormat = new DecimalFormat("###0.0");
	private String internalRootPath = null;
	private String externalRootPath = null;
	/**
	 * Depth-first search of the TOC tree for a reference with the same href as the resource. The
	 * first match in document order wins, and a child branch that yields an empty title does not
	 * stop the search. Returns an empty string when nothing matches.
	 */
	private String findChapterTitle(List<TOCReference> tocReferences, Resource chapterResource) {
		String title;
		for (TOCReference tocReference : tocReferences) {
			if (chapterResource.getHref().equals(
					tocReference.getResource().getHref())) {
				title = tocReference.getTitle();
				return title;
			} else {
				title = findChapterTitle(tocReference.getChildren(),
						chapterResource);
				if (title != null && title.length() > 0) {
					return title;
				}
			}
		}
		return "";
	}
	/**
	 * Wraps msg and msgid in a Bundle under the keys "msg" and "msgid" and sends it to the
	 * handler, so callers on any thread can hand UI work over. Any exception is swallowed.
	 */
	private void postMessage(int msgid, String msg) {
		try {
			if (handler != null) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				bundle.putInt("msgid", msgid);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * True only when AppSettings.aaReadPath plus reName resolves, after canonicalisation, to a
	 * path strictly below the library folder. A name with ".." segments that leaves the folder
	 * returns false, and so does "." because it resolves to the folder itself.
	 */
	private boolean isInLibrary(String reName) {
		if (reName == null)
			return false;
		try {
			String base = new File(AppSettings.aaReadPath + File.separator).getCanonicalPath();
			String dir = new File(AppSettings.aaReadPath + File.separator + reName).getCanonicalPath();
			// Appending the separator keeps a sibling such as "lib2" from passing the prefix test
			// for "lib".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return dir.startsWith(prefix) && dir.length() > prefix.length();
		} catch (IOException ex) {
			return false;
		}
	}
	/**
	 * Silently does nothing for names outside the library. Otherwise it starts the import on its
	 * own thread with a task named after the folder and the book title.
	 */
	private void startBookImport(BookSource book,
			String reName) {
		if (!isInLibrary(reName))
			return;
		String bookName = book.header.title;
		BookDownloadTask task = new BookDownloadTask(reName,bookName);
		ChmImportThread thread = new ChmImportThread(this,book,reName,task);
		thread.start();
		
	}
	/**
	 * Type 1 is saved as chapters and type 2 as a comic. Any other type writes nothing.
	 */
	private void downloadByType(BookSource book,
			String reName, BookDownloadTask task) {
		if(1==book.header.type)
		  downloadBookChapters(book,reName, task);
		else if(2==book.header.type)
		  downloadComicBook(book,reName, task);
		
	}
	/**
	 * Shown when a folder with this name already exists: the message wraps the name in 《》, and the
	 * three buttons go to ChmProcessListener, DismissListener and ChmOperationListener.
	 */
	private void showChmChoiceDialog(final ChmBook chm,
			String reName) {
		String newString = AareadApp.getResourceText(R.string.sq);
		String nameWrap = "《" + reName + "》" + AareadApp.getResourceText(R.string.mn);

		new AlertDialog.Builder(this)
		.setTitle(newString)
		.setMessage(nameWrap)
		.setPositiveButton(AareadApp.getResourceText(R.string.sd),
		new ChmProcessListener(this, chm, reName))
		.setNeutralButton(AareadApp.getResourceText(R.string.jb), new DismissListener(this))
		.setNegativeButton(AareadApp.getResourceText(R.string.s2), new ChmOperationListener(this, chm, reName)).show();
	}
	/**
	 * Hands one chapter resource to a ChapterExtractTask on the executor; doEpubImport's wait loop
	 * depends on the count taken here.
	 */
	private void loadResourceAsync(Resource resource, ZipFile zipFile,
			ChapterItem zc, String bookPath, int imageIndex, String basepath) {

		ChapterExtractTask task = new ChapterExtractTask(this, resource,
				zipFile, zc, bookPath, imageIndex, basepath);
		// counted before it is queued, so the wait in doEpubImport cannot pass too early
		synchronized (lock) {
			pendingTasks++;
		}
		executor.execute(task);

	}
	private void parseResourceImages(Resource resource,
			ChapterWriter dic, ZipFile zipFile, ChapterItem zc, int imageIndex,
			String bookPath, String basepath) {

		dic.saveChapterFromZip(zipFile, zc, imageIndex, bookPath, basepath);
		
	}
	/**
	 * Lists f with no row preselected other than the first, and records it as lastFill so
	 * doLastFill can rebuild the same listing.
	 */
	private void openDirectory(File f) {
		lastFill = f;
		lastFillName = null;
		String parent = f.getParent();
		String path = f.getPath();
		File[] list = AppSettings.listBookFiles(f);
		showDirectoryEntries(parent,path, list, null);
	}
	/**
	 * Same as openDirectory, but selects the row named newName, which is used when going up to
	 * highlight the folder just left.
	 */
	private void openDirectoryNamed(File f, String newName) {
		lastFill = f;
		lastFillName = newName;
		String parent = f.getParent();
		String path = f.getPath();
		File[] list = AppSettings.listBookFiles(f);
		showDirectoryEntries(parent,path, list, newName);
	}
	/**
	 * Chooses the action by the lower-cased extension. A .txt is returned to the caller at once.
	 * .umd, .epub and .chm open a confirm dialog, and .pdb/.mobi post message id 7 with the path,
	 * but only when showOtherFormats is set. Other extensions do nothing.
	 */
	private void openByExtension(String canonicalPath, String lowerCasePath) {
		if (lowerCasePath.endsWith(".txt")) {

			returnTxtResult(canonicalPath);
		} else if (lowerCasePath.endsWith(".umd")) {
			if (showOtherFormats) {
				showUmdConfirmDialog(canonicalPath);
			}
		} else if (lowerCasePath.endsWith(".epub")) {
			if (showOtherFormats) {
				showEpubConfirmDialog(canonicalPath);
			}
		} else if (lowerCasePath.endsWith(".chm")) {
			if (showOtherFormats) {
				showChmConfirmDialog(canonicalPath);
			}
		} else if (lowerCasePath.endsWith(".pdb") || lowerCasePath.endsWith(".mobi")) {
			if (showOtherFormats) {
				postMessage(7, canonicalPath);
			}
		}
	}
	/**
	 * Does nothing when path is null. Otherwise it rebuilds the list as a parent row first, then
	 * folders, then matching book files, in the order chosen by selectedIndex. The row whose name
	 * equals selectThis is selected.
	 */
	private void showDirectoryEntries(String parent,String path, File[] aflist,String selectThis) {
		if (path != null) {
			currentDir = parent;
			pathView.setText(path);
			currentPath = path;
			pathView.postInvalidate();
			// Clearing and notifying first keeps the adapter from drawing stale rows while the
			// list is rebuilt.
			if (fileItems.size() > 0) {
				fileItems.clear();
				adapter.notifyDataSetChanged();
			}

		FileItem fiCurrent = new FileItem();
		// The parent row points at the parent folder; onListItemClick checks isParent to pop
		// dirHistory or to return to the root listing.
		fiCurrent.name = AareadApp.getResourceText(R.string.mf);
		fiCurrent.path = parent;
		fiCurrent.isFile = false;
		fiCurrent.isParent = true;
		fileItems.add(fiCurrent);
		
			if (aflist != null) {
				File[] f = aflist;
				if (f != null) {
					// selectedIndex 0 sorts by name, 1 by size and 2 by time; any other value
					// keeps the order the listing returned.
					if (selectedIndex == 0) {
						Arrays.sort(f, new FileNameComparator());
					} else if (selectedIndex == 1) {
						Arrays.sort(f, new FileSizeComparator());
					} else if (selectedIndex == 2) {
						Arrays.sort(f, new FileTimeComparator());
					}
					// 显示文件夹
					for (int i = 0; i < f.length; i++) {
						FileItem fi = new FileItem();
						fi.name = f[i].getName();
						fi.path = f[i].getPath();
						fi.isFile = f[i].isFile();
						// Entries whose names start with "._" are skipped, both here and in the
						// file loop below.
						if (f[i].isDirectory() && !fi.name.startsWith("._")) {
							fileItems.add(fi);
						}
					}
					// 显示文件
					for (int i = 0; i < f.length; i++) {
						FileItem fi = new FileItem();
						fi.name = f[i].getName();
						fi.path = f[i].getPath();
						fi.isFile = f[i].isFile();
						if (fi.isFile && (fi.name.toLowerCase().endsWith(".txt")
								|| (showOtherFormats && fi.name.toLowerCase().endsWith(".epub"))
								|| (showOtherFormats && fi.name.toLowerCase().endsWith(".chm"))
								|| (showOtherFormats && fi.name.toLowerCase().endsWith(".umd"))
								|| (showOtherFormats && fi.name.toLowerCase().endsWith(".pdb"))
								|| (showOtherFormats && fi.name.toLowerCase().endsWith(".mobi")))
								&& !fi.name.startsWith("._")) {
							// Under 600 KB the size is shown in K, otherwise in M. For example,
							// 512000 bytes gives "500.0K", while 1048576 bytes is 1024 KB and
							// gives "1.0M".
							double size = f[i].length() / 1024.0;
							if (size < 600) {
								fi.sizeText = sizeFormat.format(size) + "K";
							} else {
								fi.sizeText = sizeFormat.format(size / 1024.0) + "M";
							}
							fi.timeText = BookTool.timeFormat("%F %H:%M", f[i].lastModified());
							fileItems.add(fi);
						}
					}
				}

			}
			int newPosition = 0;
			// The loop does not stop early, so with duplicate names the last match wins. When
			// nothing matches, position 0, the parent row, is selected.
			for (int i = 0; i < fileItems.size(); i++) {
				FileItem fi = (FileItem) fileItems.get(i);
				if (selectThis != null && selectThis.equals(fi.name)) {
					newPosition = i;
				}

			}

			adapter.notifyDataSetChanged();
			adapter.setSelectedPosition(newPosition);
			getListView().invalidate();
			getListView().requestFocus();
			getListView().requestFocusFromTouch();
			getListView().bringToFront();
			getListView().setSelection(newPosition);
			getListView().setSelected(true);
			getListView().postInvalidate();
		}
	}
	/**
	 * Walks the TOC tree depth-first and adds one ChapterItem per reference that has a resource,
	 * in reading order. A reference without a resource gets no chapter, but its children are still
	 * walked.
	 */
	private void collectTocChapters(ArrayList zcs, int size, String bookPath,
			List<TOCReference> refs, int level, ZipFile zipFile) {
		if(refs == null) return;
		for (TOCReference tocReference : refs) {
			Resource resource = tocReference.getResource();
            String basepath = resource == null ? "" : epubRoot + resource.getHref();
			if(basepath.contains("/")){
				basepath = basepath.substring(0, basepath.lastIndexOf("/"));
			} else {
				basepath = "";
			}
			
			if (resource != null) {
							
				ChapterItem zc = new ChapterItem();
				zcs.add(zc);
				// imageIndex is the 1-based position of this chapter in zcs, taken right after
				// adding it. It names the files the chapter writes, for example "3.png" for the
				// third chapter.
				int imageIndex = zcs.size();
				String $title = tocReference.getTitle();
				zc.name = $title;
				
				loadResourceAsync(resource, zipFile, zc,
						bookPath, imageIndex, basepath);
			}
			
			List<TOCReference> childReferences = tocReference.getChildren();
			collectTocChapters(zcs, size, bookPath, childReferences,
					level + 1, zipFile);
			
		}
		
	}
	/**
	 * Adds one chapter per spine entry in spine order, queuing each for extraction.
	 */
	private void collectSpineChapters(ArrayList zcs, int size, String bookPath,
			List<SpineReference> spines, int level, ZipFile zipFile,List<TOCReference> refs) {
		String lastTitle = "";
		int extIndex = 1;
		for (SpineReference spineReference : spines) {
			
			Resource resource = spineReference.getResource();
            // Keeps only the directory part of the href. "OEBPS/Text/ch1.xhtml" gives
            // "OEBPS/Text"; an href without a slash gives an empty path.
            String basepath = epubRoot + resource.getHref();
			if(basepath.contains("/")){
				basepath = basepath.substring(0, basepath.lastIndexOf("/"));
			} else {
				basepath = "";
			}
			if (resource != null) {
				
				ChapterItem zc = new ChapterItem();
				zcs.add(zc);
				int imageIndex = zcs.size();
				
				String $title = resource.getTitle();
				// The title comes from the resource itself, then from the TOC entry with the same
				// href, and otherwise from the last known title plus a counter. For example,
				// titles "A", none, none, "B" become "A", "A_1", "A_2", "B"; a leading untitled
				// entry gets "_1".
				if($title == null || $title.length() == 0){
					$title = findChapterTitle(refs,resource);
				}
				if($title == null || $title.length() <= 0){
					$title = lastTitle +"_"+ extIndex; 
					extIndex ++;
				}
				else {
					// A real title resets the counter, so a later untitled run starts again at _1.
					extIndex = 1;
					lastTitle = $title;
				}
				zc.name = $title;
				
				loadResourceAsync(resource, zipFile, zc,
						bookPath, imageIndex, basepath);
			}
			
		}
		
	}
	/**
	 * Refuses names outside the library. Otherwise it runs doEpubImport on an EpubImportThread
	 * with a fresh download task.
	 */
	private void startEpubImport(ZipFile zipFile, Book book,
			String reName) {
		if (!isInLibrary(reName))
			return;
    	
		String bookName = book.getTitle();
		BookDownloadTask task = new BookDownloadTask(reName,bookName);
		EpubImportThread thread = new EpubImportThread(this,
				zipFile,book,reName,task);
		thread.start();
		
	}
	/**
	 * Fills the task's book info from the EPUB metadata and marks the book folder. It collects
	 * chapters from the spine or the TOC while queuing their extraction, then waits for
	 * pendingTasks to reach zero. After that it saves the cover, the book and its state value 1 in
	 * that order.
	 */
	private void doEpubImport(ZipFile zipFile, Book book,
			String reName, BookDownloadTask task) {
		// The lock has to exist before any chapter is queued, because loadResourceAsync
		// synchronizes on it.
		lock=new ReentrantLock();
		String bookName = book.getTitle();
		BookInfo bookInfo = new BookInfo();
		bookInfo.bookName = bookName;
		List<Author> authors = book.getMetadata().getAuthors();
		Author author = null;
		if(authors != null && authors.size() > 0){
			author = authors.get(0);
			// Only the first author's first name is kept.
			bookInfo.author = author.getFirstname();
		}
		List<Date> dates = book.getMetadata().getDates();
		nl.siegmann.epublib.domain.Date dt = null;
		if(dates != null && dates.size() > 0){
		  dt = dates.get(0);
		  bookInfo.lastdate = dt.getValue();
		}
		BookFileUtil.saveModifyTime(reName,bookInfo,0L);
		bookInfo.version = "2.0";
		bookInfo.currentchapter = 0;
		task.setBookInfo(bookInfo);
		
		ArrayList zcs = task.getChapters();
		String bookPath = AppSettings.aaReadPath + File.separator + 
				reName + File.separator;
		createMarkerInDir(bookPath);
		String opf = book.getOpfResource().getHref();
		// For "OEBPS/content.opf" this gives "OEBPS/". An OPF href without a slash gives
		// lastIndexOf of -1, hence index 0 and an empty root.
		epubRoot = opf.substring(0, opf.lastIndexOf('/') + 1);
		List<SpineReference> spineReferences = book.getSpine()
				.getSpineReferences();
		int size = 0;
		if (spineReferences != null)
			size = spineReferences.size();
		chapterCount=0;
		pendingTasks=0;
		chapterCount = book.getTableOfContents().size();
		// The spine is used when it has more entries than the count reported by the table of
		// contents; otherwise the TOC tree drives the chapter list.
		if(size > chapterCount) {
			collectSpineChapters(zcs,size,bookPath,spineReferences,0,zipFile,book.getTableOfContents().getTocReferences()); 
		}
		else{
			collectTocChapters(zcs,chapterCount,bookPath,book.getTableOfContents().getTocReferences(),0,zipFile);
		}
		bookInfo.totalchapter = zcs.size();
		//等待线程完成
		while(pendingTasks>0){
			synchronized (lock) {
				try {
					int timewaiting=1000;
					lock.wait(timewaiting);
				} catch (Exception e) {
					e.printStackTrace();
					}
				}
			}
		postMessage(0,
				AareadApp.getResourceText(R.string.ml));
		// 保存封面图像
		try {
		byte[] bytes = book.getCoverImage().getData();
		BookFileUtil.saveBytes(bytes, bookPath + "book.img");
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// The book is saved and its state set to 1 only after every chapter task has finished, so
		// the saved chapter list is complete.
		task.saveBook();
		try {
			BookFileUtil.saveBookStateValue(reName, 1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		task.reset();
	}
	/**
	 * Works out the root entries: the external storage root only when it is mounted, the listed
	 * volumes from API 19 on, and the parent of the data directory as the internal root.
	 */
	private void initPaths(){
		String state = Environment.getExternalStorageState();
		if( Environment.MEDIA_MOUNTED.equals(state) ) {
			externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() ;
		}
		else{
			externalRootPath = null;
		}
		if(AppSettings.sdkVersion >= 19) {
			storageVolumes = StorageVolumes.listAvailableVolumes(getApplicationContext());
			// If the external root is one of the listed volumes it is dropped here, so the root
			// listing does not show it twice.
			if(externalRootPath != null && storageVolumes != null){
				for(int i=0;i<storageVolumes.size();i++) {					
					StorageVolume volume = (StorageVolume)storageVolumes.get(i);
					if(volume != null && volume.path.equals(externalRootPath)){
						externalRootPath = null;
						break;
					}
				} 
			}
		}
		try {
			internalRootPath = Environment.getDataDirectory().getParentFile().getAbsolutePath();
		}
		catch(Exception ex) {
			internalRootPath = null;
			ex.printStackTrace();
		}
	}
	/**
	 * Offers a new folder name, prefilled as the old one plus "_1" (so "Book" becomes "Book_1").
	 * TextInputConfirmListener takes it from there; cancel does nothing.
	 */
	private void showBookRenameDialog(final BookSource book,
			String reName) {
    	final BookSource dbook = book;
		final EditText inputText = new EditText(this);
		inputText.setText(reName + "_1");

		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.s3))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputText)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd), new TextInputConfirmListener(this, inputText, dbook))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), null)
				.show();
	}
	/**
	 * Saves a chapter-type source. saveChapters is given the callback, the chapter list and the
	 * book folder. Afterwards the last chapter's name becomes lastupdate, and the cover, book and
	 * state value 1 are written in that order.
	 */
	private void downloadBookChapters(BookSource book,
			String reName, BookDownloadTask task) {
    	String bookName = book.header.title;//书名     		
		
		
		BookInfo bookInfo = new BookInfo();
		bookInfo.bookName = bookName;
		bookInfo.author = book.header.author;
		bookInfo.lastdate = book.header.getDate();
		BookFileUtil.saveModifyTime(reName,bookInfo,0L);
		bookInfo.version = "2.0";
		bookInfo.currentchapter = 0;
		task.setBookInfo(bookInfo);
		ArrayList zcs = task.getChapters();
		String bookPath = AppSettings.aaReadPath + File.separator + 
				reName + File.separator;
		createMarkerInDir(bookPath);
		// 保存所有章节内容
		book.saveChapters(handleCallback,zcs,bookPath);
		bookInfo.lastupdate = ((ChapterItem) zcs.get(zcs.size() - 1)).name;
		bookInfo.totalchapter = zcs.size();
		postMessage(0,
				AareadApp.getResourceText(R.string.ml));
		// 将属性中封面图片数据保存到书籍下
		BookFileUtil.saveBytes(book.header.cover,
				bookPath + "book.img");
		task.saveBook();
		try {
			BookFileUtil.saveBookStateValue(reName, 1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		task.reset();
	}
	/**
	 * Same rename prompt as for other book sources, answered by ChmInputListener.
	 */
	private void showChmRenameDialog(final ChmBook chm,
			String reName) {
		final EditText inputText = new EditText(this);
		inputText.setText(reName + "_1");

		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.s3))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputText)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),new ChmInputListener(this,inputText,chm))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),null)
				.show();
	}
	/**
	 * Handles one EPUB resource. Bitmap images are written as "<bookPath><imageIndex><ext>" and
	 * added as a page by their relative name. For example, index 4 with ".png" writes
	 * "<bookPath>4.png" and adds page "4.png". Text resources are parsed for their body and images
	 * and then written through parseResourceImages.
	 */
	final void processEpubResource(Resource resource, ZipFile zipFile, ChapterItem zc,
			String bookPath, int imageIndex, String basepath) {
		StringBuilder sb = new StringBuilder();
		MediaType mediaType = resource.getMediaType();
			if (MediatypeService.isBitmapImage(mediaType)) {
				sb.append(bookPath).append(imageIndex).append(mediaType.getDefaultExtension());
				try {
					BookFileUtil.saveBytes(resource.getData(),
							sb.toString());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				sb.setLength(0);
				zc.addPage(sb.append(imageIndex)
						.append(mediaType.getDefaultExtension()).toString());

			} else {

				String str = "";
				try {
					str = new String(resource.getData(),
							resource.getInputEncoding());		
					// Drops anything before "<html", such as an XML declaration or doctype, but
					// only when the tag is found after position 0.
					int start = str.indexOf("<html");
					if(start > 0){						
					  str = str.substring(start);					
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				ChapterWriter dic = null;

				if (str != null && str.length() > 0) {
					BaseBookParse dicparse = new BaseBookParse(
							this);
					dic = dicparse.doimgcontentparse("", str, "//body", ".",
							"img", "@src", false);
					// When no img/@src parse result comes back, the text is parsed again with
					// "xlink:" prefixes removed, looking for image/@href as used by SVG-wrapped
					// pictures.
					if (dic == null) {
						dic = dicparse.doimgcontentparse("",
								str.replaceAll("xlink:", ""), "//body", ".",
								"image", "@href", false);
					}
				}
				// A resource whose decoding or parsing produced nothing adds no pages to its
				// chapter.
				if (dic != null) {

					parseResourceImages(resource, dic, zipFile,
							zc, imageIndex, bookPath, basepath);
				}
			}
	}
	/**
	 * Removes children first and then the folder itself, all through BookFileUtil.removeBook.
	 * Children come from AppSettings.listBookFiles, so only what that listing returns is visited.
	 */
	private void deleteRecursive(File fileOrDirectory) {

		if (fileOrDirectory.exists()) {
			if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
				File[] files = AppSettings.listBookFiles(fileOrDirectory);
				if(files != null) {
					for (File child : files) {
					  deleteRecursive(child);
					}
				}
				  BookFileUtil.removeBook(fileOrDirectory.getPath());
			}
			else
               BookFileUtil.removeBook(fileOrDirectory.getPath()); 
		}
	}
	/**
	 * Creates the library marker file inside folder. Failures, including an existing marker or a
	 * missing folder, are printed and ignored.
	 */
	private void createMarkerFile(File folder) {
		try {
			if (folder != null)
				new File(folder, AppSettings.localFlagFileName).createNewFile();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Rename prompt for an EPUB, prefilled with the name plus "_1"; BookInputListener receives the
	 * input together with the open zip and parsed book.
	 */
	private void showEpubRenameDialog(final ZipFile zipFile, final Book book,
			String reName) {
		final EditText inputText = new EditText(this);
		inputText.setText(reName + "_1");

		new AlertDialog.Builder(this)
				.setTitle(AareadApp.getResourceText(R.string.s3))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(inputText)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd), new BookInputListener(this,inputText,zipFile,book))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), null)
				.show();
	}
	/**
	 * Builds the top-level menu from the internal root, the external root and each listed volume,
	 * skipping those that are null. Clearing currentDir and currentPath means the next back press
	 * finishes the activity.
	 */
	private void showRootListing() {
		pathView.setText("");
		if (fileItems.size() > 0) {
			fileItems.clear();
			adapter.notifyDataSetChanged();
		}
		currentDir = null;
		currentPath = null;
		if(internalRootPath != null){
			FileItem fiCurrent = new FileItem();
			fiCurrent.name = AareadApp.getResourceText(R.string.mt);
			fiCurrent.path = internalRootPath;
			fiCurrent.isFile = false;
			fileItems.add(fiCurrent);
			adapter.notifyDataSetChanged();		
		
			getListView().postInvalidate();
		}
		if(externalRootPath != null){
			FileItem fiCurrent = new FileItem();
			fiCurrent.name = AareadApp.getResourceText(R.string.ms);
			fiCurrent.path = externalRootPath;
			fiCurrent.isFile = false;
			fileItems.add(fiCurrent);
			adapter.notifyDataSetChanged();		
		
			getListView().postInvalidate();
		}
		if(storageVolumes != null){
			for(int i=0;i<storageVolumes.size();i++) {					
				StorageVolume volume = (StorageVolume)storageVolumes.get(i);
				if(volume != null){
					FileItem fiCurrent = new FileItem();					
					fiCurrent.name = volume.label;
					fiCurrent.path = volume.path;
					fiCurrent.isFile = false;
					fileItems.add(fiCurrent);
					adapter.notifyDataSetChanged();		
				
					getListView().postInvalidate();
				}
			} 
		}
	}
	/**
	 * Shown when a folder for the book already exists. ConfirmRenameListener, NoopDialogListener
	 * and ConfirmDeleteListener handle the positive, neutral and negative buttons.
	 */
	private void showBookChoiceDialog(final BookSource book,
			String reName) {
		String newString = AareadApp.getResourceText(R.string.sq);
		String nameWrap = "《" + reName + "》" + AareadApp.getResourceText(R.string.mn);

		new AlertDialog.Builder(this)
				.setTitle(newString)
				.setMessage(nameWrap)
				.setPositiveButton(AareadApp.getResourceText(R.string.sd),
						new ConfirmRenameListener(this, book, reName))
				.setNeutralButton(AareadApp.getResourceText(R.string.jb), new NoopDialogListener(this))
				.setNegativeButton(AareadApp.getResourceText(R.string.s2),
						new ConfirmDeleteListener(this, book, reName)).show();
	}
	/**
	 * Writes each comic chapter's bytes to "<bookPath><i>.comic" with 0-based i and adds that file
	 * as the chapter's single page. Progress is posted as "[i+1/count]" for every chapter.
	 */
	private void downloadComicBook(BookSource book,
			String reName, BookDownloadTask task) {
    	String bookName = book.header.title;//书名     		
		
		
		BookInfo bookInfo = new BookInfo();
		bookInfo.bookName = bookName;
		bookInfo.author = book.header.author;
		bookInfo.lastdate = book.header.getDate();
		BookFileUtil.saveModifyTime(reName,bookInfo,0L);
		bookInfo.version = "2.0";
		bookInfo.currentchapter = 0;
		task.setBookInfo(bookInfo);
		ArrayList zcs = task.getChapters();
		int chapterCount = book.getChapterCount();
		
		String bookPath = AppSettings.aaReadPath + File.separator + 
				reName + File.separator;
		createMarkerInDir(bookPath);
		// 保存所有章节内容
		for(int i=0;i<chapterCount;i++) {
			ChapterItem zc = new ChapterItem();
			String imgPath = bookPath + i + ".comic";
			byte[] comicInfo = book.getChapterData(i);
        	BookFileUtil.saveBytes(comicInfo,imgPath);
        	String chapterName = book.getChapterTitle(i);
        	zc.name = chapterName;
        	// A blank title becomes a resource text followed by the 1-based number, so the third
        	// untitled chapter ends in "3".
        	if(zc.name == null || zc.name.trim().length() == 0 )
        		zc.name = AareadApp.getResourceText(R.string.mh)+(i+1);
        	zc.addPage(imgPath);
        	zcs.add(zc);
        	bookInfo.lastupdate = zc.name;
			postMessage(0,
					AareadApp.getResourceText(R.string.mk) + "[" + (i + 1) + "/"
							+ chapterCount + "]");
        	
		}
		
		bookInfo.totalchapter = zcs.size();
		postMessage(0,
				AareadApp.getResourceText(R.string.ml));
	
		BookFileUtil.saveBytes(book.header.cover,
				bookPath + "book.img");
		task.saveBook();
		try {
			BookFileUtil.saveBookStateValue(reName, 1);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		task.reset();
	}
	/**
	 * Refuses names outside the library. Otherwise it extracts on a ChmExtractThread.
	 */
	private void extractChm(ChmBook chm, String reName) {
		if (!isInLibrary(reName))
			return;
		
		ChmExtractThread thread = new ChmExtractThread(this,
				chm,reName);
		thread.start();
		
	}
	
	/**
	 * From API 11 the task is run on the shared pool, because plain execute() would queue it
	 * behind every other AsyncTask in the app.
	 */
	private void startLoadTask(String parent) {
    	
		if (Build.VERSION.SDK_INT >= 11) {
			new EpubLoadTask(TxtExplorer.this).executeOnExecutor(executor,parent);
			} else {
			new EpubLoadTask(TxtExplorer.this).execute(parent);
			}
       	
	} 
	
	/**
	 * Choice dialog for an EPUB whose folder already exists. BookOverwriteListener and
	 * BookImportConfirmListener get the zip and the book, and CancelListener closes.
	 */
	private void showEpubChoiceDialog(final ZipFile zipFile, final Book book,
			String reName) {
		String newString = AareadApp.getResourceText(R.string.sq);
		String nameWrap = "《" + reName + "》" + AareadApp.getResourceText(R.string.mn);

		new AlertDialog.Builder(this)
				.setTitle(newString)
				.setMessage(nameWrap)
				.setPositiveButton(AareadApp.getResourceText(R.string.sd),
						new BookOverwriteListener(this, zipFile, book, reName))
				.setNeutralButton(AareadApp.getResourceText(R.string.jb), new CancelListener(this))
				.setNegativeButton(AareadApp.getResourceText(R.string.s2),
						new BookImportConfirmListener(this, zipFile, book, reName)).show();
	}
	/**
	 * From a root folder it goes to the root listing. From any other folder it opens the parent,
	 * popping dirHistory to reselect the folder left. From the root listing it finishes. A shown
	 * path with no parent also leads to the root listing.
	 */
	private void goBack() {
		if (currentDir != null) {
			if(isRootPath(currentPath)){
				showRootListing();
				return;
			}
				File f = new File(currentDir);
				if (f.isDirectory()) {
					int size = dirHistory.size();
					if (size <= 0) {
						openDirectory(f);
					} else {
						openDirectoryNamed(f, (String) dirHistory.remove(size - 1));
					}
				}
			  
			
		} else if (currentPath == null) {

			finish();

		} else {
			showRootListing();
		}
	}
	/**
	 * Remembers the path for returnResultWithName before the EPUB confirm dialog is shown.
	 */
	private void showEpubConfirmDialog(final String canonicalPath) {
		pendingPath = canonicalPath;
		new AlertDialog.Builder(TxtExplorer.this)
				.setTitle(AareadApp.getResourceText(R.string.ja))
				.setMessage(AareadApp.getResourceText(R.string.mp))
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),
						new ExplorerConfirmClickListener(this, canonicalPath))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), new EpubConfirmCancelListener(this)).show();
	}
	private void showChmConfirmDialog(final String canonicalPath) {
		pendingPath = canonicalPath;
		new AlertDialog.Builder(TxtExplorer.this)
				.setTitle(AareadApp.getResourceText(R.string.ja))
				.setMessage(AareadApp.getResourceText(R.string.mr))
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),
						new StatusDialogListener(this, canonicalPath))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), new ExplorerCancelClickListener(this)).show();
	}
	private void showUmdConfirmDialog(final String canonicalPath) {
		pendingPath = canonicalPath;
		new AlertDialog.Builder(TxtExplorer.this)
				.setTitle(AareadApp.getResourceText(R.string.ja))
				.setMessage(AareadApp.getResourceText(R.string.mq))
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),
						new WarningDialogListener(this, canonicalPath))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelDialogListener(this)).show();
	}
	/**
	 * Sends the path back under "txtpath" with RESULT_OK and closes the browser.
	 */
	private void returnTxtResult(String canonicalPath) {
		
		Bundle bundle = new Bundle();
		bundle.putString("txtpath", canonicalPath);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Also returns the chosen library name under "bookname"; pendingPath must have been set by one
	 * of the confirm dialogs.
	 */
	private void returnResultWithName(String reName) {
		Bundle bundle = new Bundle();
		bundle.putString("txtpath", pendingPath);
		bundle.putString("bookname", reName);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);

		finish();
	}
	/**
	 * Opens the book and posts message id 4 on success and on failure alike. If a library folder
	 * with the title already exists it asks what to do; otherwise it imports straight away under
	 * the title.
	 */
	final void loadBookAndDecide(String canonicalPath) {
		try {
			
			BookSource book = new BookSource();
			book.open(canonicalPath);
			postMessage(4, "");
			if (book != null) {
				String bookName = book.header.title;//书名		
				//判断书籍是否存在	
				if (BookFileUtil.hasBookDir(bookName)) {
					showBookChoiceDialog(book, bookName);
				} else {
					startBookImport(book,bookName);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			postMessage(4, "");
		}
	}
	/**
	 * Empties and recreates the book folder, then puts the marker file in it. Names outside the
	 * library are ignored, so nothing outside AppSettings.aaReadPath is deleted.
	 */
	final void resetBookDirectory(String newName) {
		if (!isInLibrary(newName))
			return;
		String path = AppSettings.aaReadPath + File.separator + newName;
		File dest = new File(path);
		deleteRecursive(dest);
		dest.mkdir();
		createMarkerFile(dest);
	}
	/**
	 * Marker creation for a path string. A null path is skipped and failures are printed.
	 */
	private void createMarkerInDir(String bookPath) {
		if(bookPath != null){
			try {
				new File(bookPath,AppSettings.localFlagFileName).createNewFile();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	/**
	 * Starts the CHM load on the shared pool from API 11, or with the default execute() before
	 * that.
	 */
	final void startAsyncLoad(String path) {
		if (Build.VERSION.SDK_INT >= 11) {
			new ChmLoadTask(TxtExplorer.this).executeOnExecutor(executor, path);
			} else {
			new ChmLoadTask(TxtExplorer.this).execute(path);
			}		
		
	}
	/**
	 * A null path counts as a root, as do the internal root, the external root and any listed
	 * volume path. Only exact string matches count, so a trailing separator would not match.
	 */
	private boolean isRootPath(String path) {
		if(path == null)
			return true;
		else if(path.equals(internalRootPath))
			return true;
		else if(path.equals(externalRootPath))
			return true;
		else if(storageVolumes != null){
			for(int i=0;i<storageVolumes.size();i++){
				StorageVolume volume = (StorageVolume)storageVolumes.get(i);
				if(volume != null && volume.path.equals(path)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same executor choice as startAsyncLoad, for ChmPreloadTask.
	 */
	final void startScanTask(String str1) {
		if (Build.VERSION.SDK_INT >= 11) {
			new ChmPreloadTask(TxtExplorer.this).executeOnExecutor(executor, str1);
			} else {
			new ChmPreloadTask(TxtExplorer.this).execute(str1);
			}
		
	}
	/**
	 * The text is written as a .txt beside the book, named after it, and opened as a picked .txt is;
	 * errors are printed and then swallowed.
	 */
	final void importPdbFile(String path) {
		try {
			final File f = new File(path);
			hu.webhejj.pdb.PdbReader reader = new hu.webhejj.pdb.PdbReader();
		    hu.webhejj.pdb.PdbFile db = reader.readHeader(f);
		    reader.readRecords(db);
		    // Replaces everything after the last dot, so "/books/a.mobi" becomes "/books/a.txt".
		    final String txt = path.substring(0, path.lastIndexOf('.')) + ".txt";
		    BookFileUtil.writeNativeFile(new hu.webhejj.pdb.mobi.MobiText(db).getText(), txt);
		    // The result is posted to the UI thread, where returnTxtResult calls setResult and
		    // finish.
		    runOnUiThread(new Runnable() {
		    	public void run() {
		    		returnTxtResult(txt);
		    	}
		    });
		}
		catch(Exception ex) {
			
			ex.printStackTrace();
		}
		
	}
	public void hideProgress() {
		if (progressDialog !=null && progressDialog.isShowing())
			progressDialog.cancel();
			
	}
	/**
	 * The dialog is created once and reused; later calls only change its message and show it if it
	 * is hidden. Back cancels it because it is cancelable.
	 */
	public void showProgress(final String msg) {
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
		}
		progressDialog.setMessage(msg);
		
		if (!progressDialog.isShowing())
		    progressDialog.show();
		else 
			progressDialog.show();


	}
	/**
	 * Closes any open progress dialog before returning the result and finishing.
	 */
	public void finishWithBookName(String reName) {
		if (progressDialog !=null && progressDialog.isShowing())
			progressDialog.cancel();
		returnResultWithName(reName);
	}
	/**
	 * Rebuilds the last opened folder with the same preselected name; nothing happens before any
	 * folder has been opened.
	 */
	@Override
	protected void doLastFill() {
		if(lastFill != null) 
			showDirectoryEntries(lastFill.getParent(),lastFill.getPath(),AppSettings.listBookFiles(lastFill),lastFillName);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate, which is when Android reads it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a9);
		ExplorerStyler.applyExplorerStyle(this, getWindow());
		
		pathView = (TextView) findViewById(R.id.dd);
		fileItems = new ArrayList();
		adapter = new FileListAdapter(this, R.layout.ae, 
				fileItems);
		setListAdapter(adapter);
		TextView tvTitle = (TextView) findViewById(R.id.a3);
		ImageButton closeButton = (ImageButton) findViewById(R.id.ch);
		closeButton.setOnClickListener(new ExplorerCloseClickListener(this));
		ImageButton sort = (ImageButton) findViewById(R.id.de);
		sort.setOnClickListener(new SortButtonListener(this));
		

		Bundle bundle = getIntent().getExtras();
		showOtherFormats = bundle.getBoolean("isshowumd", false);
		if (showOtherFormats)
			tvTitle.setText(AareadApp.getResourceText(R.string.mj) + "(.txt .epub .umd .chm .pdb .mobi)");
		else
			tvTitle.setText(AareadApp.getResourceText(R.string.mj) + "(.txt)");

		initPaths();
		
		// When "canonicalpath" is given, the file is handled at once by its extension and no
		// folder is listed.
		String canonicalPath = bundle.getString("canonicalpath");
		
		if (canonicalPath != null) {
			String lowerCasePath = canonicalPath.toLowerCase();
			openByExtension(canonicalPath, lowerCasePath);
			return;
		}
		
		String filePath = bundle.getString("filepath");
		// With no "filepath" extra the browser starts at AppSettings.sdcardRoot. "/" or a path
		// that does not exist shows the root listing instead.
		if(filePath == null) filePath = AppSettings.sdcardRoot;
		String lastName = bundle.getString("lastname");
		if(filePath.equals("/")) {
			showRootListing();
		}
		else {
			File f = new File( filePath );
			if(!f.exists())
				showRootListing();
			else
			    openDirectoryNamed(f,lastName);
		}
	}
    /**
     * Back always counts as handled here. Only the first down event without repeats navigates, so
     * holding the key climbs one level, not many.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if( event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 ) {
            	goBack();
            }        
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Taps the parent row of a root folder to go back to the root listing. Folder taps push the
     * folder's name onto dirHistory, and parent taps pop it. Files go to openByExtension with the
     * canonical path, or the raw path if canonicalisation fails. Any exception falls back to the
     * root listing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if(((FileItem)fileItems.get(position)).isParent && isRootPath(currentPath)){
    		showRootListing();
    		return;
    	}
    	try {
	        final File file = new File(((FileItem)fileItems.get(position)).path);
	        if(file.isDirectory()) {
	        	if(((FileItem)fileItems.get(position)).isParent) {
	        		  int size=dirHistory.size();
		        	  if(size <= 0)
		                  openDirectory(file);
		        	  else{
		                  openDirectoryNamed(file,(String) dirHistory.remove(size-1));	    
		        	  }
	        	}
	        	else{
	        		dirHistory.add(((FileItem)fileItems.get(position)).name);
	        		openDirectory(file);
	        	}
	        } else {
	            // Lower-casing uses the default locale captured when the activity was created.
	            String lowerCasePath = file.getPath().toLowerCase(locale);
	            String canonicalPath = null;
	            try {
					canonicalPath = file.getCanonicalPath();
				} catch (IOException e) {
					canonicalPath = file.getPath();
					e.printStackTrace();
				}
	            openByExtension(canonicalPath,lowerCasePath);
	        }
    	}
    	catch (Exception e) {
    		showRootListing();
		}
    } 
    @Override
    protected void onResume() {
       super.onResume();
       AppSettings.applyActivityDisplay(this, ExplorerStyler.lightEnabled);
    }
    @Override
    protected void onDestroy() {
       // shutdown accepts no new tasks but lets queued ones run on.
       executor.shutdown();
       super.onDestroy();
    }
	/**
	 * Static bridges from here on let listener, task and thread classes call this activity's
	 * private methods.
	 */
	static void postMessage(TxtExplorer explorer, int msgid, String msg) {
		explorer.postMessage(msgid, msg);
	}
	static void returnResultWithName(TxtExplorer explorer, String reName) {
		explorer.returnResultWithName(reName);
	}
	static void startLoadTask(TxtExplorer explorer, String path) {
		explorer.startLoadTask(path);
	}
	static void showEpubChoiceDialog(TxtExplorer explorer, ZipFile zipFile, Book book, String reName) {
		explorer.showEpubChoiceDialog(zipFile, book, reName);
	}
	static void showEpubRenameDialog(TxtExplorer explorer, ZipFile zipFile, Book book, String reName) {
		explorer.showEpubRenameDialog(zipFile, book, reName);
	}
	/**
	 * The folder is emptied and recreated before the import starts, so no files from an earlier
	 * import remain.
	 */
	static void importEpub(TxtExplorer explorer, ZipFile zipFile, Book book, String reName) {
		explorer.resetBookDirectory(reName);
		explorer.startEpubImport(zipFile, book, reName);
	}
	static void doEpubImport(TxtExplorer explorer, ZipFile zipFile, Book book, String reName, BookDownloadTask task) {
		explorer.doEpubImport(zipFile, book, reName, task);
	}
	static void showChmChoiceDialog(TxtExplorer explorer, ChmBook chm, String reName) {
		explorer.showChmChoiceDialog(chm, reName);
	}
	static void showChmRenameDialog(TxtExplorer explorer, ChmBook chm, String reName) {
		explorer.showChmRenameDialog(chm, reName);
	}
	static void processChm(TxtExplorer explorer, ChmBook chm, String reName) {
		explorer.extractChm(chm, reName);
	}
	static void showBookRenameDialog(TxtExplorer explorer, BookSource book, String reName) {
		explorer.showBookRenameDialog(book, reName);
	}
	/**
	 * Resets the folder for the new name and then imports the book into it, in that order.
	 */
	static void renameBookFile(TxtExplorer explorer, BookSource book, String reName) {
		explorer.resetBookDirectory(reName);
		explorer.startBookImport(book, reName);
	}
	static void downloadByType(TxtExplorer explorer, BookSource book, String reName, BookDownloadTask task) {
		explorer.downloadByType(book, reName, task);
	}
}
