package com.torberix.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** The progress dialog the reading screens show while a book or page loads. */
public class SliProgressDialog extends ProgressDialog {
	public SliProgressDialog(Context context) {
		super(context);
	}
}
