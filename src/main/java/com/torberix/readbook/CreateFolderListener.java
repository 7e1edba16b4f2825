/*
 * On confirm, checks whether a folder with the typed name exists under the app's read path. If it
 * does not, this shows a progress message and copies cache/temp into it in the background;
 * otherwise it asks for a rename.
 */
package com.torberix.readbook;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;

/**
 * 新建文件夹监听器
 */
class CreateFolderListener implements DialogInterface.OnClickListener 
{
	 final BookMover mover;
	 final EditText input;
	   
	 CreateFolderListener(BookMover mover, EditText input)
	 {
	   this.mover = mover;
	   this.input = input;
	 }
	
	 public void onClick(DialogInterface dialog, int id) 
	 {
		 dialog.cancel();
		 Editable value = input.getText();
		 String folder = value.toString();
		 String prefix = AppSettings.aaReadPath+java.io.File.separator;
		 // An empty name resolves to the base folder itself, so it takes the rename branch when
		 // that folder exists.
		 File d = new File(prefix + folder + java.io.File.separator);
		 
		 if (!d.exists())
		 {
			 mover.postMessage(0, AareadApp.getResourceText(R.string.sr));
			 new CopyTask(mover).execute(new String[]{ "cache/temp", folder });
		 }
		 else
		 {
			 mover.showRenameDialog(folder);
		 }
	 }
}
