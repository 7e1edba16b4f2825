/*
 * Lists the book folders under AppSettings.aaReadPath as checkable rows so the user can pick which
 * to delete. onCreate wires the controls and queues RemoveRefreshTask on handler. loadSiteList
 * fills siteList, and showList attaches the adapter. The row, select-all and delete listeners
 * share siteList and read or flip each SiteInfo's inuse flag. The delete button's label shows the
 * selected count.
 */
package com.torberix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.BookSelectStyle;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class RemoveActivity extends BaseActivity {
	/**
	 * Holds one SiteInfo per book folder; the adapter and every listener work on this same list.
	 */
	ArrayList siteList = new ArrayList();
	private SiteListAdapter fileAdapter;
	private TextView selectAllText;
	private Button deleteButton;
	private ListView listView = null;
	final Handler handler = new RemoveHandler(this);

	/**
	 * Counts the entries with inuse set. Each entry must be a SiteInfo, or the cast throws.
	 */
	final void updateSelectedCount() {
		int selectedCount = 0;
		for (int i = 0; i < this.siteList.size(); i++) {
			SiteInfo info = (SiteInfo) this.siteList.get(i);
			if (info.inuse) {
				selectedCount++;
			}
		}
		this.showDeleteCount(selectedCount);
	}

	/**
	 * Zero shows the bare label, and a count such as 3 shows the label followed by "(3)". A
	 * negative count leaves the text as it was.
	 */
	private void showDeleteCount(int selectedCount) {
		if (selectedCount == 0) {
			this.deleteButton.setText(AareadApp
					.getResourceText(R.string.jd));
		} else if (selectedCount > 0) {
			this.deleteButton
					.setText(AareadApp
							.getResourceText(R.string.jd) + "("
							+ selectedCount + ")");
		}
	}

	/**
	 * Packs the text under "msg" and the id under "msgid" for the handler. Any failure is
	 * swallowed, and nothing is sent.
	 */
	final void postMessage(int msgId, String msg) {
		try {
			if (this.handler != null) {
				Message m = this.handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", msg);
				b.putInt("msgid", msgId);
				m.setData(b);
				this.handler.sendMessage(m);
			}
		} catch (Exception e) {
		}

	}

	// Lets the select-all listener reach the private selectAll
	static void setAllSelected(RemoveActivity activity, boolean selected) {
		activity.selectAll(selected);
	}

	/**
	 * Sets inuse on every entry, switches the select-all label and shows the full count or zero.
	 * It then notifies the adapter so the visible checkboxes redraw.
	 */
	private void selectAll(boolean selected) {

		ArrayList list = this.siteList;
		for (int m = 0, n = list.size(); m < n; ++m) {
			((SiteInfo) list.get(m)).setInuse(selected);
		}
		if (selected == true) {
			this.selectAllText.setText(AareadApp
					.getResourceText(R.string.kl));
			this.showDeleteCount(this.siteList.size());
		} else {
			this.selectAllText.setText(AareadApp
					.getResourceText(R.string.kk));
			showDeleteCount(0);
		}

		this.fileAdapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	/**
	 * Queues the load on handler rather than running it inside onCreate.
	 */
	private void refreshListAsync() {

		this.handler.post(new RemoveRefreshTask(this));
	}

	/**
	 * Entries are appended to whatever siteList already holds, so a second load repeats names. Any
	 * exception ends the load silently, keeping the rows added so far.
	 */
	final void loadSiteList() {
		try {
			ArrayList siteList = this.siteList;
			File booksDir = new File(AppSettings.aaReadPath);
			if (!booksDir.exists()) {
				booksDir.mkdir();
			}

			File[] listFiles = AppSettings.listBookFiles(booksDir);
			if (listFiles == null) {
				return;
			}
			ArrayList bookFileList = new ArrayList();
			for (int i = 0, j = listFiles.length; i < j; ++i) {
				// Only directories that are not hidden count as books; plain files are skipped.
				if (listFiles[i].isDirectory() && !listFiles[i].isHidden()) {
					bookFileList.add(new FileWrapper(listFiles[i]));
				}
			}
			FileWrapper[] bookFiles = new FileWrapper[bookFileList.size()];
			for (int i = 0; i < bookFiles.length; ++i) {
				bookFiles[i] = (FileWrapper) bookFileList.get(i);
			}
			// Sorting uses FileWrapper's own ordering, so rows follow it rather than the listing
			// order.
			Arrays.sort(bookFiles);
			for (int k = 0; k < bookFiles.length; ++k) {
				SiteInfo site = new SiteInfo();
				String bookName = bookFiles[k].getFile().getName();
				// The reserved names rule, cache, shu and null, and any name starting with a dot,
				// are skipped here, so they never become rows.
				if (bookName.equals("rule") || bookName.equals("cache")
						|| bookName.equals("shu") || bookName.equals("null")
						|| bookName.startsWith(".")) continue;
				site.setName(bookName);
				siteList.add(site);
			}
			bookFileList.clear();
		} catch (Exception e) {
		}
	}

	/**
	 * Attaches the adapter, shows the starting count and brings the list in front of its sibling
	 * views.
	 */
	final void showList() {
		this.listView.setAdapter(this.fileAdapter);
		this.updateSelectedCount();
		this.listView.bringToFront();
	}

	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the layout inflates with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v);
		BookSelectStyle.apply(this, this.getWindow());
		this.selectAllText = (TextView) this.findViewById(R.id.a5);
		this.deleteButton = (Button) this.findViewById(R.id.aa);
		this.deleteButton
				.setOnClickListener(new RemoveConfirmListener(this));
		Button cancelButton = (Button) this.findViewById(R.id.ac);
		cancelButton.setOnClickListener(new RemoveCancelListener(this));

		((TextView) this.findViewById(R.id.a3)).setText("选择文件删除");
		CheckBox selectAllCheckbox = (CheckBox) this.findViewById(R.id.a4);
		selectAllCheckbox
				.setOnCheckedChangeListener(new RemoveSelectAllListener(this));

		this.fileAdapter = new SiteListAdapter(this.getLayoutInflater(),
				this.siteList);

		this.listView = (ListView) this.findViewById(R.id.a7);
		this.listView.setOnItemClickListener(new RemoveItemClickListener(this));

		// Loading comes last, once the adapter and listeners for the rows it produces exist.
		this.refreshListAsync();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, BookSelectStyle.lightStatus);
	}
}
