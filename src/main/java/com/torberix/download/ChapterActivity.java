/*
 * Shows one saved book's details and chapter list, and lets the user open, rename, search for,
 * refresh or download chapters through a bound download service. onCreate wires the views and
 * listeners, reads the book identity from the intent or the saved state, and then posts message 3
 * to uiHandler, so further setup runs after onCreate returns. initBookSession builds a
 * BookDownloadTask and loads chapters on a worker thread or by truncating the book, and
 * showChapterList, showReloadedChapters and resetBook then refill the shared chapters,
 * chapterAdapter and bookInfo fields. onResume binds the service and re-listens, onPause undoes
 * both, and onDestroy unbinds and, when finishing, releases everything.
 */
package com.torberix.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.cache.CacheImagwView;
import com.torberix.cache.LargeBitmapCache;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.booksite.Sitemanager;
import com.torberix.download.service.DownloadCallback;
import com.torberix.download.service.DownloadServiceApi;
import com.torberix.download.service.UpdateService;
import com.torberix.readbook.BookMover;
import com.torberix.readbook.ChapterItem;
import com.torberix.readbook.ChapterListAdapter;
import com.torberix.style.ActivityStyle;
import com.torberix.util.DeviceUtil;
import com.torberix.util.ViewUtils;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.torberix.vipimage.VipImageActivity;
import com.torberix.widget.ChapterPicker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 书籍内容界面
 */

public class ChapterActivity extends BaseActivity implements ChapterUpdateCallback, SearchStateListener {
    /**
     * Shows the book.img file from the book's folder; loadCover fills it with a bitmap decoded to
     * the view's size, and clearCover empties it before that bitmap is recycled.
     */
    private CacheImagwView coverView;
    TextView               authorView;
    private TextView       titleView;
    private TextView       chapterCountView;
    private TextView       siteNameView;
    private TextView       updateTimeView;
    private TextView       statusView;
    /**
     * refreshInfoViews checks this box when bookInfo.status is 0 and clears it for any other
     * status, so the box mirrors the stored status.
     */
    private CheckBox       statusCheckBox;
    /**
     * Besides its own click action, this button is the anchor the more-menu popup is shown against
     * in showDownloadMenu.
     */
    private Button         actionButton;

    private ImageButton    menuButton;

    /**
     * The adapter is detached in onPause, beforeBookDelete and reloadChapters and attached again
     * once chapters are loaded; releaseResources sets this field to null.
     */
    ListView               chapterListView        = null;
    /**
     * Created lazily by createOptionsDialog and reused by the update, clear and remove-all modes;
     * the mode passed to showWithChapters is read back by applyOptionsResult when the dialog is
     * dismissed.
     */
    private ChapterSelectDialog optionsDialog;

    /**
     * 章节列表适配器
     */
    ChapterListAdapter     chapterAdapter         = null;

    /**
     * 书籍会话对象
     */
    BookDownloadTask       bookSession            = null;

    /**
     * 书籍信息
     */
    BookInfo               bookInfo               = null;

    /**
     * Raw list whose elements are cast to ChapterItem wherever they are read; it is taken from
     * bookSession.getChapters, handed to the adapter, and cleared together with it.
     */
    ArrayList              chapters;

    /**
     * 书籍路径
     */
    String                 bookSavePath;
    String                 bookName;

    /**
     * 是否自动打开当前章节
     */
    private boolean        autoOpen               = false;
    /**
     * Set from the "issearchbook" extra; in initBookSession it chooses between truncating the book
     * at once and loading it on a worker thread.
     */
    private boolean        fromSearch             = false;
    /**
     * newBook and changeUrl pick which download resetBook queues; if neither is set, the book is
     * only refreshed.
     */
    private boolean        newBook                = false;
    /**
     * Starts as true, but readIntentExtras replaces it with false whenever the intent has extras
     * without "ischangeurl", so the true default survives only when the intent carries no extras.
     */
    private boolean        changeUrl              = true;
    /**
     * overChapter makes showChapterList queue a download after loading, and downAll picks a
     * whole-book task over a range task.
     */
    private boolean        overChapter            = false;
    private boolean        downAll                = false;

    /**
     * 当前选中章节位置
     */
    int                    currentPosition        = 0;
    /**
     * Overlay panel; startUpdate shows the preparing dialog only while it is hidden, and showTitle
     * hides it.
     */
    ViewGroup              chapterPanel;

    /**
     * True only after downloadCallback has been registered with the service; unbindDownloadService
     * clears it, and onResume binds again while it is false.
     */
    boolean                serviceBound           = false;
    DownloadServiceApi     downloadService        = null;
    TextView               messageView            = null;

    /**
     * 标记是否第一次恢复
     */
    private boolean        firstResume            = true;

    /***************************** 对话框文字 ********************************/
    final String           rangeTitleA            = AareadApp.getResourceText(R.string.c7);
    /**
     * rangeTitleB serves both hide pickers and the clear dialog, and rangeTitleC serves the delete
     * picker and the remove-all dialog.
     */
    final String           rangeTitleB            = AareadApp.getResourceText(R.string.cg);
    final String           rangeTitleC            = AareadApp.getResourceText(R.string.ch);
    final String           siteMissingMessage     = AareadApp.getResourceText(R.string.ci);

    DownloadProgressDialog loadingDialog          = null;

    /**
     * These flags are static, so they are shared by every instance of this activity; loading
     * blocks a second reloadChapters or startUpdate while chapters are being loaded.
     */
    static boolean         sReady                 = true;
    static boolean         loading                = false;
    static boolean         updatePending          = false;
    /**
     * Set by beforeBookDelete; once true, onResume no longer re-adds the listener, reloads
     * chapters or registers the dialog receiver.
     */
    private boolean        bookDeleted            = false;
    /**
     * Set in initBookSession for books under a "cache" path; exitActivity then shows the BookMover
     * save dialog instead of finishing at once.
     */
    private boolean        moveBookOnExit         = false;

    private ServiceConnection serviceConnection = new ChapterServiceConnection(this);

    /**
     * Created in onCreate before anything calls sendMessage, because sendMessage silently drops
     * messages while this is null; releaseResources sets it back to null.
     */
    private ChapterMessageHandler    uiHandler;

    @Override
    protected void onStop() {
        super.onStop();
    }

    private View.OnClickListener firstButtonListener = new ChapterRefreshClickListener(this);

    private View.OnClickListener secondButtonListener = new ChapterUpdateClickListener(this);

