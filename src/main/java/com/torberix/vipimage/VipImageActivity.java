/*
 * Shows a chapter-based book in one of three views: CommBookView for text pages when the book has
 * a path or the page is .json, and for image books; ReadView for plain local .txt pages; and
 * ComicImageView for other image pages. openPage picks the view from the page suffix and the
 * chapter manager's book type and stores the choice in pagetype. The progress, scrolling, zoom,
 * auto-reading and history methods then switch on pagetype, havebookpath and isjson to reach the
 * active view. Uncached chapters are fetched through the bound UpdateService and reopened once
 * their JSON arrives. onCreate creates the pool and handler and queues InitTask, onResume binds
 * and registers receivers, onPause undoes them and saves history, and doclean releases everything
 * when finishing.
 */
package com.torberix.vipimage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.HillReadActivity;
import com.torberix.MediaButtonReceiver;
import com.torberix.cache.CostLayout;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.BgModeConfigActivity;
import com.torberix.config.FontSettingActivity;
import com.torberix.config.SettingActivity;
import com.torberix.download.BookInfo;
import com.torberix.download.BookTool;
import com.torberix.download.ChapterActivity;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.his.StaticHIsFunc;
import com.torberix.lbook.ReadView;
import com.torberix.readbook.BookMover;
import com.torberix.readbook.ChapterItem;
import com.torberix.widget.SliProgressDialog;
import com.aareades.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives seek-bar callbacks from the menu's progress slider, chapter-update callbacks from the
 * BookDownloadTask it registers with in doresume, and page events from whichever reading view is
 * active.
 */
