/*
 * Shows an extracted CHM book in a WebView that loads pages from a local HTTP address, baseUrl,
 * and remembers where the reader stopped. onCreate reads the book's JSON settings file and lets
 * Intent extras override the saved page, cookie and text zoom. It then sets up the WebView and
 * starts ChmExtractTask in the background. On pause the page, cookie, scroll, scale and zoom are
 * written back to that file and the book is recorded in the app history. The server field is
 * restarted on resume and stopped only when the activity finishes, and a popup grid menu is built
 * lazily and rebuilt on configuration changes.
 */
package com.torberix.chmlib;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.MenuItem2;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.his.BookHis;
import com.torberix.shu.ShuWebView;
import com.torberix.util.json.JSONException;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.ItemListAdapter;
import com.aareades.R;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.cache.SmallBitmapCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class ChmBookActivity extends BaseActivity {

	String bookPath;
	public  String pathPrefix;
	public String bookTitle;
	String homePage;
	public String startPage;
    
	public String cachePath;

	String currentUrl="";
	private String currentPath;
	private String currentCookie;

	/**
	 * Percent value passed to setTextZoom. It starts at 320, the zoom methods keep it within
	 * 20..800, and it is saved as "currentTxtZoom".
	 */
	private int textZoom=ORI_textZoom;
	private static final int ORI_textZoom=320;
	int scrollY=1;
	int scrollX=1;
	int scalePercent=1;

	boolean openStart=true;

	private GridView gridView;
	private ArrayList items;
	private ItemListAdapter adapter;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton homeButton;


	PopupWindow popupWindow;

	private View popupView;

	ShuWebView webView;
	
	/**
	 * Built when the class loads; onCreate rebuilds it after loading preferences so it uses the
	 * stored IP and port.
	 */
	public static String baseUrl = "http://"+AppSettings.chmIp+":"+AppSettings.chmPort;

	ChmBookServer server;

	JsonObject settings;
	ProgressBar progressBar;
	ProgressDialog loadingDialog;
	ArrayList pendingItems;

	private Toast toast=null;
	/**
	 * Keeps a single Toast and only swaps its text, so quick repeated messages replace each other
	 * instead of queueing.
	 */
	private void showToast(String message) {
		if(toast==null){
			toast=Toast.makeText(this,message,Toast.LENGTH_LONG);
		}
		toast.setText(message);
		toast.show();
		
	}


	/**
	 * Only types 0, 1, 3, 6 and 7 add an entry and any other type adds nothing, so createAdapter's
	 * loop over 0..7 yields five items.
	 */
	private void addMenuItem(ArrayList items,int type){
		if(type==0){
			MenuItem2 mi = new MenuItem2();
			mi.icon = this.getResources().getDrawable(
					R.drawable.bo);
			mi.title = AareadApp.getResourceText(R.string.ql);
			items.add(mi);
		}
		if(type==1){
			MenuItem2 mi = new MenuItem2();
			mi.icon = this.getResources().getDrawable(
					R.drawable.aj);
			mi.title = AareadApp.getResourceText(R.string.qj);
			items.add(mi);
		}
		if(type==3){
			MenuItem2 mi = new MenuItem2();
			mi.icon = this.getResources().getDrawable(
					R.drawable.c7);
			mi.title = AareadApp.getResourceText(R.string.qm);
			items.add(mi);
		}if(type==6){
			MenuItem2 mi = new MenuItem2();
			mi.icon = this.getResources().getDrawable(
					R.drawable.dm);
			mi.title = AareadApp.getResourceText(R.string.qp);
			items.add(mi);
		}if(type==7){
			MenuItem2 mi = new MenuItem2();
			mi.icon = this.getResources().getDrawable(
					R.drawable.dj);
			mi.title = AareadApp.getResourceText(R.string.qu);
			items.add(mi);
		}
	}

	boolean atHome=true;

	public void onCreate(Bundle savedInstanceState) {
		
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		AppSettings.loadAllPreferences(this.getApplicationContext());
		// Rebuilt here because the static value may hold the IP and port from before
		// loadAllPreferences ran.
		baseUrl = "http://"+AppSettings.chmIp+":"+AppSettings.chmPort;
		LargeBitmapCache.clear();
		SmallBitmapCache.clear();

		Intent intent = getIntent();
		ChmFileUtils.reset();
		this.bookPath = intent.getStringExtra("bookSavePath");
		this.openStart=intent.getBooleanExtra("openStart", true);
		// readSettings also sets cachePath, so it has to run after bookPath is read. It returns
		// null when there is no settings file yet.
		if (settings == null) {
			settings = readSettings();
		}
		String param = intent.getStringExtra("currentUrl");
		// Extras override saved values only when a settings file was already loaded; with no file
		// they are ignored. The zoom extra defaults to 320 when absent.
		if (param != null && settings != null) {
			try {
				settings.put("currentUrl", param);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			try {
				param = intent.getStringExtra("currentCookie");
				if (param != null) {
					settings.put("currentCookie", param);
				}
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}
			try {
				int i=intent.getIntExtra("currentTxtZoom", 320);
				settings.put("currentTxtZoom", i);
			} catch (JSONException e) {
				ThrowableExtension.printStackTrace(e);
			}

		} 

		// The layout must be set before initWebView, which looks up the buttons, WebView and
		// progress bar by id.
		setContentView(R.layout.y);

		initWebView();

		
		ChmFileUtils.reset();
		runLoadTask();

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
		try {
			// A popup that is not showing is dropped, so the next open rebuilds it with the
			// refreshed display metrics.
			if(popupWindow!=null){
				if (!popupWindow.isShowing()) {
					popupWindow=null;
				}
			}
			AppSettings.loadAllPreferences(this);

			setScreenUpdateMode(AppSettings.updMode);
			setScreenUpdateInterval(AppSettings.updInterval);
			AppSettings.applyWindowSettings(this);		

			updateDisplayMetrics();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// Restarts the page server if one was created and is no longer running.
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
		// The server is stopped only when the activity is really finishing, not when it merely
		// goes to the background.
		if (isFinishing()) {
			Log.d("", "stop server");
			if (server != null)
				server.stop();
			ChmFileUtils.reset();
		}
	}


	void setPopupShown(boolean shown) {
	}

	private void updateDisplayMetrics() {
		DisplayMetrics dm=new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppSettings.baseScale=dm.scaledDensity;
		AppSettings.displayScale=dm.density;
		AppSettings.screenWidth=dm.widthPixels;
		AppSettings.screenHeight=dm.heightPixels;
		int i=AppSettings.screenWidth;
		if(i>AppSettings.screenHeight){
			i=AppSettings.screenHeight;
		}
		// Scale is relative to a 320-pixel short side: a 720x1280 screen gives 720/320 = 2.25.
		AppSettings.fontScaleBase=((float)i)/320.0f;
	}


	final void goBack() {
		if (webView != null&&webView.canGoBack()) {
			webView.goBack();
		}
	}

	final void goForward() {
		if (webView != null&&webView.canGoForward()) {
			webView.goForward();
		}
	}
	final void reloadHome() {
		if (webView != null) {
			String url = baseUrl + "/"+homePage;
			webView.loadUrl(url);
		}

	}

	@TargetApi(14)
	final void zoomOut() {
		
		// Ten-point steps with a floor of 20. Below API 14 there is no setTextZoom, so the fixed
		// LARGEST size is applied and textZoom only affects what is saved.
		textZoom=textZoom-10;
		if(textZoom<20){
			textZoom=20;
		}
		if(AppSettings.sdkVersion>=14){
			webView.getSettings().setTextZoom(textZoom);
		}else{
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
	}
	@TargetApi(14)
	final void zoomIn() {

		// Same ten-point steps upward, capped at 800.
		textZoom=textZoom+10;
		if(textZoom>800){
			textZoom=800;
		}
		if(AppSettings.sdkVersion>=14){
			webView.getSettings().setTextZoom(textZoom);
		}else{
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}

	}


	/**
	 * 写入配置文件
	 */
	private void saveState() {
		try {
			// Only pages under baseUrl are saved. The stored path drops baseUrl and then
			// pathPrefix: with pathPrefix "/book", baseUrl + "/book/a.htm" is saved as "/a.htm".
			String url12=currentUrl;
			if(url12!=null) {
				CookieSyncManager.createInstance(this).sync();
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				String url = url12;
				String CookieStr = cookieManager.getCookie(url);
				Log.d("", "" + cookieManager.hasCookies() + " CookieStr=" + CookieStr + "  url=" + url);
				if (url.startsWith(baseUrl)) {
					String s2 = url.substring(baseUrl.length());
					if (s2.startsWith(pathPrefix)) {
						s2 = s2.substring(pathPrefix.length());
					}
					if (url.endsWith(homePage)) {
						atHome = true;
					}

					currentPath = s2;
					// A missing cookie is saved as an empty string, so the key is always written.
					if (CookieStr != null) {
						currentCookie = CookieStr;
					} else {
						currentCookie = "";
					}

					Log.d("", "CookieStr=" + CookieStr + "   currentUrl=" + currentPath);
					if (settings != null) {
						try {
							settings.put("currentUrl", currentPath);
							settings.put("currentCookie", currentCookie);
							// Scroll offsets are stored under the "currentScale" keys. getScale's
							// float factor is truncated to an int, so 1.5 is saved as 1.
							scrollY = webView.getScrollY();
							scrollX = webView.getScrollX();
							scalePercent = (int) webView.getScale();
							settings.put("currentScaleY", scrollY);
							settings.put("currentScaleX", scrollX);
							settings.put("scaleInPercent", scalePercent);
							settings.put("currentTxtZoom", textZoom);
							// Nothing is written when no settings file existed at startup, since
							// settings then stays null.
							BookFileUtil.writeNativeFile(settings.toString(), cachePath);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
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
			// The entry uses bookPath as its title and the current time as its date, and goes to
			// replaceHistory. The whole history is written out only when it is non-empty.
			BookHis book=new BookHis(1);
			
			book.title=bookPath;
			
			book.url="";
			book.funId=3;
			book.date=BookTool.timeFormat("", System.currentTimeMillis());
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

	final void saveBookmark() {
		

		// Without a book path there is nothing to bookmark, so only the failure message is shown.
		if(this.bookPath==null){
			showToast(AareadApp.getResourceText(R.string.rn));

		}else {
			try {
				ArrayList<BookHis> history = new ArrayList<BookHis>();
				BookFileUtil.loadFavorites(history);
				BookHis his2 = new BookHis(1);

				his2.title = this.bookPath;

				String url=this.currentUrl;
				String CookieStr="";
				if(url!=null) {
					CookieSyncManager.createInstance(this).sync();
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					CookieStr = cookieManager.getCookie(url);

					// Same prefix stripping as saveState; a URL outside baseUrl is stored whole,
					// and a null currentUrl is stored as null.
					if (url.startsWith(baseUrl)) {
						String s2 = url.substring(baseUrl.length());
						if (s2.startsWith(pathPrefix)) {
							s2 = s2.substring(pathPrefix.length());
						}
						url = s2;
					}
				}

				his2.path = url;
				his2.cookie = CookieStr;
				his2.bookId="0";
					his2.textZoom = textZoom;
				his2.funId=3;
				his2.date = BookTool.timeFormat("", System.currentTimeMillis());


				// The new bookmark goes first, ahead of the loaded favorites, and the whole list
				// is saved back.
				history.add(0, his2);
				BookFileUtil.saveFavorites(history);

				history.clear();
				showToast(AareadApp.getResourceText(R.string.rm));
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
				showToast(AareadApp.getResourceText(R.string.rn));
			}
		}

	}


	/**
	 * Rebuilds the item list from scratch on every call, replacing the items field.
	 */
	private ItemListAdapter createAdapter() {
		items = new ArrayList();
		for(int i=0;i<8;i++){
			addMenuItem(items, i);
		}

		return new ItemListAdapter(this, items);
	}

	private void updateColumns() {
		if (adapter == null || gridView == null)
			return;
		// Items that do not fit across the screen are split over two rows.
		int colWidth = (int) (50 * (AppSettings.baseScale));
		int columns = AppSettings.screenWidth / colWidth;
		int count = adapter.getCount();
		if (columns < count) {
			if (count % 2 != 0) {
				count = count / 2 + 1;
			} else
				count = count / 2;
		}
		gridView.setNumColumns(count);
	}

	public void createPopup() {
		popupView = View.inflate(this, R.layout.z, null);
		gridView = (GridView) popupView.findViewById(R.id.cs);
		adapter = createAdapter();
		updateColumns();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new ChmMenuItemClickListener(this));

		// Full-screen, focusable popup with a transparent background.
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		ColorDrawable cd = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(cd);

		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);


		popupView.setFocusableInTouchMode(true);
		popupView.setOnKeyListener(new ChmMenuKeyListener(this));

		popupView.setOnClickListener(new ChmDialogDismissListener(this));

		// A View holds one key listener, so this ChmBackKeyListener replaces the
		// ChmMenuKeyListener set just above.
		popupView.setOnKeyListener(new ChmBackKeyListener(this));

		gridView.setOnTouchListener(new GridTouchListener(this));

		gridView.setOnKeyListener(new ChmMenuKeyListener(this));

		popupWindow.setOnDismissListener(new PopupDismissListener(this));

	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a popup that was already created is rebuilt, so its grid fits the new screen. It is
		// shown again if it was showing before.
		if ( popupWindow!=null) {
			boolean shown=popupWindow.isShowing();
			if(shown){
				popupWindow.dismiss();
			}
			createPopup();

			if(shown){
				showPopup();
			}
		}
	}

	private void showPopup() {

		if(popupWindow==null){
			createPopup();
		}
		// History and metrics are refreshed before showing, so updateColumns works from the
		// current screen width. Without a WebView the window is not shown, but the grid is still
		// updated.
		if (popupWindow != null && !popupWindow.isShowing()) {
			saveHistory();
			updateDisplayMetrics();
			if (webView != null) {
				popupWindow.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			setPopupShown(true);
			updateColumns();
			gridView.setSelected(true);
			gridView.bringToFront();
			popupWindow.update();
		}

	}



	public void togglePopup() {
		if (popupWindow == null) {
			createPopup();
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else
			showPopup();
	}

	public void onBackPressed(){
		super.onBackPressed();
	}

	@TargetApi(14)
	private void initWebView() {
		
		this.backButton = (ImageButton) this.findViewById(R.id.co);
		backButton.setOnClickListener(new BackButtonListener(this));
		this.forwardButton = (ImageButton) this.findViewById(R.id.cp);
		forwardButton.setOnClickListener(new ForwardButtonListener(this));
		this.homeButton = (ImageButton) this.findViewById(R.id.cq);
		homeButton.setOnClickListener(new HomeButtonListener(this));
		// Restores the saved zoom into the field. When openStart is true the WebView still starts
		// at 320 while the field keeps the saved value, so the first zoom step starts from that
		// saved value.
		if (settings != null)
			textZoom=settings.optInt("currentTxtZoom", 320);
		
		webView = (ShuWebView) findViewById(R.id.cn);

		webView.setcanscroll(true);
		webView.setOnCenterClickListener(new ChmCenterClickListener(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUserAgentString("android");



		if(AppSettings.sdkVersion>=14){
			if(!this.openStart) {
				webView.getSettings().setTextZoom(textZoom);
			}else{
				webView.getSettings().setTextZoom(ORI_textZoom);
			}
		}else{
			webView.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
		}
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		if(AppSettings.sdkVersion>=14) {
			webView.getSettings().setDisplayZoomControls(false);
		}
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.setWebChromeClient(new ChmWebChromeClient(this));
		webView.setWebViewClient(new ChmWebViewClient(this));


		// Session cookies from earlier runs are cleared before any page loads.
		try {
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			CookieSyncManager.getInstance().sync();
		}catch (Exception ex){
		 	ThrowableExtension.printStackTrace(ex);
		}

		this.progressBar = (ProgressBar) this.findViewById(R.id.cm);
		progressBar.setMax(100);

	}

	private JsonObject readSettings(){
		// Points cachePath at the book's settings file under aaReadPath. A null result means the
		// file is missing or could not be parsed.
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

	private void runLoadTask(){

		// From API 11, AsyncTask.execute runs tasks one at a time on a shared serial executor. A
		// new cached thread pool lets the extraction start without waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= 11) {
			AsyncTask t=new ChmExtractTask(this);
			t.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
		} else {
			new ChmExtractTask(this).execute(new Void[0]);
		}

	}



}
