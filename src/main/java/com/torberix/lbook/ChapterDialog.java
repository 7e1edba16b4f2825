/*
 * Full-screen dialog that lists the chapters a SearchParser holds and records which one the user
 * picks. showChapters shows the dialog and then fills the list from the parser. A tap, through
 * ChapterItemClickListener, stores the chosen ReadPosition in selectedChapter, saves its index in
 * the parser and dismisses the dialog. The close button and the back key go through closeDialog,
 * which clears selectedChapter, so getSelectedChapter returns null after a cancel.
 */
package com.torberix.lbook;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.torberix.BaseDialog;
import com.aareades.R;

import java.util.ArrayList;

public class ChapterDialog extends BaseDialog {

	ArrayList chapters;

	SearchParser parser;

	private ChapterListAdapter2 adapter;

	private ListView lv = null;

	ReadPosition selectedChapter = null;

	public ChapterDialog(Context context, int theme) {
		super(context, theme);
	}

	private void fillList(SearchParser parser) {
		if (parser != null) {
			this.parser = parser;
			chapters = parser.getChapters();

			lv.setAdapter(null);
			adapter = new ChapterListAdapter2(this.getContext(), chapters,
					parser.getFileSize());
			lv.setAdapter(adapter);

			// Scrolls to the index the parser holds, which ChapterItemClickListener writes through
			// setPos, so reopening the list shows the chapter picked last.
			int pos = parser.getPos();
			lv.setSelection(pos);
			lv.postInvalidate();
			adapter.notifyDataSetChanged();
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new ChapterItemClickListener(this);

	private void bindListeners()
	{
		lv.setOnItemClickListener(itemClickListener);
	}

	final void closeDialog()
	{
		selectedChapter = null;
		dismiss();
	}

	public void showChapters(SearchParser inParser) {
		// show must come first: lv is only assigned in onCreate, which the first show call runs,
		// and fillList uses lv.
		this.show();
		fillList(inParser);
	}

	public ReadPosition getSelectedChapter() {
		return selectedChapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a8);

		Window window = getWindow();
		window.setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);

		ImageButton closebutton = (ImageButton) findViewById(R.id.da);
		closebutton.setOnClickListener(new ChapterDialogCloseListener(this));

		lv = (ListView) findViewById(R.id.db);

		bindListeners();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	/**
	 * Key down event handler
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeDialog();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
