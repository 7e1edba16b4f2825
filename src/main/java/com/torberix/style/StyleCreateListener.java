/*
 * Reacts to a click in a dialog holding the new style's name. The typed name becomes a folder
 * under AppSettings.aaReadPath + "/cache/extendstyle/". If that folder does not exist, the
 * explorer gets message 0 with a resource string and a StyleCopyTask copies the source style
 * there. Otherwise the explorer is asked to confirm, given the source and new names.
 */
package com.torberix.style;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;

class StyleCreateListener implements android.content.DialogInterface.OnClickListener {
	final StyleExplorer explorer;
	final String styleName;
	final EditText input;

	StyleCreateListener(StyleExplorer explorer, EditText input, String styleName) {
		this.explorer = explorer;
		this.input = input;
		this.styleName = styleName;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog is closed before any work starts, so it closes whichever branch runs.
		dialog.cancel();
		String name = input.getText().toString();
		String path =  AppSettings.aaReadPath  + "/cache/extendstyle/" + name+ "/";
		File pathFile = new File(path);
		if (!pathFile.exists()){
			explorer.sendMessage(0, AareadApp
					.getResourceText(R.string.sv));
			// a String[] is passed so the task can cast its parameters back
			new StyleCopyTask(explorer).execute(new String[]{
					styleName, path});
		}else{
			explorer.showConfirmDialog(styleName,name);
		}

	}

}
