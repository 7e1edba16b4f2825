/*
 * Confirms renaming a book file under aaReadPath to the trimmed input. Nothing happens when the
 * input is empty, the target file already exists or renameTo fails. On success the history path is
 * updated, searchBook runs in mode 1 with the old and new names and paths, and the main activity
 * is refreshed.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class BooklistRenameFileListener implements DialogInterface.OnClickListener {

	final BooklistFragement fragment;
	final EditText input ;
	final String oldName;
	BooklistRenameFileListener(final BooklistFragement m1, EditText m2, final String m3) {
		this.fragment = m1;
		this.input = m2;
		this.oldName = m3;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
		String s = this.input.getText().toString().trim();

		if (s.length() > 0) {
			String fileName = AppSettings.aaReadPath + File.separator + this.oldName;
			File file = new File(fileName);
			String newFileName=AppSettings.aaReadPath + File.separator + s;
			// Renaming "a.txt" to "b.txt" while aaReadPath/b.txt already exists returns with
			// nothing changed.
			File newFile = new File(newFileName);
			// The steps below run only when the target name is free and renameTo succeeds.
			if (newFile.exists() || !file.renameTo(newFile)) {
				return;
			}
			((AareadApp)this.fragment.getActivity().getApplicationContext()).updateHistoryPath(this.oldName, s);

			this.fragment.searchBook(this.oldName, fileName,s,newFileName, 1);
			this.fragment.refreshMainActivity();
		}

	}


}
