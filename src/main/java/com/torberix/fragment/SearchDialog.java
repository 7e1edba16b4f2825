/*
 * Dialog that filters a list of strings by the text in its search field and records the tapped
 * string in selected. open() supplies the strings, shows the dialog and applies the current search
 * text. A text watcher is attached to the field, and the item listener reads from filteredItems,
 * which is always the array last given to the list.
 */
package com.torberix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torberix.BaseDialog;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.aareades.R;

import java.util.ArrayList;

public class SearchDialog extends BaseDialog {
	public String selected = null;
	private EditText searchInput;
	private String[] items;

	Object[] filteredItems;

	TextWatcher textWatcher = new SearchTextWatcher(this);

	private ListView listView;
	private Button okButton;

	public SearchDialog(Context context, int theme) {
		super(context, theme);
	}

	private void setListItems(final Object[] list) {
		final ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
				this.getContext().getApplicationContext(), R.layout.o, list);
		listView.setAdapter(adapter);
	}

	/**
	 * Rebuilds the list adapter from scratch on each call and always returns false.
	 */
	boolean applyFilter(final String searchText) {
		this.filteredItems = matchItems(searchText);

		setListItems(this.filteredItems);

		return false;
	}

	/**
	 * Case-sensitive substring match that keeps the input order. Items {"ab", "cd", "abc"} with
	 * query "b" give {"ab", "abc"}, and an empty query keeps all three.
	 */
	private Object[] matchItems(final String query) {
		ArrayList<String> results = new ArrayList<String>();
		for (int i = 0; i < this.items.length; i++) {
			int index = this.items[i].indexOf(query);
			if (query.length() == 0 || index != -1) {
				results.add(this.items[i]);
			}
		}
		return results.toArray();
	}



	/**
	 * open dialog
	 * 
	 * @param assorts
	 */
	public void open(String[] assorts) {
		// Showing first makes sure onCreate has found searchInput. Any text left over from an
		// earlier search is applied to the new items.
		this.show();
		
		selected = null;

		this.items = assorts;

		this.applyFilter(this.searchInput.getText().toString());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.n);

		JsonObject styleJson = CommUiStyler.applyCommUiToWindow(this.getContext(), this.getWindow(), R.id.aq, R.id.ar, R.id.a3, R.id.bj, R.id.at);

		CommUiStyler.applyButtonStyleWindow(this.getContext(), this.getWindow(), styleJson, CommUiStyler.returnButtonKey, R.id.av);

		searchInput = (EditText) this.findViewById(R.id.bi);

		listView = (ListView) this.findViewById(R.id.bj);

		okButton = (Button) this.findViewById(R.id.av);
		okButton.setOnClickListener(new SearchOkClickListener(this));

		this.searchInput.addTextChangedListener(this.textWatcher);

		this.listView.setOnItemClickListener(new SearchDialogItemClickListener(this));

	    this.initDialog();

		// Clearing this flag lets the soft keyboard open for the search field inside the dialog.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	   }

}
