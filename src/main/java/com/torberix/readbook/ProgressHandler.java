/*
 * Handles progress messages keyed by the msgid and msg bundle entries. Id 0 shows the mover's
 * dialog with the text, 1 closes it and finishes the activity, 2 only finishes, and other ids are
 * ignored.
 */
package com.torberix.readbook;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 进度处理器
 */
class ProgressHandler extends Handler 
{ 
	 final BookMover mover;
	 
	 ProgressHandler(BookMover mover)
	 {
		 // Binds to the constructing thread's looper, so construct this on the UI thread.
		 super();
		 this.mover = mover;
	 }
     
	 @Override
     public void handleMessage(Message msg) 
	 {
           int msgId = msg.getData().getInt("msgid");
           String text = msg.getData().getString("msg");
           switch(msgId)
           {
           case 0:
        	   mover.progressDialog.setMessage(text);
        	   mover.progressDialog.show();
        	   break;
           case 1:
    		   mover.progressDialog.setMessage(text);
    		   mover.progressDialog.cancel();
    		   ((Activity)mover.context).finish();
        	   break;
           case 2:
        	   ((Activity)mover.context).finish();
        	   break;
           }         
     }
}