    private View.OnClickListener panelClickListener = new ChapterShowMenuClickListener(this);

    private boolean              dataLoaded    = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bookSession.cancelIfShowing();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Acts on selectedPosition, the row index held in that field, because the menu item
        // carries only an action id from 0 to 3.
        ChapterItem chapter = (ChapterItem) chapters.get(selectedPosition);
        if (chapter == null) {
            return true;
        }
        // 0 opens the chapter, 1 searches for it, 2 shows its info and 3 renames it; any other id
        // is ignored but still reported as handled.
        switch (item.getItemId()) {
        case 0:
            loadChapter(selectedPosition, false);
            break;
        case 1:
            openSearchForChapter(chapter);
            break;
        case 2:
            showChapterInfo(selectedPosition);
            break;
        case 3:
            renameChapter(chapter);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so whatever appearance it sets is in
        // place before the layout is inflated.
        AppSettings.applyTheme(this);
        super.onCreate(savedInstanceState);
        ((AareadApp) getApplicationContext()).ensureInit();
        // Empties the shared large-bitmap cache so images left from an earlier screen are not kept
        // in memory while this one loads.
        LargeBitmapCache.clear();
        firstResume = true;
        setContentView(R.layout.i);
        ActivityStyle.apply(this, getWindow());

        // Must exist before the final sendMessage call below, or that message would be dropped.
        uiHandler = new ChapterMessageHandler(this);

        Button rBtn = (Button) findViewById(R.id.a_);
        rBtn.setOnClickListener(new ChapterExitClickListener(this));

        Button saveButton = (Button) findViewById(R.id.b7);
        saveButton.setOnClickListener(new ChapterSearchClickListener(this));

        Button backButton = (Button) findViewById(R.id.a8);
        backButton.setOnClickListener(new ChapterBackClickListener(this));

        actionButton = (Button) findViewById(R.id.a9);
        actionButton.setOnClickListener(new ChapterActionClickListener(this));

        Button vipBackBtn = (Button) findViewById(R.id.aa);
        vipBackBtn.setOnClickListener(new ChapterRetryClickListener(this));

        menuButton = (ImageButton) this.findViewById(R.id.b8);
        menuButton.setVisibility(View.VISIBLE);
        // The top menu button is forced visible here because this screen relies on it.
        menuButton.setOnClickListener(new ChapterRefreshClickListener2(this));


        loadingDialog = new DownloadProgressDialog(this, R.style.f);
        // The dismiss listener runs each time the progress dialog closes, whether startUpdate,
        // showChapterList, resetBook or showTitle opened or closed it.
        loadingDialog.setOnDismissListener(new ChapterToastDismissListener(this));

        chapterPanel = (ViewGroup) findViewById(R.id.b_);
        messageView = (TextView) findViewById(R.id.hj);
        titleView = (TextView) findViewById(R.id.k);
        authorView = (TextView) findViewById(R.id.b0);
        chapterCountView = (TextView) findViewById(R.id.b1);
        siteNameView = (TextView) findViewById(R.id.b2);
        statusView = (TextView) findViewById(R.id.b4);
        updateTimeView = (TextView) findViewById(R.id.b3);
        coverView = (CacheImagwView) findViewById(R.id.az);
        coverView.setOnClickListener(new ChapterOpenClickListener(this));

        statusCheckBox = (CheckBox) findViewById(R.id.b5);
        statusCheckBox.setOnCheckedChangeListener(new ChapterCheckChangeListener(this));

        ImageButton firstButton = (ImageButton) findViewById(R.id.fi);
        firstButton.setOnClickListener(firstButtonListener);
        ImageButton secondButton = (ImageButton) findViewById(R.id.d8);
        secondButton.setOnClickListener(secondButtonListener);

        ImageButton thirdButton = (ImageButton) findViewById(R.id.hh);
        thirdButton.setOnClickListener(panelClickListener);

        ProgressBar loader = (ProgressBar) findViewById(R.id.hi);
        loader.setOnClickListener(panelClickListener);

        chapterPanel.setOnClickListener(panelClickListener);
        // The list view is looked up once here, before any loading starts.
        findChapterList();

        if (bookSession != null) {
            finish();
            return;
        }
        // Intent extras are read only on a fresh start; a restored activity takes the book from
        // its saved state.
        if (savedInstanceState == null) {
            readIntentExtras();
        } else {
            bookName = savedInstanceState.getString("bookName");
            bookSavePath = savedInstanceState.getString("bookSavePath");
            autoOpen = savedInstanceState.getBoolean("isAuto", false);
        }
        // Posts message 3 to uiHandler, so the next step runs on the main thread after onCreate
        // has returned and the views exist.
        sendMessage(3, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing true also unbinds serviceConnection and drops the service reference, unlike the
        // lighter unbind done in onPause.
        unbindDownloadService(true);
        // Drops queued messages so none is handled against the destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);
        try {
            // Resources are released only when the activity is really finishing, not when it is
            // destroyed to be recreated.
            if (this.isFinishing()) {
                releaseResources();
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Index of the row the chapter context menu and search actions act on.
     */
    int                 selectedPosition  = 0;

    private AdapterView.OnItemClickListener moreMenuListener = new ChapterMenuItemClickListener(this);

    /**
     * Built on first use in showDownloadMenu from a string-array resource and reused afterwards.
     */
    StringPopup         moreMenu          = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 未知键码时改用扫描码
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            keyCode = event.getScanCode();
        }
        // Each branch acts only on ACTION_DOWN; scrollBy flips the direction on e-ink devices when
        // the swap setting is on, so DPAD_UP pages up normally and pages down on such a device.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_PICTSYMBOLS && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_SWITCH_CHARSET && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(1);
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(-1);
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(1);
        } else if ((keyCode == KeyEvent.KEYCODE_BUTTON_R2 || keyCode == KeyEvent.KEYCODE_FORWARD) && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(-1);
        } else if ((keyCode == KeyEvent.KEYCODE_BUTTON_THUMBL || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) && event.getAction() == KeyEvent.ACTION_DOWN) {
            scrollBy(1);
        } else if ((keyCode == KeyEvent.KEYCODE_MEDIA_NEXT || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_HEADSETHOOK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Headset and media keys page through the list only when the wire-key setting is on;
            // otherwise false is returned so the system still handles them.
            if (AppSettings.isWireKey) {
                scrollByDirection(1);
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (AppSettings.isWireKey) {
                scrollByDirection(-1);
            } else {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed on every action and toggles the download menu each time.
            showDownloadMenu();
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first back press posts the exit message; repeats from a held key fail this
            // test and fall through to the default handling.
            sendMessage(1024, "exit");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Undoes what onResume set up: the dialog's receiver, the service callback and this
            // activity as a session listener; the service connection itself stays bound.
            loadingDialog.unregisterReceiver();
            unbindDownloadService(false);
            if (bookSession != null) {
                bookSession.removeListener(this);
            }
            if (!this.isFinishing()) {
                // Detaching the adapter stops the list drawing from data that may change while
                // paused; onResume reloads and reattaches it.
                chapterListView.setAdapter(null);
                chapterListView.postInvalidate();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Binds or re-registers only when the callback is not registered, so resuming twice
            // does not register it twice.
            if (!serviceBound) {
                bindDownloadService();
            }
            AppSettings.loadAllPreferences(this);
            AppSettings.applyActivityDisplay(this, ActivityStyle.lightStatus);
            if (!bookDeleted) {
                if (bookSession != null) {
                    bookSession.addListener(this);
                }
                if (!firstResume) {
                    this.reloadChapters();
                } else {
                    firstResume = false;
                }
                // The receiver registered here is unregistered in onPause, so the two calls stay
                // paired.
                loadingDialog.registerReceiver();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // bookName, bookSavePath and isAuto are the keys onCreate reads back when it is recreated.
        bundle.putString("bookName", bookName);
        bundle.putString("bookSavePath", bookSavePath);
        bundle.putBoolean("isAuto", autoOpen);
        bundle.putBoolean("isSearch", false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Volume keys page the list only when the volume-key setting is on; both press and release
        // are consumed so the volume does not change, but only the press scrolls.
        if (!AppSettings.isValueKey) {
            return super.dispatchKeyEvent(event);
        }
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Calls scrollByDirection directly, so the e-ink direction swap in scrollBy never
                // applies to volume keys.
                scrollByDirection(1);
            }
            return true;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                scrollByDirection(-1);
            }
            return true;
        default:
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Index of a chapter whose opening is awaited, or -1 for none; loadChapter resets it to -1
     * whenever the chapter is still not cached.
     */
    int pendingChapter = -1;

    private void findChapterList() {
        chapterListView = (ListView) findViewById(R.id.b9);
        // The drawing cache is turned off so the list does not keep an extra bitmap of its
        // contents.
        chapterListView.setDrawingCacheEnabled(false);
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // Missing boolean extras read as false; with no extras at all, every field keeps its
        // declared default.
        if (extras != null) {
            bookName = extras.getString("bookName");
            bookSavePath = extras.getString("bookSavePath");
            fromSearch = extras.getBoolean("issearchbook", false);
            autoOpen = extras.getBoolean("isAuto", false);
            newBook = extras.getBoolean("isnewbook", false);
            changeUrl = extras.getBoolean("ischangeurl", false);
            overChapter = extras.getBoolean("isoverchapter", false);
            downAll = extras.getBoolean("isdownall", false);
        }
    }

    private AdapterView.OnItemClickListener     chapterClickListener     = new ChapterItemClickListener(this);

    private AdapterView.OnItemLongClickListener chapterLongClickListener = new ChapterItemLongClickListener(this);

    private SiteInfo              siteInfo          = null;
    private Bitmap                coverBitmap       = null;
    DownloadCallback              downloadCallback  = new ChapterServiceListener(this);

    final void startUpdate() {
        // Does nothing for a book with no remote path or while a chapter load is running.
        if (bookInfo == null || bookInfo.bookPath == null || bookInfo.bookPath.trim().length() == 0 || loading) {
            return;
        }
        // When there is no network or proxy, a settings dialog is shown instead and nothing is
        // queued.
        if (!BookFileUtil.checkNetworkAndProxy(this)) {
            BookFileUtil.showSettingsDialog(this, AareadApp.getResourceText(R.string.t2), AareadApp.getResourceText(R.string.t1));
            return;
        }
        if (downloadService != null) {
            try {
                // The preparing dialog is shown only when the overlay panel is hidden, so the two
                // are not stacked.
                if (chapterPanel.getVisibility() != View.VISIBLE) {
                    if (loadingDialog != null) {
                        loadingDialog.showPreparing();
                    }
                }
                // Queues a task with the same mode and range arguments that redownloadCover and
                // resetBook pass, then starts the service; any failure is silently dropped.
                downloadService.addTask(bookSavePath, bookInfo.bookName, null, 1, 0, 0);
                downloadService.startDownload();
            } catch (Exception ioe) {

            }
        }
    }

    final void pickDownloadRange() {
        int total = chapters.size();
        // Arguments are the starting value, minimum, maximum and title; with 20 chapters and
        // currentPosition 4, the picker opens on 5 within 1 to 20.
        new ChapterPicker(this, new ChapterDownloadDateListener(this), currentPosition + 1, 1, total, rangeTitleA).show();
    }

    final void pickHideBeforeRange() {
        // The upper bound is currentPosition, the one-based number of the chapter just before the
        // current one; at index 4 the range is 1 to 4.
        new ChapterPicker(this, new ChapterSelectDateListener(this), 1, 1, currentPosition, rangeTitleB).show();
    }

    final void pickHideAfterRange() {
        int total = chapters.size();
        new ChapterPicker(this, new ChapterSelectRangeListener(this), currentPosition + 1, 1, total, rangeTitleB).show();
    }

    final void pickDeleteRange() {
        int total = chapters.size();
        new ChapterPicker(this, new ChapterSaveRangeListener(this), currentPosition + 1, 1, total, rangeTitleC).show();
    }

    /**
     * 上翻一个区域
     */
    private void scrollPageUp() {
        // Scrolls by one full list height, so one step moves roughly one screen of rows.
        int pageScrollSize = chapterListView.getHeight();
        ViewUtils.scrollMotion(chapterListView, -pageScrollSize);
        // postInvalidate asks for a redraw after the synthetic scroll.
        chapterListView.postInvalidate();
    }

    /**
     * 向下翻一个区域
     */
    private void scrollPageDown() {
        int pageScrollSize = chapterListView.getHeight();
        ViewUtils.scrollMotion(chapterListView, pageScrollSize);
        chapterListView.postInvalidate();
    }

    final void openPendingChapter() {
        // A negative pendingChapter means nothing is waiting, so nothing is opened.
        if (pendingChapter >= 0) {
            loadChapter(pendingChapter, false);
        }
    }

    /**
     * 下载中提醒
     */
    final void showDownloadingToast() {
        Toast.makeText(this, AareadApp.getResourceText(R.string.cb), Toast.LENGTH_SHORT).show();
    }

    private void showPendingMessage() {
        // Uses showMessage, so the text reaches the screen through uiHandler as message 205.
        showMessage(AareadApp.getResourceText(R.string.cc));
    }

    final void showUpdateOptions() {
        if (optionsDialog == null) {
            createOptionsDialog();
        }
        // Mode 1 is the one applyOptionsResult turns into updateBook; showClearOptions and
        // showRemoveAllOptions use modes 3 and 4 the same way.
        optionsDialog.showWithChapters(1, rangeTitleA, bookSavePath, chapters);
    }

    final void showClearOptions() {
        if (optionsDialog == null) {
            createOptionsDialog();
        }
        optionsDialog.showWithChapters(3, rangeTitleB, bookSavePath, chapters);
    }

    final void showRemoveAllOptions() {
        if (optionsDialog == null) {
            createOptionsDialog();
        }
        optionsDialog.showWithChapters(4, rangeTitleC, bookSavePath, chapters);
    }

    final void showAuthorDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.a4, null);
        ImageView coverImg = (ImageView) layout.findViewById(R.id.bl);

        Button dialogExit = (Button) layout.findViewById(R.id.d4);
        Button dialogSearch = (Button) layout.findViewById(R.id.d5);
        Button dialogRefresh = (Button) layout.findViewById(R.id.d6);
        // Reuses the bitmap loadCover decoded and falls back to the placeholder drawable if it is
        // missing or already recycled.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            coverImg.setImageResource(R.drawable.ck);
        } else {
            coverImg.setImageBitmap(coverBitmap);
        }
        // Each button listener gets dlg so that it can close the dialog itself.
        dialogExit.setOnClickListener(new DismissClickListener(this, dlg));
        dialogSearch.setOnClickListener(new ChapterDialogConfirmListener(this, dlg));
        dialogRefresh.setOnClickListener(new ChapterDialogCancelListener(this, dlg));

        dlg.setView(layout);
        dlg.show();
    }

    final void showSearchForChangeCover() {
        Intent intent = new Intent();
        // Opens the book search in cover-change mode for this book's save path and finishes this
        // screen.
        intent.setClass(getBaseContext(), BookSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchName", bookName);
        bundle.putBoolean("ischangecover", true);
        bundle.putString("booksavepath", bookSavePath);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    final void redownloadCover() {
        // Books without a remote path have nothing to fetch from, so the method returns before
        // touching the local cover.
        if (bookInfo.bookPath == null || bookInfo.bookPath.trim().length() == 0) {
            return;
        }
        // The old cover is cleared, its file deleted and its cache entry dropped before the
        // network check, so without a network the book is left with no cover.
        clearCover();
        String path = AppSettings.aaReadPath + File.separator + bookSavePath + File.separator + "book.img";
        BookFileUtil.removeBook(path);
        LargeBitmapCache.remove(path);
        
        if (!BookFileUtil.checkNetworkAndProxy(this)) {
            BookFileUtil.showSettingsDialog(this, AareadApp.getResourceText(R.string.t2), AareadApp.getResourceText(R.string.t1));
            return;
        }
        if (downloadService != null) {
            try {
                // The static flag is set before the task is queued.
                updatePending = true;
                downloadService.addTask(bookSavePath, bookInfo.bookName, null, 1, 0, 0);
                downloadService.startDownload();
            } catch (Exception ioe) {
            	ThrowableExtension.printStackTrace(ioe);
            }
        }
    }

    private void createOptionsDialog() {
        // The dialog style depends on whether the app runs in full-screen mode.
        optionsDialog = new ChapterSelectDialog(this, AppSettings.isFullShown ? R.style.h : R.style.g);
        optionsDialog.setOnDismissListener(new ChapterDismissListener(this));
    }

    final void applyOptionsResult() {
        // Reads the mode and the confirmed flag the dialog kept; a cancelled dialog or any mode
        // other than 1, 3 or 4 does nothing.
        int confirmType = optionsDialog.getType();
        if ((1 == confirmType) && optionsDialog.getConfirmed()) {
            bookSession.updateBook(this);
        } else if (3 == confirmType && optionsDialog.getConfirmed()) {
            bookSession.confirmClear(this);
        } else if ((4 == confirmType) && optionsDialog.getConfirmed()) {
            bookSession.confirmRemoveAll(this);
        }
    }

    final void openBook() {
        // The session performs the open and receives this activity as its context.
        bookSession.openBook(this);
    }

    private void selectChapter(int position) {
        try {
            // requestFocusFromTouch lets setSelection highlight the row even in touch mode, where
            // a plain selection would not show.
            chapterListView.requestFocus();
            chapterListView.requestFocusFromTouch();
            chapterListView.bringToFront();

            chapterListView.setSelection(position);
            // The adapter keeps its own selected index so it can mark the row when it draws it.
            chapterAdapter.setSelectedPosition(position);
            chapterListView.postInvalidate();
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    final void searchSelectedChapter() {
        // Same null guard as the context-menu path, for callers that arrive without a menu item.
        ChapterItem item = (ChapterItem) chapters.get(selectedPosition);
        if (item == null) {
            return;
        }
        openSearchForChapter(item);
    }

    /**
     * Packs the id under "msgid" and the text under "msg"; Handler.sendMessage can be called from
     * any thread, and uiHandler then handles the message on the main thread in posting order.
     */
    final void sendMessage(int id, String msg) {
        try {
            if (uiHandler != null) {
                Message message = uiHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("msg", msg);
                b.putInt("msgid", id);
                message.setData(b);
                uiHandler.sendMessage(message);
            }
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    public void showDownloadMenu() {
        try {
            if (serviceBound && downloadService != null) {
                // While the service reports an active download, only a toast is shown and the menu
                // stays closed.
                boolean downing = downloadService.isDownloading();
                if (downing) {
                    showDownloadingToast();
                    return;
                }
            }
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
        // The popup is built once; later calls toggle it, closing it when it is open and opening
        // it under actionButton when it is closed.
        if (moreMenu == null) {
            moreMenu = new StringPopup(this);
            moreMenu.addItems(getResources().getStringArray(R.array.n));
            moreMenu.setOnItemClickListener(moreMenuListener);
        }
        if (moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            moreMenu.show(actionButton);
        }
    }

    /**
     * 显示操作书籍章节的菜单
     */
    public void showChapterMenu(ChapterItem item, int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = AareadApp.getResourceText(R.string.ja);
        // The prompt ends with the chapter name in title brackets; each button listener gets the
        // row position so it knows which chapter to act on.
        String message = AareadApp.getResourceText(R.string.ca) + "《" + item.name + "》？";
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(AareadApp.getResourceText(R.string.bo), new ChapterSelectClickListener(this, position))
                .setNegativeButton(AareadApp.getResourceText(R.string.bv), new ChapterDeleteClickListener(this, position))
                .setNeutralButton(AareadApp.getResourceText(R.string.bt), new ConfirmClickListener(this)).show();
    }

    public void showMessage(String message) {
        // All status text is routed through message id 205 so it is shown on the main thread.
        sendMessage(205, message);
    }

    @Override
    public void beforeBookDelete() {
        // The adapter is detached before the list and adapter are cleared, so the view never draws
        // from emptied data.
        if (chapters != null) {
            chapterListView.setAdapter(null);
            chapterListView.postInvalidate();

            chapters.clear();
            chapterAdapter.clear();
            chapterAdapter.notifyDataSetChanged();
        }
        // Marks the book as gone so onResume does not reload or re-listen to it.
        bookDeleted = true;
    }

    @Override
    public void onBookDelete() {
        // Raises the global auto-update flag before finishing, as resetBook does for a new book.
        AppSettings.isAutoUpdateFlag = true;
        finish();
    }

    @Override
    public void onChapterFresh() {
        // onChapterFresh and onChapterUpdateAndOpen reach the main thread as messages 303 and
        // 1000, while onChapterUpdate calls reloadChapters directly.
        sendMessage(303, "");
    }

    @Override
    public void onChapterUpdate() {
        this.reloadChapters();
    }

    @Override
    public void onChapterUpdateAndOpen() {
        sendMessage(1000, "");
    }

    @Override
    public void onTrancate() {
        // The session reports a truncated book, which is rebuilt from the intent extras by
        // resetBook.
        resetBook();
    }

    @Override
    public void onSearchReset() {
    }

    @Override
    public void onSearchStart() {
        try {
            // If no service is bound, this call throws, and the catch below only logs it, so no
            // message is shown.
            downloadService.stopAll();
            sendMessage(205, AareadApp.getResourceText(R.string.t6));
        } catch (Exception ex) {
        	ThrowableExtension.printStackTrace(ex);
        }
    }

    @Override
    public void onSearchStop() {
        try {
            // Pauses rather than stops the service's downloads, then shows a status message.
            downloadService.pauseAll();
            sendMessage(205, AareadApp.getResourceText(R.string.t5));
        } catch (Exception ex) {
        	ThrowableExtension.printStackTrace(ex);
        }
    }

    final void reloadChapters() {
        // The static loading flag makes overlapping reloads return at once; it is set just before
        // the worker thread starts and cleared by showReloadedChapters or when starting fails.
        if (loading) {
            return;
        }
        try {
            if (bookSession != null) {
                loading = true;
                // Adapter, list and view are emptied before the thread refills the session, so the
                // list does not show rows that are about to change.
                chapterListView.setAdapter(null);
                chapterListView.postInvalidate();
                if (chapterAdapter != null) {
                    chapterAdapter.clear();
                    chapters.clear();
                    chapterAdapter.notifyDataSetChanged();
                }
                // ChapterLoadThread does the loading off the main thread.
                new ChapterLoadThread(this).start();
            }
        } catch (Exception ex) {
            loading = false;
        }
    }

    final void showReloadedChapters() {
        if (bookSession == null) {
            return;
        }
        // A missing BookInfo means the book can no longer be read, so the screen finishes and
        // reports the save path to its caller.
        bookInfo = bookSession.getBookInfo();
        if (bookInfo == null) {
            finishWithResult();
            return;
        }
        currentPosition = bookInfo.currentchapter;
        refreshInfoViews();
        chapterListView.setSelectionAfterHeaderView();
        // Reattaches the adapter only if reloadChapters had detached it; otherwise a change notice
        // is enough.
        if (chapterListView.getAdapter() == null) {
            chapterAdapter.notifyDataSetChanged();
            chapterListView.setAdapter(chapterAdapter);
        } else {
            chapterAdapter.notifyDataSetChanged();
        }
        selectChapter(bookInfo.currentchapter);
        // Clearing the flag last lets the next reload or update through only after the list has
        // been redrawn.
        loading = false;
    }

    final void exitActivity() {
        if (moveBookOnExit) {
            // For a cached book, BookMover asks where to save it, and ChapterSaveCallback receives
            // the result.
            new BookMover((Context) new WeakReference<>(this).get()).showSaveDialog(bookName, new ChapterSaveCallback(this));
        } else {
            finish();
        }
    }

    final void loadChapter(int position, boolean isAutoOpen) {
        ChapterItem chapter = (ChapterItem) this.chapters.get(position);
        if (chapter == null) {
            return;
        }
        // When the chapter has no current page or its files are not cached, the page list is
        // rebuilt from the service's JSON for that position.
        if (chapter.currentPage() == null || !chapter.isCached(bookSavePath)) {
            try {
                String result = downloadService.getChapterJson(bookSavePath, position);
                if (result != null) {
                    // The JSON holds "chaptername", "chapterurl" and a "paths" array of objects
                    // each with a "path"; pages is set to null first so addPage starts a fresh
                    // list.
                    JsonObject jo = new JsonObject(result);
                    chapter.name = jo.getString("chaptername");
                    chapter.dir = jo.getString("chapterurl");
                    chapter.pages = null;
                    JsonArray ja = jo.getJsonArray("paths");
                    for (int i = 0; i < ja.length(); i++) {
                        JsonObject page = ja.getJsonObject(i);
                        chapter.addPage(page.getString("path"));
                    }
                }
            } catch (Exception ex) {
            	ThrowableExtension.printStackTrace(ex);
            }
        }
        // Checked again after the refresh; with pendingChapter 7 and loadChapter(7) still
        // uncached, the waiting message is shown and pendingChapter goes back to -1.
        if (!chapter.isCached(bookSavePath)) {
            if (pendingChapter == position) {
                showPendingMessage();
                pendingChapter = -1;
            } else {
                // For any other uncached chapter, the pending mark is dropped and the chapter menu
                // is offered instead.
                pendingChapter = -1;
                try {
                    showChapterMenu(chapter, position);
                } catch (Exception e) {
                	ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            // A cached chapter is opened in the image reader at this position, and this screen
            // finishes.
            currentPosition = position;
            Intent intent = new Intent();
            intent.setClass(ChapterActivity.this, VipImageActivity.class);
            Bundle bundle = new Bundle();
            // Removing the listener before leaving keeps session callbacks from reaching a
            // finishing activity.
            bookSession.removeListener(this);
            bundle.putString("bookSavePath", bookSavePath);
            bundle.putString("bookName", bookName);
            bundle.putInt("position", currentPosition);
            bundle.putBoolean("isAuto", isAutoOpen);
            bundle.putBoolean("isfromchapter", false);
            intent.putExtras(bundle);
            // autoOpen is set to true, so if this activity instance is restored it again opens the
            // current chapter.
            autoOpen = true;
            startActivity(intent);
            finish();
        }
    }

    private void renameChapter(ChapterItem chapter) {
        final EditText input = new EditText(this);
        // The field starts with the current name; ChapterRenameClickListener receives both the
        // input and the chapter.
        input.setText(chapter.name);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = AareadApp.getResourceText(R.string.cl);
        builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(input)
                .setPositiveButton(AareadApp.getResourceText(R.string.jd), new ChapterRenameClickListener(this, input, chapter))
                .setNegativeButton(AareadApp.getResourceText(R.string.jb), null);
        builder.show();
    }

    final void applyChapterJson(JsonObject jo) {
        try {
            // Same parsing as in loadChapter, except that the target position comes from the JSON;
            // a position outside the list throws, which the catch below logs.
            int position = jo.getInt("position");
            ChapterItem chapter = (ChapterItem) chapters.get(position);
            chapter.name = jo.getString("chaptername");
            chapter.dir = jo.getString("chapterurl");
            chapter.pages = null;
            JsonArray ja = jo.getJsonArray("paths");
            for (int i = 0; i < ja.length(); i++) {
                JsonObject page = ja.getJsonObject(i);
                chapter.addPage(page.getString("path"));
            }
            // Notifies the adapter so the list redraws with the new name.
            chapterAdapter.notifyDataSetChanged();
            chapterListView.postInvalidate();
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    final void showAlert(String title, String message) {
        // CancelClickListener runs when the single button is pressed.
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(AareadApp.getResourceText(R.string.jd), new CancelClickListener(this))
                .create().show();
    }

    private void scrollByDirection(int direction) {
        // Any negative value pages up, and zero or positive pages down.
        if (direction < 0) {
            scrollPageUp();
        } else {
            scrollPageDown();
        }
    }

    private void scrollBy(int value) {
        // On an e-ink device with the key-swap setting on, the sign flips, so 1 becomes -1 and the
        // list pages up.
        if (AppSettings.isChangeEinkKey && DeviceUtil.isEinkDevice) {
            value *= -1;
        }
        scrollByDirection(value);
    }

    private void openSearchForChapter(ChapterItem chapter) {
        Intent intent = new Intent();
        intent.setClass(getBaseContext(), BookSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("searchName", bookName);
        // Passes selectedPosition instead of looking the chapter up again; the chapter's name and
        // the save path go along with it.
        bundle.putInt("position", selectedPosition);
        bundle.putBoolean("issignalchapter", true);
        bundle.putString("chapterName", chapter.name);
        bundle.putString("booksavepath", bookSavePath);
        AareadApp app = (AareadApp) getApplicationContext();
        // Stores a new download task holding the current book info and chapter list in the
        // application object so the search screen can reach them after this activity finishes.
        app.downloader = new BookDownloadTask(bookSavePath, bookName);
        app.downloader.setBookAndChapters(bookInfo, chapters);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    final void searchByName(String name) {
        Intent intent = new Intent();
        intent.setClass(this, BookSearchActivity.class);
        Bundle bundle = new Bundle();
        // Only the name is passed, so the search starts without a link to this book.
        bundle.putString("searchName", name);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    final void showAuthorEditDialog() {
        final EditText input = new EditText(this);
        // Prefills the current author; AuthorEditClickListener gets the input field to read the
        // edited text.
        input.setText(bookInfo.author);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = AareadApp.getResourceText(R.string.ck);
        builder.setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(input)
                .setPositiveButton(AareadApp.getResourceText(R.string.jd), new AuthorEditClickListener(this, input))
                .setNegativeButton(AareadApp.getResourceText(R.string.jb), null);
        builder.show();
    }

    private void showChapterInfo(int position) {
        ChapterItem chapter = (ChapterItem) chapters.get(position);
        // The session shows the chapter's details, with this activity as context.
        bookSession.openChapter(this, chapter);
    }

    final void initBookSession() {
        /**
         * 如果打开的书是缓存的,需要转移位置
         */
        if (bookSavePath != null && bookSavePath.startsWith("cache") && !dataLoaded) {
            moveBookOnExit = true;
        }
        chapterListView.setAdapter(null);
        chapterListView.postInvalidate();
        // Each call replaces the session and registers this activity as its listener.
        bookSession = new BookDownloadTask(bookSavePath, bookName);
        bookSession.addListener(this);

        if (this.fromSearch) {
            // From a search without overChapter, the adapter is built now and the session
            // truncates the book, which leads to onTrancate; every other case loads the book on a
            // worker thread.
            if (overChapter) {
                loadBookAsync();
            } else {
                chapters = bookSession.getChapters();
                chapterAdapter = new ChapterListAdapter(this, R.layout.w, chapters);
                chapterAdapter.setCurrentTitle(bookSavePath);
                bookSession.truncateBook(this);
            }
        } else {
            loadBookAsync();
        }
    }

    private void loadBookAsync() {
        // ChapterRunThread does the load off the main thread.
        Thread thread = new ChapterRunThread(this);
        thread.start();
    }

    final void clearAllChapters() {
        try {
            // Sets the loading flag before clearing; message 2 is posted even if clearing failed,
            // after the flag has been reset.
            loading = true;
            bookSession.clearChapters();
        } catch (Exception ioe) {
        	ThrowableExtension.printStackTrace(ioe);
            loading = false;
        }
        sendMessage(2, "");
    }

    private void unbindDownloadService(boolean stop) {
        // The callback is unregistered only while it is registered, and serviceBound is cleared
        // even if unregistering fails.
        if (serviceBound) {
            try {
                if (downloadService != null) {
                    downloadService.unregisterCallback(downloadCallback);
                }
            } catch (RemoteException re) {
            	ThrowableExtension.printStackTrace(re);
            }
            serviceBound = false;
        }
        // Only a full stop ends the binding itself and drops the service reference; onPause keeps
        // the connection.
        if (stop) {
            this.unbindService(serviceConnection);
            downloadService = null;
        }
    }

    final void showTitle(String title) {
        // Marks the screen as ready again, shows the title text, closes the progress dialog and
        // hides the overlay panel.
        sReady = true;
        messageView.setText(title);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (chapterPanel.getVisibility() == View.VISIBLE) {
            chapterPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 显示章节列表
     */
    final void showChapterList() {

        // A new adapter is built each time, so the old one is detached first.
        if (chapterListView.getAdapter() != null) {
            chapterListView.setAdapter(null);
            chapterListView.postInvalidate();
        }
        chapters = bookSession.getChapters();
        chapterAdapter = new ChapterListAdapter(this, R.layout.w, chapters);
        chapterAdapter.setCurrentTitle(bookSavePath);
        bookInfo = bookSession.getBookInfo();
        // Without BookInfo the screen finishes and reports the save path, as showReloadedChapters
        // does.
        if (bookInfo == null) {
            finishWithResult();
            return;
        }
        currentPosition = bookInfo.currentchapter;
        refreshInfoViews();
        chapterListView.setSelectionAfterHeaderView();
        if (chapterListView.getAdapter() == null) {
            chapterAdapter.notifyDataSetChanged();
            chapterListView.setAdapter(chapterAdapter);
        }
        // 设置监听器
        chapterListView.setOnItemClickListener(chapterClickListener);
        chapterListView.setOnItemLongClickListener(chapterLongClickListener);
        chapterListView.setOnCreateContextMenuListener(new ChapterContextMenuListener(this));
        bookSession.addListener(this);
        // Clears the loading flag before the optional auto-open, which may start another screen
        // and finish this one.
        loading = false;

        if (autoOpen) {
            loadChapter(bookInfo.currentchapter, true);
        } else {
            selectChapter(bookInfo.currentchapter);
        }

        // After a search with overChapter, downloads are queued at once: the whole book when
        // downAll is set, otherwise a range from the current chapter to the last index.
        if (overChapter) {
            try {
                if (downAll) {
                    if (loadingDialog != null) {
                        loadingDialog.showPreparing();
                    }
                    downloadService.addAllTask(bookSavePath, bookInfo.bookName, bookInfo.bookPath);
                    downloadService.startDownload();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.showPreparing();
                    }
                    // With 50 chapters and current chapter 10, the range is 10 to 49.
                    downloadService.addTask(bookSavePath, bookInfo.bookName, bookInfo.bookPath, 3, bookInfo.currentchapter, chapters.size() - 1);
                    downloadService.startDownload();
                }
            } catch (Exception ioe) {
            	ThrowableExtension.printStackTrace(ioe);
            }
        }
    }

    final void openCurrentChapter() {
        try {
            // Does nothing for an empty list or a missing BookInfo.
            if (chapters.size() > 0 && bookInfo != null) {
                loadChapter(bookInfo.currentchapter, true);
            }
        } catch (Exception ex) {
        	ThrowableExtension.printStackTrace(ex);
        }
    }

    final void updateBookStatus(boolean checked) {
        BookInfo temp = new BookInfo();
        // Reads the stored status from disk into a scratch BookInfo instead of trusting the
        // in-memory copy.
        BookFileUtil.loadBookStatus(bookSavePath, temp);
        int status = temp.status;
        // Writes only when the box disagrees with the stored status: 0 with the box unchecked
        // becomes 1, and any nonzero value with the box checked becomes 0; for example a stored 2
        // with the box checked is saved as 0, and with the box unchecked nothing changes.
        if (status == 0) {
            if (!checked) {
                status = 1;
            } else {
                return;
            }
        } else {
            if (checked) {
                status = 0;
            } else {
                return;
            }
        }
        this.bookInfo.status = status;
        temp.status = status;
        try {
            BookFileUtil.saveBookState(bookSavePath, temp);
        } catch (IOException ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    private void bindDownloadService() {
        // Posts message 302 before binding, so the handler runs it later on the main thread.
        sendMessage(302, "");
        if (downloadService == null) {
            Intent intent = new Intent();
            // startService comes before binding so the service keeps running after this activity
            // unbinds; serviceBound stays false on this path.
            intent.setClass(this, UpdateService.class);
            startService(intent);
            this.bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            try {
                // With a service already known, only the callback is registered; if the service is
                // gone, both fields are reset so the next resume binds again.
                downloadService.registerCallback(downloadCallback);
                serviceBound = true;
            } catch (RemoteException ex) {
                downloadService = null;
                serviceBound = false;
            	ThrowableExtension.printStackTrace(ex);
            }
        }
    }

    private void resetBook() {
        // The new BookInfo takes its remote path, author, dates and content from the launching
        // intent's extras.
        Bundle extras = getIntent().getExtras();
        // 创建新的书籍信息
        bookInfo = new BookInfo();
        bookInfo.bookName = bookName;
        bookInfo.bookPath = extras.getString("bookPath");
        bookInfo.author = extras.getString("bookAuthor");
        bookInfo.lastdate = extras.getString("bookLastdate");
        bookInfo.lastupdate = extras.getString("bookLastupdate");
        bookInfo.content = extras.getString("bookContent");
        // The modify time is saved with 0L before the version and current chapter are set.
        BookFileUtil.saveModifyTime(bookSavePath, bookInfo, 0L);

        bookInfo.version = "2.0";
        bookInfo.currentchapter = 0;
        bookSession.setBookInfo(bookInfo);

        // The list is cleared in place, so the adapter keeps pointing at the same list and stays
        // consistent.
        if (chapters != null) {
            chapters.clear();
            chapterAdapter.notifyDataSetChanged();
        }
        // Saves the reset book through the session before the adapter is reattached and listeners
        // are set.
        bookSession.saveBook();
        if (chapterListView.getAdapter() == null) {
            chapterListView.setAdapter(chapterAdapter);
        }
        // 设置监听器
        chapterListView.setOnItemClickListener(chapterClickListener);
        chapterListView.setOnItemLongClickListener(chapterLongClickListener);
        chapterListView.setOnCreateContextMenuListener(new ChapterContextMenuListener(this));
        refreshInfoViews();
        if (downloadService != null) {
            try {
                // A new book also raises the global auto-update flag; both newBook and changeUrl
                // queue the same full task, and otherwise the session only refreshes and a toast
                // is shown.
                if (this.newBook) {
                    AppSettings.isAutoUpdateFlag = true;
                    if (loadingDialog != null) {
                        loadingDialog.showPreparing();
                    }
                    downloadService.addTask(bookSavePath, bookInfo.bookName, bookInfo.bookPath, 1, 0, 0);
                    downloadService.startDownload();
                } else if (this.changeUrl) {
                    if (loadingDialog != null) {
                        loadingDialog.showPreparing();
                    }
                    downloadService.addTask(bookSavePath, bookInfo.bookName, bookInfo.bookPath, 1, 0, 0);
                    downloadService.startDownload();
                } else {
                    bookSession.refreshBook(this);
                    Toast.makeText(this, AareadApp.getResourceText(R.string.cm), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ioe) {
            	ThrowableExtension.printStackTrace(ioe);
            }
        }
    }

    private void finishWithResult() {
        Bundle bundle = new Bundle();
        bundle.putString("booksavepath", bookSavePath);
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        // setResult replaces the earlier code, so the caller receives 9 along with the save path.
        setResult(9, mIntent);
        finish();
    }

    private void releaseResources() {
        try {

            // The adapter is detached from the view before the list and adapter are cleared.
            if (chapterListView != null) {
                chapterListView.setAdapter(null);
                chapterListView = null;
            }
            if (chapters != null) {
                chapters.clear();
            }
            if (chapterAdapter != null) {
                chapterAdapter.clear();
            }
            if (bookSession != null) {
                bookSession.reset();
            }

            // The session is reset before the reference is dropped; the handler is emptied and
            // nulled so later sendMessage calls do nothing.
            bookSession = null;
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            if (chapterAdapter != null) {
                // The adapter's drawables are recycled before the adapter is dropped.
                chapterAdapter.recycleDrawables();
                chapterAdapter = null;
            }
            try {
                clearCover();
            } catch (Exception ex) {
            	ThrowableExtension.printStackTrace(ex);
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
            siteInfo = null;
            bookSession = null;
            chapters = null;
            AppSettings.noOp();
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    private SiteInfo findSiteInfo() {
        // Looks the site up from the book's remote path and caches the result in siteInfo.
        this.siteInfo = Sitemanager.findSiteInfo(bookInfo.bookPath);
        return siteInfo;
    }

    private void clearCover() {
        if (coverView != null) {
            // The view lets go of the bitmap before it is recycled, so it never draws a recycled
            // bitmap.
            coverView.setImageBitmap(null);
        }
        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            coverBitmap.recycle();
        }
        coverBitmap = null;
    }

    final void loadCover() {
        clearCover();
        try {
            if (coverView != null && bookInfo != null) {
                String coverAddress = AppSettings.aaReadPath + File.separator + bookSavePath + File.separator + "book.img";
                // Decodes book.img scaled toward the cover view's current size; if decoding fails
                // or gives a recycled bitmap, the placeholder is shown, and any exception is
                // swallowed.
                coverBitmap = BookFileUtil.decodeSampledFile(coverAddress, coverView.getWidth(), coverView.getHeight());
                if (coverBitmap == null || coverBitmap.isRecycled()) {
                    coverView.setImageResource(R.drawable.ck);
                } else {
                    coverView.setImageBitmap(coverBitmap);
                }
            }
        } catch (Exception e) {
        }
    }

    private void refreshInfoViews() {
        try {
            if (bookInfo == null) {
                return;
            }
            // The save path serves as the title unless it is a cache path, in which case the book
            // name is shown.
            if (bookSavePath != null && !bookSavePath.startsWith("cache")) {
                titleView.setText(bookSavePath);
            } else {
                titleView.setText(bookInfo.bookName);
            }
            String author = AareadApp.getResourceText(R.string.cn);
            if (bookInfo.author != null && bookInfo.author.length() > 0) {
                author = bookInfo.author;
                // A stored text "null" counts as no author, and the unknown-author text is shown.
                if (author.equals("null")) {
                    author = AareadApp.getResourceText(R.string.cn);
                }
            }
            authorView.setText(AareadApp.getResourceText(R.string.bw) + author);
            // For a non-empty list, the count is followed by the one-based current chapter; 20
            // chapters at index 4 show 20 and then 5.
            if (chapters.size() == 0) {
                chapterCountView.setText(AareadApp.getResourceText(R.string.c8) + chapters.size());
            } else {
                chapterCountView.setText(AareadApp.getResourceText(R.string.c8) + chapters.size() + AareadApp.getResourceText(R.string.c9) + (currentPosition + 1));
            }
            // The site lookup runs once; later calls reuse the cached siteInfo.
            if (this.siteInfo == null) {
                this.siteInfo = findSiteInfo();
            }
            if (siteInfo != null) {
                String siteName = siteInfo.getName();
                siteNameView.setText(AareadApp.getResourceText(R.string.c1) + siteName);
                String address = siteInfo.getAddress();
                // Books whose site address is on this fixed list of hosts get a long toast with a
                // fixed resource text each time the info is refreshed.
                if (address.equals("www.qidian.com") || address.equals("qidian.com") || address.equals("www.tadu.com") || address.equals("www.17k.com")
                        || address.equals("book.zongheng.com") || address.equals("vip.book.sina.com.cn") || address.equals("chuangshi.qq.com")) {
                    Toast.makeText(this, AareadApp.getResourceText(R.string.c_), Toast.LENGTH_LONG).show();
                }
            } else {
                siteNameView.setText(AareadApp.getResourceText(R.string.c1) + AareadApp.getResourceText(R.string.cn));
            }
            String status;
            if (bookInfo.status == 0) {
                status = AareadApp.getResourceText(R.string.c2);
                statusCheckBox.setChecked(true);
            } else {
                status = AareadApp.getResourceText(R.string.c2);
                statusCheckBox.setChecked(false);
            }
            statusView.setText(status);
            updateTimeView.setText(AareadApp.getResourceText(R.string.by) + bookInfo.lastupdate);
            loadCover();
            // When the status is 0, a remote path is set and no site matches it, an alert with
            // siteMissingMessage is shown.
            if (bookInfo.status == 0 && siteInfo == null && (bookInfo.bookPath != null && bookInfo.bookPath.trim().length() > 0)) {
                showAlert(AareadApp.getResourceText(R.string.d4), siteMissingMessage);
            }
        } catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }
}
