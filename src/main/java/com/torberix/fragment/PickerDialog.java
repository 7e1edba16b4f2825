/*
 * Dialog with two lists for one book: a volume list backed by JsonItemAdapter and a chapter list
 * backed by BooklistAdapter, both reading the same FavoriteStore. Tapping a volume adds an entry
 * from the store to the chapter list, and tapping a chapter passes it back to the store. The
 * package-level fields let those listeners reach the adapters.
 */
package com.torberix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.BaseDialog;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.aareades.R;

public class PickerDialog extends BaseDialog {

	FavoriteStore source;
	JsonItemAdapter volumeAdapter;
	BooklistAdapter chapterAdapter;
	JsonObject book;
	private ListView volumeList;
	private ListView chapterList;
	private Button confirmButton;

	public PickerDialog(Context context, int theme) {
		super(context, theme);

	}

	/**
	 * show() must come first, because the dialog's onCreate runs on the first show and is what
	 * finds volumeList and chapterList; before that both would still be null. Each call builds new
	 * adapters in place of the previous ones.
	 */
	public void setSource( FavoriteStore catalog, JsonObject book, boolean unreadOnly) {
		show();
		source  = catalog;
		this.book = book;
		volumeAdapter = new JsonItemAdapter(context, source, book);
		chapterAdapter = new BooklistAdapter(context, source, book, unreadOnly);

		this.volumeList.setAdapter(volumeAdapter);
		this.chapterList.setAdapter(chapterAdapter);

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.p);

		// The returned style object also feeds the button styling on the next line.
		JsonObject styleJson = CommUiStyler.applyCommUiToWindow(this.getContext(), this.getWindow(), R.id.aq, R.id.ar, R.id.a3, R.id.bk, R.id.at);

		CommUiStyler.applyButtonStyleWindow(this.getContext(), this.getWindow(), styleJson, CommUiStyler.returnButtonKey, R.id.av);

		this.chapterList = (ListView) findViewById(R.id.bk);
		this.volumeList = (ListView) findViewById(R.id.bn);

		this.confirmButton = (Button) findViewById(R.id.av);
		this.confirmButton.setOnClickListener(new PickerConfirmClickListener(this));

		this.chapterList.setOnItemClickListener(new PickerChapterClickListener(this));

		this.volumeList.setOnItemClickListener(new PickerVolumeClickListener(this));


		this.initDialog();

	}
	
	}
