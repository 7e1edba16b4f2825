/*
 * Fragment that lists stored bookmarks in a BookGridView. The view is inflated once and reused
 * across onCreateView calls, and the grid, adapter and the favs list live as long as the fragment.
 * onStart and doToolbarAction post message 111 to a FavHandler built on this fragment. Taps and
 * long presses both record selectedIndex, so the context menu's open and delete act on the entry
 * that was pressed. Deleting writes both bookmark files back from the merged list.
 */
package com.torberix.fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torberix.cache.ImageSource;
import com.torberix.chmlib.ChmBookActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookFavAdapter;
import com.torberix.his.BookGridView;
import com.torberix.his.BookHis;
import com.torberix.lbook.TxtBookActivity;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.aareades.R;

import java.util.ArrayList;

/**
 * The bookmarks tab: the marks of downloaded books (bookfav.xml) and of txt files (txtfav.xml)
 * in one list. A tap opens the book at its mark; the long-press menu opens or deletes it.
 */
public class BookFavFragement extends Fragment implements ImageSource,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	BookGridView gridView = null;
	BookFavAdapter adapter = null;
	/**
	 * Raw list shared with the adapter, so any change here must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList favs = new ArrayList();
	/**
	 * Set by both tap and long press; onContextItemSelected reads it afterwards.
	 */
	int selectedIndex = 0;
	private FavHandler handler;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates the layout and wires the listeners; later calls return the
		// same view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.j, container, false);
			handler = new FavHandler(this);
			gridView = (BookGridView) rootView.findViewById(R.id.bb);
			gridView.filterName = "fav";
			gridView.configureLayout(getActivity(), AppSettings.isFavIcons);
			adapter = new BookFavAdapter(getActivity(), R.layout.ah, favs, this);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnItemLongClickListener(this);
			gridView.setOnCreateContextMenuListener(new FavContextMenuListener(this));
			gridView.setOnScrollListener(new FavScrollListener(this));
		}
		// A kept view may still be attached to its old container. Detaching it first avoids the
		// exception Android throws when a view that already has a parent is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Rebuilds the layout only when the icon setting differs from the grid's current mode.
		if (gridView != null && AppSettings.isFavIcons != gridView.isGridMode()) {
			gridView.configureLayout(getActivity(), AppSettings.isFavIcons);
		}
		// handler is created in onCreateView, so this relies on onCreateView having run before
		// onStart.
		handler.sendEmptyMessage(111);
	}

	/** Reads both bookmark files again. */
	final void reloadList() {
		// Both loaders append into the same list, book marks first and then txt marks. If the
		// first loader throws, the second is skipped, but the adapter is refreshed either way.
		favs.clear();
		try {
			BookFileUtil.loadFavorites(favs);
			BookFileUtil.loadTxtFavorites(favs);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		updateList();
	}

	final void updateList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		selectedIndex = position;
		openItem(position);
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		selectedIndex = position;
		// Returning false leaves the long press unconsumed, so the grid goes on to build its
		// context menu.
		return false;
	}

	/**
	 * A CHM mark reopens its page, a book mark its chapter, page and line, a txt mark its
	 * position in the file.
	 */
	final void openItem(int position) {
		// favs is a raw list, so each entry is cast to BookHis.
		BookHis his = (BookHis) favs.get(position);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		try {
			// The type 1 and funId 3 case is tested first, because the plain type 1 branch would
			// match it too.
			if (his.type == 1 && his.funId == 3) {
				intent.setClass(getActivity(), ChmBookActivity.class);
				bundle.putString("bookSavePath", his.title);
				bundle.putBoolean("openStart", false);
				bundle.putString("currentUrl", his.path);
			} else if (his.type == 1) {
				intent.setClass(getActivity(), VipImageActivity.class);
				bundle.putBoolean("issearchbook", false);
				bundle.putString("bookName", his.title);
				bundle.putString("bookSavePath", his.title);
				// index, path and line are strings parsed to ints. A non-number throws; the catch
				// logs it, and the activity still starts with whatever extras were put before the
				// failure.
				bundle.putInt("position", Integer.parseInt(his.index));
				bundle.putInt("path", Integer.parseInt(his.path));
				bundle.putInt("line", Integer.parseInt(his.line));
				bundle.putInt("pos", his.pos);
				bundle.putBoolean("isAuto", true);
				bundle.putBoolean("isfromfav", true);
				bundle.putBoolean("isfromchapter", false);
			} else {
				intent.setClass(getActivity(), TxtBookActivity.class);
				bundle.putString("txtpath", his.path);
				// For a txt mark, index holds the position in the file as a long rather than an
				// int.
				bundle.putLong("position", Long.parseLong(his.index));
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		intent.putExtras(bundle);
		getActivity().startActivity(intent);
	}

	/**
	 * Removes the entry from the merged list, then rewrites both bookmark files; each save method
	 * is given the full list.
	 */
	final void deleteItem(int position) {
		favs.remove(position);
		adapter.notifyDataSetChanged();
		try {
			BookFileUtil.saveFavorites(favs);
			BookFileUtil.saveTxtFavorites(favs);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void doToolbarAction() {
		handler.sendEmptyMessage(111);
	}

	/** A second tap on the bookmarks tab goes back to the first mark. */
	public void onTabReselected() {
		if (gridView != null) {
			gridView.setSelection(0);
		}
	}

	public void pageUp() {
		if (gridView != null) {
			// Simulates a drag of one grid height; pageDown uses the positive height to move the
			// other way.
			ViewUtils.scrollMotion(gridView, -gridView.getHeight());
			gridView.postInvalidate();
		}
	}

	public void pageDown() {
		if (gridView != null) {
			ViewUtils.scrollMotion(gridView, gridView.getHeight());
			gridView.postInvalidate();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Only group 2 items belong to this menu; returning false lets other handlers receive the
		// rest.
		if (item.getGroupId() != 2) {
			return false;
		}
		// Guards against a stale index if the list shrank since the long press; the menu item is
		// still reported as handled.
		if (selectedIndex < favs.size()) {
			if (item.getItemId() == 0) {
				openItem(selectedIndex);
			} else if (item.getItemId() == 1) {
				deleteItem(selectedIndex);
			}
		}
		return true;
	}
}
