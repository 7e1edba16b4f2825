/*
 * Cancels the dialog, then posts message id 2 to the mover; ProgressHandler handles id 2 by
 * finishing the activity.
 */
package com.torberix.readbook;

import android.content.DialogInterface;

/**
 * 取消对话框监听器
 */
class CancelDialogListener implements DialogInterface.OnClickListener 
{
	 final BookMover mover;

	 CancelDialogListener(BookMover mover)
	 {
		 this.mover = mover;
	 }
	   
	 public void onClick(DialogInterface dialog, int id) 
	 {
		 dialog.cancel();
		 mover.postMessage(2, "finfish");
	 }
}
