/*
 * Base for image loaders tied to an activity: subclasses implement load and release, isLoaded
 * reports the protected loaded flag, and the session id starts at zero.
 */
package com.torberix.vipimage;

import android.app.Activity;

public  abstract  class BaseImageLoader {
	protected boolean loaded = false;
	protected long sessionId;
	public long getSessionId() {
		return sessionId;
	}

	public  static int requestCode = 110;
	protected Activity activity;
	protected StatusCallback callback;
	
	public BaseImageLoader(Activity activity) {
	sessionId=0;	
	this.activity=activity;
	}

	public void setCallback(StatusCallback callback) {
		this.callback = callback;
	}
	public abstract void load(String content) ;

	public boolean isLoaded() {
		return loaded;
	}
	public abstract void release();

}
