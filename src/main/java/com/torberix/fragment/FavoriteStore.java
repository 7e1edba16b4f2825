/*
 * Keeps the favourite assorts as a JSON tree that is loaded from and saved to one file, and
 * matches their book entries against a list of ListItems. Each assort holds a name and a books
 * array whose entries carry name, path and type; type 1 entries match an item's title and
 * subtitle, and type 2 entries match its book's name and path. load rebuilds the tree with a
 * fixed-name assort at slot 0 and drops type 1 books missing from items, so it must run before the
 * methods that read assorts, and items must be filled before load and the collect methods. save
 * writes a copy without slot 0.
 */
package com.torberix.fragment;

import com.torberix.download.BookFileUtil;
import com.torberix.readbook.ListItem;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class FavoriteStore {
	/**
	 * getItems hands out this same list object, and reset clears it in place instead of replacing
	 * it.
	 */
	private ArrayList items = new ArrayList();
	/**
	 * Whole parsed file; null before load and after reset.
	 */
	private JsonObject root;
	/**
	 * The assorts array set by load; slot 0 is the fixed-name entry that load inserts.
	 */
	private JsonArray assorts;

	public String getAssortName(JsonObject jassort) {
		return jassort.optString("name", "");
	}

	public int getAssortCount() {
		return assorts == null ? 0 : assorts.length();
	}

	public JsonObject getAssort(int index) {
		// A negative or out-of-range index gives null instead of failing.
		return (assorts == null || index < 0 || index >= getAssortCount()) ? null : assorts.optJsonObject(index);
	}

	public void removeAssort(int index) {
		if (assorts == null || index < 0 || index >= getAssortCount()) {
			return;
		}
		assorts.remove(index);
	}

	/**
	 * Appends only the first item whose index equals the book's type and whose fields match; e.g.
	 * {name "A", path "/b", type 1} matches an item with index 1, title "A" and subtitle "/b". No
	 * match, or a type other than 1 or 2, leaves results unchanged.
	 */
	public void addMatchingItem(JsonObject book, ArrayList results) {
		String name = book.optString("name", "");
		String path = book.optString("path", "");
		int type = book.optInt("type", 1);
		ListItem target = null;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = (ListItem) items.get(i);
				if (item.index != type) {
					continue;
				}
				if (type == 1) {
					if (name.equals(item.title) && path.equals(item.subtitle)) {
						target = item;
						break;
					}
				} else if (type == 2) {
					if (name.equals(item.book.name) && path.equals(item.book.path)) {
						target = item;
						break;
					}
				}
			}
		}
		if (target != null) {
			results.add(target);
		}
	}

	public String countBooksText(JsonObject jassort) {
		JsonArray books = jassort.optJsonArray("books");
		// A missing or empty books array both count as "0".
		return (books == null || books.length() == 0) ? Integer.toString(0) : Integer.toString(books.length());
	}

	public int countBooks(JsonObject jassort) {
		JsonArray books = jassort.optJsonArray("books");
		return (books == null || books.length() == 0) ? 0 : books.length();
	}

	/**
	 * Returns 0 while there is no root (before load, and after reset); otherwise the "current"
	 * value kept in root.
	 */
	public int getCurrentIndex() {
		return (root == null) ? 0 : root.optInt("current", 0);
	}

	public void setCurrentIndex(int index) {
		// Does nothing until load has set assorts.
		if (assorts == null) {
			return;
		}
		try {
			root.put("current", index);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public void load() {
		FileInputStream in = null;
		try {
			try {
				String path = AppSettings.aaReadPath + "/" + AppSettings.assortFileName;
				File file = new File(path);
				// A missing file starts a fresh tree with current 0 instead of failing.
				if (file.exists() == false) {
					root = new JsonObject();
					root.put("current", 0);
				} else {
					in = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(in);
					root = new JsonObject(bis);
					bis.close();
					in.close();
				}
				// A file without an assorts array is treated as having no assorts.
				JsonArray oldsorts = root.optJsonArray("assorts");
				if (oldsorts == null) {
					oldsorts = new JsonArray();
				}
				JsonArray newAssorts = new JsonArray();
				// Slot 0 is rebuilt on each load with the fixed name and no books; save leaves it
				// out, and collectAssortItems fills it again.
				JsonObject temp = new JsonObject();
				temp.put("name", "全部");
				newAssorts.put(temp);
				// filter the books not exists in list
				for (int i = 0; i < oldsorts.length(); i++) {
					// Each stored assort is copied and not reused, keeping only books still found
					// in items; e.g. stored books [x, y] with only x in items become [x].
					temp = oldsorts.optJsonObject(i);
					copyFilteredAssort(newAssorts, temp);
				}
				root.put("assorts", newAssorts);
				assorts = root.optJsonArray("assorts");
			} catch (Exception e) {
				// A failure can leave assorts null, which the methods that check for null treat as
				// having no assorts.
				ThrowableExtension.printStackTrace(e);
			}
		} finally {
			// The stream is closed again here because an exception between opening it and the
			// explicit close would otherwise leave it open.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Copies only name and books; an assort without a books array is copied without one. If
	 * building the copy throws, the original object is added unfiltered, so no assort is dropped.
	 */
	private void copyFilteredAssort(JsonArray newSorts, JsonObject sort) {
		JsonObject newatt = new JsonObject();
		try {
			String name = getAssortName(sort);
			newatt.put("name", name);
			JsonArray oldBooks = sort.optJsonArray("books");
			if (oldBooks != null) {
				JsonArray filteredBooks = new JsonArray();
				for (int m = 0; m < oldBooks.length(); m++) {
					JsonObject book = oldBooks.optJsonObject(m);
					if (isBookInList(book)) {
						filteredBooks.put(book);
					}
				}
				newatt.put("books", filteredBooks);
			}
			newSorts.put(newatt);
		} catch (Exception e) {
			newSorts.put(sort);
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Only type 1 books are checked against items; any other type, and a type 1 book whose check
	 * throws, counts as present and survives load. With an empty items list every type 1 book is
	 * dropped.
	 */
	private boolean isBookInList(JsonObject book) {
		int type = book.optInt("type", 1);
		if (type == 1) {
			try {
				String bname = book.optString("name", "");
				String path = book.optString("path", "");
				if (items == null) {
					return true;
				}
				for (int i = 0; i < items.size(); i++) {
					ListItem item = (ListItem) items.get(i);
					if (item.index == type) {
						if (bname.equals(item.title) && path.equals(item.subtitle)) {
							return true;
						}
					}
				}
				return false;
			} catch (Exception e) {
			}
		}
		return true;
	}

	public JsonObject getCurrentAssort() {
		if (assorts == null) {
			return null;
		}
		// The stored current value is used directly as the slot, so 0 gives the fixed-name assort.
		int current = getCurrentIndex();
		return assorts.optJsonObject(current);
	}

	public String getBookName(JsonObject jbook) {
		return jbook.optString("name", "");
	}

	/**
	 * Creates the books array on first use and appends with no duplicate check; item.index 2 takes
	 * name and path from item.book, any other index takes them from title and subtitle, and the
	 * index is stored as type.
	 */
	public void addBook(JsonObject jassort, ListItem item) {
		JsonArray oldBooks = null;
		try {
			oldBooks = jassort.optJsonArray("books");
			if (oldBooks == null) {
				oldBooks = new JsonArray();
				jassort.put("books", oldBooks);
			}
			JsonObject jbook = new JsonObject();
			if (item.index == 2) {
				jbook.put("name", item.book.name);
				jbook.put("path", item.book.path);
			} else {
				jbook.put("name", item.title);
				jbook.put("path", item.subtitle);
			}
			jbook.put("type", item.index);
			oldBooks.put(jbook);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	public ArrayList getItems() {
		return items;
	}

	/**
	 * Visits every assort, slot 0 included, and renames at most one matching entry in each; true
	 * if any assort changed.
	 */
	public boolean renameBook(String oldName, String oldPath, String newName, String newPath, int type) {
		boolean changed = false;
		if (assorts != null) {
			for (int i = 0; i < assorts.length(); i++) {
				JsonObject node = assorts.optJsonObject(i);
				if (this.renameBookIn(oldName, oldPath, newName, newPath, type, node)) {
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Types 1 and 2 use the same name and path test, entries of any other type are never renamed,
	 * and an exception on one entry skips only that entry.
	 */
	public boolean renameBookIn(String oldName, String oldPath, String newName, String newPath, int type, JsonObject jassort) {
		try {
			JsonArray books = jassort.optJsonArray("books");
			if (books != null) {
				for (int i = 0; i < books.length(); i++) {
					JsonObject book = books.optJsonObject(i);
					try {
						int btype = book.optInt("type", 1);
						if (type != btype) {
							continue;
						}
						if (btype == 1) {
							if (book.optString("name", "").equals(oldName) && book.optString("path", "").equals(oldPath)) {
								book.put("name", newName);
								book.put("path", newPath);
								return true;
							}
						} else if (btype == 2) {
							if (book.optString("name", "").equals(oldName) && book.optString("path", "").equals(oldPath)) {
								book.put("name", newName);
								book.put("path", newPath);
								return true;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Appends at the end, so the new assort's index equals the count before the call; duplicate
	 * names are accepted.
	 */
	public void addAssort(String assortName) {
		if (assorts == null) {
			return;
		}
		try {
			JsonObject jatt = new JsonObject();
			jatt.put("name", assortName);
			assorts.put(jatt);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Returns the entry and leaves it in the array.
	 */
	public JsonObject getAssortBook(JsonObject jassort, int position) {
		try {
			JsonArray books = jassort.optJsonArray("books");
			return books == null ? null : books.optJsonObject(position);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike getAssortBook, this takes the entry out of the books array before returning it; with
	 * no books array, or on any exception, the result is null.
	 */
	public JsonObject findAssortBook(JsonObject jassort, int position) {
		try {
			JsonArray books = jassort.optJsonArray("books");
			return books == null ? null : (JsonObject) books.remove(position);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Slot 0 is left out of a copy that is written, so the in-memory list keeps it and its indexes.
	 */
	public void save() {
		// Nothing is written before load or after reset.
		if (root == null) {
			return;
		}
		JsonObject saved = new JsonObject(root.toString());
		JsonArray savedAssorts = saved.optJsonArray("assorts");
		if (savedAssorts != null) {
			// The name check keeps a file without the fixed-name slot from losing its first real
			// assort.
			if (savedAssorts.length() > 0 && "全部".equals(getAssortName(savedAssorts.optJsonObject(0)))) {
				savedAssorts.remove(0);
			}
		}
		String path = AppSettings.aaReadPath + "/" + AppSettings.assortFileName;
		BookFileUtil.writeNativeFile(saved.toString(), path);
	}

	/**
	 * Matches type first, then the same fields addBook stores: title and subtitle for type 1, book
	 * name and path for type 2. An exception on one entry skips only that entry.
	 */
	public boolean containsBook(JsonObject jassort, ListItem item) {
		try {
			JsonArray books = jassort.optJsonArray("books");
			if (books != null) {
				for (int i = 0; i < books.length(); i++) {
					JsonObject book = books.optJsonObject(i);
					try {
						int type = book.optInt("type", 1);
						if (type != item.index) {
							continue;
						}
						if (type == 1) {
							if (book.optString("name", "").equals(item.title) && book.optString("path", "").equals(item.subtitle)) {
								return true;
							}
						} else if (type == 2) {
							if (book.optString("name", "").equals(item.book.name) && book.optString("path", "").equals(item.book.path)) {
								return true;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Removes only the first match, and returning right after the removal keeps the loop from
	 * going on over shifted indexes.
	 */
	private boolean removeBook(JsonObject jassort, ListItem item) {
		try {
			JsonArray books = jassort.optJsonArray("books");
			if (books != null) {
				for (int i = 0; i < books.length(); i++) {
					JsonObject book = books.optJsonObject(i);
					try {
						int type = book.optInt("type", 1);
						if (type != item.index) {
							continue;
						}
						if (type == 1) {
							if (book.optString("name", "").equals(item.title) && book.optString("path", "").equals(item.subtitle)) {
								books.remove(i);
								return true;
							}
						} else if (type == 2) {
							if (book.optString("name", "").equals(item.book.name) && book.optString("path", "").equals(item.book.path)) {
								books.remove(i);
								return true;
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Skips items with index 0. Every other item is appended to the slot 0 assort on each call,
	 * and it goes into results when the current index is 0 or the given assort holds it. assorts
	 * is used without a null check, so load must have run first.
	 */
	public void collectAssortItems(JsonObject currentAssort, ArrayList results) {
		JsonObject allAssort = assorts.optJsonObject(0);
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ListItem item = (ListItem) items.get(i);
				if (item.index == 0) {
					continue;
				}
				if (allAssort != null) {
					addBook(allAssort, item);
				}
				if (getCurrentIndex() == 0 || containsBook(currentAssort, item)) {
					results.add(item);
				}
			}
		}
	}

	public void collectUnassignedItems(ArrayList results) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ListItem child = (ListItem) items.get(i);
				if (child.index == 0) {
					continue;
				}
				boolean isInAssort = false;
				if (assorts.length() > 1) {
					// Starts at slot 1 because collectAssortItems puts every item into slot 0,
					// which would leave nothing unassigned.
					for (int j = 1; j < assorts.length(); j++) {
						JsonObject jassort = assorts.optJsonObject(j);
						if (this.containsBook(jassort, child)) {
							isInAssort = true;
							break;
						}
					}
				}
				if (isInAssort == false) {
					results.add(child);
				}
			}
		}
	}

	/**
	 * Collects each item, index 0 excepted, that the given assort does not hold.
	 */
	public void collectMissingItems(JsonObject jassort, ArrayList results) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				ListItem child = (ListItem) items.get(i);
				if (child.index == 0) {
					continue;
				}
				if (containsBook(jassort, child) == false) {
					results.add(child);
				}
			}
		}
	}

	/**
	 * Checks every assort, slot 0 included, and removes at most one entry from each; true if
	 * anything was removed.
	 */
	public boolean removeFromAssorts(ListItem child) {
		boolean removed = false;
		if (assorts != null) {
			for (int i = 0; i < assorts.length(); i++) {
				JsonObject jassort = assorts.optJsonObject(i);
				if (this.removeBook(jassort, child)) {
					removed = true;
				}
			}
		}
		return removed;
	}

	/**
	 * Clears items in place and drops root, leaving assorts as it is; save does nothing until load
	 * runs again.
	 */
	public void reset() {
		items.clear();
		if (root != null) {
			root = null;
		}
	}
}
