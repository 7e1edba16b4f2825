/*
 * Prepares a CHM book for the owning activity in the background and then shows it in the
 * activity's web view. onPreExecute shows a blocking progress dialog. doInBackground loads the
 * settings, derives the start page, title and extraction folder, and starts a local book server on
 * port 8088. It then extracts the book into that folder, or lists an already extracted folder,
 * into pendingItems. onPostExecute loads either a restored page with its cookies or the home page,
 * then closes the dialog. Every result is passed back by writing the activity's fields; the Void
 * result carries nothing.
 */
package com.torberix.chmlib;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.torberix.vipimage.AppSettings;
import com.torberix.download.BookTool;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;

class ChmExtractTask2 extends AsyncTask<Void, Void, Void> {

	int state = 1;
	final ChmWebBookActivity activity;

	ChmExtractTask2(ChmWebBookActivity activity){
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(Void... param) {
        // A null settings object skips all work below, and onPostExecute then only closes the
        // dialog.
        this.activity.settings = this.activity.loadSettings();
		
		if (this.activity.settings != null)
		{
			//build file name
			this.activity.startPage = AppSettings.aaReadPath+"/"+this.activity.bookPath+"/"+this.activity.settings.optString("name", "");
		 
			// startPage is built from the read path, the book path and the stored name; for
			// example "/sdcard/aaread" + "/" + "books" + "/" + "guide.chm" gives
			// "/sdcard/aaread/books/guide.chm".
			this.activity.bookTitle = ChmFileUtils.fileNameOf(this.activity.startPage);
			
			// The extraction folder sits beside the book file and is named by bookTitle; it is
			// also the root folder the server is given.
			this.activity.pathPrefix = AppSettings.aaReadPath+"/"+this.activity.bookPath+"/"+this.activity.bookTitle ;

			try {
				this.activity.server = new ChmBookServer(
						this.activity.getApplicationContext(), 
						null, 
						8088, 
						new File(this.activity.pathPrefix), 
						true,
						this.activity.startPage,
						this.activity.pathPrefix);
				this.activity.server.start();

				Log.d("yywview", "start server");
			}
			catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
			}

			Log.d("yywview", "extractPath = "+this.activity.baseUrl+this.activity.pathPrefix+"/");
			
			// Only the folder's existence decides between extracting again and listing what is
			// already there.
			if (!new File(this.activity.pathPrefix).exists())
			{
				if (ChmFileUtils.copyFile(this.activity.startPage, this.activity.pathPrefix))
				{					
					try {
						this.activity.pendingItems = ChmFileUtils.extractChm(this.activity.startPage, this.activity.pathPrefix, this.activity.bookTitle);
					} catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
						// The folder is removed after a failed extraction so the next open does
						// not list a partial result.
						BookTool.remove(this.activity.pathPrefix);
					}
				}
				else
				{
					// The folder path is deleted when the copy fails, so the next open takes the
					// extraction branch again.
					new File(this.activity.pathPrefix).delete();
				}
			}
			else
			{
				this.activity.pendingItems = ChmFileUtils.listChmFiles(this.activity.pathPrefix, this.activity.bookTitle);					
			}
		}
		
		return null;
	}


	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// Without settings there is nothing to load, so only the dialog is closed and the web view
		// is left as it is.
		if (this.activity.settings == null)
		{
			if (this.activity.loadingDialog != null)
			{
				this.activity.loadingDialog.dismiss();
				this.activity.loadingDialog = null;
			}
			return;
		}
		
		this.activity.homePage = this.activity.settings.optString("mainpage", "default.htm");

		Log.d("yywview", "mainPage  ="+this.activity.homePage);			

		String defaultUrl= this.activity.baseUrl +"/"+ this.activity.homePage;

		String currentUrl = this.activity.settings.optString("currentUrl", "");
		String currentCookie = this.activity.settings.optString("currentCookie", "");
		// The previous page is restored only when openStart is false and both the saved URL and
		// the saved cookie string are non-empty.
		boolean doc_url_refresh= !this.activity.openStart && currentUrl.length()>0 && currentCookie.length()>0;
		
		if (doc_url_refresh) {

			
			try {

				// A saved cookie of "a=1;b=2" with URL "/ch2.htm" sets "a=1" and then "b=2" on
				// baseUrl + "/ch2.htm" and loads that page; a space after a semicolon stays on the
				// next piece.
				String[] cookieStringArr= currentCookie.split(";");
				String cookieString_url_desested= this.activity.baseUrl + currentUrl;
				
				Log.d("yywview", "onPostExecute load  "+cookieString_url_desested);
				
				// createInstance must run before CookieSyncManager.getInstance, which fails if no
				// instance was created.
				CookieSyncManager.createInstance(this.activity);
				CookieManager c_manager = CookieManager.getInstance();
				c_manager.setAcceptCookie(true);				
				for(int i=0;i<cookieStringArr.length;i++){
					Log.d("yywview", "onPostExecute set  "+cookieStringArr[i]);
					c_manager.setCookie(cookieString_url_desested, cookieStringArr[i]);  
				}
				CookieSyncManager.getInstance().sync();  
				this.activity.webView.loadUrl(cookieString_url_desested);
				
			} catch (Exception e) {
                // Any failure while restoring falls back to the default home page.
                ThrowableExtension.printStackTrace(e);
				this.activity.webView.loadUrl(defaultUrl);
			}
			
		}else{
			
			Log.d("yywview", "onPostExecute load  "+defaultUrl);
			this.activity.webView.loadUrl(defaultUrl);
			
		}			
		
		// The dialog closes once the load has been requested, not when the page finishes.
		if (this.activity.loadingDialog != null)
		{
			this.activity.loadingDialog.dismiss();
			this.activity.loadingDialog = null;
		}
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();

        this.activity.loadingDialog = new ProgressDialog(this.activity);
        this.activity.loadingDialog.setTitle("Waiting");
        this.activity.loadingDialog.setMessage("Extracting...");
        // The dialog cannot be cancelled, so it stays until onPostExecute dismisses it.
        this.activity.loadingDialog.setCancelable(false);
        this.activity.loadingDialog.show();
	}
	
	
	
}
