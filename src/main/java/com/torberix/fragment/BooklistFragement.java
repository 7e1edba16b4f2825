/*
 * Shows the reader's bookshelf as a grid and lets the user open, rename, delete, re-cover and
 * reorder books. A reload clears the shared static item list and hands loading to a background
 * thread pool. That load adds an optional online-reading tile, then book folders from the read
 * directory, then favourite text books from the database, and copies the current group's entries
 * back into the list before posting MSG_REFRESH to the handler. Each entry's index field matches
 * one of the MODE_ constants and decides which activity a tap, a menu action or a context item
 * starts. onStart either reloads or just redraws, depending on AppSettings.isAutoUpdateFlag.
 */
package com.torberix.fragment;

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
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.config.ImageExplorer;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.download.BookDownloadTask;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterUpdateCallback;
import com.torberix.his.BookGridView;
import com.torberix.lbook.FavDatabase;
import com.torberix.lbook.FavItem;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.util.FileNameComparator;
import com.torberix.util.FileTimeComparator;
import com.torberix.util.ViewUtils;
import com.torberix.util.json.JsonObject;
import com.torberix.readbook.ChapterAdapter;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BooklistFragement extends Fragment implements
		ChapterUpdateCallback {

	/**
	 * Message codes that sendMessage posts to BooklistHandler, which is created together with the
	 * root view.
	 */
	static final int MSG_BIND_TASK_FAILED = -9;
	static final int MSG_REFRESH = 1;
	static final int MSG_INIT_LIST = 2;
	private static final int REQUEST_CODE_IMAGE_SELECTION = 3;
	/**
	 * Values of ListItem.index: 0 for built-in tiles such as online reading, 1 for a book folder
	 * on storage, 2 for a text book recorded in the favourites database.
	 */
	private static final int MODE_REMOTE = 0;
	private static final int MODE_LOCAL = 1;
	private static final int MODE_TXT = 2;
	/**
	 * Values of AppSettings.bookSort understood by scanBookFolders; 0 routes loading to BookTool
	 * instead.
	 */
	private static final int ORDER_SORT_ALPHA = 1;
	private static final int ORDER_SORT_TIME = 2;
	private static final String LIST_FILTER_NAME = "list";
	private static final int DIALOG_STYLE_FULL = R.style.h;
	private static final int DIALOG_STYLE_BASE = R.style.g;
	private static final String INITLIST = "initlist";
	private static final String FRESHLIST = "freshlist";
	/**
	 * Book type for which searchBook only saves the shelf and does not reload it.
	 */
	private static final int LOCAL_TYPE = 1;
	private BooklistHandler handler;

	SearchDialog listDialog;
	private FavAssortDialog menuDialog;
	BookGridView gridView = null;
	/**
	 * Static, so it is shared by every instance of this fragment; the adapter, the reload path and
	 * the menu handlers all read and modify this one list.
	 */
	static ArrayList<ListItem> items = new ArrayList<ListItem>();
	ChapterAdapter adapter = null;
	private View rootView;
	/**
	 * Position used by the context menu and by the cover-image result; the menu handlers treat it
	 * as pointing at the entry the user last acted on.
	 */
	int selectedIndex = 0;
	private ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Reset on each onCreateView and set by loadItemsFromStore when more than one shelf item
	 * loaded; while false, showEmptyHints posts a hint message once and then sets it.
	 */
	private boolean firstLoad = false;
	private FavoriteStore bookshelfManager = new FavoriteStore();
	private AdapterView.OnItemClickListener itemClickListener = new BooklistItemClickListener(
			BooklistFragement.this);

	private AdapterView.OnItemSelectedListener itemSelectedListener = new ItemSelectedListener(
			BooklistFragement.this);
	private AdapterView.OnItemLongClickListener itemLongClickListener = new BooklistLongClickListener(
			BooklistFragement.this);

	/**
	 * When true, reloadItems and showMenuDialog do nothing.
	 */
	boolean locked = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 通过LayoutInflater的inflate 方法 加载一个布局返回一个View.
		firstLoad = false;
		// The inflated view is kept across calls, so a later call only detaches it from its
		// previous parent and returns it without creating a new handler or adapter.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
			return rootView;
		}

		if (null == rootView) {
			rootView = inflater.inflate(R.layout.j, container, false);

			handler = new BooklistHandler(this);

			initGridView(rootView);

			// Forces the first onStart after the view is built to run a full reloadItems.
			AppSettings.isAutoUpdateFlag = true;
		}
		// 从原父布局中移除，避免重复添加
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}

	@Override
	public void onBookDelete() {
		// Rebuilds the list through the handler after a book is deleted; the history refresh is
		// wrapped because the host may not be a LoginMainActivity.
		sendMessage(MSG_INIT_LIST, "");
		try{
		((LoginMainActivity) getActivity()).refreshHistory();
		}catch(Exception ex){}
	}

	@Override
	public void beforeBookDelete() {
	}

	/**
	 * Acts by item kind: a book folder goes to the download task, a database text book is taken
	 * off the shelf; built-in tiles and an empty list do nothing.
	 */
	void onItemClick(int position) {

		if (items == null || items.size() == 0) {
			return;
		}
		ListItem item = (ListItem) items.get(position);
		if (item != null) {
			if (item.index == MODE_LOCAL) {
				downloadBook(item, position);
			} else if (item.index == MODE_TXT) {
				removeItem(item, position);
			}
		}

	}

	@Override
	public void onChapterUpdate() {
	}

	@Override
	public void onChapterFresh() {
	}

	@Override
	public void onChapterUpdateAndOpen() {

	}

	@Override
	public void onTrancate() {

	}

	/**
	 * Silently skips posting until onCreateView has created the handler.
	 */
	private void sendMessage(int what, Object obj) {
		try{
		if (handler != null) {
			Message msg = handler.obtainMessage(what, obj);
			handler.sendMessage(msg);
		}
		}catch(Exception ex){
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Adds one MODE_LOCAL item per visible sub-folder of AppSettings.aaReadPath, in the requested
	 * order; a sort value other than ORDER_SORT_ALPHA or ORDER_SORT_TIME returns before anything
	 * is added. For example, bookSort 2 sorts folders with FileTimeComparator before they are
	 * added.
	 */
	private void scanBookFolders(final int sort, final ArrayList itemList) {

		try {
			File targetFolder = new File(AppSettings.aaReadPath);
			// A missing read directory is created and the scan ends with no items, since a new
			// folder has no books yet.
			if (!targetFolder.exists()) {
				targetFolder.mkdir();
			} else {
				File[] bookFiles = AppSettings.listBookFiles(targetFolder);
				if (bookFiles != null) {
					if (sort == ORDER_SORT_TIME) {
						Arrays.sort(bookFiles, new FileTimeComparator());
					} else if (sort == ORDER_SORT_ALPHA) {
						Arrays.sort(bookFiles, new FileNameComparator());
					} else {
						return;
					}

					for (int index = 0; index < bookFiles.length; index++) {
						if (!bookFiles[index].isDirectory()
								|| bookFiles[index].isHidden()) {
							continue;
						}
						String folderName = bookFiles[index].getName();
						// Skips reserved folder names and any dot-prefixed name so that only book
						// folders appear on the shelf.
						if (folderName == null || folderName.equals("rule")
								|| folderName.equals("shu")
								|| folderName.equals("cache")
								|| (folderName.equals("null"))
								|| folderName.startsWith(".")) {
							continue;
						}
						ListItem item = new ListItem(MODE_LOCAL);
						item.title = folderName;
						item.subtitle = bookFiles[index].getPath();

						File chmFile = new File(bookFiles[index],
								AppSettings.chmBookFileName);
						// endPage 4 marks a folder that holds the CHM book file; onItemAction and
						// onItemOpen test this value to choose ChmBookActivity.
						if (chmFile.exists()) {
							item.endPage = 4;
						}

						itemList.add(item);
					}
				}
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}

	}

	/**
	 * Starts the CHM reader for the folder at index; start is passed on as openStart, true from
	 * onItemAction and false from onItemOpen.
	 */
	private void openBookActivity(int index, boolean start) {
		if (items == null || items.size() == 0) {
			return;
		}
		ListItem item = (ListItem) items.get(index);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChmBookActivity.class);
		Bundle data = new Bundle();
		data.putString("bookSavePath", item.title);
		data.putBoolean("openStart", start);
		intent.putExtras(data);
		getActivity().startActivity(intent);
	}

	private void initGridView(View view) {
		gridView = (BookGridView) view.findViewById(R.id.bb);

		gridView.filterName = LIST_FILTER_NAME;
		gridView.setDrawingCacheEnabled(false);
		applyGridStyle();
		// The adapter wraps the static items list directly, so clearing or filling items changes
		// what the grid shows once the adapter is notified.
		adapter = new ChapterAdapter(getActivity(), R.layout.aj, items,
				new ChapterAdapterCallback(BooklistFragement.this));
		adapter.setShowCover(AppSettings.isShowImage);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);
		gridView.setOnItemSelectedListener(itemSelectedListener);
		gridView.setOnItemLongClickListener(itemLongClickListener);
		gridView.setOnCreateContextMenuListener(new BooklistContextMenuListener(BooklistFragement.this));
		
		
		gridView.setOnScrollListener(new BooklistScrollListener(BooklistFragement.this) );
	}

	
	/**
	 * Lets the user type a new name for a database text book; BooklistRenameListener receives the
	 * edit box and the item when the user confirms.
	 */
	private void showRenameDialog(FavItem item) {
		if (item != null) {
			final EditText editText = new EditText(getActivity());
			editText.setText(item.name);
			new AlertDialog.Builder(getActivity())
					.setTitle(AareadApp.getResourceText(R.string.jr))
					.setView(editText)
					.setPositiveButton(AareadApp.getResourceText(R.string.jd),  new BooklistRenameListener(BooklistFragement.this,  editText,  item) )
					.setNegativeButton(AareadApp.getResourceText(R.string.jb),
							new CancelClickListener(BooklistFragement.this)).show();
		}
	}

	private void startDownload(ListItem chapter) {
		// Builds the task with the folder title as both arguments and registers this fragment as
		// its ChapterUpdateCallback before showing the task's confirmation in the activity.
		BookDownloadTask task = new BookDownloadTask(chapter.title,
				chapter.title);
		task.addListener(this);
		task.confirmDelete(getActivity());
	}

	/**
	 * Passes the change to the shelf store; only when it reports success is the shelf saved, and
	 * for any type other than LOCAL_TYPE it is also reloaded.
	 */
	public void searchBook(String sourcePath, String extraTitle,
			String savePath, String bookImage, int type) {
		if (bookshelfManager == null)
			return;
		boolean flag = bookshelfManager.renameBook(sourcePath, extraTitle, savePath, bookImage, type);
		if (flag) {
			if (type == LOCAL_TYPE) {
				refreshBookshelf(false);
			} else {
				refreshBookshelf(true);
			}
		}
	}

	private void downloadBook(ListItem chapterItem, int position) {
		startDownload(chapterItem);
	}

	/**
	 * Expects entries built by showListDialog, "index title": for "3 My Book" it parses 3, scrolls
	 * the grid there and runs the default action. Text without a leading number, or an index out
	 * of range, is ignored.
	 */
	void scrollToIndex(String item) {

		if (item != null) {
			try {
				String index = item.split(" ")[0];
				int indexVal = Integer.parseInt(index);
				gridView.setSelection(indexVal);
				onItemAction( indexVal);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Copies the chosen image into the book folder as book.img, replacing any old one, then
	 * removes that path from the bitmap cache so the adapter loads the new cover.
	 */
	private void setCoverImage(String imgPath, ListItem item) {
		File imgFile = new File(imgPath);
		if (!imgFile.exists() || !imgFile.isFile()) {
			return;
		}

		String imgSavePath = AppSettings.aaReadPath + File.separator
				+ item.title + File.separator + "book.img";
		File targetFile = new File(imgSavePath);
		if (targetFile.exists()) {
			targetFile.delete();
		}
		try {
			if (targetFile.createNewFile()) {
				BookFileUtil.copyFile(imgFile, targetFile);
				LargeBitmapCache.remove(imgSavePath);
				adapter.notifyDataSetChanged();
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	

	void showMessageDialog(String title, String message) {
		new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),
						new CancelClickListener(BooklistFragement.this)).create().show();

	}

	/**
	 * Wraps each favourites record as a MODE_TXT item; records whose file no longer exists are
	 * deleted from the database instead of being shown. Any failure leaves the list as far as it
	 * got.
	 */
	private synchronized void loadLocalBookList(ArrayList items) {

		try {
			FavDatabase db = new FavDatabase(getActivity());
			List<FavItem> favList = db.getAll();
			db.close();
			if (favList != null && favList.size() != 0) {
				int len = favList.size();
				for (int i = 0; i < len; i++) {
					FavItem item = (FavItem) favList.get(i);
					ListItem listItem = new ListItem(MODE_TXT);
					listItem.startPage = R.drawable.cd;
					listItem.book = item;

					File f = new File(item.path);
					if (f.exists()) {
						items.add(listItem);
					} else {
						removeLocalBook(item);
					}
				}
				favList.clear();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Always saves the shelf store; passing true also posts a full list rebuild.
	 */
	void refreshBookshelf(boolean deleteMode) {
		bookshelfManager.save();
		if (deleteMode) {
			reloadData();
		}
	}

	/**
	 * Default action: a CHM folder opens at its start, other folders open the chapter list;
	 * built-in tiles with endPage 1 or 2 open an empty text reader and endPage 3 opens search;
	 * text books open in the text reader.
	 */
	void onItemAction(int index) {
		ListItem item = (ListItem) items.get(index);
		if (item.index == MODE_LOCAL) {
			if (4 == item.endPage) {
				openBookActivity(index, true);
			} else {
				openChapterActivity(index);
			}
		} else if (item.index == MODE_REMOTE) {
			if (item.endPage == 2) {
				openEmptyTxtBook();
			} else if (item.endPage == 1) {
				openEmptyTxtBook();
			} else if (item.endPage == 3) {
				openSearch("");
			}
		} else if (item.index == MODE_TXT) {
			openTxtBook(item);
		}
	}

	private void removeLocalBook(FavItem favItem) {
		if (favItem != null) {
			FavDatabase db = new FavDatabase(getActivity());
			db.delete(favItem.id);
			db.close();
		}
	}

	/**
	 * Deletes the book's file from storage; callers remove the shelf entry first.
	 */
	private void deleteBookFile(ListItem listItem) {
		if (listItem == null || listItem.book == null)
			return;
		try {
			new File(listItem.book.path).delete();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Removes the entry from the shelf groups and, only if that succeeded, its database record; it
	 * then drops the row at index from the shared list, saves, reloads and refreshes the host's
	 * history. Exceptions from the last step are ignored.
	 */
	private void removeItem(ListItem listItem, int index) {
		if (listItem == null || listItem.book == null)
			return;

		if (bookshelfManager != null) {
			boolean res = bookshelfManager
					.removeFromAssorts(listItem);
			if (res) {
				removeLocalBook(listItem.book);
			}

			if (menuDialog != null) {
				menuDialog.refresh();
			}
		}
		items.remove(index);
		adapter.refresh();
		adapter.notifyDataSetChanged();

		try {
			refreshBookshelf(true);
			((LoginMainActivity) getActivity())
					.refreshHistory();
		} catch (Exception ex) {
		}
	}

	private void showEditNameDialog(String oldName) {
		if (oldName == null)
			return;
		final EditText editText = new EditText(getActivity());
		editText.setText(oldName);
		new AlertDialog.Builder(getActivity())
				.setTitle(AareadApp.getResourceText(R.string.jq))
				.setView(editText)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd), new BooklistRenameFileListener(BooklistFragement.this,  editText,  oldName) )
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),
						new CancelClickListener(BooklistFragement.this)).show();
	}

	/**
	 * Stores the image path on the database record and evicts the cached bitmap keyed by the
	 * book's file path, so the next draw uses the new cover.
	 */
	private void updateCoverPath(String imgPath, ListItem item) {
		File imgFile = new File(imgPath);
		if (!imgFile.exists() || !imgFile.isFile()) {
			return;
		}
		try {
			FavDatabase db = new FavDatabase(getActivity());
			item.book.imgPath = imgPath;
			db.save(item.book, false);
			db.close();
			LargeBitmapCache.remove(item.book.path);
			adapter.notifyDataSetChanged();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}

	}

	/**
	 * Like scanBookFolders, creates a missing read directory and adds nothing; otherwise BookTool
	 * fills the list, which is the path used when bookSort is 0.
	 */
	private void listBookFiles(ArrayList items) {
		try {
			File targetFolder = new File(AppSettings.aaReadPath);
			if (!targetFolder.exists()) {
				targetFolder.mkdir();
			} else {
				new BookTool().listBookFile(AppSettings.aaReadPath, items);
			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}

	}

	/**
	 * Second open action from the context menu: like onItemAction, except CHM folders open without
	 * the start flag and other folders open in VipImageActivity.
	 */
	void onItemOpen(int index) {
		ListItem item = (ListItem) items.get(index);

		if (item.index == MODE_LOCAL) {
			if (4 == item.endPage) {
				openBookActivity(index, false);
			} else {
				openVipImage(index);
			}
		} else if (item.index == MODE_REMOTE) {
			if (item.endPage == 2) {
				openEmptyTxtBook();
			} else if (item.endPage== 1) {
				openEmptyTxtBook();
			} else if (item.endPage == 3) {
				openSearch("");
			}
		} else if (item.index == MODE_TXT) {
			openTxtBook(item);
		}
	}

	private void openTxtBook(ListItem item) {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		if (item != null && item.book != null) {
			data.putString("txtpath", item.book.path);
			data.putLong("position", item.book.position);
		}
		intent.putExtras(data);
		intent.setClass(getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	private void openSearch(String name) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BookSearchActivity.class);
		Bundle data = new Bundle();
		data.putString("searchName", name);
		intent.putExtras(data);
		getActivity().startActivity(intent);
	}

	/**
	 * Only acts on MODE_TXT entries: removes the shelf entry, then deletes the book's file.
	 */
	void removeDownloadedItem(int index) {
		if (items == null || items.size() == 0) {
			return;
		}
		ListItem item = (ListItem) items.get(index);
		if (item != null && item.index == 2) {
			removeItem(item, index);
			deleteBookFile(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; the picked image path is applied to the item at selectedIndex.
		if (REQUEST_CODE_IMAGE_SELECTION == requestCode
				&& -1 == resultCode) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				String url = bundle.getString("imagepath");
				applyImagePath(url);
			}
		}
	}

	/**
	 * Folders get a copied book.img, database text books get a stored path; other kinds and bad
	 * indices are ignored.
	 */
	private void applyImagePath(String url) {
		if (items == null) {
			return;
		}
		try {
			ListItem item = (ListItem) items.get(selectedIndex);
			if (item != null) {
				if (item.index == 1) {
					setCoverImage(url, item);
				} else if (item.index == 2) {
					updateCoverPath(url, item);
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Asks before deleting; DeleteConfirmListener3 receives the position to act on.
	 */
	private void confirmDelete(final int position) {
		new AlertDialog.Builder(getActivity())
				.setTitle(AareadApp.getResourceText(R.string.ja))
				.setMessage(AareadApp.getResourceText(R.string.py))
				.setPositiveButton(AareadApp.getResourceText(R.string.jd),  new DeleteConfirmListener3(BooklistFragement.this, position) )
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),  new CancelClickListener(BooklistFragement.this)).show();
	}

	private void openChapterActivity(int index) {
		if (items == null || items.size() == 0) {
			return;
		}
		ListItem item = (ListItem) items.get(index);
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChapterActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("issearchbook", false);
		data.putString("bookName", item.title);
		data.putString("bookSavePath", item.title);
		data.putBoolean("isAuto", false);
		intent.putExtras(data);
		getActivity().startActivity(intent);
	}

	private void openVipImage(int index) {
		if (items == null || items.size() == 0) {
			return;
		}
		ListItem item = (ListItem) items.get(index);
		Intent intent = new Intent();
		intent.setClass(getActivity(), VipImageActivity.class);
		Bundle data = new Bundle();
		data.putBoolean("issearchbook", false);
		data.putString("bookName", item.title);
		data.putString("bookSavePath", item.title);
		data.putBoolean("isAuto", true);
		data.putBoolean("isfromchapter", false);
		intent.putExtras(data);
		getActivity().startActivity(intent);
	}

	/**
	 * Opens the image picker from external storage root for this book. Clearing isAutoUpdateFlag
	 * keeps the next onStart, when the picker returns, from reloading the whole list.
	 */
	final void openImageExplorer(int index) {
		ListItem item = (ListItem) items.get(index);
		if (item != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ImageExplorer.class);
			Bundle data = new Bundle();
			data.putString("filepath", Environment
					.getExternalStorageDirectory().getPath());
			data.putString("bookName", item.title);
			data.putString("bookSavePath", item.title);
			intent.putExtras(data);
			AppSettings.isAutoUpdateFlag = false;
			reloadMainActivity();
			startActivityForResult(intent, REQUEST_CODE_IMAGE_SELECTION);
		}
	}

	private void applyGridStyle() {
		gridView.configureLayout(getActivity(), AppSettings.isBookIcons);
	}

	/**
	 * The dialog theme follows AppSettings.isFullShown at the time the dialog is first built; the
	 * dialog is then reused.
	 */
	private void createMenuDialog() {
		int dialogTheme = AppSettings.isFullShown ? DIALOG_STYLE_FULL
				: DIALOG_STYLE_BASE;
		menuDialog = new FavAssortDialog(getActivity(), dialogTheme);
		menuDialog.setOnDismissListener(new MenuDismissListener(BooklistFragement.this));
	}

	private void createListDialog() {
		int dialogTheme = AppSettings.isFullShown ? DIALOG_STYLE_FULL
				: DIALOG_STYLE_BASE;
		listDialog = new SearchDialog(getActivity(), dialogTheme);
		listDialog.setOnDismissListener(new ListDismissListener(BooklistFragement.this));
	}

	final void refreshMainActivity() {
		((LoginMainActivity) getActivity()).refreshAll();
	}

	private void openEmptyTxtBook() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		intent.putExtras(data);
		intent.setClass(getActivity(), TxtBookActivity.class);
		getActivity().startActivity(intent);
	}

	private void reloadMainActivity() {
		((LoginMainActivity) getActivity()).setBusy(true);
	}

	/**
	 * Clears the list with the adapter detached, re-attaches the empty adapter and starts a
	 * background load. It shares the fragment's monitor with loadItemsFromStore, so a reload waits
	 * for any load already holding the lock.
	 */
	final synchronized void reloadItems() {
		try {
			if (locked)
				return;
			adapter.setShowCover(AppSettings.isShowImage);
			gridView.setAdapter(null);

			gridView.postInvalidate();
			if (items.size() > 0) {
				items.clear();
			}

			adapter.notifyDataSetChanged();
			adapter.clear();
			adapter.refresh();

			gridView.setAdapter(adapter);

			loadAsync();
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);

		}
	}

	private void loadAsync() {
		executor.execute(new LoadBooksTask(BooklistFragement.this));
	}

	// 默认的
	private synchronized void addOnlineReadItem() {
		try {
			if (AppSettings.isShowOnline) {
				ListItem item = new ListItem(MODE_REMOTE);
				item.title = "在线阅读";
				item.tag = "精品小说在线阅读";
				item.endPage = 2;
				item.startPage = R.drawable.cx;
				items.add(item);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the shelf in a fixed order: built-in tile, storage folders, database books, then the
	 * store's saved state, and finally copies the current group's entries into items. It posts
	 * MSG_REFRESH with FRESHLIST when done.
	 */
	final synchronized void loadItemsFromStore() {
		addOnlineReadItem();// 默认图标在线

		bookshelfManager.reset();
		try {
			if (AppSettings.bookSort == 0) {
				listBookFiles(bookshelfManager.getItems());
			} else {
				scanBookFolders(AppSettings.bookSort,
						bookshelfManager.getItems());
			}
		} catch (Exception ex) {
		}
		try {
			loadLocalBookList(bookshelfManager.getItems());
		} catch (Exception ex) {
		}

		bookshelfManager.load();

		JsonObject assort = bookshelfManager.getCurrentAssort();
		bookshelfManager.collectAssortItems(assort, items);

		int size = bookshelfManager.getItems().size();
		// A size above 1 means books were found, so firstLoad is set and showEmptyHints will not
		// post its hint.
		if (size > 1) {
			firstLoad = true;
		}
		sendMessage(MSG_REFRESH, FRESHLIST);
	}

	/**
	 * Redraws and restores the grid position; on the first call with firstLoad false it posts one
	 * hint: one text when the list has only built-in tiles, another when it has books but no
	 * storage folder.
	 */
	final void showEmptyHints() {
		if (gridView != null && adapter != null) {
			adapter.notifyDataSetChanged();
			gridView.requestFocus();
			gridView.bringToFront();
			gridView.setSelection(selectedIndex);
			gridView.postInvalidate();
		}
		if (!firstLoad) {
			firstLoad = true;

			if (!hasBooks()) {
				sendMessage(MSG_BIND_TASK_FAILED,
						AareadApp.getResourceText(R.string.jl));
			} else if (!hasLocalFolders()) {
				sendMessage(MSG_BIND_TASK_FAILED,
						AareadApp.getResourceText(R.string.jm));
			}
		}

	}

	/**
	 * True when any entry is not a built-in tile.
	 */
	private boolean hasBooks() {
		if (items != null) {
			int size = items.size();
			ArrayList list = items;
			for (int index = 0; index < size; index++) {
				ListItem item = (ListItem) list.get(index);
				if (item.index != 0) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	private boolean hasLocalFolders() {
		if (items != null) {
			int size = items.size();
			ArrayList list = items;
			for (int index = 0; index < size; index++) {
				ListItem item = (ListItem) list.get(index);
				if (item.index == 1) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	final void refreshView() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
		gridView.postInvalidate();
	}

	/**
	 * Flips the global grid-or-list setting and returns the new value; returns false without
	 * changing anything when no adapter exists yet.
	 */
	public boolean toggleGridStyle() {
		if (adapter != null) {
			boolean val = !AppSettings.isBookIcons;
			AppSettings.isBookIcons = val;
			adapter.refresh();
			applyGridStyle();
			adapter.notifyDataSetChanged();
			return AppSettings.isBookIcons;
		} else {
			return false;
		}
	}

	/**
	 * Scrolls by one grid height; pageDown does the same the other way.
	 */
	public void pageUp() {
		int gridHeight = gridView.getHeight();
		ViewUtils.scrollMotion(gridView,  -gridHeight);
		gridView.postInvalidate();
	}

	public void pageDown() {
		int gridHeight = gridView.getHeight();
		ViewUtils.scrollMotion(gridView, gridHeight);
		gridView.postInvalidate();
	}

	public void showMenuDialog() {
		if (!locked) {
			if (this.menuDialog == null) {
				createMenuDialog();
			}
			menuDialog.showFor(bookshelfManager);
		}
	}

	/**
	 * Builds "position title" labels so scrollToIndex can parse the position back out; text books
	 * use the record's name, and entries of any other kind leave a null label.
	 */
	public void showListDialog() {
		if (this.listDialog == null) {
			createListDialog();
		}

		final int size = items.size();
		final String[] menuList = new String[size];
		for (int index = 0; index < size; index++) {
			ListItem item = (ListItem) items.get(index);
			switch (item.index) {
			case 0:
				menuList[index] = (index + " " + item.title);
				break;
			case 1:
				menuList[index] = (index + " " + item.title);
				break;
			case 2:
				menuList[index] = (index + " " + item.book.name);
				break;
			}
		}
		listDialog.open(menuList);
	}

	public void refreshList() {
		reloadData();
	}

	public void checkUpdate() {
		reloadData();
	}

	public void doToolbarAction() {
		showListDialog();
	}

	/** A second tap on the shelf tab opens the groups. */
	public void onTabReselected() {
		showMenuDialog();
	}

	public void reloadData() {
		sendMessage(MSG_INIT_LIST, INITLIST);
	}

	/**
	 * Turns the adapter's cache off while visible and reloads preferences. The first start after
	 * view creation does a full reload; later starts reload only when the list is empty and
	 * otherwise just redraw.
	 */
	public void refreshOnStart() {
		try {
			adapter.setCacheEnabled(false);
			adapter.notifyDataSetChanged();
			AppSettings.loadAllPreferences(getActivity());

			if (AppSettings.isAutoUpdateFlag) {
				AppSettings.isAutoUpdateFlag = false;
				reloadItems();
			} else {
				AppSettings.isBookListChanged = false;
				try {
					if (items.size() == 0) {
						reloadItems();
					} else {
						
							adapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ThrowableExtension.printStackTrace(ex);
				}

			}
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		// Rebuilds the layout when the stored setting and the grid's current mode differ.
		if (gridView != null
				&& AppSettings.isBookIcons != gridView.isGridMode()) {
			if (adapter != null)
				adapter.refresh();
			gridView.configureLayout(getActivity(), AppSettings.isBookIcons);

			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	public void reset() {
		if (adapter != null) {
			adapter.clearImageCache();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.gridView != null && AppSettings.isBookIcons) {
			applyGridStyle();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshOnStart();
	}
	
	
	@Override
	public void onStop() {
		super.onStop();
		// Re-enables the adapter cache while the fragment is not visible; refreshOnStart disables
		// it again.
		if (adapter != null) {
			adapter.setCacheEnabled(true);
		}
	}

	/**
	 * Handles only group 1 items; the item ids mean different actions for folders, built-in tiles
	 * and text books, and each acts on selectedIndex.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		// 获取到当前的选择对象
		int grouId = item.getGroupId();
		if (grouId != 1) {
			return false;
		} else {
			ListItem listItem = (ListItem) items.get(selectedIndex);
			if (listItem == null)
				return true;

			if (listItem.index == 1) {
				switch (item.getItemId()) {
				case 0:
					onItemAction(selectedIndex);
					break;
				case 1:
					onItemOpen(selectedIndex);
					break;
				case 2:
					showEditNameDialog(listItem.title);

					break;
				case 3:
					onItemClick(selectedIndex);
					break;
				case 4:
					openImageExplorer(selectedIndex);
					break;
				case 5:
					toggleGridStyle();
					break;
				case 6:
					showListDialog();
					break;
				}
			} else if (listItem.index == 0) {
				switch (item.getItemId()) {
				case 0:
					onItemAction(selectedIndex);
					break;
				case 1:
					toggleGridStyle();
					break;
				case 2:
					showListDialog();
					break;
				}
			} else if (listItem.index == 2) {
				switch (item.getItemId()) {
				case 0:
					onItemAction(selectedIndex);
					break;
				case 1:
					showRenameDialog(listItem.book);
					break;
				case 2:
					onItemClick(selectedIndex);
					break;
				case 3:
					confirmDelete(selectedIndex);
					break;
				case 4:
					openImageExplorer(selectedIndex);
					break;
				case 5:
					toggleGridStyle();
					break;
				case 6:
					showListDialog();

					break;
				}
			}

			return true;
		}
	}

}
