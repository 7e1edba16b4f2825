/*
 * Shows a CHM book in a WebView loaded from a fixed local address, and the back key returns to the
 * book's home page before it leaves the activity. onCreate clears the ChmFileUtils state, sets up
 * the WebView and starts ChmExtractTask2 with the default AsyncTask execute. On pause the current
 * page and its cookie are written to the book's settings file, and the book is recorded in the app
 * history. The server field is restarted on resume and stopped only when the activity finishes.
 */
package com.torberix.chmlib;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.his.BookHis;
import com.torberix.shu.ShuWebView;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.cache.SmallBitmapCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChmWebBookActivity extends BaseActivity {

	String bookPath;
	public  String pathPrefix;
	public String bookTitle;
	String homePage;
	public String startPage;

	public String cachePath;

	private String currentPath;
	private String currentCookie;

	boolean openStart=true;


	ShuWebView webView;

	/**
	 * Fixed address; unlike ChmBookActivity it is not taken from AppSettings.
	 */
	public static String baseUrl = "http://localhost:8088";

	ChmBookServer server;

	JsonObject settings;
	ProgressBar progressBar;
	ProgressDialog loadingDialog;
	ArrayList pendingItems;

	/**
	 * Tracks whether the WebView is on the home page; saveState sets it and onBackPressed reads
	 * it.
	 */
	private boolean atHome=true;

	public void onCreate(Bundle savedInstanceState) {

		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		AppSettings.loadAllPreferences(this.getApplicationContext());
		LargeBitmapCache.clear();
		SmallBitmapCache.clear();

		Intent intent = getIntent();
		this.bookPath = intent.getStringExtra("bookSavePath");
		this.openStart=intent.getBooleanExtra("openStart", true);

		ChmFileUtils.current=null;
		setContentView(R.layout.y);

		initWebView();

		ChmFileUtils.reset();
		startLoadTask();

	}

	final JsonObject loadSettings(){
		// Also sets cachePath as a side effect. Returns the parsed JSON, or null when the file is
		// missing or unreadable.
		cachePath=AppSettings.aaReadPath+"/"+bookPath+"/"+AppSettings.chmBookFileName;
		try {
			File searchFile=new File(cachePath);
			if(searchFile.exists()){
				FileInputStream fis =new FileInputStream(searchFile);
				BufferedInputStream bis=new BufferedInputStream(fis);
				JsonObject json = new JsonObject(bis);
				bis.close();
				fis.close();
				return json;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveState();
		saveHistory();
	}


	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyWindowSettings(this);
		if (server!=null&&!server.isAlive()) {
			try {
				Log.d("", "onResume server");
				server.start();
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (isFinishing()) {
			Log.d("", "stop server");
			if (server != null)
				server.stop();
			ChmFileUtils.reset();
		}
	}


	/**
	 * 写入配置文件
	 */
	private void saveState() {
		try {
			// Reads the URL from the WebView itself. Nothing is saved unless a cookie exists and
			// the URL is under baseUrl. The home page only sets atHome, so the saved position is
			// always the last page other than home.
			String url=webView.getUrl();
			if(url!=null) {
				CookieSyncManager.createInstance(this).sync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				String CookieStr = cookieManager.getCookie(url);
				Log.d("", "" + cookieManager.hasCookies() + " CookieStr=" + CookieStr + "  url=" + url);
				if (CookieStr != null) {
					if (url.startsWith(baseUrl)) {
						String s2 = url.substring(baseUrl.length());
						if (s2.startsWith(pathPrefix)) {
							s2 = s2.substring(pathPrefix.length());
						}
						if (url.endsWith(homePage)) {
							atHome = true;
						} else {
							atHome = false;
							currentPath = s2;
							currentCookie = CookieStr;

							Log.d("", "CookieStr=" + CookieStr + "   currentUrl=" + currentPath);
							// No write happens while settings is null.
							if (settings != null) {
								try {
									settings.put("currentUrl", currentPath);
									settings.put("currentCookie", currentCookie);
									BookFileUtil.writeNativeFile(settings.toString(), cachePath);
								} catch (Exception e) {
									ThrowableExtension.printStackTrace(e);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}



	private void saveHistory(){
		try{
			BookHis book=new BookHis(1);

			book.title=bookPath;

			book.url="";
			book.funId=3;
			book.date= BookTool.timeFormat("", System.currentTimeMillis());
			AareadApp app = (AareadApp) this.getApplicationContext();
			app.replaceHistory(book);
			if (app.getHistory() != null
					&& app.getHistory().size() != 0) {
				BookFileUtil.saveBookHisXml(app.getHistory());
			}
		}catch(Exception err){
			ThrowableExtension.printStackTrace(err);
		}
	}

	public void onBackPressed(){
		saveState();
		// saveState runs first so atHome matches the page now shown. Back leaves only from the
		// home page; from any other page it loads homePage at the widest zoom-out and marks
		// atHome, so a second press leaves.
		if(atHome){
			super.onBackPressed();
		}else{
			atHome=true;
			String url = baseUrl + "/"+homePage;
			webView.loadUrl(url);
			webView.setInitialScale(1);
		}
	}

	@TargetApi(14)
	private void initWebView() {

		webView = (ShuWebView) findViewById(R.id.cn);

		webView.setcanscroll(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("android");



		if(AppSettings.sdkVersion>=14){
			// Always starts at 320 percent; any saved zoom is not applied here.
			webView.getSettings().setTextZoom(320);
		}else{
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);

		webView.setInitialScale(1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.setWebChromeClient(new WebBookChromeClient(this));
		webView.setWebViewClient(new ChmWebViewClient2(this));


		try {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			//兼容低版本API
			try {
				// getMethod throws when the method is absent on older API levels, so the static
				// call is skipped and the failure is only logged.
				CookieManager.class.getMethod("setAcceptFileSchemeCookies", boolean.class);
				CookieManager.setAcceptFileSchemeCookies(true);
			}catch (Exception ex2){
				ThrowableExtension.printStackTrace(ex2);
			}


			// Session cookies from earlier runs are cleared before any page loads.
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}catch (Exception ex){
			ThrowableExtension.printStackTrace(ex);
		}

		this.progressBar = (ProgressBar) this.findViewById(R.id.cm);
		progressBar.setMax(100);

	}

	private void startLoadTask(){
		// Uses the default execute, so from API 11 the task waits its turn on AsyncTask's shared
		// serial executor.
		new ChmExtractTask2(this).execute(new Void[0]);
	}

}
