/*
 * Runs after a book save completes and calls onStart on the activity's bound service when one is
 * bound; any exception from that call is printed rather than propagated.
 */
package com.torberix.vipimage;

import com.torberix.readbook.BookMover;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

class BookSaveCallback implements BookMover.OnSaveCallback
{
	final VipImageActivity activity;
	
	BookSaveCallback(VipImageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onSaved() 
	{
		try {
        	if (this.activity.mBoundService != null) {
        		this.activity.mBoundService.onStart();
        	}
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
	}
}
