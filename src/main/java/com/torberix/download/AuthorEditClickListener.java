/*
 * Applies the text typed in a dialog's EditText as the book author of a ChapterActivity. It stores
 * the name in the activity's bookInfo, shows it after a resource prefix in the author view, and
 * saves the book through the session when one exists.
 */
package com.torberix.download;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.aareades.R;

class AuthorEditClickListener implements DialogInterface.OnClickListener {
    final ChapterActivity activity;
    final EditText input;
    
    AuthorEditClickListener(ChapterActivity activity, EditText input){
        this.activity = activity;
        this.input = input;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is closed first; the input is still read afterwards because the EditText
        // object is held directly.
        dialog.cancel();
        
        String name = input.getText().toString();
        activity.bookInfo.author = name;
        activity.authorView.setText(AareadApp.getResourceText(R.string.bw) + name);

        if (activity.bookSession != null) {
            activity.bookSession.saveBook();
        }
    }
}
