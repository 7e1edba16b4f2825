/*
 * Handles the confirm button of the rename-file dialog for a history entry. A trimmed, non-empty
 * name renames the file under aaReadPath. The listener then updates the stored history path,
 * refreshes the main view and starts a book task in mode 1 with the old and new names and paths.
 */
package com.torberix.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

import java.io.File;

class BookHisRenameFileListener implements DialogInterface.OnClickListener {

	final BookHisFragement fragment;
	final EditText input ;
	final String oldName;
	BookHisRenameFileListener(final BookHisFragement m1, EditText m2, final String m3) {
		this.fragment = m1;
		this.input = m2;
		this.oldName = m3;
	}

	@Override
	public void onClick (DialogInterface dialog, int which) {
		dialog.cancel();
		String s = this.input.getText().toString().trim();

		if (s.length() > 0) {
			// For oldName "a.txt" and input " b.txt ", aaReadPath/a.txt becomes aaReadPath/b.txt,
			// because the input is trimmed first.
			String fileName = AppSettings.aaReadPath + File.separator + this.oldName;
			File file = new File(fileName);
			String newFileName=AppSettings.aaReadPath + File.separator + s;
			// The steps below run only if renameTo succeeds.
			if (!file.renameTo(new File(newFileName))) {
				return;
			}
			((AareadApp)this.fragment.getActivity().getApplicationContext()).updateHistoryPath(this.oldName, s);

			this.fragment.refreshMainView();

			this.fragment.startBookTask(this.oldName, fileName,s,newFileName, 1);
		}

	}


}