public class VipImageActivity extends HillReadActivity implements
		SeekBar.OnSeekBarChangeListener,com.torberix.download.ChapterUpdateCallback,PageEventListener {
	/**
	 * Reflective handles to AudioManager's media-button registration methods, looked up once by
	 * the static initializer. If a lookup fails they stay null, and registerRemoteControl and
	 * unregisterRemoteControl then do nothing.
	 */
	private static Method mRegisterMediaButtonEventReceiver;
	private static Method mUnregisterMediaButtonEventReceiver;
	/**
	 * Static, so the chapter index is shared by every instance of this activity. onCreate resets
	 * it to 0, and openPage moves the previous value into lastposition before storing the new one.
	 */
	static int currentposition = 0;
	static int lastposition = 0;
	/**
	 * Holds the last value returned by setspeed, which dispatchKeyEvent only shows in a toast; the
	 * static initializer sets its starting value.
	 */
	private static int speed;
	static {
		initializeRemoteControlRegistrationMethods();
		speed = 111;
	}
	/**
	 * Values stored in pagetype. getPageType returns UNKNOWPAGE for non-text pages, but openPage
	 * always maps that to GIFPAGE or JPGPAGE before storing it.
	 */
	public static final int UNKNOWPAGE = -1;
	public static final int TXTPAGE = 0;
	public static final int GIFPAGE = 1;
	public static final int JPGPAGE = 2;
	/**
	 * Image-page view and its inflated container, built lazily by initComicView the first time a
	 * JPGPAGE chapter opens.
	 */
	private ComicImageView comicview = null;
	private ViewGroup comiclayout = null;
	/**
	 * Progress dialog created in onCreate, and dismissed and dropped in doclean.
	 */
	public SliProgressDialog mydialog = null;
	/**
	 * An empty-message dialog built in doCreate; closeAdMsg cancels it if it is showing.
	 */
	private AlertDialog msgDialog;
	private Button bg6;

	private Button bg5;

	private Button bg4;

	private Button bg3;

	private Button bg2;

	private Button bg1;

	private Button jpgpre;

	private Button jpgnext;

	private Button zoomout = null;

	private Button zoomin = null;

	private Button addelete;

	/**
	 * Banner ad controller, created lazily in afterloadadOnly for localViewGroup and destroyed in
	 * doclean.
	 */
	private com.torberix.ads.BannerAdController adcontrol;
	private com.torberix.ads.PointsDialogManager wapspay;
	private String bookName;
	/**
	 * Chapter being shown. Its index is the page within that chapter, moved by moveToNext and
	 * moveToPrevious before openPage reads currentPage().
	 */
	private ChapterItem currentItem;
	/**
	 * Receives every sendMsg. doclean clears its queue and nulls it, after which sendMsg does
	 * nothing.
	 */
	private MessageHandler handler;
	private AudioManager mAudioManager;
	private TtsHelper mTts;
	private GridView menuGrid;
	private View menuView;
	/**
	 * Finger distances for pinch zoom: r1 is the reference and r2 the latest reading, each half of
	 * the gap between the first two pointers.
	 */
	private float r1;
	private float r2;
	/**
	 * Layout from R.id.dp behind the reading views. Its canDraw flag is switched off while a text
	 * page loads and switched back on by changeNewScreen.
	 */
	private CostLayout backLayout;
	/**
	 * True for books whose save path starts with "cache". doExit then offers the BookMover save
	 * dialog instead of finishing, and saveHis and savefav keep such books out of history and
	 * favorites.
	 */
	private boolean isPrev = false;
	/**
	 * Paged view for text chapters when the book has a path or the page is .json, and for image
	 * books. initTxtView removes it and initCommView creates a new one.
	 */
	CommBookView commview = null;
	/**
	 * Chapter list and BookInfo source for the book, built in doCreate and reset and dropped in
	 * doclean.
	 */
	com.torberix.download.BookDownloadTask chapterManager = null;
	private BookInfo bookInfo = null;
	/**
	 * One of the page-type constants, chosen by openPage. It is -1 until the first chapter opens,
	 * and every dispatch switch ignores it until then.
	 */
	private int pagetype = -1;
	/**
	 * Set by getPageType when the current page ends in .json; such pages are drawn by CommBookView
	 * even if the book has no path.
	 */
	private boolean isjson = false;
	boolean istunning = true;
	/**
	 * Status text handed to the active view's header through setBatinfo, by changeNewScreen and
	 * settail.
	 */
	StringBuilder batstatus = new StringBuilder();
	/**
	 * True until the first changeNewScreen after loading, or after doresume reloads the config.
	 * That call restores autopos or autoline once and clears the flag.
	 */
	private boolean isAutoOpen = true;
	private boolean isfromchapter = false;
	/**
	 * Saved line and character position restored on the first layout. An autopos of 0 or more
	 * wins. A negative autopos, as setBookInfo stores for image pages, makes changeNewScreen use
	 * autoline instead.
	 */
	private int autoline = 0;
	private int autopos = 0;
	private boolean isAuto = false;
	/**
	 * Read by doInit from the bundle. Like isOnSave, it makes the bundle's path, line and pos win
	 * over bookInfo.
	 */
	private boolean isfromfav = false;
	/**
	 * Set whenever a settings screen is opened or the activity is cleaned. The next doresume then
	 * reloads config, rebuilds the page, requeues the ad task and clears the flag.
	 */
	private boolean isNeedReloadConfig = false;
	private boolean canzoom = false;
	/**
	 * When true, the next changeNewScreen opens the page at its end instead of its start;
	 * changeNewScreen clears it after every layout.
	 */
	private boolean isTrunPrev = false;

	/**
	 * Markers for the six background choices in the menu; setimageview shows only the one for the
	 * current mode.
	 */
	private ImageView[] imageview = new ImageView[6];
	/**
	 * Set once by loadadOnly. After that, addAdview stops queueing delayed tasks and
	 * afterloadadOnly is not repeated.
	 */
	private boolean hascheckedad = false;

	/**
	 * Set by doExit. After that, openPage, openTxtPage and sendMsg return at once and onResume
	 * skips doresume.
	 */
	boolean isexit = false;
	/**
	 * Cached pool running InitTask, LoadPageTask, SaveHisTask and the ad and delayed tasks. It is
	 * created in onCreate before doCreate queues work, and shut down in doclean.
	 */
	private ExecutorService cachedThreadPool = null;
	/**
	 * Filled by initPmenu through reflection. When true, onWindowFocusChanged leaves the system UI
	 * alone.
	 */
	private boolean hasPermanentMenuKey = false;
	boolean ttsPending = false;
	/**
	 * A single AdInitTask instance that initad queues each time the config is reloaded.
	 */
	private AdInitTask mTasks = new AdInitTask(this);
	private Toast msgtoast = null;
	/**
	 * Step applied per pinch event: to fontScale for text pages, which is capped at both ends, and
	 * to lineScaleY for image pages.
	 */
	private float scalef = 0.05F;
	/**
	 * Headset and media-button receiver, registered on this activity by registerMedia and removed
	 * in onPause by unRegisterMedia.
	 */
	private final BroadcastReceiver headSetReceiver = new HeadsetReceiver(this);
	private BroadcastReceiver mediaButtonReceiver = new ReadBroadcastReceiver(this);
	/**
	 * These receivers are registered on the application context, in doresume and
	 * registerPhoneByReceive. They must be unregistered on that same context, as onPause and
	 * unRegisterPhoneByReceive do.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BatteryInfoReceiver(this);
	private BroadcastReceiver mTimetickReceiver = new TimeTickReceiver(this);
	private BroadcastReceiver mUnlockkReceiver = new ScreenStateReceiver(this);
	boolean waitPhonePause = false;
	private BroadcastReceiver mPhoneReceiver = new PhoneStateReceiver(this);
	
	/**
	 * Until the one-time ad check has run, queues DelayedSendTask with 3000 on the pool on every
	 * setBookView. Once hascheckedad is set, this does nothing.
	 */
	private void addAdview() {
		if (!hascheckedad) {
			cachedThreadPool.execute(new DelayedSendTask(this,
					3000));
		}
	}
	private void afterloadadOnly() {
		// doclean nulls localViewGroup, so a call arriving after cleanup stops here.
		if (localViewGroup == null) {
			return;
		}
		if (AppSettings.isShowAd) {
			// Without a network or proxy, the ad area and the delete-ad button are hidden and no
			// ad is loaded.
			if (! com.torberix.download.BookFileUtil
					.checkNetworkAndProxy(this.getApplicationContext())) {
				localViewGroup.setVisibility(View.GONE);
				addelete.setVisibility(View.GONE);
			} else {
				 
				// An ad area that is not already visible is kept GONE here; this method never
				// makes it visible.
				if (localViewGroup.getVisibility() != View.VISIBLE) {
					localViewGroup.setVisibility(View.GONE);
				}
				// The controller is built once and reused; loadAd runs on every call that reaches
				// this branch.
				if (adcontrol == null) {		
					adcontrol = new com.torberix.ads.BannerAdController(this,
							localViewGroup);
				}
				adcontrol.loadAd();
				if (!AppSettings.isShowWaps) {
					addelete.setVisibility(View.GONE);
				} else {
					addelete.setVisibility(View.GONE);
				}
			}
		} else {
			localViewGroup.setVisibility(View.GONE);
			addelete.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Page loading runs on the pool, after the open*Page methods have shown and hidden the views
	 * on the calling thread.
	 */
	private void startLoadPageTask() {
		cachedThreadPool.execute(new LoadPageTask(this));
	}
	/**
	 * True only once mCallback is registered with the service; doresume binds again whenever it is
	 * false.
	 */
	boolean mIsBound = false;
	com.torberix.download.service.DownloadServiceApi mBoundService = null;
	@Override
	public void onChapterUpdate() {
		openPage(todownload);

	}
	@Override
	public void onChapterFresh() {
		
	}
	@Override
	public void onChapterUpdateAndOpen() {
		
	}
	@Override
	public void beforeBookDelete() {
		
	}
	@Override
	public void onBookDelete() {
		
	} 
	@Override
	public void onMenuShow() {
		// Toggles the popup: a second menu event while it is showing closes it.
		if(pop!=null && pop.isShowing()){
			doPopDismiss();
		}else{
			showPopuMenu();	
		}
	}
	@Override
	public void onPositionChanged() {
		
	}
	@Override
	public void onAutoMove(int type) {
		// Speech that is already running is released before doAutoScroll toggles the mode. Type 3
		// is the mode that doAutoScroll runs with mTts.
		if (type == 3 && mTts != null&&mTts.isSpeaking()) {
			mTts.release();
		}
		doAutoScroll(type);
	}
	@Override
	public void onTrancate() {
		
	}
	public void ssss() {
		
	}
	@Override
	public void onSurfaceCreated() {
		// Redraws the current page, with whichever view pagetype selects, once the drawing surface
		// exists.
		referview();
	}
	protected DecimalFormat intFormatter = new DecimalFormat("00");
	private void bindUpdate() {
		// While mBoundService is null, the service is started and bound. Once it is set, only
		// mCallback is re-registered, and mIsBound records whether that succeeded.
		if(mBoundService==null){
			Intent ndintent=new Intent();
			ndintent.setClass(VipImageActivity.this, UpdateService.class);
			startService(ndintent);
			bindService(ndintent, 
					mConnection,
					Context.BIND_AUTO_CREATE);
		}else{
			try{
				mBoundService.registerCallback( mCallback);
				 mIsBound=true;
			}catch(RemoteException e){
				mIsBound=false;
				e.printStackTrace();
			}
		}
        
       
	}
	/**
	 * Connection and callback objects are per activity, so binding, unbinding and callback
	 * registration all use these same instances.
	 */
	private ServiceConnection mConnection = new BoundServiceConnection(this);
	
	
	com.torberix.download.service.DownloadCallback mCallback=new ServiceCallback(
			this);

	

	/**
	 * Unregisters mCallback if it was registered. With isRemove it also unbinds, ignoring the
	 * error thrown when nothing is bound, and drops mBoundService so the next bindUpdate binds
	 * afresh; onDestroy passes true.
	 */
	private void unbindUpdate(boolean isRemove) {
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			try {
				if (mBoundService != null) {
				   mBoundService.unregisterCallback( mCallback);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			mIsBound = false;
		}
		if(isRemove){
			try {
				unbindService(mConnection);
			} catch (Exception e) {
			}
			mBoundService = null;
		}
		
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		com.torberix.util.Logger.logWithTag("yywview","vipimageactivity onSaveInstanceState");
		try{
			// setBookInfo first copies the view's live position into bookInfo, so the keys below
			// hold the spot being read, not the one that was loaded. isAuto and isOnSave are
			// forced true so that doInit later prefers these values over bookInfo.
			setBookInfo();
			outState.putInt("path", bookInfo.currentchapterindex);
			outState.putInt("line", bookInfo.currentchapterline);
			outState.putInt("pos", bookInfo.currentposition);
			outState.putString("bookSavePath", bookSavePath);
			outState.putString("bookName", bookName);
			outState.putInt("position", currentposition);
			outState.putBoolean("isAuto", true);
			outState.putBoolean("isfromchapter", isfromchapter);
			outState.putBoolean("isfromfav", isfromfav);
			outState.putBoolean("isOnSave", true);
		}catch(Exception e){
			
		}
		
		// Any failure, such as bookInfo still being null before loading finished, is swallowed so
		// the superclass state is still saved.
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);


	}
	

	final void doInit(Bundle info, boolean isBook) {
		((AareadApp) getApplicationContext()).ensurePostInit();
		if (chapterManager == null) {
			return;
		}
		if (isBook) {
			// A fresh open drops any chapters left in the manager before the list is used.
			chapterManager.clearChapters();
		}
		
		String bookPath=chapterManager.getBookInfo().bookPath;		
		// A blank or missing bookPath routes text chapters to ReadView instead of CommBookView.
		if(bookPath==null||bookPath.trim().length()==0){	
			havebookpath=false;
		}else{
			havebookpath=true;
		}
		// The bundle's position, from saved state, wins. Otherwise the book's last chapter is
		// used, or 0 if reading it fails.
		if (info.containsKey("position")) {
			currentposition = info.getInt("position");
		} else {
			try{
			currentposition = chapterManager.getBookInfo().currentchapter;
			}catch(Exception e){
				currentposition = 0;
			}
		}
		lastposition=currentposition;
		// A position past the end of the chapter list, or a null entry, finishes the activity
		// instead of opening.
		try {
			currentItem = (ChapterItem) chapterManager
					.getChapters().get(currentposition);
		} catch (Exception e) {
			finish();
			return;
		}
		if (currentItem == null) {
			finish();
			return;
		}
		bookInfo = chapterManager.getBookInfo();
		if (isAuto) {	
			isfromfav = info.getBoolean("isfromfav", false);
			boolean isOnSave = info.getBoolean("isOnSave", false);
			if (isfromfav || isOnSave) {
				currentItem.setIndex(info.getInt("path", 0));
				autoline = info.getInt("line", 0);
				autopos = info.getInt("pos", 0);
			} else {

				currentItem.setIndex(bookInfo.currentchapterindex);
				autoline = bookInfo.currentchapterline;
				autopos = bookInfo.currentposition;
			}
		}else {
			currentItem.setIndex(0);
			autoline = 0;
			autopos = 0;
		}
		
	}

	

	/**
	 * Guards afterloadadOnly so the ad check and load happen once per activity.
	 */
	final void loadadOnly() {
		if (!hascheckedad) {
			hascheckedad = true;
			afterloadadOnly();
		}

	}

	private void loadConfig() {
		
		// initscreen fills the screen metrics in AppSettings before the preferences are loaded;
		// the update mode and interval just loaded are then applied.
		initscreen();
		AppSettings.loadAllPreferences(this.getApplicationContext());
		 
		setScreenUpdateMode(AppSettings.updMode);
		setScreenUpdateInterval(AppSettings.updInterval);
		
	}

	/**
	 * Releases everything the activity holds when it is finishing. Auto scrolling or speech is
	 * stopped first, before the views it drives are recycled. isNeedReloadConfig is set so that a
	 * later resume rebuilds the page.
	 */
	private void doclean() {
		stopautomove();
		try{
			isNeedReloadConfig = true;
			try{
				if(backLayout!=null){
					// Recycling the backing bitmap and dropping the reference lets the large page
					// bitmaps go before the activity does.
					backLayout.recycleBitmap();
					backLayout=null;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if ( commview != null) {
				commview.releasePages();
				commview.doRecycle();
				commview = null;
			}
			if ( txtview != null) {
				txtview.recycle();
				txtview.doRecycle();
				txtview = null;
			}
			
			if ( comicview != null) {
				comicview.doPause();
				comicview.doRecycle();
				comicview = null;
			}
			if ( mydialog != null) {
				
				mydialog.dismiss();
				
				mydialog = null;
			}
			if ( pop != null) {
				doPopDismiss();
				pop = null;
			}
			if (ttsControl != null) {
				hideTtsControl();
				ttsControl = null;
			}
			
			if ( msgtoast != null) {
				msgtoast.cancel();
				msgtoast = null;
			}
			if ( autocontrol != null) {
				autocontrol.releaseActivity();
				autocontrol.dismiss();
				autocontrol = null;
			}
			
			if ( notificationExtend != null) {
				 
				notificationExtend=null;
			}

			if ( autocontrol != null) {
				autocontrol.dismiss();
			} 

			
				try{
					bg6 =null;
					bg5 = null; 
					bg4 = null;
					bg3 = null;
					bg2 = null;
					bg1 = null;
				}catch(Exception e){
					e.printStackTrace();
				}	
			 
			 jpgpre = null;
			 jpgnext = null;
			 zoomout = null;
			 zoomin = null;
			 addelete = null;
		 
			bookSavePath=null;
			bookName=null;
			 if(menuGrid!=null){
				 menuGrid.setAdapter(null);
				 menuGrid=null;
			 }
			if(menuView!=null){
				menuView=null;
			}
			if(readmenuAdapter!=null){
				readmenuAdapter=null;
			}
			if(menulist!=null){
			menulist.clear();
			menulist=null;
			}
			if(localViewGroup!=null){
				 localViewGroup=null;
			}
			if (comiclayout != null) {
				comiclayout = null;
			}
			
			if (adcontrol != null) {
				adcontrol.destroy();
				adcontrol=null;
			
			}
			if (wapspay != null) {
				wapspay.release();
				wapspay=null;
			
			}
			
			if (mTts != null) {
				mTts.release2();
				mTts = null;
			}
			
			// Pending messages are removed before the handler is dropped, so none are delivered
			// after cleanup.
			if ( handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			
			
			// reset runs before the manager is dropped; bookInfo comes from it and is dropped too.
			chapterManager.reset();
			chapterManager=null;
			bookInfo=null;
			
			removePhoneListen();
			// shutdownNow drops queued tasks and interrupts running ones.
			if(cachedThreadPool!=null&&!cachedThreadPool.isTerminated())
			{
				cachedThreadPool.shutdownNow();
				cachedThreadPool=null;
			}		
			// Shared style resources are static, so they are cleared here rather than left for the
			// next reader.
			com.torberix.style.CommReadStyle.clear();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the reader from the saved-state or launch bundle. Window and decor backgrounds and
	 * drawing caches are removed, so only backLayout and its views paint the screen.
	 */
	private void doCreate(Bundle info) {
		getWindow().setBackgroundDrawable(null);		
		getWindow().getDecorView().setBackgroundDrawable(null);
		getWindow().getDecorView().setWillNotDraw(true);
		getWindow().getDecorView().setDrawingCacheEnabled(false);
		getWindow().getDecorView().setWillNotCacheDrawing(true);
		AppSettings.isAutoPaused = false;
		AppSettings.isAutoMove = false;
		bookName = info.getString("bookName");
		bookSavePath = info.getString("bookSavePath");
		// Books saved under the "cache" prefix are previews, which changes how doExit, saveHis and
		// savefav treat them.
		if(bookSavePath!=null&&bookSavePath.startsWith("cache")){
			isPrev=true;
		}
		isAuto = info.getBoolean("isAuto", true);
		isfromchapter = info.getBoolean("isfromchapter", false);
		// The manager is built from the save path and book name; doInit later reads its chapters
		// and BookInfo.
		chapterManager = new com.torberix.download.BookDownloadTask(
				bookSavePath, this.bookName);
		backLayout = (CostLayout) findViewById(R.id.dp);
		viewBox = (FrameLayout) findViewById(R.id.dq);
		viewBox.setBackgroundDrawable(null);
		backLayout.setAlwaysDrawnWithCacheEnabled(false);
		backLayout.setDrawingCacheEnabled(false);	 
		backLayout.setWillNotDraw(false);
		backLayout.setBackgroundDrawable(null);
		// The layout's own CommBookView is used first. initTxtView may remove it, and initCommView
		// then creates a new one in code.
		commview = (CommBookView) findViewById(R.id.dr);
		localViewGroup = (ViewGroup) findViewById(R.id.ds);
		commview.addListener(this);
		addelete = (Button) findViewById(R.id.dt);
		addelete.setOnClickListener(new DeleteAdClickListener(this));
		msgDialog=(new AlertDialog.Builder(this)).setMessage("").create();
		this.canzoom = true;
		loadConfig();
		isNeedReloadConfig = false;
		AppSettings.bgChanged = true;
		localViewGroup.setVisibility(View.GONE);
		addelete.setVisibility(View.GONE);
		// initRule must run before the view gets its match manager, since it creates bookRule from
		// bookSavePath.
		initRule();
		if(commview!=null){
			commview.setCostLayout(backLayout);
			commview.setMatchManager(bookRule);
		}
		// Chapter loading continues on the pool, so this returns before any page is shown.
		startLoadingTask(info,true);
	}

	/**
	 * Re-acquires what onPause released: the service binding, the chapter listener, the receivers
	 * and media handling. It also reloads the config when a settings screen or cleanup has flagged
	 * it.
	 */
	@SuppressLint("NewApi")
	final void doresume(){

		try{
			// Binding is retried on each resume until the callback is registered.
			if(!mIsBound){
				bindUpdate();
			}
		}catch(Exception e){
			e.printStackTrace();		
		}

		// A popup that is not showing is dropped, so showPopuMenu builds a fresh one with current
		// settings.
		if (pop != null && !(pop.isShowing())) {
			pop = null;
		}
		
		if (chapterManager != null) {

			// onPause removes this listener, so it is added back on every resume.
			chapterManager.addListener((com.torberix.download.ChapterUpdateCallback) this);
		}
		try {
			// After a settings screen or cleanup, the page flags are reset and isAutoOpen is set,
			// so changeNewScreen restores the saved position on the rebuilt page.
			if (isNeedReloadConfig) {
				isNeedReloadConfig = false;
				if(commview!=null){
				commview.resetNextFlags();
				}
				if(txtview!=null){
				txtview.cleanPrevLoad();
				}
				
				isAutoOpen = true;
				loadConfig();
				AppSettings.applyScreenNet(VipImageActivity.this);
				initscreen();		
				setBookView();
				initad();
			} else {
				AppSettings.applyScreenNet(VipImageActivity.this);
				initscreen();
			
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try{
			// Battery, time-tick and screen-state receivers are registered on the application
			// context and removed again in onPause.
			this.getApplicationContext().registerReceiver(
					mBatteryInfoReceiver,	
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}catch(Exception e_){
			e_.printStackTrace();
		}
		try{
		this.getApplicationContext().registerReceiver(
				mTimetickReceiver,	
				new IntentFilter(Intent.ACTION_TIME_TICK));	
		}catch(Exception e_){
			e_.printStackTrace();
	}
		try{
			IntentFilter intent = new IntentFilter();
	        intent.addAction(Intent.ACTION_SCREEN_ON);  
	        intent.addAction(Intent.ACTION_SCREEN_OFF);
	        intent.addAction(Intent.ACTION_USER_PRESENT);
	        this.getApplicationContext().registerReceiver(mUnlockkReceiver,intent);
		}catch(Exception e_){
			e_.printStackTrace();	
	}
		// Headset and media-button handling is registered last and undone in onPause.
		registerMedia();
		registerMediaAction();
		
				
	}

	/**
	 * On SDK 4 and above, device values are passed to StaticHIsFunc.checkvvv, with fixed defaults
	 * used where a value is null. A result of 1 turns off ads, and OffersHelper is initialised
	 * either way. Any exception leaves the ad setting unchanged.
	 */
	private void checkad() {
		try {

			if (AppSettings.sdkVersion >= 4) {
				int sitecount = com.torberix.download.BookFileUtil.getTotalSiteCount();
				String mac = com.torberix.util.DeviceInfo.getMacAddress(this.getApplicationContext());
			
				String sn = com.torberix.util.DeviceInfo.getSerialNumber();
		
				String did2 = com.torberix.util.DeviceInfo.getDeviceId2(this.getApplicationContext());
				int wff=StaticHIsFunc.checkvvv(sitecount, mac == null ? "000000" : mac,
						sn == null ? "001020" : sn, did2 == null ? "012000"
								: did2);
				if(wff==1){
					AppSettings.isShowAd = false;
			}
				com.torberix.ads.OffersHelper.init(this);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * True only when MotionEvent has getX(int); any reflection failure gives false.
	 */
	private boolean checkis2() {
		try {
			Class<?> localClass = Class.forName("android.view.MotionEvent");
			Method localMethod = localClass.getMethod("getX",
					new Class[] { Integer.TYPE });

			if (localMethod != null)
				return true;

		} catch (Exception ex) {

		}
		return false;
	}

	final void closeAdMsg() {
		if (msgDialog != null) {
			if (msgDialog.isShowing()) {			
					msgDialog.cancel();				
			}
		}
	}

	
	/**
	 * Builds the menu popup once; showPopuMenu refreshes it on each showing. The six page-mode
	 * radio buttons carry their index, 0 to 5, as a tag, matching the AppSettings.tunPageMode
	 * values used to check them.
	 */
	private void createPop() {

		menuView = View.inflate(this, R.layout.b4, null);
		com.torberix.style.CommReadStyle.applyMainViews(this, menuView);
		TextView tv1 = (TextView) menuView.findViewById(R.id.fy);
		tv1.setText(bookName);
		rbuttons = new RadioButton[6];
		rbuttons[0] = (RadioButton) menuView.findViewById(R.id.e4);
		rbuttons[1] = (RadioButton) menuView.findViewById(R.id.e5);
		rbuttons[2] = (RadioButton) menuView.findViewById(R.id.e6);
		rbuttons[3] = (RadioButton) menuView.findViewById(R.id.e8);
		rbuttons[4] = (RadioButton) menuView.findViewById(R.id.e9);
		rbuttons[5] = (RadioButton) menuView.findViewById(R.id.e_);
		for (int i = 0; i < rbuttons.length; i++) {
			rbuttons[i].setTag(i);
			rbuttons[i].setOnClickListener(new PageModeClickListener(this));
		}


		radioGroup_select1 = (RadioGroup) menuView
				.findViewById(R.id.e3);
		radioGroup_select2 = (RadioGroup) menuView
				.findViewById(R.id.e7);
		radioGroup_select1
				.setOnCheckedChangeListener(new PageModeRadioListener(this));
		radioGroup_select2
				.setOnCheckedChangeListener(new LayoutRadioListener(this));
		checkBox_light = (CheckBox) menuView
				.findViewById(R.id.bz);
		lightseek = (SeekBar) menuView.findViewById(R.id.c2);
		buttonlightpre = (ImageButton) menuView
				.findViewById(R.id.c1);
		buttonlightnext = (ImageButton) menuView
				.findViewById(R.id.c3);
		checkBox_Cont = (CheckBox) menuView
				.findViewById(R.id.c5);
		Contseek = (SeekBar) menuView.findViewById(R.id.c7);
		buttonContpre = (ImageButton) menuView
				.findViewById(R.id.c6);
		buttonContnext = (ImageButton) menuView
				.findViewById(R.id.c8);

		imageview[0] = (ImageView) menuView
				.findViewById(R.id.bl);
		imageview[1] = (ImageView) menuView
				.findViewById(R.id.bm);
		imageview[2] = (ImageView) menuView
				.findViewById(R.id.bu);
		imageview[3] = (ImageView) menuView
				.findViewById(R.id.bv);
		imageview[4] = (ImageView) menuView
				.findViewById(R.id.bw);
		imageview[5] = (ImageView) menuView
				.findViewById(R.id.bx);
		bg1 = (Button) menuView.findViewById(R.id.bo);
		bg2 = (Button) menuView.findViewById(R.id.bp);
		bg3 = (Button) menuView.findViewById(R.id.bq);
		bg4 = (Button) menuView.findViewById(R.id.br);
		bg5 = (Button) menuView.findViewById(R.id.bs);
		bg6 = (Button) menuView.findViewById(R.id.bt);

		layout_button = (LinearLayout) menuView
				.findViewById(R.id.g4);
		layout_button.setVisibility(View.GONE);
		layout_page = (LinearLayout) menuView
				.findViewById(R.id.g5);
		layout_page.setVisibility(View.GONE);
		button_modeselect = (Button) menuView.findViewById(R.id.fz);
		button_modeselect.setOnClickListener(new ButtonLayoutToggleListener(this));
		button_pageconfig = (Button) menuView.findViewById(R.id.g0);
		button_pageconfig.setOnClickListener(new PageLayoutToggleListener(this));

		textView_modename = (TextView) menuView
				.findViewById(R.id.c9);
		button_moderead = (Button) menuView.findViewById(R.id.ca);
		button_moderead.setOnClickListener(new ReadConfigClickListener(this));
		button_modematch = (Button) menuView.findViewById(R.id.cb);
		button_modematch.setOnClickListener(new MatchControlClickListener(this));
		button_modeconfig = (Button) menuView
				.findViewById(R.id.c_);
		button_modeconfig
				.setOnClickListener(new PageConfigClickListener(this));
		button_sound = (Button) menuView.findViewById(R.id.g1);
		button_sound.setOnClickListener(new AutoScrollClickListener(this));
		button_landconfig = (Button) menuView.findViewById(R.id.g2);
		button_landconfig
				.setOnClickListener(new LandscapeModeClickListener(this));
		button_appconfig = (Button) menuView.findViewById(R.id.g3);
		button_appconfig.setOnClickListener(new SysConfigClickListener(this));

		// Each optional panel button follows its AppSettings flag, while the app-settings button
		// is always shown. showPopuMenu later opens the first visible panel.
		if (AppSettings.isShowNetMode) {
			button_modeselect.setVisibility(View.VISIBLE);
		} else {
			button_modeselect.setVisibility(View.GONE);
		}
		if (AppSettings.isShowNetPage) {
			button_pageconfig.setVisibility(View.VISIBLE);
		} else {
			button_pageconfig.setVisibility(View.GONE);
		}
		if (AppSettings.isShowNetSound) {
			button_sound.setVisibility(View.VISIBLE);
		} else {
			button_sound.setVisibility(View.GONE);
		}

		if (AppSettings.isShowNetLand) {
			button_landconfig.setVisibility(View.VISIBLE);
		} else {
			button_landconfig.setVisibility(View.GONE);
		}

		button_appconfig.setVisibility(View.VISIBLE);

		lay3 = (LinearLayout) menuView.findViewById(R.id.g7);
		lay4 = (LinearLayout) menuView.findViewById(R.id.g_);

		laytop = (LinearLayout) menuView.findViewById(R.id.fx);

		Button b1 = (Button) menuView.findViewById(R.id.c0);
		Button b2 = (Button) menuView.findViewById(R.id.d0);
		Button b3 = (Button) menuView.findViewById(R.id.g9);
		editprogress = (EditText) menuView
				.findViewById(R.id.g8);
		mSeekBar = (SeekBar) menuView.findViewById(R.id.ga);

		// Seekbar inside the popup object
		mSeekBar.setOnSeekBarChangeListener(this);
		menuGrid = (GridView) menuView.findViewById(R.id.g6);
		readmenuAdapter=getMenuAdapter();
		setMenuNumber();
		menuGrid.setFocusable(true);
		menuGrid.setAdapter(readmenuAdapter);
		menuGrid.setOnItemClickListener(new MenuItemClickListener(this));
		menuView.setFocusable(true);
		menuView.setFocusableInTouchMode(true);
		// Full-screen and focusable, so the menu takes key events and the edit box can raise the
		// keyboard, which then resizes the popup.
		pop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A transparent background is set because PopupWindow needs a background for outside
		// touches to dismiss it.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pop.setBackgroundDrawable(dw);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.setTouchable(true);

		// b3, b2 and b1 are the go-to, step-up and step-down controls for the progress slider.
		b3.setOnClickListener(new GotoClickListener(this));
		b2.setOnClickListener(new SeekBarIncreaseListener(this));
		b1.setOnClickListener(new SeekBarDecreaseListener(this));
		checkBox_light
				.setOnCheckedChangeListener(new LightCheckListener(this));
		buttonlightpre.setOnClickListener(new LightSeekDownListener(this));
		buttonlightnext.setOnClickListener(new LightSeekUpListener(this));
		lightseek.setOnSeekBarChangeListener(new LightSeekBarListener(this));
		checkBox_Cont.setOnCheckedChangeListener(new ContCheckListener(this));
		buttonContpre.setOnClickListener(new ContSeekDownListener(this));
		buttonContnext.setOnClickListener(new ContSeekUpListener(this));
		Contseek.setOnSeekBarChangeListener(new ContSeekBarListener(this));
		bg1.setOnClickListener(new BgOption1Listener(this));
		bg2.setOnClickListener(new BgOption2Listener(this));
		bg3.setOnClickListener(new BgOption3Listener(this));
		bg4.setOnClickListener(new BgOption4Listener(this));
		bg5.setOnClickListener(new BgOption5Listener(this));
		bg6.setOnClickListener(new BgOption6Listener(this));
		menuView.setOnKeyListener(new MenuKeyListener(this));
		menuView.setOnClickListener(new PopupDismissClickListener(this));
		menuView.setOnTouchListener(new PopupTouchListener(this));
		menuGrid.setOnTouchListener(new NoopTouchListener(this));
		menuGrid.setOnKeyListener(new BackKeyListener(this));
		pop.setOnDismissListener(new PopupDismissListener(this));
	}

	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	private boolean isTouch = false;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags mark the change as a touch, so onStopTrackingTouch ignores changes made
		// by setProgress from code.
		this.isTouch = fromUser;
	}

	OverlayView overlayView;
	final void doPopDismiss() {
		// isPopBackPress starts true and is cleared only here, before the popup closes.
		isPopBackPress = false;
		if (pop != null) {
			pop.dismiss();
		}
	}
	final void onRadioCheckedChanged(final RadioGroup group,
			final int resCode) {
		// The two radio groups behave as one: checking in one clears the other. changeGroup stops
		// the clear from recursing, and the -1 that clearCheck reports is filtered out by resCode
		// > -1.
		if ((group != null) && (resCode > -1)&&!changeGroup) {
			
			if(group==radioGroup_select1){
				changeGroup=true;
				radioGroup_select2.clearCheck();
				changeGroup=false;
			}else if(group==radioGroup_select2){
				changeGroup=true;
				radioGroup_select1.clearCheck();
				changeGroup=false;
			}
 
		}
	}

	/**
	 * A boxed Boolean, read and written only through autoboxing.
	 */
	private Boolean changeGroup = false;

	/**
	 * Resolves the page path and hands it to the active view. Relative paths are placed under
	 * aaReadPath and bookSavePath, so "c1/p.txt" in book "books/x" becomes
	 * aaReadPath/books/x/c1/p.txt. A null path is passed on unchanged, and an unset pagetype does
	 * nothing.
	 */
	final void loadPage() {
		String path = currentItem.currentPage();
		if (path != null) {
			path = path.trim();

			if (!path.startsWith("/")) {

				path = AppSettings.aaReadPath
						+ File.separator
						+ bookSavePath + File.separator
						+ path;
			}
		}
		switch (pagetype) {
		case TXTPAGE:
			// Text goes to CommBookView when the book has a path or the page is .json, otherwise
			// to ReadView starting at offset 0.
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.openBook(bookSavePath, path, false, false);
				}
			} else {
				if (txtview != null) {
					txtview.initBook(path, 0L, false, false, null);
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.openBook(bookSavePath, path, true, false);
			}
			break;
		case JPGPAGE:
			if (comicview != null) {
				comicview.loadImage(path, false, true);
			}
			break;
		default:
			break;

		}
		 

	}

	private EditText editprogress = null;

	ReadView txtview = null;
	private TextView textView_modename;
	private RadioButton[] rbuttons;
	private RadioGroup radioGroup_select1;
	private RadioGroup radioGroup_select2;
	private CheckBox checkBox_light;
	SeekBar lightseek;
	private ImageButton buttonlightpre;
	private ImageButton buttonlightnext;
	private CheckBox checkBox_Cont;
	SeekBar Contseek;
	private ImageButton buttonContpre;
	private ImageButton buttonContnext;
	LinearLayout layout_button;
	LinearLayout layout_page;
	private Button button_modeselect;
	private Button button_pageconfig;
	private Button button_moderead;
	private Button button_modematch;
	private Button button_modeconfig;
	private Button button_sound;
	private Button button_landconfig;
	private Button button_appconfig;

	/**
	 * Switches to the image view. Text views are hidden and paused, and lineScaleY returns to 1.0
	 * when one of them was visible. CommBookView's pages are released, and the comic layout is
	 * shown before loading starts.
	 */
	private void openComicPage() {

		if ( txtview != null) {
			if (txtview.getVisibility() != View.GONE) {
				txtview.setVisibility(View.GONE);
				AppSettings.lineScaleY = 1.0f;
			}
			txtview.doPause();
		}
		if ( commview != null) {
			 
				if (commview.getVisibility() != View.GONE) {
					commview.setVisibility(View.GONE);
					AppSettings.lineScaleY = 1.0f;
				}
			commview.releasePages();

		}
		if ( comicview != null) {
			comicview.doPause();
			if (comiclayout.getVisibility() != View.VISIBLE) {
				comiclayout.setVisibility(View.VISIBLE);
			}

		}

		startLoadPageTask();
	}

	/**
	 * Shows CommBookView for image-book pages and hides the other two views before loading.
	 */
	private void openImgPage() {

		if ( comicview != null) {
			if (comiclayout.getVisibility() !=View.GONE) {
				comiclayout.setVisibility(View.GONE);
			}
			comicview.doPause();
		}
		if ( commview != null) {

			commview.doPause();
				if (commview.getVisibility() != View.VISIBLE) {
					commview.setVisibility(View.VISIBLE);
				}
		}
		if ( txtview != null) {
			if (txtview.getVisibility() != View.GONE) {
				txtview.setVisibility(View.GONE);
			}
			txtview.doPause();
		}

		startLoadPageTask();
	}

	/**
	 * Chooses CommBookView or ReadView for a text page the same way loadPage does, and hides the
	 * other. backLayout stops drawing until changeNewScreen lays out the new page and re-enables
	 * it. After doExit it does nothing.
	 */
	private void openTxtPage() {
		if(isexit){
			return;
		}
		if ( comicview != null) {
			comicview.doPause();
			if (comiclayout.getVisibility() != View.GONE) {
				comiclayout.setVisibility(View.GONE);
			}
		}
		if (havebookpath || isjson) {
			if ( txtview != null) {

				txtview.doPause();
				if (txtview.getVisibility() != View.GONE) {
					txtview.setVisibility(View.GONE);
				}

			}

			if ( commview != null) {
				backLayout.setCanDraw(false);
				
					commview.doPause();
					if (commview.getVisibility() != View.VISIBLE) {
							commview.setVisibility(View.VISIBLE);
					}
					
				}
		} else {

			if ( commview != null) {

				 
					commview.doPause();
					if (commview.getVisibility() != View.GONE) {
						commview.setVisibility(View.GONE);
					}
					
				
			}
			if ( txtview != null) {
				backLayout.setCanDraw(false);
				txtview.doPause();
				if (txtview.getVisibility() != View.VISIBLE) {
					txtview.setVisibility(View.VISIBLE);
				}
				
			}
		}
		startLoadPageTask();
	}

	/**
	 * Advances one page. Example: at the last page of a three-page chapter, moveToNext fails, so
	 * the next chapter is reset to page 0 and opened. At the last page of the last chapter, a
	 * message is shown and 333 is sent instead.
	 */
	final void openNextPage() {
		isTrunPrev = false;
		if (currentItem != null) {
			if (currentItem.moveToNext()) {
				openPage(currentposition);
			} else if (currentposition + 1 < chapterManager.getChapters()
					.size()) {
				ChapterItem nextItem = (ChapterItem) chapterManager.getChapters()
						.get(currentposition+1);
				if(nextItem!=null){					
					nextItem.setIndex(0);
				}
				openPage(currentposition + 1);

			} else {

				showmsg(AareadApp.getResourceText(R.string.rs));
				sendMsg(333, "");
			}
		}
	}

	/**
	 * Opens a chapter by list index. Uncached chapters are first refreshed from the service's
	 * JSON; if they are still uncached, they are downloaded or an offline dialog is shown. A
	 * cached chapter becomes current, the next one is prefetched, and pagetype is chosen from the
	 * page suffix before the right view opens.
	 */
	final void openPage(int position) {
		if (position < 0||isexit) {
			return;
		} 
		
		// Only negative indexes and exit are filtered above; the index must lie inside the chapter
		// list.
		ChapterItem chap = (ChapterItem) chapterManager.getChapters().get(
				position);
		if (chap == null) {

			// A null chapter opens nothing; the message is hidden and backLayout is handed back to
			// the view that draws it.
			hideMsg();
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.setCostLayout(backLayout);
				}
				

			} else {
				if (txtview != null) {
					txtview.setCostLayout(backLayout);
				}
			}
			return;
		}
	
		if (chap.currentPage() == null || !chap.isCached(bookSavePath)) {
			try {
				// A synchronous call to the bound service, whose JSON replaces the name, URL and
				// page list. A null mBoundService or bad JSON is logged, and the second check
				// below decides what happens.
				String jst = mBoundService.getChapterJson(bookSavePath,
						position);
				if (jst != null) {
					com.torberix.util.json.JsonObject json = new com.torberix.util.json.JsonObject(jst);
					chap.name = json.getString("chaptername");
					chap.dir = json.getString("chapterurl");
					chap.pages = null;
					com.torberix.util.json.JsonArray array = json.optJsonArray("paths");
					for (int i = 0; i < array.length(); i++) {
						chap.addPage(array.optJsonObject(i).getString("path"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (chap.currentPage() == null || !chap.isCached(bookSavePath)) {
			hideMsg();
			// Offline: a settings dialog, message 9 and a stop of auto reading. Online: prefetch
			// flags are reset, and download decides between queueing the chapter and asking the
			// user.
			if(! com.torberix.download.BookFileUtil.checkNetworkAndProxy(this.getApplicationContext())){
				com.torberix.download.BookFileUtil.showSettingsDialog(this, AareadApp.getResourceText(R.string.t2),
						AareadApp.getResourceText(R.string.t1));
				sendMsg(9,"");
				stopautomove();
			}else{
				if(commview!=null){
				commview.resetNextFlags();
				}
				if(txtview!=null){
				txtview.cleanPrevLoad();
				}
				download(chap,position);
		}
		} else {
			// Nothing is waiting any more, and lastposition keeps the chapter being left.
			this.todownload=-1;
			lastposition = currentposition;
			currentposition = position;
			currentItem = chap;
			downloadNext(position);
			// A .txt or .json page stays TXTPAGE. Anything else is GIFPAGE for image books with a
			// path, and JPGPAGE otherwise.
			int ispic = getPageType(chap);
			if (ispic ==TXTPAGE) {
				pagetype=ispic;
			}
			else if(havebookpath||isjson){
				if(chapterManager.isImageBook()){
					pagetype=GIFPAGE;	
				}else{
					pagetype=JPGPAGE;
				}
			}else{
				pagetype=JPGPAGE;	
			}
			try {
				if (!com.torberix.util.DeviceUtil.isEinkDevice) {
					if (mydialog != null) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (pagetype) {
			case TXTPAGE:
				if (!havebookpath && !isjson) {
					initTxtView();
					txtview.setChapterManager(chapterManager,currentposition);
					// A true return from changeParser or swapPendingPage means the view already
					// has the page ready, so the full hide, show and load of openTxtPage is
					// skipped.
					if (!txtview.changeParser()) {
						openTxtPage();
					}
				} else {
					initCommView();
					commview.setChapterManager(chapterManager,currentposition);
					if (!commview.swapPendingPage()) {
						openTxtPage();
					}
				}

				break;
			case GIFPAGE:
				initCommView();
				commview.setChapterManager(chapterManager,currentposition);
				if (! commview.swapPendingPage()) {
					openImgPage();
				}
				break;
			case JPGPAGE:

				initComicView();
				openComicPage();
				break;

			default:
				break;
			}
		}
	}


	/**
	 * value is a percent from 0 to 100; image pages have no progress and ignore it.
	 */
	private void doChangeProgress(int value) {
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.seekByPercent((double) value);
				}
			} else {
				if (txtview != null) {
					txtview.changeProgress(value);
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.seekByPercent((double) value);
			}
			break;
		default:
			break;
		}
	}

	private double getdoubleProgress() {

		// Image pages and a missing view report 100.
		double progress = 100;
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					progress = commview.getdoubleProgress();
				}
			} else {
				if (txtview != null) {
					progress = txtview.getdoubleProgress();
				}
			}

			break;
		case GIFPAGE:
			if (commview != null) {
				progress = commview.getdoubleProgress();
			}
			break;
		default:
			break;

		}
		return progress;

	}

	private ViewGroup localViewGroup;
	private LinearLayout lay3;
	private LinearLayout lay4;
	private LinearLayout laytop;
	private FrameLayout viewBox;

	private CallStateListener myPhoneStateListener;

	private ComponentName mRemoteControlResponder;


	/**
	 * Call state is watched both by a listener on each telephony service and by a broadcast
	 * receiver; removePhoneListen undoes both.
	 */
	private void initPhoneListen() {
		initPhoneListenByState();
		registerPhoneByReceive();
	}

	private void initPhoneListenByState() {
		try {
			if (myPhoneStateListener == null) {
				myPhoneStateListener = new CallStateListener(this);
			}
			// Each telephony service name is tried on its own, so one that fails does not stop the
			// others.
			ArrayList<String> serviceNames = (ArrayList<String>) com.torberix.util.DeviceInfo
					.getPhoneServiceNames(this);
			for (String servicename : serviceNames) {
				TelephonyManager phone;
				try {
					phone = (TelephonyManager) getApplicationContext()
							.getSystemService(servicename);
					if (phone != null) {
						phone.listen(myPhoneStateListener,
								PhoneStateListener.LISTEN_CALL_STATE);
					}
				} catch (Exception e1) {
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * ReadView replaces CommBookView completely: the old view is unregistered, removed and
	 * recycled, so initCommView has to build a new one for the next CommBookView page. The
	 * ReadView is created once and kept.
	 */
	private void initTxtView() {
		if(commview!=null){
			commview.removeListener(this);
			viewBox.removeView(commview);
			commview.releasePages();
				commview.doRecycle();
				commview = null;
		}
		if ( txtview == null) {
			txtview = new ReadView(VipImageActivity.this);
			txtview.addListener(this);
			if(txtview!=null){
			txtview.setCostLayout(backLayout);
			}
			viewBox.addView(txtview, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		}

	}

	private void initComicView() {
		 
		// Inflated once. The comic container is added to viewBox at full size, and its previous,
		// next and zoom buttons are wired here.
		if (comicview == null) {

			 View	comicLayout = getLayoutInflater().inflate(R.layout.a2,
						null);

			comicview = (ComicImageView) comicLayout
					.findViewById(R.id.cz);
			comiclayout = (ViewGroup) comicLayout
					.findViewById(R.id.cy);
			jpgpre = (Button) comicLayout
					.findViewById(R.id.c0);
			jpgpre.setOnClickListener(new PrevPageClickListener(this));
			jpgnext = (Button) comicLayout
					.findViewById(R.id.d0);
			jpgnext.setOnClickListener(new NextPageClickListener(this));
			zoomin = (Button) comicLayout.findViewById(R.id.d2);
			zoomout = (Button) comicLayout.findViewById(R.id.d1);
			zoomin.setOnClickListener(new ZoomInClickListener(this));
			zoomout.setOnClickListener(new ZoomOutClickListener(this));
			viewBox.addView(comiclayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			comicview.addListener(this);
			}
		
	}
	/**
	 * menulist holds MenuItem2 entries. changemenu finds the play item in it by title, so titles
	 * must stay as addmenuItem and changemenu set them.
	 */
	private ItemListAdapter readmenuAdapter;
	private ArrayList menulist;

	/**
	 * Moves the slider by rate and seeks. A move outside 0 to 100 is dropped, not clamped: at 98,
	 * +5 gives 103 and nothing changes. The edit box then shows the view's real progress, such as
	 * 42.37.
	 */
	final void changeSeekBar(int rate) {
		int nrpos = mSeekBar.getProgress();
		nrpos += rate;
		if (nrpos < 0 || nrpos > 100) {
			return;
		}
		mSeekBar.setProgress(nrpos);
		doChangeProgress(nrpos);
		DecimalFormat df2 = new DecimalFormat("###0.00");
		editprogress.setText("" + df2.format(this.getdoubleProgress()));

	}

	/**
	 * Syncs the menu controls with AppSettings after createPop. A resposition of 1 to 6 picks that
	 * background button's label, and any other value falls back to the first. Light controls are
	 * enabled only when system brightness is not used, and contrast controls only when the
	 * background option is on.
	 */
	private void changebackmenu(int resposition) {
		String bgdName = null;
		if(resposition==1){
			bgdName=bg1.getText().toString();
		}else if(resposition==2){
			bgdName=bg2.getText().toString();
		}else if(resposition==3){
			bgdName=bg3.getText().toString();
		}else if(resposition==4){
			bgdName=bg4.getText().toString();
		}else if(resposition==5){
			bgdName=bg5.getText().toString();
		}else if(resposition==6){
			bgdName=bg6.getText().toString();
		}else{
			bgdName=bg1.getText().toString();
		}
		textView_modename.setText(bgdName);
		// screenDir takes 0, 1 or 2 here; any other value leaves the button label as it was.
		switch (AppSettings.screenDir) {
		case 0:
			button_landconfig
					.setText(AareadApp.getResourceText(R.string.my));
			break;
		case 1:
			button_landconfig
					.setText(AareadApp.getResourceText(R.string.mz));
			break;
		case 2:
			button_landconfig.setText(AareadApp.getResourceText(R.string.n0));
			break;
		}
		// An out-of-range tunPageMode throws, and the check state is left unchanged.
		try {
			rbuttons[AppSettings.tunPageMode].setChecked(true);
		} catch (Exception e) {
		}
		checkBox_light.setChecked(!AppSettings.isSysLight);
		if (AppSettings.isSysLight) {
			buttonlightnext.setEnabled(false);
			buttonlightpre.setEnabled(false);
			lightseek.setEnabled(false);
		} else {
			buttonlightnext.setEnabled(true);
			buttonlightpre.setEnabled(true);
			lightseek.setEnabled(true);
		}
		lightseek.setProgress(AppSettings.brightnessPercent);
		setimageview(AppSettings.bgMode-1);
		checkBox_Cont.setChecked(AppSettings.isBgOptionOn);
		if (!AppSettings.isBgOptionOn) {
			buttonContnext.setEnabled(false);
			buttonContpre.setEnabled(false);
			Contseek.setEnabled(false);
		} else {
			buttonContnext.setEnabled(true);
			buttonContpre.setEnabled(true);
			Contseek.setEnabled(true);
		}
		Contseek.setProgress(AppSettings.brightnessStep);
		
		
		readmenuAdapter.notifyDataSetChanged();
		
		
	}

	/**
	 * Paints the six background buttons from the settings for modes 1 to 6, then syncs the rest of
	 * the menu with the current mode.
	 */
	private void changebutton() {
		BgItem bg=AppSettings.getBgItem(1,this);
		setbutton(1,bg1,bg);
		BgItem bg2_ = AppSettings.getBgItem(2,this);
		setbutton(2,bg2,bg2_);
		BgItem bg3_ = AppSettings.getBgItem(3,this);
		setbutton(3,bg3,bg3_);
		BgItem bg4_ = AppSettings.getBgItem(4,this);
		setbutton(4,bg4,bg4_);
		BgItem bg5_ = AppSettings.getBgItem(5,this);
		setbutton(5,bg5,bg5_);
		BgItem bg6_ = AppSettings.getBgItem(6,this);
		setbutton(6,bg6,bg6_);
		changebackmenu(AppSettings.bgMode);
		
	}

	/**
	 * Appends every enabled item whose order setting equals postion. getMenuAdapter calls it for
	 * slots 0 to 9, so the grid follows the order settings. Items that share one order appear in
	 * the sequence of this method, and an order outside 0 to 9 never appears. Each icon comes from
	 * the style first and from a bundled drawable otherwise.
	 */
	private void addmenuItem(ArrayList menulist2, int postion) {
		if (AppSettings.isShowNetDec&&postion==AppSettings.netDecOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_dec");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.bo);
			
			}
			rs.title = AareadApp.getResourceText(R.string.ql);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetAdd&&postion==AppSettings.netAddOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_add");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.aj);
			
			}
			rs.title = AareadApp.getResourceText(R.string.qj);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetShare&&postion==AppSettings.netShareOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_share");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.cu);
			
			}
			rs.title = AareadApp.getResourceText(R.string.qw);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetPrev&&postion==AppSettings.netPrevOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_prev");	
		if (rs.icon == null) {
			rs.icon = getResources().getDrawable(R.drawable.b4);
		
		}
			rs.title = AareadApp.getResourceText(R.string.qs);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetNext&&postion==AppSettings.netNextOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			 rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_next");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.b2);
			}
			rs.title = AareadApp.getResourceText(R.string.qq);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetPlay&&postion==AppSettings.netPlayOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_play");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.co);
			}
			rs.title = AareadApp.getResourceText(R.string.qr);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetFav&&postion==AppSettings.netFavOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_fav");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.c7);
			}
			rs.title = AareadApp.getResourceText(R.string.qm);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetProgress&&postion==AppSettings.netProgressOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_progress");
			if (rs.icon == null) {
				rs.icon = getResources().getDrawable(R.drawable.cp);
			}
			rs.title = AareadApp.getResourceText(R.string.qt);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetBooks&&postion==AppSettings.netBooksOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_book");
			if (rs.icon == null) {
				rs.icon = this.getResources().getDrawable(R.drawable.b5);
			}
			rs.title = AareadApp.getResourceText(R.string.qk);
			menulist2.add(rs);
		}
		if (AppSettings.isShowNetMenu&&postion==AppSettings.netMenuOrder) {
			 com.torberix.MenuItem2 rs=new com.torberix.MenuItem2();
			rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_direction");
			if (rs.icon == null) {
				rs.icon = this.getResources().getDrawable(R.drawable.dm);
			}
			rs.title = AareadApp.getResourceText(R.string.qp);
			menulist2.add(rs);
		}
	
		
	}
	/**
	 * Rebuilds menulist from scratch for the ten order slots.
	 */
	private ItemListAdapter getMenuAdapter() {
		menulist = new ArrayList();
		int size=10;
		for (int i = 0; i <size; i++) {
			addmenuItem(menulist,i);
		}
		ItemListAdapter  readmenuAdapter = new ItemListAdapter(this, menulist);
		return readmenuAdapter;

	}
	final void hidepop() {
		if (pop != null) {
			if (pop.isShowing()) {
				doPopDismiss();
			}
		}
	}

	/**
	 * Applies the same visibility rules as afterloadadOnly, without creating or loading an ad.
	 */
	final void preparead() {
		if (localViewGroup == null) {
			return;
		} else {
			if (!AppSettings.isShowAd) {
				localViewGroup.setVisibility(View.GONE);
				addelete.setVisibility(View.GONE);
				return;
			} else {
				if (!com.torberix.download.BookFileUtil
						.checkNetworkAndProxy(this.getApplicationContext())) {
					localViewGroup.setVisibility(View.GONE);
					addelete.setVisibility(View.GONE);
					return;
				} else {
					
					if (localViewGroup.getVisibility() != View.VISIBLE) {
						localViewGroup.setVisibility(View.GONE);
					}
					if (!AppSettings.isShowWaps) {
						addelete.setVisibility(View.GONE);
					} else {
						addelete.setVisibility(View.GONE);
					}
				}

			}
		}
	
	}

	/**
	 * Redraws the current page in place, with whichever view pagetype selects.
	 */
	private void referview() {

		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.refreshPage(true);
				}
			} else {
				if (txtview != null) {
					txtview.makePage();
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.refreshPage(true);
			}
			break;
		case JPGPAGE:
			if (comicview != null) {
				comicview.invalidateView(true);
			}
			break;

		}
	}

	/**
	 * The mode is saved before loadConfig, because loadConfig reloads AppSettings from the
	 * preferences. The menu, the page and the background marker are then refreshed.
	 */
	final void changeBg(int bgmode) {
		saveBg(bgmode);
		loadConfig();
		AppSettings.applyScreenNet(this);		
		if(screencontrol != null){
			screencontrol.refresh(true);
			}	
		initscreen();
		AppSettings.bgChanged = true;
		changebackmenu(bgmode);
		setBookView();
		if(!AppSettings.isMenuFullScreen){
			setFullScreen(false); 
		}
		setimageview(bgmode-1);
	}

	/**
	 * commit finishes before the reload that follows in changeBg.
	 */
	private void saveBg(int position) {
		SharedPreferences preferences = getSharedPreferences(
				"aareaderconfig",
				0);
		SharedPreferences.Editor editor = preferences.edit();
		BgManager.saveBgMode(editor, position);
		editor.commit();
	}

	/**
	 * Steps back one page. toLast puts the previous chapter on its last page and sets isTrunPrev
	 * so the page opens at its end; otherwise the chapter opens on its first page. At the very
	 * first page, a message is shown and 333 is sent.
	 */
	final void openPrevPage(boolean toLast) {
		stopautomove();
		if (currentItem.moveToPrevious()) {
			isTrunPrev = toLast;
			openPage(currentposition);
		} else if (currentposition > 0) {
			ChapterItem prevItem = (ChapterItem) chapterManager.getChapters()
					.get(currentposition - 1);
           if(prevItem!=null){
			if(toLast){
			prevItem.moveToLast();
			}else{
				prevItem.moveToFirst();	
			}
           }
			isTrunPrev = toLast;
			openPage(currentposition - 1);
		} else {
			showmsg("已到第一页");
			
			sendMsg(333, "");
		}
	}

	/**
	 * pos is bgMode - 1, so mode 3 shows marker 2. A value outside 0 to 5 hides all six.
	 */
	private void setimageview(int pos) {
		for (int i = 0; i < 6; i++) {
			if (i == pos) {
				imageview[i].setVisibility(View.VISIBLE);
			} else {
				imageview[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The play/stop item is found by its label, so it must currently read R.string.qr or
	 * R.string.qy. If none matches, only button_sound changes.
	 */
	private void changemenu(boolean isplay) {
		// First item whose title is either the play label or the stop label.
		com.torberix.MenuItem2 rs=null;
		String mn=AareadApp.getResourceText(R.string.qy);
		for(int i=0;i<menulist.size();i++){
			com.torberix.MenuItem2 item=(com.torberix.MenuItem2) menulist.get(i);
			if(item.title.equals(AareadApp.getResourceText(R.string.qr))||item.title.equals(mn)){		
				rs=item;
				break;	
			}
		}


		
		if (isplay) {
		
			if(rs!=null){
				rs.icon = com.torberix.style.CommReadStyle.getDrawable("bottom_stop");
				if (rs.icon == null) {
					rs.icon = getResources().getDrawable(R.drawable.d1);
				}
				rs.title=mn;
			}
			
		} else {
			if (rs != null) {
				rs.icon = com.torberix.style.CommReadStyle
						.getDrawable("bottom_play");
				if (rs.icon == null) {
					rs.icon = getResources().getDrawable(R.drawable.co);
				}
			
				rs.title = AareadApp.getResourceText(R.string.qr);
			}
			
		}
		
		if (isplay) {
			Drawable img = null;
			// Speech mode (type 3) shows its own icon on button_sound; the other auto modes show
			// the stop icon.
			if (AppSettings.autoMoveType == 3) {
				img = com.torberix.style.CommReadStyle
						.getDrawable("nosound");
				if (img == null) {
					img = getResources().getDrawable(R.drawable.cl);
				}
			}
			else{
				img = com.torberix.style.CommReadStyle.getDrawable("bottom_stop");
				if (img == null) {
					img = getResources().getDrawable(R.drawable.d1);
				}
			} 	
			if (img != null) {
				// setCompoundDrawables needs explicit bounds, so they are set to the drawable's
				// minimum size.
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			}

			button_sound.setCompoundDrawables(null, img, null, null);
			button_sound.setText(AareadApp.getResourceText(R.string.n));
		} else {
			Drawable img = com.torberix.style.CommReadStyle.getDrawable("sound");
			if (img == null) {
				img = getResources().getDrawable(R.drawable.d0);
			}
			if (img != null) {
				img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			}

			button_sound.setCompoundDrawables(null, img, null, null);
			button_sound.setText(AareadApp.getResourceText(R.string.m));
		}
		readmenuAdapter.notifyDataSetChanged();
		menuGrid.postInvalidate();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		com.torberix.util.Logger.logWithTag("yywview","onWindowFocusChanged " + hasFocus);
		// On API 14 and up, on devices without a hardware menu key, the system bars are hidden
		// again each time the window regains focus in full-screen mode.
		if (!hasPermanentMenuKey && Build.VERSION.SDK_INT >= 14 && hasFocus) {

			try {
				if (AppSettings.isFullScreen) {
					hideSystemUI1(getWindow().getDecorView());
				}
			} catch (Exception e) {
			}
		}
	}

	private void hideSystemUI1(View rootView) {
		
		SystemUiHelper.setFullScreen(rootView);
	}
	/**
	 * Walks WebView's internal fields by their declared types, from mWebViewCore to mBrowserFrame
	 * to the static sConfigCallback. If that object exists, its mWindowManager is pointed at the
	 * given one. Any missing field or access error is ignored.
	 */
	public void setConfigCallback(WindowManager windowManager) {
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);
			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}

	

	/**
	 * Returns 0 when no view handles the page. onPageEnd and onPageTop turn pages only when the
	 * status magnitude is at least 2.
	 */
	private int getPageStatus() {
		int pageStatus = 0;

		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					pageStatus = commview.getPageStatus();
				}
			} else {
				if (txtview != null) {
					pageStatus = txtview.getPageStatus();
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				pageStatus = commview.getPageStatus();
			}
			break;
		case JPGPAGE:
			if (comicview != null) {
				pageStatus = comicview.getPageStatus();
			}
			break;
		default:
			break;

		}
		return pageStatus;

	}

	/**
	 * Text views return their page text; image pages and a missing view fall back to the book
	 * name.
	 */
	private String getPageContent() {

		String pageStatus =this.bookName;
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					pageStatus = commview.getPageContent();
				}
			} else {
				if (txtview != null) {
					pageStatus = txtview.getPageContent();
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				pageStatus = bookName;
			}
			break;
		case JPGPAGE:

			pageStatus = bookName;
			break;
		default:
			break;

		}
		return pageStatus;

	}

	/**
	 * With volume-key paging on, both down and up events are consumed, so neither reaches super;
	 * only down events act. During auto reading the keys change speed instead of turning pages,
	 * and in speech mode they return false without calling super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (AppSettings.isValueKey) {

			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if (AppSettings.isAutoMove) {
						if (AppSettings.autoMoveType == 3) {
							return false;
						}
						speed = setspeed(true);
						showmsg("speed=" + speed);
					} else {

						doscroll(-1);
					}

				}
				return true;

			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (AppSettings.isAutoMove) {
						if (AppSettings.autoMoveType == 3) {
							return false;
						}
						speed = setspeed(false);
						showmsg("speed=" + speed);
					} else {
						doscroll(1);
					}
				}
				return true;


			default:
				break;
			}
		} 
		return super.dispatchKeyEvent(event);

	}

	/**
	 * Returns the speed of the active text view. TXTPAGE with no view, and GIFPAGE, fall through
	 * to CommBookView; JPGPAGE and unset types return 0.
	 */
	private int setspeed(boolean isadd) {
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {

					return commview.setSpeed(isadd);
				}
			} else {
				if (txtview != null) {

					return txtview.setSpeed(isadd);
				}
			}
			break;

		case GIFPAGE:
			break;
		default:
			return 0;

		}
		if (commview != null) {
			return commview.setSpeed(isadd);
		}
		return 0;
	}

	/**
	 * Negative values turn back; zero and positive values turn forward.
	 */
	private void doscroll(int action) {
		if (action < 0) {
			doscrollup();
		} else {
			doscrolldown();
		}
	}
	/**
	 * On e-ink devices with key swapping on, the direction is negated: -1 turns forward and 1
	 * turns back.
	 */
	private void docrollkey(int keyCode) {
		if (AppSettings.isChangeEinkKey && com.torberix.util.DeviceUtil.isEinkDevice) {
	        keyCode *= -1;
	    }
		doscroll(keyCode);
	}

	/**
	 * Image pages ignore key paging here; they use their own previous and next buttons.
	 */
	private void doscrolldown() {
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.scheduleTurn(false);
				}
			} else {
				if (txtview != null) {
					txtview.scrollPage(false);
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.scheduleTurn(false);
			}
			break;
		default:
			break;

		}

	}

	private void doscrollup() {
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.scheduleTurn(true);
				}
			} else {
				if (txtview != null) {
					txtview.scrollPage(true);
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.scheduleTurn(true);
			}
			break;
		default:
			break;

		}

	}

	private void  hideTtsControl() {
		if (ttsControl != null) {
			ttsControl.dismiss();
		}
	}

	/**
	 * Captures the visible page. The drawing cache is switched on for the capture and off again
	 * afterwards, because doCreate runs backLayout with it disabled.
	 */
	private void cutBitmap(String imgpath) {
		backLayout.setDrawingCacheEnabled(true);
		referview();
		backLayout.buildDrawingCache();
		savePic(backLayout.getDrawingCache(), imgpath);
		backLayout.destroyDrawingCache();
		backLayout.setDrawingCacheEnabled(false);

	}
	/**
	 * PNG is lossless, so the quality value of 90 has no effect. A null bitmap writes nothing;
	 * errors are logged, and the stream is closed in finally.
	 */
	private static void savePic(Bitmap b,  String strFileName) {
		if (b == null) {
			return;
		}
	    FileOutputStream fos = null;
	    try {
	        fos = new FileOutputStream(strFileName);
	        if (null != fos) {
	            b.compress(Bitmap.CompressFormat.PNG, 90, fos);
	            fos.flush();
	        }
	    } catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    	
	    } catch (IOException e) {
	    	e.printStackTrace();
	    } finally {
	    	if (fos != null) {
	    		try {
	    			fos.close();
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    		}
	    	}
	    }
	}

	final void showShareBox() {

		// Fixed capture path. Any previous file is deleted and the folder is created before the
		// new capture.
		String savepathName = AppSettings.aaReadPath + "/cache/temp/cut.png";
		File f = new File(savepathName);
		if (f.exists()) {
			f.delete();
		}
		f.getParentFile().mkdirs();

		cutBitmap(savepathName);
		
		LayoutInflater layoutInflater =LayoutInflater.from(this);
		View popupView =layoutInflater.inflate(
				R.layout.bl, null);
		final EditText edittext = (EditText) popupView
				.findViewById(R.id.hb);
		ImageView imgView = (ImageView) popupView
				.findViewById(R.id.ha);
		// The preview is decoded into the sdbmp field, so the dismiss listener, which is given
		// this activity, can reach it.
		sdbmp =com.torberix.download.BookFileUtil.decodeFile(savepathName,
				6, Bitmap.Config.ARGB_8888);
		if (sdbmp != null) {
			imgView.setImageBitmap(sdbmp);
		}	
		// The edit box starts with the page text, and the edit box is handed to the share button's
		// listener.
		edittext.setText(getPageContent());

		AlertDialog rlistdlg = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.f))
				.setTitle(AareadApp.getResourceText(R.string.rt))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(AareadApp.getResourceText(R.string.qw),
						new ShareDialogListener(this,edittext,savepathName))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),
						null).create();
		rlistdlg.setView(popupView,0,0,0,0);
		rlistdlg.setOnDismissListener(new  RecycleBitmapDismissListener(this));
		// 显示对话框
		rlistdlg.show();
	}
	Bitmap sdbmp = null;

	
	/**
	 * Sends the capture with ACTION_SEND_MULTIPLE, even for one image. If the capture file is
	 * missing, a PNG from extractTempPng is attached instead. The body goes into EXTRA_TEXT and
	 * into a Kdescription extra.
	 */
	final void share(String body, String imgpath) {
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setType("image/*");
		File f = new File(imgpath);
		Uri outerUri = Uri.fromFile(com.torberix.download.BookFileUtil.extractTempPng(
				this));
		if (f.exists()) {
			outerUri = Uri.fromFile(f);
		}
		ArrayList<Uri> media = new ArrayList<Uri>();
		media.add(outerUri);

		intent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM,
				media);

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				AareadApp.getResourceText(R.string.qw));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Kdescription", body);
		startActivity(Intent.createChooser(intent, AareadApp.getResourceText(R.string.rl)));

	}
	final void showTxtMsg(String msg) {
		AlertDialog rlistdlg =new AlertDialog.Builder(VipImageActivity.this).setMessage(msg).create();

		rlistdlg.show();
	}
	/**
	 * Built once; showTtsControl reuses it, and doclean dismisses and drops it.
	 */
	private void createTtsControl() {
		ttsControl = new SettingsPopup(this,
				 new StopAndCheckTtsListener(this));
		ttsControl.setActionClickListener(new TtsStopListener(this));
		ttsControl.setToggleClickListener(new TtsSettingsListener(this));
		ttsControl
				.setOnDismissListener(new TtsDismissListener(this));
	}

	final void showTtsControl() {
		if (ttsControl == null) {
			createTtsControl();
		}
		// Anchored to R.id.dp, the same root layout that backLayout comes from.
		ttsControl.show(findViewById(R.id.dp));

	}

	/**
	 * Steps the zoom one notch. Image pages raise lineScaleY by 0.1 with no upper limit; text
	 * raises fontScale by 0.2, capped at POINT_FONT_SCALE_4. Example: 1.0 becomes 1.2.
	 */
	final void doZoomIn() {
		if (pagetype ==JPGPAGE) {
			AppSettings.lineScaleY += 0.1f;
		} else {
			AppSettings.fontScale += 0.2f;
			if (AppSettings.fontScale > AppSettings.POINT_FONT_SCALE_4) {
				AppSettings.fontScale = AppSettings.POINT_FONT_SCALE_4;
			}
		}
		saveScale();
		setBookView();
	}

	/**
	 * Pinch version of doZoomIn, using scalef (0.05 per event). Text zoom here also needs
	 * isTouchFontScale.
	 */
	private void doZoomInTouch() {
		if (pagetype==JPGPAGE) {
			AppSettings.lineScaleY += scalef;
		} else {
			if (!AppSettings.isTouchFontScale) {
				return;
			}

			AppSettings.fontScale += scalef;
			if (AppSettings.fontScale > AppSettings.POINT_FONT_SCALE_4) {
				AppSettings.fontScale = AppSettings.POINT_FONT_SCALE_4;
			}
		}
		saveScale();
		setBookView();
	}

	/**
	 * Image pages lower lineScaleY by 0.1 with no lower limit. Text lowers fontScale by 0.2 and is
	 * held at POINT_FONT_SCALE_1 or above.
	 */
	final void doZoomOut() {

		if (pagetype==JPGPAGE) {
			AppSettings.lineScaleY -= 0.1f;
		} else {
			AppSettings.fontScale -= 0.2f;
			if (AppSettings.fontScale < AppSettings.POINT_FONT_SCALE_1) {
				AppSettings.fontScale = AppSettings.POINT_FONT_SCALE_1;
			}
		}
		saveScale();
		setBookView();
	}

	/**
	 * Pinch version of doZoomOut, with the scalef step and the same lower limit for text.
	 */
	private void doZoomOutTouch() {
		if (pagetype==JPGPAGE) {
			AppSettings.lineScaleY -= scalef;
		} else {
			if (!AppSettings.isTouchFontScale) {
				return;
			}
			AppSettings.fontScale -= scalef;
			if (AppSettings.fontScale < AppSettings.POINT_FONT_SCALE_1) {
				AppSettings.fontScale = AppSettings.POINT_FONT_SCALE_1;
			}
		}
		saveScale();
		setBookView();
	}

	private void saveScale() {
		// Only the font scale is persisted, as a string; lineScaleY lives only in AppSettings.
		if (pagetype !=JPGPAGE) {
			SharedPreferences preferences = getSharedPreferences(
					"aareaderconfig",
					0);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("fontScale", String
					.valueOf(AppSettings.fontScale));
			editor.commit();
		}

	}

	/**
	 * If the first lookup throws, the second is skipped and any handle not yet found stays null.
	 */
	private static void initializeRemoteControlRegistrationMethods() {
		try {
			if (mRegisterMediaButtonEventReceiver == null) {
				mRegisterMediaButtonEventReceiver = AudioManager.class.getMethod(
						"registerMediaButtonEventReceiver",
						new Class[] { ComponentName.class });
			}
			if (mUnregisterMediaButtonEventReceiver == null) {
				mUnregisterMediaButtonEventReceiver = AudioManager.class
						.getMethod("unregisterMediaButtonEventReceiver",
								new Class[] { ComponentName.class });
			}
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * Publishes display metrics into AppSettings. fontScaleBase is the shorter side over 320, so
	 * 1080x1920 gives 3.375 and 320x480 gives 1.0. It is called again after any orientation or
	 * config change.
	 */
	private void initscreen() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppSettings.baseScale = dm.scaledDensity;
		AppSettings.displayScale = dm.density;
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;
		// Using the shorter side keeps fontScaleBase the same in portrait and landscape.
		int defaultFontSize = dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels;
		AppSettings.fontScaleBase = defaultFontSize / 320.0f;
	}

	/**
	 * Adds the current place to favorites; preview books under "cache" only get a message. The new
	 * entry goes to the front of the loaded list, and earlier entries for the same book are kept.
	 * Image pages store line "0".
	 */
	final void savefav() {

		if (bookSavePath != null&&!bookSavePath.startsWith("cache")) {
			try {
				if (currentItem != null) {
					ArrayList arrayList = new ArrayList();
					com.torberix.download.BookFileUtil.loadFavorites(arrayList);
					BookHis curbook = new BookHis(1);
					curbook.title = bookSavePath;
					curbook.chapter = currentItem.name;
					curbook.index = String.valueOf(currentposition);
					
					switch (pagetype) {
					case TXTPAGE:
						curbook.path = String.valueOf(currentItem.getIndex());
						if (havebookpath || isjson) {
							if (commview != null) {
								
								curbook.line = String.valueOf(commview
										.getCurrentLine());
								curbook.pos = commview.getCurrentPosition();
							} else {
								curbook.line = "0";
						 
							}
						} else {
							if (txtview != null) {								
								curbook.line = String.valueOf(txtview
										.getProgress());	
								curbook.pos = (int) txtview
								.getposition();
							} else {
								curbook.line = "0";						 
							}
						}			
						break;
					case GIFPAGE:
						curbook.path = String.valueOf(currentItem.getIndex());
						if (commview != null) {
							curbook.line = String.valueOf(commview
									.getCurrentLine());
							curbook.pos = commview.getCurrentPosition();
						} else {
							curbook.line = "0";					
						}

						break;

					case JPGPAGE:
						curbook.path = String.valueOf(currentItem.getIndex());
						curbook.line = "0";
						break;
					default:
						break;
					}
					// The date is stored as year-month-day followed by hour and minute.
					curbook.date = BookTool.timeFormat("%F %H:%M",
							System.currentTimeMillis());

					arrayList.add(0, curbook);
					com.torberix.download.BookFileUtil.saveFavorites(arrayList);
					arrayList.clear();
					showmsg(AareadApp.getResourceText(R.string.rm));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showmsg(AareadApp.getResourceText(R.string.rn));
			}
		}else{
			showmsg(AareadApp.getResourceText(R.string.rk));
		}
	}

	/**
	 * Runs only above version 4. The points manager is built once and reused.
	 */
	final void deleteAd() {
		if (AppSettings.isAboveVersion4()) {
			if(wapspay==null){
				wapspay = new com.torberix.ads.PointsDialogManager( this,true);
			}
			wapspay.fetchPoints();
		}

	}

	/**
	 * scanCode holds the key code; when the key code is 0, the hardware scan code replaces it, so
	 * the numeric cases below may match either one. Paired codes map to backward and forward
	 * paging through docrollkey. The wire-key codes page only when isWireKey is on. MENU opens the
	 * popup, and a first BACK press sends 1024 with "exit".
	 */
	@Override
	public boolean onKeyDown(int scanCode, KeyEvent event) {
		boolean isWork = true;
		if(scanCode==0){
			scanCode=	event.getScanCode();
		}
		if (scanCode == KeyEvent.KEYCODE_DPAD_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(-1);
		} else if (scanCode == KeyEvent.KEYCODE_DPAD_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(1);

		} else if (scanCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(1);
		} else if (scanCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(-1);
		}else if (scanCode == KeyEvent.KEYCODE_DPAD_CENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
				// The centre key pages forward.
				docrollkey(1);
		}
		else if (scanCode == 94
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(-1);
		} else if (scanCode == 95
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(1);		
		} else if (scanCode == KeyEvent.KEYCODE_PAGE_UP
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(-1);
		} else if (scanCode == KeyEvent.KEYCODE_PAGE_DOWN
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(1);	
		}		
		else if ((scanCode == 105 ||scanCode == 125)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			 docrollkey(-1);
		}
		else if ((scanCode == 106 || scanCode == 126)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			docrollkey(1);
		} else if ((scanCode==87 ||scanCode == 85||scanCode == 79)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// With wire keys off, the event is reported as unhandled and never reaches super.
			if (AppSettings.isWireKey) {
				doscroll(1);
			} else {
				isWork = false;
			}
		}

		else if (scanCode == 88
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (AppSettings.isWireKey) {
				doscroll(-1);
			} else {
				isWork = false;
			}
		} else if (scanCode == KeyEvent.KEYCODE_MENU) {
			showPopuMenu();
		}

		else if (scanCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			sendMsg(1024, "exit");
		} else {
			isWork = super.onKeyDown(scanCode, event);
		}

		return isWork;
	}



	/**
	 * Builds the popup on first use and syncs the play item with the auto-reading state. Each
	 * showing refreshes the page mode, the background buttons and the progress. It then opens the
	 * mode panel if its button is visible, or else the page panel.
	 */
	final void showPopuMenu() {
		if (pop == null) {
			createPop();
			changemenu(AppSettings.isAutoMove);
		}
		if (pop != null) {
			if (!(pop.isShowing())) {
				initscreen();			 
				try {
					rbuttons[AppSettings.tunPageMode].setChecked(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				changebutton();
				mSeekBar.setProgress((int) this.getdoubleProgress());
				layout_page.setVisibility(View.GONE);			
				if (button_modeselect.getVisibility() == View.VISIBLE) {
					layout_button.setVisibility(View.VISIBLE);
					setButtonMode(0);
					
				} else {
					layout_button.setVisibility(View.GONE);
					if (button_pageconfig.getVisibility() == View.VISIBLE) {
						layout_page.setVisibility(View.VISIBLE);
						setButtonMode(1);
					}
				}
				DecimalFormat df2 = new DecimalFormat("###0.00");
				editprogress.setText("" + df2.format(this.getdoubleProgress()));
				showLayoutProgress(true);
				setChangePop(true);
				setMenuNumber();
				menuGrid.setSelected(true);
				menuGrid.bringToFront();
				if(!AppSettings.isMenuFullScreen){
					setFullScreen(false); 
				}
				// For full-screen menus, the popup is shown unfocusable; the system UI is then
				// hidden on its content and focus is restored, and update applies both changes.
				if (AppSettings.isFullScreen&&AppSettings.isMenuFullScreen) {
					pop.setFocusable(false);
					pop.update();
				} 
				pop.showAtLocation((View) findViewById(R.id.dp), Gravity.CENTER, 0, 0);
				if (AppSettings.isFullScreen&&AppSettings.isMenuFullScreen) {
					hideSystemUI1(pop.getContentView());
					pop.setFocusable(true);
				} 			
				
				pop.update();
				
			}
		}
	}

	final void setChangePop(boolean isChange) {
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					commview.setChangePop(isChange);
				}
			} else {
				if (txtview != null) {
					txtview.setChangePop(isChange);
				}
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.setChangePop(isChange);
			}
			break;
		case JPGPAGE:
			if (comicview != null) {
				comicview.setChangePop(isChange);
			}
			break;

		}

	}

	/**
	 * Images come from the sdcard path first and fall back to the bundled image for imageIndex.
	 * Labels are cut to two characters, so "Night" shows "Ni"; an empty name keeps the old text.
	 */
	private void setbutton(int pos,Button button, BgItem Item) {		
		if (Item.useImage) {
			Bitmap image = null;
			if(Item.sdcardImage){
				image=getBitresource(Item.imagePath);
				if(image==null){
					image=getBitresource(AppSettings.getRawIdByStyle(Item.imageIndex));
				}
			}else{
				image=getBitresource(AppSettings.getRawIdByStyle(Item.imageIndex));
			}
			BitmapDrawable bd = new BitmapDrawable(getResources(), image);
			button.setBackgroundDrawable(bd);
		} else {
			button.setBackgroundColor(Item.colorBack);
		}
		 
		if (Item.modeName != null && Item.modeName.length() >= 1) {
			String ss = Item.modeName;
			if (ss.length() > 2) {
				ss = ss.substring(0, 2);
			}
			button.setText(ss);
		}
		button.setTextColor(Item.colorFront);	 
	}
	private Bitmap getBitresource(int resid) {
		// The cache key is "resource" plus the id. A missing or recycled entry is decoded again
		// and stored back.
		String name="resource"+resid;
		Bitmap image = com.torberix.cache.SmallBitmapCache.get(name);
		if (image == null || image.isRecycled()) {
			image = com.torberix.download.BookFileUtil.decodeResource(getResources(), resid, 8, Bitmap.Config.RGB_565 );
			if (image != null) {
				com.torberix.cache.SmallBitmapCache.put(name, image);
			}
		}
		return image;
	}
	private Bitmap getBitresource(String name) {
		// Keyed by file path, with the same recycle check as the resource version.
		Bitmap image = com.torberix.cache.SmallBitmapCache.get(name);
		if (image == null || image.isRecycled()) {
			image = com.torberix.download.BookFileUtil.decodeFile(name, 8, Bitmap.Config.RGB_565 );
			if (image != null) {
				com.torberix.cache.SmallBitmapCache.put(name, image);
			}
		}
		return image;
	}
	/**
	 * Chapter waiting for its download, or -1 when none is. onChapterUpdate and setItem reopen it
	 * once its content arrives.
	 */
	private int todownload=-1;

	/**
	 * Queues the chapters from start to the last one and starts the service. Returns false when
	 * the service is already downloading, when offline, or on any error, including a service that
	 * is not yet bound.
	 */
	final boolean downloadAll(int start) {
		 boolean retsult=false;
		try {
			if (mBoundService.isDownloading()) {
				showbusy(AareadApp.getResourceText(R.string.cb));
				retsult=false;
			} else {
				if (!com.torberix.download.BookFileUtil
						.checkNetworkAndProxy(this)) {
					com.torberix.download.BookFileUtil.showSettingsDialog(this,
							AareadApp.getResourceText(R.string.t2),
							AareadApp.getResourceText(R.string.t1));
					retsult=false;
				} else {
					mBoundService.addTask(this.bookSavePath,
							bookInfo.bookName, bookInfo.bookPath, 3,
							start,chapterManager.getChapters().size() - 1);
					mBoundService.startDownload();
					retsult=true;
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			showbusy(AareadApp.getResourceText(R.string.k5));
			retsult=false;
		}
		return retsult;
	}
	/**
	 * Set once the download dialog has been shown, so later misses are queued directly. download
	 * clears it when the same chapter is asked for twice in a row, which brings the dialog back.
	 */
	boolean ischeckdownload = false;
	/**
	 * Prefetches the next chapter, only after the user has been through the download dialog and
	 * only when that chapter is not yet cached.
	 */
	private void downloadNext(int position) {
		try {
			if (ischeckdownload&&chapterManager.getChapters().size() > position + 1) {
				ChapterItem chap = (ChapterItem) chapterManager
						.getChapters().get(position + 1);
				if (chap.currentPage() == null || !chap.isCached(bookSavePath)) {
					
					if ( ! com.torberix.download.BookFileUtil
							.checkNetworkAndProxy(this)) {
						com.torberix.download.BookFileUtil.showSettingsDialog(this,
								AareadApp.getResourceText(R.string.t2),
								AareadApp.getResourceText(R.string.t1));
					} else {
						if (chapterManager.getChapters().size() > position + 1) {
							mBoundService.addTask(this.bookSavePath,
									bookInfo.bookName, this.bookInfo.bookPath, 3,
									position + 1, position + 1);
							mBoundService.startDownload();
						}

					}
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			showbusy(AareadApp.getResourceText(R.string.k5));
		}
	}
	private void showbusy(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Either queues the chapter at once or asks the user. Example: a first miss on chapter 5 shows
	 * the dialog. A following miss on chapter 6 marks only chapter 6 as checked and calls
	 * updateBook, while a second miss on 6 in a row shows the dialog again.
	 */
	public void download(final ChapterItem chap,final int position){
		((AareadApp) getApplicationContext()).refreshRules();
		if (this.todownload == position) {
			ischeckdownload = false;
		}
		this.todownload = position;
		ArrayList chapters = chapterManager.getChapters();
		int ct = chapters.size();
		if (ischeckdownload) {
			for (int i = 0; i < ct; i++) {
				ChapterItem cp = (ChapterItem) chapters.get(i);
				cp.checked = false;
			}
			ChapterItem cp = (ChapterItem) chapters.get(position);
			cp.checked = true;
			WeakReference ref=new WeakReference(this);	
			chapterManager.updateBook((Context)ref.get());
			
		} else {
			// The dialog offers skip, chapter choice, download-all and cancel; showing it stops
			// auto reading.
			AlertDialog dlg=new  AlertDialog.Builder(this).create();
			LayoutInflater inflater = LayoutInflater.from(this);
			View dv=inflater.inflate(
					R.layout.a7, null);
			TextView textview=(TextView) dv.findViewById(R.id.ah);
			CheckBox cb=(CheckBox) dv.findViewById(R.id.x);
		 Button pagemove=(Button) dv.findViewById(R.id.ac);
		 Button downall=(Button) dv.findViewById(R.id.d9);
		 Button transfer=(Button) dv.findViewById(R.id.d8);
		 Button cancel=(Button) dv.findViewById(R.id.a9);
		 textview.setText(  AareadApp.getResourceText(R.string.cd)+"《"+chap.name+"》？");
		 transfer.setOnClickListener(new SkipPageDialogListener(this,dlg,position));
		 pagemove.setOnClickListener(new ChapterSelectListener(this,dlg,ct,chapters,position));
		 downall.setOnClickListener(new DownloadAllClickListener(this,position,dlg));
		 cancel.setOnClickListener(new  CancelSendClickListener(this,dlg));
		 cb.setOnCheckedChangeListener(new DownloadCheckListener(this));
		 dlg.setView(dv);
		 ischeckdownload = true;
		 dlg.show();
		 this.stopautomove();			
		}
	}


	private void setBookInfo(){
		if(bookInfo!=null){
		try{
			switch (pagetype) {
			case TXTPAGE:
				bookInfo.currentchapterindex = currentItem.getIndex();

				if (havebookpath || isjson) {
					if (commview != null) {						
						bookInfo.currentchapterline = commview
								.getCurrentLine();
						bookInfo.currentposition = commview
								.getCurrentPosition();
					} else {
						bookInfo.currentchapterline = 0;		
						bookInfo.currentposition = -1;	
					}
				} else {
					if (txtview != null) {
						bookInfo.currentchapterline = txtview.getProgress();			
						bookInfo.currentposition = (int) txtview
						.getposition();
					} else {
						bookInfo.currentchapterline = 0;					
						bookInfo.currentposition = 0;	
					}
				}
				
				break;

			case GIFPAGE:
				bookInfo.currentchapterindex = currentItem.getIndex();

				if (commview != null) {
					bookInfo.currentchapterline = commview.getCurrentLine();
					bookInfo.currentposition = commview.getCurrentPosition();
				} else {
					bookInfo.currentchapterline = 0;					
					bookInfo.currentposition = -1;	
				}

				break;
			case JPGPAGE:
				bookInfo.currentchapterindex = currentItem.getIndex();
				bookInfo.currentchapterline = 0;	
				bookInfo.currentposition = -1;	
				break;
			default:
				break;
			}
			bookInfo.currentchapter = currentposition;
			autoline=bookInfo.currentchapterline;
			autopos=bookInfo.currentposition;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	}
	/**
	 * Set by doInit from the book's bookPath: true sends text pages to CommBookView, false sends
	 * them to ReadView.
	 */
	private boolean havebookpath=true;
	/**
	 * Saves the reading position. The per-book record is written for every book, previews
	 * included, but the shared history entry is written only for non-preview books.
	 */
	final void saveHis(){
		if (bookSavePath == null) {
			return;
		}
		if (bookInfo == null) {
			return;
		}
		if(!AppSettings.storageExists()){
			return;
		}
		try {
			setBookInfo();
			com.torberix.download.BookFileUtil.saveBookHis(bookSavePath,bookInfo);

			ChapterItem cp = null;
			if (bookSavePath.startsWith("cache") ) {
				return;
			}
			
			try {
				
				cp = (ChapterItem) chapterManager
						.getChapters().get(bookInfo.currentchapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (cp == null) {
				return;
			}
		
				
		if (bookSavePath.startsWith("cache") ) {
				return;
			}
			BookHis curbook = new BookHis(1);
			curbook.title=bookSavePath;
			curbook.chapter = cp.name;
			curbook.index = String.valueOf(bookInfo.currentchapter);
			curbook.date = BookTool.timeFormat("%F %H:%M", System.currentTimeMillis());
			// Number of chapters after this one, never negative: with 10 chapters, current 3 gives
			// 6 and current 9 gives 0.
			int after=(bookInfo.totalchapter-bookInfo.currentchapter-1);
			if(after<0){
				after=0;
			}
			curbook.unreadCount=after;
			curbook.path=String.valueOf(bookInfo.currentchapterindex);
			curbook.line=String.valueOf(bookInfo.currentchapterline);
			curbook.pos=bookInfo.currentposition;
			AareadApp app = (AareadApp) getApplicationContext();
			app.replaceHistory(curbook);
			// The history file is written only when the list is not empty.
			if(app.getHistory()!=null&&app.getHistory().size()!=0){
			com.torberix.download.BookFileUtil.saveBookHisXml(app
					.getHistory());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs saveHis on the pool instead of on the calling thread.
	 */
	final void RunSaveHis(){
		cachedThreadPool.execute(new SaveHisTask(this));
	}
	/**
	 * Runs once. When returning to a list, or when the reader was opened from the chapter list, it
	 * sets RESULT_OK with the chapter index. Preview books then get the save dialog instead of
	 * finishing, while others clear the bitmap caches and finish. Otherwise ChapterActivity is
	 * opened.
	 */
	final void doExit(boolean isreturnlist) {
		if(isexit){
			return;
		}
		isexit=true;
		stopautomove();	
		saveHis();
		AppSettings.isReading =false;
		if (isreturnlist || isfromchapter) {
			Bundle bundle = new Bundle();
			bundle.putInt("RetPosition", currentposition);
			bundle.putBoolean("isreturnlist", isreturnlist);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			if(isPrev){
				(new BookMover(this)).showSaveDialog(bookName, 	new BookSaveCallback(this));
			}else{
				com.torberix.cache.LargeBitmapCache.clear();
				com.torberix.cache.SmallBitmapCache.clear();
				this.finish();
			}
		} else {
			openReadIntent();
		}
	}
	/**
	 * Opens the chapter list for this book with isAuto false, then closes the reader.
	 */
	private void openReadIntent() {
		Intent intent=new Intent();
		intent.setClass(this, ChapterActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("issearchbook", false);
		bundle.putBoolean("isAuto", false);
		bundle.putString("bookName", bookName);
		bundle.putString("bookSavePath", bookSavePath);
		intent.putExtras(bundle);
		isstartactivity=true;
		this.startActivity(intent);
		this.finish();
	}

	/**
	 * Request code 8 is the one onActivityResult matches. The reload flag is also raised here, so
	 * the next resume reloads even without a result.
	 */
	final void openReadConfig() {
		isNeedReloadConfig = true;
		AppSettings.bgChanged = true;
		Intent intent=new Intent();
		intent.setClass(this, FontSettingActivity.class);		
		Bundle bund = new Bundle();
		intent.putExtras(bund);
		isstartactivity=true;
		this.startActivityForResult(intent, 8);

	}

	/**
	 * The mode is stored as a string and read back by loadConfig before the page is rebuilt.
	 */
	final void changePageMode(String newMode) {
		SharedPreferences preferences = getSharedPreferences(
				"aareaderconfig", 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("tunpagemode", newMode);
		editor.commit();
		loadConfig();
		AppSettings.applyScreenNet(this);
		initscreen();
		setBookView();
		
	}

	/**
	 * Cycles screenDir through 0, 1 and 2, then back to 0. The new value is saved and reloaded,
	 * and the button label follows it.
	 */
	final void changeLandeMode() {
		int tag = AppSettings.screenDir;
		tag = tag + 1;
		if (tag > 2) {
			tag = 0;
		}
		saveLanuchmode(tag);
		loadConfig();
		AppSettings.applyScreenNet(this);
		initscreen();
		switch (AppSettings.screenDir) {

		case 0:

			button_landconfig
					.setText(AareadApp.getResourceText(R.string.my));
			break;
		case 1:

			button_landconfig
					.setText(AareadApp.getResourceText(R.string.mz));
			break;
		case 2:

			button_landconfig.setText(AareadApp.getResourceText(R.string.n0));
			break;
		}
		if(!AppSettings.isMenuFullScreen){
			setFullScreen(false); 
		}
		setBookView();
		
	}

	private void saveLanuchmode(int mode) {
		SharedPreferences preferences = getSharedPreferences(
				"aareaderconfig",
				0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("screendir", String.valueOf(mode));
		editor.commit();
	}

	/**
	 * doAutoScroll toggles, so this turns auto reading off only when it is on; when it is off,
	 * nothing happens.
	 */
	final void stopautomove() {
		com.torberix.util.Logger.logWithTag("yywview","stopautomove doAutoScroll");
			if (AppSettings.isAutoMove) {
				doAutoScroll(AppSettings.autoMoveType);
			}
		
		
	}
	/**
	 * Index into the five panel buttons in declaration order: 0 selects the mode button, 1 the
	 * page button, and values of 5 or more select none.
	 */
	final void setButtonMode(int buttontag) {

		Button[] bts = new Button[] { button_modeselect,
				button_pageconfig, button_sound, button_landconfig,
				button_appconfig };

		for (int i = 0; i < bts.length; i++) {
			if (buttontag == i) {
				bts[i].setSelected(true);

			} else {
				bts[i].setSelected(false);
			}
		}

	}

	final void openPageConfig() {
		isNeedReloadConfig = true;
		AppSettings.bgChanged = true;
		Intent intent=new Intent();
		intent.setClass(this, BgModeConfigActivity.class);
		intent.putExtra("bgmode", String.valueOf(AppSettings.bgMode));	
		isstartactivity=true;
		this.startActivityForResult(intent, 8);

	}

	final void openSysConfig() {
		isNeedReloadConfig = true;
		AppSettings.bgChanged = true;
		Intent intent=new Intent();
		intent.setClass(this, SettingActivity.class);
		Bundle bund = new Bundle();
		intent.putExtras(bund);	
		isstartactivity=true;
		this.startActivityForResult(intent, 8);
		
	}

	SpeechSettingsDialog autocontrol;
	private ReadingNotifier notificationExtend;

	/**
	 * Toggles auto reading, storing type even when stopping. Type 3 speaks through mTts when it is
	 * available; other types scroll. Image pages scroll only in CommBookView, and JPGPAGE does
	 * nothing. Stopping ends both scrolling and speech, and the menu label and history are updated
	 * either way.
	 */
	final void doAutoScroll(int type) {
		AppSettings.isAutoMove = !AppSettings.isAutoMove;		
		AppSettings.autoMoveType = type;
		hidepop();		
		String msg = AareadApp.getResourceText(R.string.ro);
		if (!AppSettings.isAutoMove) {
			msg = AareadApp.getResourceText(R.string.rp);
		}

		if (AppSettings.isAutoMove) {
			switch (pagetype) {
			case TXTPAGE:
				if (havebookpath || isjson) {
					if (commview != null) {	
						if (type==3) {
							if(mTts.isAvailable()){
							commview.startAutoPlay(mTts);
							}
					
						} else {
							commview.startAuto(type);
							commview.startAutoMove();
						}			
					}
				} else {
					if (txtview != null) {

						if (type==3) {
							
							if(mTts.isAvailable()){					
							txtview.doAutoSpeak(mTts);
							}				
						} else {

							txtview.startAuto(type);
							txtview.doautoscroll();

						}
					}
				}

				break;

			case GIFPAGE:
				if (commview != null) {								
					if (type==3) {					
					} else {
						commview.startAuto(type);
						commview.startAutoMove();
					}	
				}

				break;
			default:
				break;
			}

		} else {

			switch (pagetype) {
			case TXTPAGE:
				if (havebookpath || isjson) {
					if (commview != null) {
						commview.stopAuto();
						commview.stopSpeaking(mTts);
					}
				} else {
					if (txtview != null) {
						txtview.stopAuto();
						txtview.stopSpeak(mTts);
					}
				}

				break;
			case GIFPAGE:
				if (commview != null) {
					commview.stopAuto();
					
				}
				break;
			default:
				break;

			}
		}
	
		
		changemenu(AppSettings.isAutoMove);
		saveHis();
	}
	PopupWindow pop=null;
	
	/**
	 * Switches the full-screen controller, then applies the status-bar settings for the same
	 * state.
	 */
	final void setFullScreen(boolean val) {	
		if (val) {
			screencontrol.enterFullScreen();
		} else {
			screencontrol.exitFullScreen();
		}
		AppSettings.applyStatusBar(getWindow(), val, true,AppSettings.isFullScreenBg);	
		
	}
	
	boolean isPopBackPress=true;

	private SeekBar mSeekBar;
	/**
	 * Seeks only when the last change came from the user.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int nrpos = seekBar.getProgress();
		if (isTouch) {
			doChangeProgress(nrpos);
			DecimalFormat df2 = new DecimalFormat("###0.00");
			editprogress.setText("" + df2.format(this.getdoubleProgress()));
		}
	
	}

	SettingsPopup ttsControl;
	private RulePopup matchControl;
	/**
	 * Built once for this book's rules; showMatchControl reuses it.
	 */
	private void createMatchControl() {
		matchControl = new RulePopup(this,
				bookSavePath, new ActivityCallbackAdapter(this), new SaveMatchControlListener(this));
		matchControl
				.setOnDismissListener(new EmptyDismissListener(this));
	}
	final void showMatchControl() {
		// Auto reading is stopped before the rule popup is shown with the current page text.
		stopautomove();
		if (matchControl == null) {
			createMatchControl();
		}
		 
		matchControl.show(findViewById(R.id.dp),
				getPageContent());
	} 

	/**
	 * New rules are saved and applied only for text pages shown by CommBookView, which then
	 * reopens the book. The popup's file name is updated in every case.
	 */
	final void saveMatchControl() {
		switch (pagetype) {
		case TXTPAGE:
			if (havebookpath || isjson) {
				if (commview != null) {
					

					bookRule = matchControl
							.getRuleList();

					bookRule.saveRules();
					commview
							.setMatchManager(	bookRule);
					commview.reopenBook();
				}
				
			}
			break;
		default:
			break;

		}

		matchControl
				.updateFileName(getPageContent());

	}
	private void hideMatchControl() {
		if (matchControl != null) {
			matchControl.dismiss();
		}
	}

	@Override
	public void onBackground(int currentBright) {
		
	}
	private RuleStore bookRule=null;
	/**
	 * The rule file path is aaReadPath/bookSavePath/bookRuleFileName.
	 */
	private void initRule() {
		StringBuilder sb=new StringBuilder();
		sb.append(AppSettings.aaReadPath).append(File.separator).append(bookSavePath).append(File.separator).append(AppSettings.bookRuleFileName);
		String rp=sb.toString();
        sb.setLength(0);
        bookRule=new RuleStore(rp);
	}
	 String bookSavePath;

	/**
	 * The old helper is fully released before a new one is made. The data check's result comes
	 * back through onActivityResult under REQUEST_CHECK_DATA.
	 */
	final void checkTtsData() {
		if (mTts != null) {
			mTts.release();
			mTts.release2();
		}
		mTts = new TtsHelper(this);
		mTts.checkData();
		mTts.setCallback(new SpeechCallbackAdapter(this));
	}

	final void callNextSpeak() {
		// stop speaking once the sleep timer has run out
		if (AppSettings.isSetOnTime && AppSettings.setTime > 0
				&& (System.currentTimeMillis() - mTts.getStartTime()) / 1000L > AppSettings.setTime * 60) {
			// Example: a setTime of 30 stops reading once more than 1800 seconds have passed since
			// the helper's start time.
			stopautomove();
		} else {
			// Otherwise the position is saved and the next piece is spoken. When the view has
			// nothing left, its parser or flags are reset and 222 is sent.
			saveHis();
			if (!havebookpath && !isjson) {
				if (txtview != null && !txtview.speak(mTts)) {
					txtview.makeParser(true);
					sendMsg(222, "");
				}
			} else if (commview != null && !commview.speakPage(mTts)) {
				commview.resetNextFlags();
				sendMsg(222, "");
			}
		}
	}

	/**
	 * Lays out the newly opened page and writes its header. pageInfo is "%" for single-page
	 * chapters and "[i/n]" otherwise, so page index 1 of 3 shows "[2/3]". chapterInfo for chapter
	 * index 4 of 20 starts with "5/20".
	 */
	private void changeNewScreen() {
		String pageInfo = "%";
		if (currentItem.pageCount() > 1) {
			pageInfo = "[" + (currentItem.getIndex() + 1) + "/" + currentItem.pageCount() + "]";
		}
		switch (pagetype) {
		case TXTPAGE:
			if (!havebookpath && !isjson) {
				if (txtview != null) {
					String title = currentItem.name.trim();
					String chapterInfo = currentposition + 1 + "/" + chapterManager.getChapters().size()
							+ AareadApp.getResourceText(R.string.rq);
					txtview.initMpaintScale();
					txtview.setBookname(bookName);
					txtview.setBatinfo(batstatus.toString());
					txtview.setCurrentHead(pageInfo, title, chapterInfo);
					// The first open after loading restores autopos when it is 0 or more, and
					// autoline otherwise. After a backward turn, the page goes to its bottom.
					if (isAutoOpen) {
						isAutoOpen = false;
						txtview.changeScreen(false);
						if (autopos >= 0) {
							txtview.setposition(autopos);
						} else {
							txtview.changeProgress(autoline);
						}
					} else if (isTrunPrev) {
						txtview.changeScreen(false);
						txtview.gotoBottom();
					} else {
						txtview.changeScreen(true);
					}
					txtview.requestFocus();
					txtview.setCostLayout(backLayout);
					backLayout.setCanDraw(true);
				}
				break;
			}
			if (commview != null) {
				String title = currentItem.name.trim();
				String chapterInfo = currentposition + 1 + "/" + chapterManager.getChapters().size()
						+ AareadApp.getResourceText(R.string.rq);
				commview.initMpaintScale();
				commview.setBookname(bookName);
				commview.setBatinfo(batstatus.toString());
				commview.setCurrentHead(pageInfo, title, chapterInfo);
				commview.relayoutPages(false, true);
				if (isAutoOpen) {
					isAutoOpen = false;
					if (autopos >= 0) {
						commview.setCurrentPosition(autopos);
					} else {
						commview.setCurrentLine(autoline);
					}
				} else if (isTrunPrev) {
					// A line beyond any real one is passed, which places the page at the end of
					// the chapter after a backward turn.
					commview.setCurrentLine(Integer.MAX_VALUE);
				}
				commview.requestFocus();
				commview.setCostLayout(backLayout);
				backLayout.setCanDraw(true);
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				String title = currentItem.name.trim();
				String chapterInfo = currentposition + 1 + "/" + chapterManager.getChapters().size()
						+ AareadApp.getResourceText(R.string.rq);
				commview.initMpaintScale();
				commview.setBookname(bookName);
				commview.setBatinfo(batstatus.toString());
				commview.relayoutPages(false, true);
				commview.setCurrentHead(pageInfo, title, chapterInfo);
				if (isAutoOpen) {
					isAutoOpen = false;
					if (autopos >= 0) {
						commview.setCurrentPosition(autopos);
					} else {
						commview.setCurrentLine(autoline);
					}
				} else if (isTrunPrev) {
					commview.setCurrentLine(Integer.MAX_VALUE);
				}
				commview.requestFocus();
				commview.setCostLayout(backLayout);
			}
			break;
		case JPGPAGE:
			if (comicview != null) {
				String title = currentItem.name.trim();
				String chapterInfo = currentposition + 1 + "/" + chapterManager.getChapters().size()
						+ AareadApp.getResourceText(R.string.rq);
				comicview.initMpaintScale();
				comicview.setBookname(bookName);
				comicview.setBatinfo(batstatus.toString());
				comicview.setCurrentHead(pageInfo, title, chapterInfo);
				comicview.getNewPage();
				if (isAutoOpen) {
					isAutoOpen = false;
				}
				comicview.setCostLayout(backLayout);
			}
			break;
		default:
			break;
		}
		// Cleared for every page type, so a backward turn affects only this one layout.
		isTrunPrev = false;
	}

	/**
	 * Decimal text such as "42.50" is truncated to 42; unparsable text throws and is ignored. Negative input becomes
	 * 0, and anything above 100 becomes 100, so "150" jumps to 100.
	 */
	final void dobgoto() {
		try {
			int value = 100;
			int parseInt = (int) Double.parseDouble(editprogress.getText().toString());
			if (parseInt < 0) {
				parseInt = 0;
			}
			if (parseInt <= 100) {
				value = parseInt;
			}
			doChangeProgress(value);
			mSeekBar.setProgress(value);
		} catch (Exception e) {
		}
	}

	/**
	 * AppSettings.isReturnList decides whether exiting returns a result to the list or opens the
	 * chapter list.
	 */
	final void dokeyDownExit() {
		if (AppSettings.isReturnList) {
			doExit(true);
		} else {
			doExit(false);
		}
	}

	/**
	 * Gets the pointer count through reflection. It returns 0 on failure, which skips pinch
	 * handling.
	 */
	private int getP(MotionEvent event) {
		int count;
		try {
			count = (Integer) Class.forName("android.view.MotionEvent").getMethod("getPointerCount").invoke(event);
		} catch (Exception e) {
			e.printStackTrace();
			count = 0;
		}
		return count;
	}

	/**
	 * Classifies a page by suffix and sets isjson as a side effect. "a.txt" gives TXTPAGE,
	 * "a.json" gives TXTPAGE with isjson true, and "a.jpg" gives UNKNOWPAGE. The match is
	 * case-sensitive, and currentPage() must not be null.
	 */
	private int getPageType(ChapterItem item) {
		int type = TXTPAGE;
		isjson = false;
		if (!item.currentPage().endsWith(".txt")) {
			if (item.currentPage().endsWith(".json")) {
				isjson = true;
			} else {
				type = UNKNOWPAGE;
			}
		}
		return type;
	}

	// half of the distance between the first two pointers
	private float getRdis(MotionEvent event) {
		// Example: pointers at (0,0) and (60,80) are 100 apart, giving 50.
		float x = getX(event, 0);
		float y = getY(event, 0);
		float x1 = getX(event, 1);
		float y1 = getY(event, 1);
		return (float) Math.sqrt((x - x1) * (x - x1) + (y - y1) * (y - y1)) / 2.0F;
	}

	/**
	 * Falls back to -1 when the reflective call fails.
	 */
	private float getX(MotionEvent event, int index) {
		float value;
		try {
			value = (Float) Class.forName("android.view.MotionEvent").getMethod("getX", int.class).invoke(event, index);
		} catch (Exception e) {
			e.printStackTrace();
			value = -1.0F;
		}
		return value;
	}

	private float getY(MotionEvent event, int index) {
		float value;
		try {
			value = (Float) Class.forName("android.view.MotionEvent").getMethod("getY", int.class).invoke(event, index);
		} catch (Exception e) {
			e.printStackTrace();
			value = -1.0F;
		}
		return value;
	}

	private void hideMsg() {
		sendMsg(73, "");
	}

	/**
	 * Needed after initTxtView has removed the old view. The new one gets the listener, full size
	 * and the rule manager.
	 */
	private void initCommView() {
		if (commview == null) {
			commview = new CommBookView(this);
			commview.addListener(this);
			viewBox.addView(commview, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			commview.setMatchManager(bookRule);
		}
	}

	private void initPmenu() {
		try {
			ViewConfiguration configuration = ViewConfiguration.get(this);
			// Stays false when the method is absent.
			hasPermanentMenuKey = (Boolean) ViewConfiguration.class.getMethod("hasPermanentMenuKey")
					.invoke(configuration);
		} catch (Exception e) {
		}
	}

	private void initad() {
		// Queues the same AdInitTask instance each time.
		cachedThreadPool.execute(mTasks);
	}

	private void openSelf() {
		com.torberix.util.Logger.logDebug("openSelf");
		Intent intent = getIntent();
		intent.setClass(this, VipImageActivity.class);
		isstartactivity = false;
		startActivity(intent);
	}

	private void registerMedia() {
		// The remote-control component is the MediaButtonReceiver class. The headset receiver is
		// registered on this activity, not on the application context.
		mAudioManager = (AudioManager) getSystemService("audio");
		mRemoteControlResponder = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_BUTTON");
		filter.addAction("android.intent.action.HEADSET_PLUG");
		registerReceiver(headSetReceiver, filter);
	}

	final void registerMediaAction() {
		registerRemoteControl();
	}

	private void registerPhoneByReceive() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
			// Highest priority, so this receiver is offered the broadcast before other receivers.
			filter.setPriority(Integer.MAX_VALUE);
			getApplicationContext().registerReceiver(mPhoneReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A failure inside the call is rethrown as-is if it is unchecked and wrapped otherwise; an
	 * access error is ignored.
	 */
	private void registerRemoteControl() {
		try {
			if (mRegisterMediaButtonEventReceiver != null) {
				mRegisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
			}
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		}
	}

	/**
	 * Stops both call-state mechanisms that initPhoneListen set up.
	 */
	private void removePhoneListen() {
		removePhoneListenByState();
		unRegisterPhoneByReceive();
	}

	private void removePhoneListenByState() {
		try {
			// A listener is created if none exists, so there is one to pass with LISTEN_NONE.
			if (myPhoneStateListener == null) {
				myPhoneStateListener = new CallStateListener(this);
			}
			ArrayList<String> serviceNames = (ArrayList<String>) com.torberix.util.DeviceInfo
					.getPhoneServiceNames(this);
			for (String servicename : serviceNames) {
				try {
					TelephonyManager phone = (TelephonyManager) getApplicationContext()
							.getSystemService(servicename);
					if (phone != null) {
						phone.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
					}
				} catch (Exception e1) {
				}
			}
		} catch (Exception e) {
		}
		unRegisterPhoneByReceive();
	}

	final void requestFocus() {
		commview.performClick();
		commview.requestFocus();
		commview.requestFocusFromTouch();
	}

	/**
	 * Messages carry their id and text in a bundle. Nothing is sent after exit or once doclean has
	 * dropped the handler.
	 */
	final void sendMsg(int msgid, String msg) {
		try {
			if (handler != null && !isexit) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg", msg);
				bundle.putInt("msgid", msgid);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any failure while laying out the page or queueing the ad task is swallowed.
	 */
	final void setBookView() {
		try {
			changeNewScreen();
			addAdview();
		} catch (Exception e) {
		}
	}

	/**
	 * Background options are stored per mode, in the "bgconfig" file plus the mode number. Nothing
	 * is written when the box already matches the setting.
	 */
	final void setContCheckBoxChanged(boolean isChecked) {
		if (isChecked != AppSettings.isBgOptionOn) {
			int bgmode = AppSettings.bgMode;
			SharedPreferences.Editor editor = getSharedPreferences("bgconfig" + bgmode, 0).edit();
			editor.putBoolean("usedb", isChecked);
			editor.commit();
			changeBg(bgmode);
		}
	}

	/**
	 * Accepts 50 to 100, and only while the option is on. A value such as 40 snaps the slider back
	 * to brightnessStep.
	 */
	final void setContSeekbarChanged(int value) {
		int bgmode = AppSettings.bgMode;
		if (value >= 50 && value <= 100) {
			if (AppSettings.isBgOptionOn) {
				SharedPreferences.Editor editor = getSharedPreferences("bgconfig" + bgmode, 0).edit();
				editor.putInt("dbval", value);
				editor.commit();
				changeBg(bgmode);
			}
		} else {
			Contseek.setProgress(AppSettings.brightnessStep);
		}
	}

	final void setItem(com.torberix.util.json.JsonObject json) {
		try {
			int position = json.getInt("position");
			ChapterItem chap = (ChapterItem) chapterManager.getChapters().get(position);
			chap.name = json.getString("chaptername");
			chap.dir = json.getString("chapterurl");
			chap.pages = null;
			com.torberix.util.json.JsonArray array = json.optJsonArray("paths");
			for (int i = 0; i < array.length(); i++) {
				chap.addPage(array.optJsonObject(i).getString("path"));
			}
			if (todownload == position) {
				openPage(position);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checked means the reader's own brightness, stored as usemelight. A change is applied only
	 * when it differs from isSysLight.
	 */
	final void setLightCheckBoxChanged(boolean isChecked) {
		if (!isChecked != AppSettings.isSysLight) {
			int bgmode = AppSettings.bgMode;
			SharedPreferences.Editor editor = getSharedPreferences("bgconfig" + bgmode, 0).edit();
			editor.putBoolean("usemelight", isChecked);
			editor.commit();
			changeBg(bgmode);
		}
	}

	final void setLightSeekbarChanged(int value) {
		// Accepts only 0 to 100, and only while system brightness is not in use.
		if (value >= 0 && value <= 100 && !AppSettings.isSysLight) {
			int bgmode = AppSettings.bgMode;
			SharedPreferences.Editor editor = getSharedPreferences("bgconfig" + bgmode, 0).edit();
			editor.putInt("lightset", value);
			editor.commit();
			changeBg(bgmode);
		}
	}

	/**
	 * columns is how many cells 50 units wide, scaled by baseScale, fit across the screen.
	 * Example: a width of 1080 and baseScale 3 give 1080 / 150 = 7. Nine items do not fit, so 9 /
	 * 2 + 1 = 5 columns are used; eight items would give 4.
	 */
	private void setMenuNumber() {
		if (readmenuAdapter != null && menuGrid != null) {
			int columns = AppSettings.screenWidth / (int) (50.0F * AppSettings.baseScale);
			int count = readmenuAdapter.getCount();
			// split the items over two rows when they do not fit on one
			if (columns < count) {
				if (count % 2 != 0) {
					count = count / 2 + 1;
				} else {
					count /= 2;
				}
			}
			menuGrid.setNumColumns(count);
			menuGrid.postInvalidate();
		}
	}

	final void setback() {
	}

	/**
	 * Pushes the current status text to the view that draws the header.
	 */
	final void settail() {
		switch (pagetype) {
		case TXTPAGE:
			if (!havebookpath && !isjson) {
				if (txtview != null) {
					txtview.setBatinfo(batstatus.toString());
				}
				break;
			}
			if (commview != null) {
				commview.setBatinfo(batstatus.toString());
			}
			break;
		case GIFPAGE:
			if (commview != null) {
				commview.setBatinfo(batstatus.toString());
			}
			break;
		case JPGPAGE:
			if (comicview != null) {
				comicview.setBatinfo(batstatus.toString());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Menu mode shows the grid and top bar; otherwise the two progress rows take their place.
	 */
	final void showLayoutProgress(boolean showMenu) {
		if (showMenu) {
			menuGrid.setVisibility(View.VISIBLE);
			laytop.setVisibility(View.VISIBLE);
			lay3.setVisibility(View.GONE);
			lay4.setVisibility(View.GONE);
		} else {
			laytop.setVisibility(View.GONE);
			menuGrid.setVisibility(View.GONE);
			lay3.setVisibility(View.VISIBLE);
			lay4.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One toast is reused, so a new message replaces the one showing.
	 */
	private void showmsg(String msg) {
		if (msgtoast == null) {
			msgtoast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		}
		msgtoast.setText(msg);
		msgtoast.show();
	}

	/**
	 * Works like openNextPage but from position. When currentItem still has a next page, position
	 * itself is reopened; otherwise chapter position + 1 starts at page 0.
	 */
	final void skipPage(int position) {
		isTrunPrev = false;
		if (currentItem != null) {
			if (currentItem.moveToNext()) {
				openPage(position);
			} else if (position + 1 < chapterManager.getChapters().size()) {
				ChapterItem nextItem = (ChapterItem) chapterManager.getChapters().get(position + 1);
				if (nextItem != null) {
					nextItem.setIndex(0);
				}
				openPage(position + 1);
			} else {
				showmsg(AareadApp.getResourceText(R.string.rs));
				sendMsg(333, "");
			}
		}
	}

	/**
	 * InitTask receives the bundle and isBook and runs on the pool.
	 */
	private void startLoadingTask(Bundle info, boolean isBook) {
		cachedThreadPool.execute(new InitTask(this, info, isBook));
	}

	private void unRegisterMedia() {
		// unregisterReceiver throws if the receiver is not registered; onPause catches that.
		unregisterReceiver(headSetReceiver);
	}

	final void unRegisterMediaAction() {
		unregisterRemoteControl();
	}

	private void unRegisterPhoneByReceive() {
		try {
			getApplicationContext().unregisterReceiver(mPhoneReceiver);
		} catch (Exception e) {
		}
	}

	private void unregisterRemoteControl() {
		try {
			if (mUnregisterMediaButtonEventReceiver != null) {
				mUnregisterMediaButtonEventReceiver.invoke(mAudioManager, mRemoteControlResponder);
			}
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
		}
	}

	public void loadAdAgain() {
	}

	/**
	 * Request code 8 is used for the settings screens, and any result from them triggers the
	 * reload on resume.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (8 == requestCode) {
			isNeedReloadConfig = true;
			AppSettings.bgChanged = true;
		}
		if (this.mTts != null) {
			if (requestCode == TtsHelper.REQUEST_CHECK_DATA) {
				this.mTts.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The popup is rebuilt for the new configuration and shown again if it was open.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (pop != null) {
			boolean showing = pop.isShowing();
			if (showing) {
				doPopDismiss();
			}
			createPop();
			changemenu(AppSettings.isAutoMove);
			if (showing) {
				showPopuMenu();
			}
		}
	}

	/**
	 * The theme must be applied before super.onCreate. The thread pool and handler must exist
	 * before doCreate, because doCreate queues InitTask on the pool. Saved state is preferred
	 * over intent extras, and any exception finishes the activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Bitmap caches are cleared so nothing from an earlier book is reused, and the static
		// chapter index is reset.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		com.torberix.cache.LargeBitmapCache.clear();
		com.torberix.cache.SmallBitmapCache.clear();
		cachedThreadPool = Executors.newCachedThreadPool();
		isexit = false;
		handler = new MessageHandler(this);
		currentposition = 0;
		setContentView(R.layout.ai);
		loadConfig();
		((AareadApp) getApplicationContext()).ensurePostInit();
		initPmenu();
		try {
			mydialog = new SliProgressDialog(this);
			mydialog.setProgressStyle(0);
			mydialog.setIndeterminate(false);
			mydialog.setCancelable(true);
			mydialog.setCanceledOnTouchOutside(false);
			autocontrol = new SpeechSettingsDialog(this, R.style.f);
			autocontrol.setOnDismissListener(new DismissHandler(this));
			overlayView = new OverlayView(getWindowManager(), this);
			AppSettings.isAutoMove = false;
			AppSettings.autoMoveType = 0;
			initPhoneListen();
			checkad();
			if (savedInstanceState != null) {
				doCreate(savedInstanceState);
			} else {
				doCreate(getIntent().getExtras());
			}
			AppSettings.isReading = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		com.torberix.util.Logger.logWithTag("yywview",
				"vipimageactivity  onDestroy  isNeedExit=" + isNeedExit + "  isFinishing()=" + isFinishing());
		// The service is unbound on every destroy; the full cleanup runs only when the activity is
		// finishing, not on a recreation.
		unbindUpdate(true);
		if (isFinishing()) {
			doclean();
		}
	}

	@Override
	public void onPageDown(PageEventSwitch pes) {
	}

	@Override
	public void onPageEnd(PageEventSwitch pes) {
		// With auto paging on, the next chapter opens only when the page status magnitude is 2 or
		// more, as with 2 or -2; without auto paging, 333 is sent.
		if (AppSettings.isAutoPage) {
			if (Math.abs(getPageStatus()) >= 2) {
				openNextPage();
			}
		} else {
			sendMsg(333, "");
		}
	}

	@Override
	public void onPageNormal(PageEventSwitch pes) {
	}

	@Override
	public void onPageTop(PageEventSwitch pes) {
		// Same rule as onPageEnd, but opens the previous page at its end.
		if (AppSettings.isAutoPage) {
			if (Math.abs(getPageStatus()) >= 2) {
				openPrevPage(true);
			}
		} else {
			sendMsg(333, "");
		}
	}

	@Override
	public void onPageUp(PageEventSwitch pes) {
	}

	@Override
	public void onPause() {
		// setHome(true) is set on both text views here and undone in onResume.
		if (commview != null) {
			commview.setHome(true);
		}
		if (txtview != null) {
			txtview.setHome(true);
		}
		AppSettings.isPaused = true;
		super.onPause();
		try {
			// Speech mode keeps running in the background; the other auto modes stop.
			if (AppSettings.autoMoveType != 3) {
				stopautomove();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (chapterManager != null) {
				chapterManager.removeListener((com.torberix.download.ChapterUpdateCallback) this);
			}
			// History is saved on an ordinary pause; a finishing activity skips it here.
			if (!isFinishing()) {
				saveHis();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getApplicationContext().unregisterReceiver(mBatteryInfoReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getApplicationContext().unregisterReceiver(mTimetickReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			getApplicationContext().unregisterReceiver(mUnlockkReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unRegisterMedia();
			unRegisterMediaAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// While speech continues in the background, a notification is shown; onResume cancels
			// it.
			if (!isFinishing() && AppSettings.isAutoMove && AppSettings.autoMoveType == 3) {
				if (notificationExtend == null) {
					notificationExtend = new ReadingNotifier(this);
				}
				notificationExtend.showNotification();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		AppSettings.isPaused = false;
		if (commview != null) {
			commview.setHome(false);
		}
		if (txtview != null) {
			txtview.setHome(false);
		}
		// After doExit, only super.onResume runs. Otherwise the notification and overlay are
		// cleared, and doresume re-registers everything.
		if (!isexit) {
			if (notificationExtend != null) {
				notificationExtend.cancelNotification();
			}
			if (isexit) {
				super.onResume();
			} else {
				overlayView.hide();
				doresume();
				super.onResume();
			}
		} else {
			super.onResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		com.torberix.util.Logger.logWithTag("yywview", "open stop vipimageview isFinishing()=" + isFinishing());
		try {
			// The overlay is shown only while speech keeps running with the activity in the
			// background; onResume hides it.
			if (!isFinishing() && AppSettings.isAutoMove && AppSettings.autoMoveType == 3) {
				overlayView.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEvent(event);
	}

	/**
	 * Handles pinch zoom on pages other than image pages and reports whether a zoom step was
	 * applied.
	 */
	public boolean touchEvent(MotionEvent event) {
		boolean handled = false;
		AppSettings.isPaused = false;
		if (pagetype != JPGPAGE) {
			try {
				if (canzoom && AppSettings.isTouchFontScale) {
					// 0xff is MotionEvent.ACTION_MASK, so action ignores the pointer index; 5, 2
					// and 6 are ACTION_POINTER_DOWN, ACTION_MOVE and ACTION_POINTER_UP.
					int action = event.getAction() & 0xff;
					// pinch zoom with two pointers
					if (getP(event) == 2) {
						if (action == 5) {
							r1 = getRdis(event);
						}
						if (action == 2 || action == 6) {
							r2 = getRdis(event);
							// Example: r1 of 100 and r2 of 106 zoom in and make 106 the new
							// reference; changes of 5 or less do nothing.
							if (r2 - r1 > 5.0F) {
								doZoomInTouch();
								r1 = r2;
								handled = true;
							} else if (r1 - r2 > 5.0F) {
								doZoomOutTouch();
								r1 = r2;
								handled = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return handled;
	}
}
