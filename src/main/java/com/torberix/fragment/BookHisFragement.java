/*
 * Shows the reading history as a grid backed by one static list of history entries, and opens,
 * renames, deletes or re-covers the entry the user picks. reloadAll rebuilds the list in a fixed
 * order: the built-in online entry (type 0), then saved app history folders (type 1), then local
 * text favourites that have reading records (type 2). The adapter is bound to that same list, so
 * each change to the list is followed by notifyDataSetChanged. Reload work runs through an
 * executor, and results go back to the UI through bookHisHandler messages (0 refresh, 2 first
 * load, 3 open). hispo names the entry that the context menu and the image picker act on.
 */
package com.torberix.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.config.ImageExplorer;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.his.BookGridView;
import com.torberix.his.BookHis;
import com.torberix.his.BookHisAdapter;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.lbook.HistoryDatabase;
import com.torberix.lbook.HistoryRecord;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.aareades.R;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookHisFragement extends Fragment {
	/**
	 * Set up in onCreateView; methods that touch it without a null check need the view to exist
	 * first.
	 */
	BookGridView bookGridView = null;
	
	//书籍历史，根据用户浏览记录来倒序的
	//最后浏览的在最前面
	static ArrayList histories = new ArrayList();
	BookHisAdapter bha = null;
	/**
	 * Stays true until the first full reload finishes; that reload alone sends message 2.
	 */
	public boolean isCreate = true;
	public boolean needReload = false;
	/**
	 * Index into histories of the entry that onContextItemSelected and onImagePicked work on; it
	 * must be in range when they run.
	 */
	int hispo = 0;
	/**
	 * Set when an image book is opened and written out in onSaveInstanceState.
	 */
	private boolean isBookOpen = false;
	/**
	 * Combined with AppSettings.isAutoOpen, makes reloadAll ask to open a book when it finishes.
	 */
	private boolean checkreflesh = false;

	/**
	 * Created in onCreateView; until then sendHandlerMessage drops every message.
	 */
	private BookHisHandler bookHisHandler;
	/**
	 * Root view kept across onCreateView calls so the grid and adapter are built once.
	 */
	private View m_v;
	SearchDialog optionsDialog;
	private ExecutorService executor = Executors.newCachedThreadPool();
	
	/**
	 * One-shot flag: auto-opening the last book is considered only on the first reload, because
	 * reloadAll clears it every time it runs.
	 */
	private boolean waitéopen = true;
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);
	private AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedHandler(this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new BookHisLongClickListener(this);
	/**
	 * Re-entry guard for reloadAll; reset when a reload ends normally or by exception.
	 */
	private boolean threadIng = false;

	/**
	 * Request code matched in onActivityResult for the image picker result.
	 */
	private static final int REQUEST_IMAGE_EXPLORER = 3;
	
	/**
	 * Linear scan that returns the first favourite with a matching id, or null, so loadLbook costs
	 * records × favourites comparisons.
	 */
	private FavItem findBookById(int id,ArrayList<FavItem> books){
		FavItem fav = null;
		
		for (int i = 0,size = books.size(); i <size; i++) {
			FavItem bk = books.get(i);
			if (id == bk.id) {
				fav = bk;
				break;
			}
		}
		return fav;
	}

	/**
	 * Exceptions are printed, not rethrown, so a failed send never reaches the caller.
	 */
	private void sendHandlerMessage(int what, Object obj) {
		try {
			 if (bookHisHandler != null) {
				Message msg = bookHisHandler.obtainMessage(what, obj);
				bookHisHandler.sendMessage(msg);
			 }
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * The title is both the book name and its save path, because type 1 entries are folders named
	 * by title under aaReadPath.
	 */
	private void openChapter(final BookHis his2) {
		final Intent intent = new Intent();
		intent.setClass(this.getActivity(), ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		String bookSavePath = his2.title;
		bundle.putString("bookName", bookSavePath);
		bundle.putString("bookSavePath", bookSavePath);
		bundle.putBoolean("isAuto", false);
        intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * The list is changed first so that saveAppHistory sees one type 1 entry fewer than the stored
	 * history and rewrites it.
	 */
	private void removeHistory(BookHis account, int position) {
		histories.remove(position);
		bha.clean();
		bha.notifyDataSetChanged();
		saveAppHistory();
	}

	/**
	 * lastLocation becomes the openStart extra: open passes false, openChapterList passes true.
	 */
	private void openChm(BookHis his2,boolean lastLocation) {
		if (his2 != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ChmBookActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("bookSavePath",his2.title);
			bundle.putBoolean("openStart", lastLocation);
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		}
	}

	private void showRenameDialog(FavItem book) {
		if (book != null) {
		    final EditText editText = new EditText(getActivity());
		    editText.setText(book.name);
			new AlertDialog.Builder(getActivity())
			.setTitle(AareadApp.getResourceText(R.string.jr))
			.setView(editText)
			.setPositiveButton(AareadApp.getResourceText(R.string.jd), new BookHisRenameListener(this,editText,book))
			.setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelClickListener(this)).show();
		}
	}

	/**
	 * num is a label built by showItemList, such as "3 Title"; the first token, 3, is used to
	 * scroll to and open entry 3. A parse failure or an index out of range is swallowed, so the
	 * call does nothing.
	 */
	void jumpToPage(String num) {
		if (num != null) {
			try {
				String[] titleStr = num.split(" ");
				int index = Integer.parseInt(titleStr[0]);
				bookGridView.setSelection(index);
				open(index);
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * The picked file is copied to aaReadPath/title/book.img. The old file is deleted first, so
	 * createNewFile can return true; the cache entry is removed so the grid reloads the new cover.
	 * If the file cannot be created, nothing is copied.
	 */
	private void setChapterCover(String path, BookHis book) {
		File file = new File(path);
		if (file.exists() && file.isFile()) {
			 final String cpPath =  AppSettings.aaReadPath + File.separator + book.title + File.separator + "book.img";
			 File cpFile = new File(cpPath);
			 if (cpFile.exists()) {
				 cpFile.delete();
			 }
			 try {
			    if (cpFile.createNewFile()) {
			    	BookFileUtil.copyFile(file, cpFile);
				    LargeBitmapCache.remove(cpPath);
				    bha.notifyDataSetChanged();  
			    }
			 } catch (Exception e) {
				 ThrowableExtension.printStackTrace(e);
			 }
		}
	}

	void showInfoDialog(String title,String message){
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(AareadApp.getResourceText(R.string.jd),new CancelClickListener(this)).create();
		dialog.show();
	}

	/**
	 * Any exception, including a host that is not a LoginMainActivity, is swallowed.
	 */
	final void startBookTask(String first, String second, String third, String fourth, int value) {
		try {
			((LoginMainActivity) getActivity()).startBookTask(first, second, third, fourth, value);
		} catch (Exception e) {
		}
	}

	/**
	 * The arguments are swapped (r before l) under a Chinese collator, so titles sort in
	 * descending order. If l sorts before r, the result is positive and l is placed after r.
	 */
	static int compareByTitle(BookHis l, BookHis r) {
		String title1 = getHisTitle(l);
		String  title2= getHisTitle(r);
		 Collator instance = Collator.getInstance(Locale.CHINESE);
 	    return instance.compare(title2,title1);
	}

	/**
	 * Same dispatch as open, with different targets: CHM starts at openStart true, other type 1
	 * entries go to the chapter list, and text books open with the chapter view.
	 */
	private void openChapterList(int index) {
		if (histories == null || histories.size() == 0) {
			return;
		}
		BookHis his2 = (BookHis)histories.get(index);
		if (his2.type == 1) {
			if (his2.funId == 3) {
				openChm(his2,true);
			} else {
				openChapter(his2);
			}
		} else if (his2.type == 2) {
			openTxt(his2);
		} else if (his2.type == 0) {
			if (his2.funId == 2) {
				getDefaultTxt();
			} else if (his2.funId == 1) {
				getDefaultTxt();
			}
		}
	}

	/**
	 * With no favourite attached, the bundle stays empty and the reader starts with no path, the
	 * same as getDefaultTxt.
	 */
	private void openTxt(BookHis account) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (account != null && account.favItem != null) {
			String txtPath = account.favItem.path;
			bundle.putString("txtpath", txtPath);
			long position = account.favItem.position;
			bundle.putLong("position", position);
			bundle.putBoolean("showchapter", true);
		}
		intent.putExtras(bundle);
		intent.setClass(this.getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Used for type 2 entries only: it removes the reading record but keeps the favourite row. App
	 * history is not saved, because these entries are not stored there.
	 */
	private void deleteChapterEntry(BookHis account, int position) {
		deleteChapterMark(account.favItem.id);
		histories.remove(position);
		bha.clean();
		bha.notifyDataSetChanged();
	}

	private void deleteBookRecord(FavItem book) {
		if (book != null) {
		  FavDatabase fd = new FavDatabase(getActivity());
		  fd.delete(book.id);
		  fd.close();
		}
	}

	/**
	 * The positive button gets the old title and the edit box, and the listener handles the
	 * rename.
	 */
	private void changeTxtBookTitle(String title) {
		if (title != null) {
		    final EditText editText = new EditText(getActivity());
		    editText.setText(title);
			new AlertDialog.Builder(getActivity())
			.setTitle(AareadApp.getResourceText(R.string.jq))
			.setView(editText)
			.setPositiveButton(AareadApp.getResourceText(R.string.jd), new BookHisRenameFileListener(this,editText,title))
			.setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelClickListener(this)).show();
		}
	}

	/**
	 * Stores the image path on the favourite row, then drops the cache entry keyed by the book's
	 * file path so its cover is redrawn.
	 */
	private void updateBookImage(String imagePath,BookHis book){
		File file = new File(imagePath);
		if (file.exists() && file.isFile()) {
			try {
                FavDatabase fd = new FavDatabase(getActivity());
                book.favItem.imgPath = imagePath;
                fd.save(book.favItem,false);
                fd.close();
                LargeBitmapCache.remove(book.favItem.path);
                bha.notifyDataSetChanged();  
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * The index is captured in the listener, so the entry is deleted at the position shown when
	 * the dialog opened.
	 */
	void deleteBookWithConfirm(final int index){
		AlertDialog.Builder confirmCancelDialog = new AlertDialog.Builder(getActivity()).setTitle(
				AareadApp.getResourceText(R.string.ja)).setMessage(
				AareadApp.getResourceText(R.string.jo));
		
		confirmCancelDialog.setPositiveButton(AareadApp.getResourceText(R.string.jd), new DeleteConfirmListener(this,index));
        confirmCancelDialog.setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelClickListener(this)).show();
	}

	/**
	 * Same as openTxt but without the showchapter flag, so the reader resumes at the saved
	 * position.
	 */
	private void openTxtAtPosition(BookHis account) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (account != null && account.favItem != null) {
			String txtPath = account.favItem.path;
			bundle.putString("txtpath", txtPath);
			long position = account.favItem.position;
			bundle.putLong("position", position);
		}
		intent.putExtras(bundle);
		intent.setClass(this.getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	/**
	 * Uses hispo, not a parameter: type 1 gets a copied cover file, type 2 a stored image path,
	 * and type 0 is ignored. get throws if hispo is out of range.
	 */
	private void onImagePicked(String path) {
		if (histories != null) {
			BookHis book = (BookHis)histories.get(hispo);
            if (book != null) {
    			if (book.type == 1) {
    				setChapterCover(path,book);
    			} else if (book.type == 2) {
    				updateBookImage(path, book);
    			}
             }
		}
	}

	/**
	 * Type 0 entries cannot be deleted; type 1 and type 2 take different removal paths because
	 * they are stored in different places.
	 */
	void deleteHisItem(int position) {
		if (histories == null || histories.size() == 0) {
			return;
		}
		BookHis account = (BookHis)histories.get(position);
		if (account == null) {
			return;
		}
		if (account.type == 1) {
			removeHistory(account, position);
		} else if (account.type == 2) {
			deleteChapterEntry(account, position);
		}
	}

	/**
	 * his2.index is parsed for the start page: "12" gives 12, while null or "abc" throws and 0 is
	 * used instead.
	 */
	private void openVipImage(final BookHis his2) {
		final Intent intent = new Intent();
		intent.setClass(this.getActivity(), VipImageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		String bookSavePath = his2.title;
		bundle.putString("bookName", bookSavePath);
		bundle.putString("bookSavePath", bookSavePath);
		try {
		   bundle.putInt("position", Integer.parseInt(his2.index));	
		} catch (Exception e) {
			bundle.putInt("position", 0);
		}
		bundle.putBoolean("isAuto", true);
        bundle.putBoolean("isfromchapter", false);
        intent.putExtras(bundle);
        isBookOpen = true;
		getActivity().startActivity(intent);
	}

    /**
     * Type 2 entries take their name from the favourite, so they need a non-null favItem; every
     * other type uses title.
     */
    static String getHisTitle(BookHis bh){
    	String title = "";
    	switch (bh.type) {
		case 0:
			title = bh.title;
			break;
		case 1:
			title = bh.title;
			break;
		case 2:
			title = bh.favItem.name;
			break;
		default:
			title = bh.title;
			break;
		}
    	return title;
    }

	private void deleteChapterMark(int bookSid) {
		HistoryDatabase fdd = new HistoryDatabase(getActivity());
		fdd.deleteRecord(bookSid);
		fdd.close();
	}

	/**
	 * Started from this fragment with startActivityForResult so the result returns to its
	 * onActivityResult. The result is applied to hispo, not to position, so the two must match, as
	 * they do from the context menu.
	 */
	final void exploreImages(int position) {
		if (histories == null || histories.size() == 0) {
			return;
		}
		BookHis bookHis = (BookHis)histories.get(position);
		if (bookHis != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ImageExplorer.class);
			Bundle bundle = new Bundle();
			String filepath = Environment.getExternalStorageDirectory().getPath();
			bundle.putString("filepath", filepath);
			bundle.putString("bookName", bookHis.title);
			bundle.putString("bookSavePath", bookHis.title);
			intent.putExtras(bundle);
			setActivityBusy();
			startActivityForResult(intent, REQUEST_IMAGE_EXPLORER);
		}
	}

    /**
     * Dialog style depends on the full-screen setting at the time it is first built; later changes
     * do not restyle it.
     */
    private void initOptionsDialog() {
        optionsDialog = new SearchDialog(getActivity(),
        		AppSettings.isFullShown ? R.style.h : R.style.g);
        optionsDialog.setOnDismissListener(new DismissHandler(this));
    }

	final void refreshMainView() {
		((LoginMainActivity) getActivity()).refreshMainView();
	}

	private void setActivityBusy() {
		((LoginMainActivity) getActivity()).setBusy(true);
	}

	private void setGridViewStyle() {
		bookGridView.configureLayout(getActivity(), AppSettings.isHisIcons);
	}

	final void requestReloadAll() {
		startReloadAll();
	}

	private void startReloadAll() {
		executor.execute(new ReloadAllTask(this));
	}

	final void reqestReloadLbook() {
		executor.execute(new ConfigUpdateRunnable(this));
	}

    /**
     * Stops at the first type 2 entry. If there is none, targetHis ends as the last entry, and
     * openTxtAtPosition adds a path only if that entry has a favourite. An empty list falls back
     * to getDefaultTxt.
     */
    final void openFirstTxt() {
		ArrayList his = histories;
		int size = his.size();
		BookHis targetHis = null;
		for (int i = 0; i <size; i++) {
			targetHis = (BookHis)his.get(i);
			if (targetHis.type == 2) {
				break;
			}
		}
		if (targetHis != null) {
			openTxtAtPosition(targetHis);
		} else {
			getDefaultTxt();
		}
    }

	private void getDefaultTxt() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		intent.putExtras(bundle);
		intent.setClass(this.getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

    private void requestOpen() {
    	sendOpenMessage();
    }

	/**
	 * bookGridView is not null-checked, so this needs the view created.
	 */
	final void refreshViews() {
		if (bha != null) {
			bha.notifyDataSetChanged();
		}
		bookGridView.postInvalidate();
	}

	/**
	 * Steps run in order: clear the list, detach the adapter, add the online entry, app history,
	 * then local books, then reattach. Each loader's exceptions are swallowed so one failing
	 * source does not block the others.
	 */
	final void reloadAll() {
		try {
		  if (!threadIng) {
			threadIng = true;
			if (histories.size() >0 ) {
				histories.clear();
			    if (bha != null) {
					bha.notifyDataSetChanged();
				}
			}
			if (bookGridView != null && bha != null) {
	    		  // The adapter is detached so the grid does not read the list while it is being
	    		  // rebuilt.
	    		  bookGridView.setAdapter(null);
	    		  bookGridView.postInvalidate();
	              bha.clear();
			      bha.clean();
				  bha.showImages(AppSettings.isShowImage);
			}
			//在线书籍
			initDefault();
			 //用户自定义历史或者书籍下载历史记录
			try {
			  loadAppHis();
			} catch (Exception e) {
			}
			try {
			  loadLbook();
			} catch (Exception e) {
			}
			if (bookGridView != null && bha != null) {
			   bookGridView.setAdapter(bha);
			}
			// Cleared before the open requests, so a reload those requests trigger is not skipped.
			threadIng = false;
			if (isCreate) {
				isCreate = false;
				sendHandlerMessage(2, "load");
			}
			// checkreflesh with isAutoOpen takes precedence; otherwise isAutoOpenLast applies only
			// while waitéopen is still set, which means the first reload.
			if (checkreflesh && AppSettings.isAutoOpen) {
				requestOpen();
			} else if (AppSettings.isAutoOpenLast && waitéopen) {
				//第一次加载完毕会打开最后阅读的书籍
				waitéopen = false;
				requestOpen();
			}
			waitéopen = false;
		  }
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			// Reset here so a failed reload does not block every later reload.
			threadIng = false;
		}
	}

	/**
	 * If the history-changed flag is consumed, the app history is saved before it is read. The
	 * list is walked from the end: stored [A, B, C] appends C, B, A. An entry is kept only when
	 * BookTool.dostate on its folder returns 0 or more.
	 */
	private void loadAppHis() {
		AareadApp aareadApp = (AareadApp)getActivity().getApplicationContext();
    	if (BookFileUtil.consumeHisChanged()) {
    		aareadApp.saveHistory();
    	}
		ArrayList<BookHis> bookHis = aareadApp.getHistory();
		for (int i = bookHis.size(); i > 0 ; i--) {
			//顺序倒过来添加历史，显示的时候就从尾到头显示
			//即是最新访问的历史，在最前才添加的
			BookHis bh = bookHis.get(i-1);
			boolean exits = false;
			String path = AppSettings.aaReadPath+File.separator+bh.title;
			int bookState = BookTool.dostate(path);
			exits = bookState >= 0;
			if (exits) {
				histories.add(bh);
				if (bha != null) {
				   bha.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Adds a type 0 entry with funId 2, which open turns into the default text reader.
	 */
	private synchronized void initDefault() {
		try {
			//添加默认的在线阅读
			if (AppSettings.isShowOnline) {
				BookHis his = new BookHis(0);
				his.title = "在线阅读";
				his.description = "精品小说在线阅读";
				his.funId = 2;
	    	    his.iconId = R.drawable.cx;
				histories.add(his);
			}
			if (bha != null) {
				bha.notifyDataSetChanged();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Favourites whose file no longer exists are deleted from the database. i-- and size-- keep
	 * the scan aligned after a removal: with [x missing, y], x is removed at 0 and the next pass
	 * checks y at 0.
	 */
	private void loadLbook() {
		if (AppSettings.isShowLocal) {
		    FavDatabase fd = new FavDatabase(getActivity());
		    //加载本地收藏的小说
		    ArrayList<FavItem> favItems = fd.getAll(true);
		    fd.close();
		    if (favItems.size() == 0) {
		    	return;
		    }
		    int size = favItems.size();
			for (int i = 0; i < size; i++) {
				FavItem fi = (FavItem)favItems.get(i);
				File file = new File(fi.path);
				if (!file.exists()) {
					deleteBookRecord(fi);
					favItems.remove(i--);
					size--;
				}
			}
			 //加载
		    HistoryDatabase fdd = new HistoryDatabase(getActivity());
		    ArrayList<HistoryRecord> historys = fdd.getHistory();
		    fdd.close();
			// Records with no matching favourite are deleted; the others become type 2 entries in
			// record order.
			for (int i = 0,size2 = historys.size(); i < size2; i++) {
				HistoryRecord fi = (HistoryRecord)historys.get(i);
				FavItem fo = findBookById(fi._id, favItems);
				if (fo == null) {
					deleteChapterMark(fi._id);
				} else {
					BookHis bh = new BookHis(2);
                    bh.iconId = R.drawable.cd;					
					bh.favItem = fo;
					histories.add(bh);
					if(bha != null) {
						bha.notifyDataSetChanged();  
					}
				}
			}
			fdd.close();
			// The whole list is sorted only when it holds more entries than there were records,
			// meaning other sources also added entries.
			if (historys.size() > 0) {
				if (histories.size() > historys.size()) {
					Collections.sort(histories, new HistoryTitleComparator(this));
				}
			}
			historys.clear();
			favItems.clear();
		}
	}

	/**
	 * The grid layout is compared against the settings before loadAllPreferences reloads them, so
	 * a changed preference shows up in the layout on a later call. Caching is turned off here and
	 * turned back on in onStop.
	 */
	final void updateSettings() {
		if (bookGridView != null) {
			if (AppSettings.isHisIcons != bookGridView.isGridMode()) {
				if (bha != null) {
					bha.clean();
				}
				bookGridView.configureLayout(getActivity(), AppSettings.isHisIcons);
			}
			if (bha != null) {
				bha.enableCache(false);
				bha.notifyDataSetChanged();
			}
		}
		try {
		  AppSettings.loadAllPreferences(getActivity().getApplicationContext());
		  refreshList();
		} catch (Exception e) {
		}
	}

	/**
	 * Counts type 1 entries and rewrites the stored history only if it holds more than that count,
	 * which means something was removed. Every entry is added back from the end to undo the
	 * reversal in loadAppHis: with [C, B] it adds B, then C.
	 */
	private void saveAppHistory() {
		AareadApp aareadApp = (AareadApp)getActivity().getApplicationContext();
		ArrayList his = histories;
		int size = his.size();
		int count = 0;
		for (int i = 0; i <size; i++) {
			BookHis bh = (BookHis)his.get(i);
		    count += bh.type == 1 ? 1 : 0;
		}
		if (aareadApp.getHistory().size() > count) {
			aareadApp.clearHistory();
			//内存里面倒了一下，获取存储时又倒了一下，保持本地存储和界面一致
			for (int i = size; i > 0 ; i--) {
				aareadApp.addHistory((BookHis)his.get(i-1));
			}
			try{
	             BookFileUtil.saveBookHisXml(aareadApp.getHistory());
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Scrolls back by one view height.
	 */
	public void pageUp() {
		if (bookGridView != null) {
			int pagesize = bookGridView.getHeight();
			ViewUtils.scrollMotion(bookGridView, -pagesize);
			bookGridView.postInvalidate();
		}
	}

    /**
     * Type 1 with funId 3 opens as CHM at the stored location; other type 1 entries open as image
     * books. Type 2 resumes the text at its saved position. Type 0 with funId 1 or 2 opens the
     * default reader; any other funId does nothing.
     */
    public void open(int index) {
		if (histories == null || histories.size() == 0) {
			return;
		}
        BookHis his2 = (BookHis)histories.get(index);
        if (his2 != null) {
			if (his2.type == 1) {
				if (his2.funId == 3) {
					openChm(his2,false);
				} else {
					openVipImage(his2);
				}
			} else if (his2.type == 2) {
				openTxtAtPosition(his2);
			} else if (his2.type == 0) {
				if (his2.funId == 2) {
					getDefaultTxt();
				} else if (his2.funId == 1) {
					getDefaultTxt();
				}
			}
		}
	}

	public void pageDown(){
	 if (bookGridView != null) {
		 int pagesize = bookGridView.getHeight();
		 ViewUtils.scrollMotion(bookGridView, pagesize);
		 bookGridView.postInvalidate();
	 }
	}

	/**
	 * Labels take the form "index title" so jumpToPage can read the index back; an unknown type
	 * leaves that slot null.
	 */
	public void showItemList() {
        if(optionsDialog == null){
        	initOptionsDialog();
        }
		int sise = histories.size();
		String[] list = new String[sise];
        for (int i = 0; i < sise; i++) {
        	BookHis book = (BookHis)histories.get(i);
        	switch (book.type) {
			case 0:
				list[i] = i+" "+book.title;
				break;
			case 1:
				list[i] = i+" "+book.title;
				break;
			case 2:
				list[i] = i+" "+book.favItem.name;
				break;
			default:
				break;
			}
        }
        optionsDialog.open(list);
	}

	/**
	 * Flips the global setting only when the adapter exists. Returns the new mode, or false when
	 * there is no adapter.
	 */
	public boolean toggleGridMode() {
		if (bha != null) {
		   AppSettings.isHisIcons = !AppSettings.isHisIcons;
		   bha.clean();
		   setGridViewStyle();
		   bha.notifyDataSetChanged();
		   return AppSettings.isHisIcons;
		}
		return false;
	}

	public void refreshList() {
		sendHandlerMessage(0, "refresh");
	}
	
	public boolean hasItems() {
		 return histories != null && histories.size() >= 1;
	}

	public void sendOpenMessage() {
		sendHandlerMessage(3, "open");
	}

	public void reset() {
		if (bha != null) {
		    bha.clean();
		}
	}
	
	public void reloadData() {
		needReload = false;
		refreshList();
	}

	/**
	 * After the first load: asset rules and the network check run off the UI thread, then the
	 * site list is brought up to date.
	 */
	final void reloadHistory() {
		executor.execute(new BookHisRefreshTask(this));
	}

	final void loadLatest() {
		reqestReloadLbook();
	}

	public void doToolbarAction() {
		showItemList();
	}

	/**
	 * Edit mode is a row with its action bar open; the back key closes it.
	 */
	public boolean isEditMode() {
		// Returns true at the first entry whose checked flag is set.
		for (int i = 0; i < histories.size(); i++) {
			if (((BookHis) histories.get(i)).checked) {
				return true;
			}
		}
		return false;
	}

	public void clickDeleteBtn() {
		if (bha != null) {
			bha.setChecked(-1, false);
		}
	}

	// ============
	// override基本方法
	// ============

	@Override
	   public void onActivityResult(int requestCode, int resultCode, Intent data) {
	      super.onActivityResult(requestCode, resultCode, data);
	      // Acts only on an OK result from the image picker, and takes the image path from its
	      // extras.
	      if ((REQUEST_IMAGE_EXPLORER ==  requestCode) && Activity.RESULT_OK == resultCode) {
	     	 Bundle extras = data.getExtras(); 
	     	  if (extras != null) {
	          	 String path = extras.getString("imagepath");
	          	 onImagePicked(path);
	          }
	      }
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the icon layout is rebuilt on rotation; the list layout is left as it is.
		if (bookGridView != null && AppSettings.isHisIcons) {
			setGridViewStyle();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		boolean handled;
		// Only group 0 is handled. Item ids mean different actions per entry type (id 2 renames a
		// type 1 entry but deletes a type 2 one), so they must match the menu built for that type.
		// Any group 0 item is reported as handled, even with no matching id.
		if (item.getGroupId() != 0) {
			handled = false;
		} else {
			BookHis book = (BookHis)histories.get(hispo);
			if (book == null) {
				handled = true;
			} else {
				if (book.type == 1) {
					switch (item.getItemId()) {
					case 0:
						open(hispo);
						break;
					case 1:
						openChapterList(hispo);
						break;
					case 2:
						changeTxtBookTitle(book.title);
						break;
					case 3:
						deleteBookWithConfirm(hispo);
						break;
					case 4:
						exploreImages(hispo);
						break;
					case 5:
						toggleGridMode();
						break;
					case 6:
						showItemList();
						break;
					default:
						break;
					}
				} else if (book.type == 0) {
					switch (item.getItemId()) {
					case 0:
						open(hispo);
						break;
					case 1:
						toggleGridMode();
						break;
					case 2:
						showItemList();
						break;
					default:
						break;
					}
				} else if (book.type == 2) {
					switch (item.getItemId()) {
					case 0:
						open(hispo);
						break;
					case 1:
						showRenameDialog(book.favItem);
						break;
					case 2:
						deleteBookWithConfirm(hispo);
						break;
					case 3:
						exploreImages(hispo);
						break;
					case 4:
						toggleGridMode();
						break;
					case 5:
						showItemList();
						break;
					default:
						break;
					}
				}
				handled = true;
			}
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if (m_v != null) {
            ViewGroup parent = (ViewGroup) m_v.getParent();
            if (parent != null) {
                parent.removeView(m_v);
            }
            view = m_v;
        } else {
            m_v = inflater.inflate(R.layout.j, container, false);
    		
    		ViewGroup parent = (ViewGroup) m_v.getParent();
            if (parent != null) {
                parent.removeView(m_v);
            }
            bookHisHandler = new BookHisHandler(this);
    		bookGridView = (BookGridView) m_v.findViewById(R.id.bb);
    		bookGridView.filterName = "his";
    		bookGridView.setDrawingCacheEnabled(false);
    		setGridViewStyle();
    		// The adapter wraps the static list itself, so changes to the list show up after
    		// notifyDataSetChanged.
    		bha = new BookHisAdapter(getActivity(),R.layout.aj, 
    				histories, new GridItemCallback(this));
    		bha.showImages(AppSettings.isShowImage);
    		bookGridView.setAdapter(bha);

    		bookGridView.setOnItemClickListener(itemClickListener);
    		bookGridView.setOnItemSelectedListener(itemSelectedListener);    		
    		bookGridView.setOnItemLongClickListener(itemLongClickListener);
    		// Context menu and scroll listeners are attached once, together with the grid.
    		bookGridView.setOnCreateContextMenuListener(new BookHisContextMenuListener(this));
    		bookGridView.setOnScrollListener(new BookHisScrollListener(this));
    		view = m_v;
        }
		return view;
	}

	@Override
	public void onDestroy() {
		 super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written out under the key isBookOpen.
		outState.putBoolean("isBookOpen", isBookOpen);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Settings are reapplied each time the fragment becomes visible, which picks up changes
		// made while it was stopped.
		updateSettings();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (bha != null) {
		   // Caching is turned on while the fragment is stopped; updateSettings turns it off again
		   // in onStart.
		   bha.enableCache(true);
		}
	}
}
