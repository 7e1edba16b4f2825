/*
 * Dialog button handler that calls share with the EditText's current contents and the fixed text
 * given at construction.
 */
package com.torberix.vipimage;

import android.content.DialogInterface;
import android.widget.EditText;

class ShareDialogListener implements android.content.DialogInterface.OnClickListener {
    final VipImageActivity activity;
    final EditText editText;
    final String text;
    
	ShareDialogListener(VipImageActivity activity, EditText editText, String text) {
		this.activity = activity;
		this.editText = editText;
		this.text = text;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The EditText is read at click time, so edits made after the dialog opened are included.
		activity.share(editText.getText().toString(), text);
	}
}
