/*
 * Dialog that looks up a book on a chosen site and hands it to ChapterActivity. Picking a site in
 * the spinner sets pageInterface and enables Search. startSearch runs SearchThread off the UI
 * thread, and its result comes back through SearchHandler to showItem. Add goes through
 * applyInputs, which either asks about an existing book folder or shows the book's details; the
 * dialog listeners then call one of the openChapters variants, which pass the item's fields to
 * ChapterActivity in a Bundle. The browse button opens the site's page in a BrowserDialog with an
 * optional JavaScript setting.
 */
package com.torberix.download.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.download.BookFileUtil;
import com.torberix.download.ChapterActivity;
import com.torberix.download.booksite.PageInterface;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.readbook.ListItem;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.util.ArrayList;

public class SearchDialog extends BaseDialog {
	/**
	 * Address of the selected site, used to find its page interface and its spinner position.
	 */
	String siteAddress = null;
	/**
	 * Page loaded by the browser; SiteSelectListener falls back to siteAddress when the site gives
	 * none.
	 */
	String siteOpenUrl = null;
	private Button cancelButton;
	Button searchButton;
	Button addButton;
	private Button browseButton;
	EditText searchInput, nameEdit, authorEdit;
	CheckBox needJsCheckBox;
	ProgressDialog progressDialog;
	BrowserDialog browserDialog;
	/**
	 * Set on site selection; SearchThread calls createBook on it, so a search needs a selected
	 * site first.
	 */
	PageInterface pageInterface;
	ListItem selectedItem;
	/**
	 * Created with the dialog, so its messages run on the looper of the thread that built the
	 * dialog.
	 */
	private SearchHandler handler = new SearchHandler(this);
	ArrayList sites;
	private Spinner siteSpinner;
	private ArrayAdapter siteAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.f);
		progressDialog = new ProgressDialog(getContext());
		initDialog();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// Edit
		searchInput = (EditText) findViewById(R.id.ai);
		nameEdit = (EditText) findViewById(R.id.ak);
		authorEdit = (EditText) findViewById(R.id.am);
		needJsCheckBox = (CheckBox) findViewById(R.id.ag);
		// Button
		searchButton = (Button) findViewById(R.id.af);
		// Search stays off until a site is selected, and Add until a search returns a book.
		searchButton.setEnabled(false);
		searchButton.setOnClickListener(new SearchClickListener(this));
		browseButton = (Button) findViewById(R.id.ap);
		browseButton.setOnClickListener(new BrowseClickListener(this));
		addButton = (Button) findViewById(R.id.an);
		addButton.setEnabled(false);
		addButton.setOnClickListener(new AddClickListener(this));
		cancelButton = (Button) findViewById(R.id.ao);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		// site select
		sites = Sitemanager.getConfigs();
		siteSpinner = (Spinner) findViewById(R.id.ae);
		siteAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, sites);
		siteSpinner.setAdapter(siteAdapter);
		siteSpinner.setOnItemSelectedListener(new SiteSelectListener(this));
	}

    public void reset() {
	}

    /**
     * Linear search by address. A null list or an unknown address gives 0, the first site.
     */
    private int indexOfSite(String address) {
		if (sites != null) {
			for (int i = 0; i < sites.size(); i++) {
				if (((SiteInfo) sites.get(i)).getAddress().equals(address))
					return i;
			}
		}
		return 0;
	}

    /**
     * Lets background threads such as SearchThread hand results to the handler's thread.
     */
    void sendMessage(int what, Object value) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = value;
		handler.sendMessage(msg);
	}

	public SearchDialog(Context context, int theme) {
		super(context, theme);
	}



	/**
	 * A null result clears the fields and disables Add. A found book fills them and enables Add
	 * even with an empty title, which also raises an error.
	 */
	void showItem(ListItem item) {
		selectedItem = item;
		if (item != null) {
			nameEdit.setText(item.title);
			authorEdit.setText(item.author);
			addButton.setEnabled(true);
			if (item.title == null || item.title.length() == 0) {
				showError(AareadApp.getResourceText(R.string.l9));
			}
		} else {
			nameEdit.setText("");
			authorEdit.setText("");
			addButton.setEnabled(false);
		}
	}

	/**
	 * Offered when a folder with the chosen name already exists; each of the three buttons gets
	 * its own listener with the item.
	 */
	private void showConfirmDialog(final ListItem item, final String newName) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("《").append(newName).append("》")
				.append(AareadApp.getResourceText(R.string.sn)).append(item.title).append(AareadApp.getResourceText(R.string.so))
				.append(item.author).append(AareadApp.getResourceText(R.string.sp)).append(item.tag);
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceText(R.string.sq))
				.setMessage(messageBuilder.toString()).setPositiveButton(AareadApp.getResourceText(R.string.sd), new ExistsPositiveListener(this, item, newName))
				.setNeutralButton(AareadApp.getResourceText(R.string.s1), new ExistsNeutralListener(this, item))
				.setNegativeButton(AareadApp.getResourceText(R.string.s2), new ExistsNegativeListener(this, item, newName)).show();
	}

	/**
	 * Shows title, author, source, summary and tag; the flags are passed on to the positive-button
	 * listener.
	 */
	private void showItemInfo(final ListItem item, final boolean isupdate, final boolean up) {
		String versionsrc = item.source;
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append(AareadApp.getResourceText(R.string.s7)).append(item.title).append("\n\n")
				.append(AareadApp.getResourceText(R.string.s8)).append(item.author).append("\n\n")
				.append(AareadApp.getResourceText(R.string.s9)).append(versionsrc).append("\n\n")
				.append(AareadApp.getResourceText(R.string.sa)).append(item.summary).append("\n\n")
				.append(AareadApp.getResourceText(R.string.sb)).append(item.tag);
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceText(R.string.sq))
				.setMessage(messageBuilder.toString()).setPositiveButton(AareadApp.getResourceText(R.string.bo), new InfoPositiveListener(this, item, isupdate, up))
				.setNeutralButton(AareadApp.getResourceText(R.string.s1), new InfoNeutralListener(this, item))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), new InfoNegativeListener(this)).show();
	}

	/**
	 * Copies the edited, trimmed name and author into the item before checking them. An empty name
	 * is refused; an existing book folder leads to the confirm dialog, otherwise the info dialog.
	 */
	void applyInputs(ListItem item) {
		if (item != null) {
			item.title = nameEdit.getText().toString().trim();
			item.author = authorEdit.getText().toString().trim();
			if (item.title == null || item.title.length() == 0) {
				showError(AareadApp.getResourceText(R.string.l9));
			} else {
				String newName = item.title;
				if (BookFileUtil.hasBookDir(newName)) {
					showConfirmDialog(item, newName);
				} else {
					showItemInfo(item, true, false);
				}
			}
		}
	}
	
	/**
	 * Suggests the old name plus "_1", e.g. "Book" becomes "Book_1".
	 */
	final void showRenameDialog(ListItem item, String defaultname) {
		final EditText et = new EditText(getContext());
		et.setText(defaultname + "_1");
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceText(R.string.s3)).setIcon(android.R.drawable.ic_dialog_info).setView(et)
				.setPositiveButton(AareadApp.getResourceText(R.string.jd), new RenameConfirmListener(this, et, item))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb), null).show();
	}
	
	/**
	 * Saves under a folder named after the title, then closes this dialog.
	 */
	final void openChapters(ListItem item, boolean isNew, boolean up) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ChapterActivity.class);
		Bundle _bundle = new Bundle();
		_bundle.putBoolean("issearchbook", true);
		_bundle.putBoolean("isnewbook", isNew);
		_bundle.putBoolean("ischangeurl", up);
		_bundle.putString("bookName", item.title);
		_bundle.putString("bookSavePath", item.title);
		_bundle.putString("bookPath", item.subtitle);
		_bundle.putString("bookSite", item.siteId);
		_bundle.putString("bookAuthor", item.author);
		_bundle.putString("bookLastdate", item.source);
		_bundle.putString("bookLastupdate", item.summary);
		_bundle.putString("bookContent", item.tag);
		intent.putExtras(_bundle);
		getContext().startActivity(intent);
		cancel();
	}

	private void showError(String message) {
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceText(R.string.d4))
				.setMessage(message).setPositiveButton(AareadApp.getResourceText(R.string.jd), new ErrorDismissListener(this)).show();
	}

	/**
	 * Opens the book under the fixed cache/temp path as not new, and leaves this dialog open.
	 */
	final void openTempChapters(ListItem item) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ChapterActivity.class);

		Bundle _bundle = new Bundle();
		_bundle.putBoolean("issearchbook", true);
		_bundle.putBoolean("isnewbook", false);
		_bundle.putBoolean("ischangeurl", false);
		_bundle.putString("bookName", item.title);
		_bundle.putString("bookSavePath", "cache/temp");
		_bundle.putString("bookPath", item.subtitle);
		_bundle.putString("bookSite", item.siteId);
		_bundle.putString("bookAuthor", item.author);
		_bundle.putString("bookLastdate", item.source);
		_bundle.putString("bookLastupdate", item.summary);
		_bundle.putString("bookContent", item.tag);
		intent.putExtras(_bundle);
		getContext().startActivity(intent);
	}
	
	final void showOverwriteConfirm(final ListItem item, final String newName) {
		StringBuilder messageBuilder = new StringBuilder();
		messageBuilder.append("《").append(newName).append("》").append(AareadApp.getResourceText(R.string.se));
		new AlertDialog.Builder(getContext()).setTitle(AareadApp.getResourceText(R.string.sq))
				.setMessage(messageBuilder.toString()).setPositiveButton(AareadApp.getResourceText(R.string.sf), new OverwritePositiveListener(this, item))
				.setNeutralButton(AareadApp.getResourceText(R.string.jb), new OverwriteNeutralListener(this))
				.setNegativeButton(AareadApp.getResourceText(R.string.sg), new OverwriteNegativeListener(this, item)).show();
	}
	
	/**
	 * Releases any earlier browser dialog and builds a new one each call; the style depends on the
	 * full-screen setting.
	 */
	private void showBrowser() {
		if (browserDialog != null)
			browserDialog.release();
		browserDialog = new BrowserDialog(activity, AppSettings.isFullShown ? R.style.h : R.style.g);
		browserDialog.setCanceledOnTouchOutside(true);
		browserDialog.setOnKeyListener(new BrowserKeyListener(this));
		browserDialog.setOnCancelListener(new BrowserCancelListener(this));
	}

	/**
	 * Saves under the given path as a new book, then closes this dialog.
	 */
	final void openChaptersAt(ListItem item, String targetPath) {
		Intent intent = new Intent();
		intent.setClass(getContext(), ChapterActivity.class);
		Bundle _bundle = new Bundle();
		_bundle.putBoolean("issearchbook", true);
		_bundle.putBoolean("isnewbook", true);
		_bundle.putBoolean("ischangeurl", false);
		_bundle.putString("bookName", item.title);
		_bundle.putString("bookSavePath", targetPath);
		_bundle.putString("bookPath", item.subtitle);
		_bundle.putString("bookSite", item.siteId);
		_bundle.putString("bookAuthor", item.author);
		_bundle.putString("bookLastdate", item.source);
		_bundle.putString("bookLastupdate", item.summary);
		_bundle.putString("bookContent", item.tag);
		intent.putExtras(_bundle);
		getContext().startActivity(intent);
		cancel();
	}
	
	/**
	 * A blank keyword only shows a toast. Otherwise Add is disabled while the search runs. The
	 * keyword is passed untrimmed.
	 */
	final void startSearch() {
		String search_key = this.searchInput.getText().toString();
		if (search_key == null || search_key.trim().length() == 0) {
			Toast.makeText(getContext(), AareadApp.getResourceText(R.string.l8), Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.setMessage("loading...");
			progressDialog.show();
			this.addButton.setEnabled(false);
			new SearchThread(this, search_key).start();
		}
	}

	/*
     * (non-Javadoc)
     * @see com.torberix.BaseDialog#initDialog()
     */
    @Override
    public void initDialog() {
        final Window win = this.getWindow();
        // Full width and content height; clearing ALT_FOCUSABLE_IM lets the soft keyboard show for
        // the text fields.
        win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        win.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
    
	/**
	 * The openurl argument is matched against site addresses. Selecting the current position again
	 * does not fire the spinner listener, so it is called directly to refresh the fields.
	 */
	public void selectSite(String site, String openurl) {
		siteAddress = openurl;
		siteOpenUrl = null;
		int se = indexOfSite(siteAddress);
		boolean samePosition = se == siteSpinner.getSelectedItemPosition();
		siteSpinner.setSelection(se);
		if (samePosition && siteSpinner.getOnItemSelectedListener() != null)
			siteSpinner.getOnItemSelectedListener().onItemSelected(siteSpinner, siteSpinner.getSelectedView(), se, siteSpinner.getSelectedItemId());
		siteSpinner.postInvalidate();
	}
	
	/**
	 * Loads siteOpenUrl with the JavaScript choice from the checkbox.
	 */
	public void toggleBrowser() {
		showBrowser();
		if (browserDialog.isShowing())
			browserDialog.cancel();
		else {
			browserDialog.show();
			browserDialog.loadPage(siteOpenUrl, Boolean.valueOf(needJsCheckBox.isChecked()));
		}
    }
}
