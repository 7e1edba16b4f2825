/*
 * On confirm, cancels the dialog, runs the optional save callback and then asks the mover to open
 * or fetch the given name, so the callback always runs before openOrFetch.
 */
package com.torberix.readbook;

import android.content.DialogInterface;

/**
 * 保存对话框监听器
 */
class SaveDialogListener implements DialogInterface.OnClickListener 
{
	 final BookMover mover;
	 final BookMover.OnSaveCallback callback;
	 final String name;
	   
	 SaveDialogListener(BookMover mover, BookMover.OnSaveCallback callback, String name)
	 {
		 this.mover = mover;
		 this.callback = callback;
		 this.name = name;
	 }
	
	 public void onClick(DialogInterface dialog, int id) 
	 {
		 dialog.cancel();
		 if (this.callback != null)
		 {
		     this.callback.onSaved();
		 }
		 mover.openOrFetch(name);
	 }
}
