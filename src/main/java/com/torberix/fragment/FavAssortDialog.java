/*
 * Shows the favourite assorts of one FavoriteStore in a list, with buttons to add an assort and to
 * close, and a checkbox for the repeat option. onCreate builds the views and attaches the
 * listeners, and showFor then binds the store and creates a fresh ReorderAdapter. The listener
 * classes in this package read and write the store, adapter and allowRepeat fields directly. The
 * repeat option lives in this field, in AppSettings.allowRepeat and in shared preferences, and
 * saveAllowRepeat brings the last two in line with the field.
 */
package com.torberix.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

public class FavAssortDialog extends BaseDialog {

	private ListView assortList;
	private Button addButton;
	private Button closeButton;
	private CheckBox repeatCheck;
	FavoriteStore store;
	ReorderAdapter adapter;
	/**
	 * Working copy of the repeat option that RepeatCheckListener writes; it reaches settings only
	 * through saveAllowRepeat.
	 */
	boolean allowRepeat = false;

	public FavAssortDialog(Context context, int theme) {
		super(context, theme);
	}

	final void saveAllowRepeat() {
		// Writes only when the value differs from AppSettings.allowRepeat, then updates that
		// static, so a later call with an unchanged flag does no disk write; mode 0 is
		// Context.MODE_PRIVATE.
		if (AppSettings.allowRepeat != allowRepeat) {
			SharedPreferences settings = context.getSharedPreferences("aareaderconfig", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("allowRepeat", allowRepeat);
			editor.commit();
			AppSettings.allowRepeat = allowRepeat;
		}
	}

	final void showAddDialog() {
		final EditText editText = new EditText(context);
		editText.setText("");
		new AlertDialog.Builder(context).setTitle(AareadApp.getResourceText(R.string.j)).setView(editText).
				setPositiveButton(AareadApp.getResourceText(R.string.jd),

						new AddAssortClickListener(this, editText)

						).setNegativeButton(AareadApp.getResourceText(R.string.jb),
						new CancelClickListener(this)

						).show();
	}

	public void showFor(FavoriteStore store) {
		// show() comes first because Android runs onCreate on the first show, and onCreate is what
		// assigns repeatCheck and assortList; in the other order those fields would still be null
		// on first use.
		show();
		this.store = store;
		this.allowRepeat = AppSettings.allowRepeat;
		this.repeatCheck.setChecked(allowRepeat);
		// The adapter receives the repeat flag only at construction; later changes reach it
		// through setEditable in RepeatCheckListener.
		adapter = new ReorderAdapter(context, this.store, allowRepeat);
		assortList.setAdapter(adapter);
	}

	/**
	 * Does nothing until showFor has created the adapter.
	 */
	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g);
		Window rootView = getWindow();
		JsonObject uiStyle = CommUiStyler.applyCommUiToWindow(getContext(), rootView,
				R.id.aq,
				R.id.a1,
				R.id.a3,
				R.id.as,
				R.id.at
		);
		// The style object returned for the window is reused for both the return and the add
		// button.
		CommUiStyler.applyButtonStyleWindow(this.getContext(), rootView, uiStyle, CommUiStyler.returnButtonKey, R.id.av);
		CommUiStyler.applyButtonStyleWindow(this.getContext(), rootView, uiStyle, CommUiStyler.addButtonKey, R.id.au);

		assortList = (ListView) findViewById(R.id.as);
		addButton = (Button) findViewById(R.id.au);
		addButton.setOnClickListener(new AddButtonClickListener(this)
		);
		closeButton = (Button) findViewById(R.id.av);
		closeButton.setOnClickListener(new CloseButtonClickListener(this)

		);
		repeatCheck = (CheckBox) findViewById(R.id.x);
		repeatCheck.setOnCheckedChangeListener(new RepeatCheckListener(this));

		assortList.setOnItemClickListener(new AssortItemClickListener(this)

		);
		initDialog();
	}
}
