/*
 * Holds the reader's settings and shared runtime state as static fields, fills them from the
 * "aareaderconfig" and "bgconfig<N>" SharedPreferences, and pushes them onto activity windows.
 * loadAppPath picks the book folder (storage detection, then an "apppath" override),
 * loadAllPreferences reads every stored key, and applyBgConfig then copies one background profile
 * into the colour, brightness and image fields that applyActivityDisplay and applyScreenNet apply
 * to a Window. findRootItems scans mounted storage for aaRead folders and describes each one as a
 * RootItem keyed by canonical path. Lazy caches keep background and page bitmaps and two HTTP
 * clients, each paired with its own recycle or shutdown call; only the four HTTP client methods
 * are synchronized.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.config.BgItem;
import com.torberix.config.BgManager;
import com.torberix.config.RootItem;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookTool;
import com.torberix.util.DeviceUtil;
import com.torberix.util.Logger;
import com.aareades.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.CookieSpecFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Every member is static, so each value exists once per process and a write from any screen is
 * seen by all other readers. Apart from the HTTP client getters and shutdowns, no access is
 * synchronized.
 */
public class AppSettings
{
    /**
     * Set by loadAllPreferences to the application context rather than an Activity, so holding it
     * statically does not pin a screen; it stays null until that method has run.
     */
    public static Context appContext;

    public static float defaultLineScale = 1.4f;
    public static boolean isLoadingPage = false;
    public static boolean isAutoOpenLast = false;//自动打开最后阅读的书籍
    public static boolean isClassicStyle = false;//切换经典样式
    public static boolean isBusy = false;
    public static int[] pageBuffer = new int[4096];
    public static boolean isRefreshing = false;
    public static String defaultText = "";
    public static boolean isFirstStart = true;
    public static boolean isUseElink = true;
    public static boolean isChangeEinkKey = false;
    public static boolean isForceNook = false;
    public static boolean isReadingMode = false;
    public static boolean isShowSignal = true;
    public static boolean isBoyueStatus = false;
    public static boolean isSiteStatus = false;
    /**
     * Starts at 0 and is never assigned in this class, so until it is set the version checks here
     * treat the device as the oldest: isHardware is forced false, the KitKat storage scans and the
     * legacy filter are skipped, and isAboveVersion4 returns false. applyStatusBar reads
     * Build.VERSION.SDK_INT directly instead.
     */
    public static int sdkVersion = 0;
    public static boolean isHideRead = false;//隐藏已阅读过的书籍
    public static boolean isTouchScale = true;
    public static boolean isShowTest = false;//显示测试按钮
    public static boolean isDebugMode = false;
    public static boolean isTestMode = false;
    public static boolean isValueKey = true;//启用音量键翻页
    public static boolean isWireKey = true;//启用耳机按键翻页
    public static boolean isWapsChecked = false;
    public static float fontScaleBase = 0f;
    /**
     * Starting values only: loadStoragePaths replaces aaReadPath with the detected book folder
     * (and sdcardRoot whenever it reaches the mounted-storage branch), and loadAppPath can then
     * override aaReadPath again with the stored "apppath".
     */
    public static String sdcardRoot = "/sdcard/";
    public static String aaReadPath = "/sdcard/aaRead";
    public static String assortFileName = "assort.json";
    public static String chmBookFileName = "chmbook.json";
    public static String localFlagFileName = "local.flage";
    public static String backConfigFileName = "backcfg.json";
    public static String bookRuleFileName = "book.rule";
    public static int tunPageMode = 0;//翻页模式
    public static boolean isShowWaps = false;
    public static boolean isWapsShown = false;
    public static boolean isWapsReady = false;
    public static boolean isAutoUpdate = true;//自动升级
    public static boolean isAutoUpdateFlag = true;
    public static boolean isNetworkAvailable = true;
    public static String proxyHost = "10.0.0.172";//代理主机
    public static int proxyPort = 80;//代理端口
    /**
     * useProxy and isFastTimeout are read only inside createHttpClient, so a change reaches a
     * cached client only after its shutdown method clears it and the next getter builds a new one.
     */
    public static boolean useProxy = false;//使用代理
    public static boolean isFastTimeout = false;//快速超时
    public static boolean isShowImage = true;//显示图片
    public static boolean isKeepLine = true;//保持行距
    public static boolean isTouchFontScale = true;//手势缩放文字
    /**
     * The loaders store this as a string under "fontScale" and parse it with Float.parseFloat, so
     * a non-numeric stored value throws out of the loader; a missing key gives baseScale * 1.6,
     * which is 1.6 with the initial baseScale of 1.0.
     */
    public static float fontScale = 3;
    public static float listScale = 1.0f; //目录字体
    public static boolean isChapterFirst = false;
    public static float lineScaleY = 1.5f;
    public static float baseScale = 1.0f;
    public static float zoomScale = 1.0f;
    public static float titleSize = 78.0f;
    public static float marginScale = 0.2f;
    /**
     * Starts at defaultLineScale (1.4); the loaders then replace it with the stored "titleScale"
     * or baseScale * 1.2 = 1.2, while saveFontScales fills a missing key with baseScale * 1.4, so
     * the default a later load sees depends on whether saveFontScales ran first.
     */
    public static float titleScale = defaultLineScale;
    public static int padLeft = 20;
    public static int padRight = 20;
    public static int padTop = 10;
    public static int padBottom = 10;
    public static int padTailBottom = 5;
    public static int padTailLeft = 5;
    public static int padTailRight = 5;
    public static int stageDis = 10;
    public static int margin = 20;
    public static int lineDis = 5;
    public static int wordDis = 1;
    public static int hzMode = 0;
    public static boolean useSdcardFont = false;//使用Sdcard中字体文件
    public static String fontPath = "";//字体路径
    public static boolean isBold = false; //粗体
    public static int columnCount = 2;
    public static int fontSizeDp = 24;
    public static boolean isShowStatus = true;
    public static boolean isShowAd = true; //显示广告条

    /**
     * Holds a full ARGB colour, not an index: applyBgConfig copies BgItem.colorBack into it and
     * isSmallScreen converts it to a gray level through getGrayscale.
     */
    public static int bgColorIndex = 0xFFFFFFFF;
    public static int textColor = 0xFF000000;
    public static boolean isBgCustom = true;
    public static boolean isShowBgAlt = true;
    public static boolean isAutoPage = false;



    /**
     * Codes read by applyOrientation: 0 follows the sensor, 1 forces portrait, 2 forces landscape;
     * any other value leaves the activity's requested orientation unchanged.
     */
    public static int screenDir = 1;
    public static int appIcon = 0;
    public static int defaultPage = 0;
    public static int bookSort = 1;
    /**
     * applyBgConfig replaces this through getRawIdByStyle only when the selected profile uses an
     * image, so with a colour-only profile the previous value stays.
     */
    public static int bgResId = R.raw.e;
    public static int bgAlpha = 2;

    //壁纸是否使用全路径
    public static boolean isBgImage = false;
    public static String bgImagePath = "";

    public static boolean isSysLight = true;
    public static int brightnessPercent = 50;
    public static int brightnessStep = 1;
    public static boolean isFullScreenBg = true;
    public static boolean isAppSysLight = true;
    public static boolean isFullShown = false;
    public static boolean isDeepInStatus = true;
    /**
     * On the 0–255 scale: applyBgConfig computes 255 * brightnessPercent / 100, so 50 percent
     * gives 127.5, which setScreenBrightness truncates to 127 and applyButtonBrightness divides by
     * 255 to get 0.5.
     */
    public static float brightnessValue = 200.0f;
    /**
     * Lazily decoded caches, one per surface. Each getter decodes again when its field is null or
     * already recycled, so a bitmap obtained before the matching recycle call must not be drawn
     * afterwards, since Android rejects drawing a recycled bitmap.
     */
    protected static Bitmap pageBgBitmap = null;
    protected static Bitmap listBgBitmap = null;
    protected static Bitmap shelfBgBitmap = null;
    protected static Bitmap menuBgBitmap = null;
    public static boolean isScrolling = false;
    public static int scrollCount = 0;
    public static boolean isScrollPaused = false;
    public static boolean isAutoScroll = false; //自动滚屏
    public static boolean isScreenKeepOn = true;
    public static boolean isBgOptionOn = false;
    public static boolean isBgSubOptionOn = false;
    /**
     * Starts at 50, but applyBgConfig stores a fraction here: the profile's dbVal divided by 100
     * after raising it to at least 10, so the value is never below 0.1 once a profile is applied.
     */
    public static float brightnessScale = 50f;
    public static boolean isBrightnessLocked = false;
    public static boolean isAutoDis = true; //自动段落

    public static boolean isFixDis = true;
    public static boolean isFullScreen = true; //全屏
    public static boolean isMenuFullScreen = false; //弹出菜单全屏
    public static boolean isDeepInMode = true;
    public static boolean isShowTitle = true;
    public static boolean isShowTitle1 = true;
    public static boolean isShowTitle2 = true;
    public static boolean isShowTitle3 = true;
    public static boolean isShowTail = true;
    public static boolean isShowTailTime = true;
    public static boolean isShowTailBookName = true;
    public static boolean isShowTailBattery = true;
    public static boolean isShowScroller = true;
    public static boolean isScrollerMove = true;
    public static boolean isShowLocal = true;
    
    /**
     * Starts at 30, but both loaders read "searchthreadsnew" with a default of 4 and cut anything
     * above 10 down to 10; there is no lower bound, so a stored 0 or negative value passes
     * through.
     */
    public static int searchThreads = 30;
    public static boolean isShowPageLoad = true;
    /**
     * Read from "downloadthreadsnew" with a default of 3 and capped at 5 by both loaders; like
     * searchThreads it has no lower bound.
     */
    public static int downloadThreads = 3;

    public static boolean isHardware = true;
    public static int workerCount = 4;

    public static int retryCount = 3;

    public static boolean isFavIcons = true;
    public static boolean isHisIcons = true;
    public static boolean isBookIcons = true;

    public static int listPosition = 0;

    public static int listOffset = 0;



    /**
     * Two independent lazily built clients, each with its own pooled connection manager:
     * getHttpClient and shutdownHttpClient manage httpClient, getDefaultHttpClient and
     * shutdownDefaultHttpClient manage defaultHttpClient, so shutting one down leaves the other
     * running.
     */
    private static DefaultHttpClient defaultHttpClient = null;
    private static DefaultHttpClient httpClient = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;



    public static String styleName = "";

    public static int bgMode = 1;

    public static int sjIndex = 1;
    public static String styleDir = "style/default";
    /**
     * The loaders turn moveSpeed 0, 1, 2 into moveScale, but with different tables:
     * loadAllPreferences gives 0.6, 1.2, 2.4 and loadPreferences gives 1.0, 2.0, 3.0; any other
     * value takes the middle entry. The scale in force therefore depends on which loader ran last.
     */
    public static int moveSpeed = 1;
    public static float moveScale = 1.2f;

    /**
     * Read from "updMode" by loadAllPreferences, which also hands it to PageEventSwitch.setMode;
     * loadPreferences leaves both untouched.
     */
    public static int updMode = 1;
    public static int updInterval = 10;

    public static boolean isShowToolbar = true;
    public static boolean isShowMenuBar = false;
    public static boolean isAntiAlias = true;
    public static boolean isAlwaysDown = false;
    public static boolean isDisableTune = false;
    public static boolean isExitDialog = true;
    public static boolean isAutoDbc = true;

    public static boolean noCovertLetters = true;
    public static boolean covertSignal = false;
    public static boolean isCenterAlign = false;
    public static boolean isReturnList = false;
    public static int tapIndex = -1;
    public static boolean isSoundOn = true;
    //语音参数
    public static boolean useSpeech = false;
    public static float speechRate = 1.0f;
    public static boolean usePitch = false;
    public static float pitchRate = 1.0f;
    public static int setTime = 10;
    public static boolean isSetOnTime = false;

    public static boolean showRuleModify = false;
    public static boolean isSpeaking = false;
    public static boolean allowRepeat = false;
    public static String lastBookPath = null;
    public static String lastChapterUrl = null;

    public static boolean isChmServerOn = false;

    /**
     * Host and port are kept as strings, read from "configChmIp" and "configChmPort" by both
     * loaders with these same defaults; no parsing or validation happens here.
     */
    public static String chmIp = "127.0.0.1";
    public static String chmPort = "10737";

    /**
     * The loaders keep these exact strings as defaults for the "headBiaodian" and "tailBiaodian"
     * keys; a stored preference replaces the whole set rather than adding to it.
     */
    public static String headPunctuation = "$([{£¥·‘“〈《「『【〔〖〝﹙﹛﹝＄（．［｛￡￥";
    public static String tailPunctuation = "!%),.:;>?]}¢¨°·ˇˉ―‖’”…‰′″›℃∶、。〃〉》」』】〕〗〞︶︺︾﹀﹄﹚﹜﹞！＂％＇），．：；？］｀｜｝～￠";

    public static boolean isDrawLine = false;
    public static int drawLineDis = 12;
    public static int drawLineHeight = 2;
    public static int drawLineWidth = 5;
    /**
     * Read from "tunpagespeed" (default 1000) by both loaders, each of which calls
     * Scroller2.initDurationScale only after storing it.
     */
    public static int tunPageSpeed = 1000;


    //设置页面生成文件方式
    public static boolean createFileByJava = false;

    //aaRead目录是否存在
    public static boolean isStorageExists = true;
    //aaRead目录状态是否改变
    public static boolean isStorageChanged = false;

    private static int lastIndex = -1;
    
    //网络阅读按钮显示设置
    public static boolean isShowNetDec = true;                // 减号按钮是否显示
    public static boolean isShowNetAdd = true;                // 加号按钮是否显示
    public static boolean isShowNetShare = true;             // Share按钮是否显示
    public static boolean isShowNetPrev = true;              // 上一页按钮是否显示
    public static boolean isShowNetNext = true;              // 下一页按钮是否显示
    public static boolean isShowNetPlay = true;                // 播放按钮是否显示
    public static boolean isShowNetFav = true;         // 书签按钮是否显示
    public static boolean isShowNetProgress = true;// 章节进度按钮是否显示
    public static boolean isShowNetBooks = true;             // 目录按钮是否显示
    public static boolean isShowNetMenu = true;                // 菜单按钮是否显示
    public static boolean isShowNetMode = true;        // 模式切换按钮是否显示
    public static boolean isShowNetPage = true;        // 翻页设置按钮是否显示
    public static boolean isShowNetSound = true;                // 声音按钮是否显示
    public static boolean isShowNetLand = true;               // 强制横屏按钮是否显示
    
    // 网络阅读按钮显示顺序配置
    public static int netDecOrder = 0;
    /**
     * Ten of the fourteen net buttons have an order slot; mode, page, sound and land have only a
     * visibility flag. loadNetButtonSettings fills these from "show_net_button_<name>_order"
     * without checking range or duplicates.
     */
    public static int netAddOrder = 1;
    public static int netShareOrder = 2;
    public static int netPrevOrder = 3;
    public static int netNextOrder = 4;
    public static int netPlayOrder = 5;
    public static int netFavOrder = 6;
    public static int netProgressOrder = 7;
    public static int netBooksOrder = 8;
    public static int netMenuOrder = 9;
    
    //本地书籍按钮显示设置变量声明
    public static boolean isShowLocDec = true;     // 减号按钮是否显示
    public static boolean isShowLocAdd = true;             // 加号按钮是否显示
    public static boolean isShowLocPlay = true;            // Play按钮是否显示
    public static boolean isShowLocSearch = true;        // 搜索按钮是否显示


    public static boolean isShowLocPrev = true;        // 上一页按钮是否显示
    public static boolean isShowLocNext = true;        // 下一页按钮是否显示
    public static boolean isShowLocMenu = true;        // 菜单按钮是否显示

    public static boolean isShowLocProgress = true;// 进度按钮是否显示
    public static boolean isShowLocFav = true;     // 书籍封面按钮是否显示
    public static boolean isShowLocShare = true;         // Share按钮是否显示
    public static boolean isShowLocBookFav = true;// 书签按钮是否显示
    public static boolean isShowLocRet = true;          // Ret按钮是否显示
    public static boolean isShowLocMode = true;              // 模式切换按钮是否显示
    public static boolean isShowLocPage = true;        // 翻页按钮是否显示
    public static boolean isShowLocSound = true;
    public static boolean isShowLocLand = true;
    
    // 按钮显示顺序配置
    public static int locDecOrder = 0;         // 减号按钮显示顺序
    /**
     * Twelve of the sixteen local buttons have an order slot; mode, page, sound and land have
     * none. loadLocButtonSettings reads them from "show_loc_button_<name>_order" without checking
     * range or duplicates.
     */
    public static int locAddOrder = 1;         // 加号按钮显示顺序
    public static int locPlayOrder = 2;       // Play按钮显示顺序
    public static int locSearchOrder = 3;   // 搜索按钮显示顺序
    public static int locPrevOrder = 4;       // 上一页按钮显示顺序
    public static int locNextOrder = 5;       // 下一页按钮显示顺序
    public static int locMenuOrder = 6;       // 菜单按钮显示顺序
    public static int locProgressOrder = 7; // 进度按钮显示顺序
    public static int locFavOrder = 8;     // 书籍封面按钮显示顺序
    public static int locShareOrder = 9;         // Share按钮显示顺序
    public static int locBookFavOrder = 10; // 书签按钮显示顺序

    public static int locRetOrder = 11;        // Ret按钮显示顺序

    /**
     * Maps a profile image index to an R.raw entry: 0 gives e, 1 gives b, 2 gives c, 3 gives d and
     * 5 gives f. Index 4, a negative index or any other unmatched value keeps the initial R.raw.e.
     */
    public static int getRawIdByStyle(int styleId)
    {
        int resId = R.raw.e;
        switch (styleId)
        {
        case 0:
            resId = R.raw.e;
            break;
        case 1:
            resId = R.raw.b;
            break;
        case 2:
            resId = R.raw.c;
            break;
        case 3:
            resId = R.raw.d;
            break;
        case 5:
            resId = R.raw.f;
            break;
        }
        return resId;
    }

    /**
     * Decodes R.drawable.by through BookFileUtil.decodeResource with RGB_565, which stores two
     * bytes per pixel and no alpha, and returns that same instance to every caller until
     * recyclePageBgBitmap recycles it.
     */
    public static Bitmap getPageBgBitmap(Context context)
    {
        if (null == AppSettings.pageBgBitmap || true == AppSettings.pageBgBitmap.isRecycled())
        {
            AppSettings.pageBgBitmap = BookFileUtil.decodeResource(context.getResources(),
                    R.drawable.by, 1, Bitmap.Config.RGB_565);
        }

        return AppSettings.pageBgBitmap;
    }

    /**
     * Recycles the cached page background and clears the field so the next getPageBgBitmap decodes
     * afresh; an already null or recycled cache makes this a no-op.
     */
    public static void recyclePageBgBitmap()
    {
        if (null != AppSettings.pageBgBitmap && false == AppSettings.pageBgBitmap.isRecycled())
        {
            AppSettings.pageBgBitmap.recycle();
            AppSettings.pageBgBitmap = null;
        }
    }

    /**
     * Each background type keeps its own preferences file, so bgType 2 reads "bgconfig2"; the
     * application context is used so the lookup does not depend on the caller's lifetime.
     */
    public static BgItem getBgItem(int bgType, Context context)
    {
        Context appContext = context.getApplicationContext();
        SharedPreferences setting = appContext.getSharedPreferences("bgconfig" + bgType, Context.MODE_PRIVATE);
        return BgManager.getBgItem(appContext, setting, bgType);
    }

    /**
     * Describes one candidate book folder: canonical path, timestamp, total and free space in
     * megabytes and the number of book subfolders. Returns null only for a legacy path under the
     * app-root filter or for a missing folder whose parent refuses a new directory; every other
     * failure still returns an item.
     */
    public static RootItem buildRootItem(File file, boolean isAppRoot)
    {
        RootItem rootItem = new RootItem();
        try
        {
            // Canonical paths resolve symlinks and relative parts, so two mount points that alias
            // the same folder give the same key in findRootItems' map and are counted once.
            rootItem.path = file.getCanonicalPath();
            //如果是系统4.2及以上，则不读取/legacy内容
            if (isAppRoot && AppSettings.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try
                {
                    // A plain substring test, so any path containing "legacy" anywhere is dropped.
                    // Callers passing isAppRoot false (the configured folder and the app-specific
                    // folders) never reach this check.
                    if (rootItem.path.contains("legacy"))
                    {
                        return null;
                    }
                }
                catch (Exception e)
                {

                }
            }
            StatFs fs = null;
            // A folder that does not exist yet still gets an entry, measured on its parent's file
            // system and stamped with the current time, as long as the parent accepts a new
            // directory; an existing folder keeps its own modification time.
            if (!file.exists())
            {
                //上级目录不可写则返回空
                if (!isWritableDir(file.getParentFile()))
                {
                    return null;
                }
                fs = new StatFs(file.getParent());
                rootItem.lastModified = (long) (System.currentTimeMillis());
            }
            else
            {
                fs = new StatFs(file.getPath());
                rootItem.lastModified = (long) (file.lastModified());
            }
            //计算容量
            double capacity = (long) fs.getBlockSize() * (long) fs.getBlockCount() / 1024.0 / 1024.0;
            //计算剩余容量
            double free = (long) fs.getBlockSize() * (long) fs.getAvailableBlocks() / 1024.0 / 1024.0;
            // Sizes are whole megabytes. The long casts before multiplying keep block size times
            // block count out of int range: 4096-byte blocks times 1,000,000 blocks is
            // 4,096,000,000 bytes, above Integer.MAX_VALUE; divided by 1024 twice that is 3906.25,
            // which rounds to 3906.
            rootItem.freeSpace = (long) (Math.round(free));
            rootItem.totalSpace = (long) (Math.round(capacity));

            //获取书籍目录
            File[] bookFiles = listBookFiles(file);
            // Counts only direct subdirectories, skipping rule, shu, cache, null and any name
            // starting with a dot, so a listing of [novels, rule, .thumbs, a.txt] gives 1. When
            // listBookFiles returns null, bookCount is left at its initial value.
            int bookCount = 0;
            if (null != bookFiles)
            {
                for (File bookFile : bookFiles)
                {
                    if (bookFile.isDirectory())
                    {
                        String filename = bookFile.getName();
                        //不计入rule、shu、cache、null及以.开头的目录
                        if (null != filename && false == filename.equals("rule")
                                && false == filename.equals("shu")
                                && false == filename.equals("cache")
                                && false == filename.equals("null")

                                && false == filename.startsWith("."))
                        {
                            bookCount++;
                        }
                    }
                }
                rootItem.bookCount = bookCount;
            }
        } catch (Exception e)
        {
            // Any failure, such as StatFs rejecting the path or getCanonicalPath throwing, still
            // returns the item, keyed by the plain path and holding whatever fields were set
            // before the throw.
            ThrowableExtension.printStackTrace(e);
            rootItem.path = file.getPath();
        }

        return rootItem;
    }

    /**
     * Returns a raw HashMap from canonical path to RootItem, so duplicates collapse. The default
     * aaReadPath goes in first and is flagged isSystem, followed by the app-specific roots when
     * findApp is set. Then /storage, /mnt and / are scanned in that order. Scanning stops after
     * the first one that adds an entry beyond those found before the scans began, so a later
     * directory is scanned only when every earlier one added nothing.
     */
    public static HashMap findRootItems(AareadApp appContext, boolean findApp)
    {
        HashMap rootItems = new HashMap();
        File file = new File(AppSettings.aaReadPath);
        // With isAppRoot false the legacy filter is skipped, so the configured folder is dropped
        // only when it is missing and its parent cannot take a new directory.
        RootItem rootItem = buildRootItem(file, false);
        if (null != rootItem)
        {
            // Only this entry gets isSystem. Because it goes in first and every later put checks
            // containsKey, no scan result for the same canonical path can replace it.
            rootItem.isSystem = true;
            rootItems.put(rootItem.path, rootItem);
        }

        if (findApp)
        {
            collectAppRoots(appContext, rootItems);
        }

        // Worked case: with only aaReadPath in the map (size 1), a /storage scan that adds
        // /storage/sdcard1/aaRead makes the size 2, so the method returns at once and /mnt and /
        // are never listed.
        int previousSize = rootItems.size();
        File file2 = new File("/storage");
        if (null != file2 && file2.exists() && file2.isDirectory())
        {
            collectRootsInDir(appContext, file2, rootItems);
            if (rootItems.size() > previousSize)
            {
                return rootItems;
            }
        }

        File file3 = new File("/mnt");
        if (null != file3 && file3.exists() && file3.isDirectory())
        {
            collectRootsInDir(appContext, file3, rootItems);
            if (rootItems.size() > previousSize)
            {
                return rootItems;
            }
        }

        File file4 = new File("/");
        if (null != file4 && file4.exists() && file4.isDirectory())
        {
            collectRootsInDir(appContext, file4, rootItems);
            if (rootItems.size() > previousSize)
            {
                return rootItems;
            }
        }
        return rootItems;
    }

    /**
     * For each child of parentDir, such as /storage/sdcard1, considers /storage/sdcard1/aaRead
     * and, from KitKat on, /storage/sdcard1/Android/data/<package>/files/aaRead. Missing children,
     * duplicate canonical paths and a null or missing parentDir add nothing.
     */
    private static void collectRootsInDir(AareadApp appContext, File parentDir, HashMap rootItems)
    {
        if (null != parentDir)
        {
            if (parentDir.exists())
            {
                if (parentDir.isDirectory())
                {
                    File[] files = listBookFiles(parentDir);
                    if (null != files)
                    {
                        for (File file1 : files)
                        {

                            RootItem rootItem = findRootItemIn(file1);
                            // Only this first candidate must pass the write probe; a read-only
                            // aaRead folder on a mounted volume is left out.
                            if (null != rootItem && null != rootItem.path
                                    && false == rootItems.containsKey(rootItem.path) && isWritableDirPath(rootItem.path))
                            {
                                rootItems.put(rootItem.path, rootItem);
                            }

                            // The app-specific candidate is added without the write probe, and it
                            // goes through findRootItemIn, so the files folder itself must exist
                            // and hold an aaRead child for anything to be added.
                            if (AppSettings.sdkVersion >= Build.VERSION_CODES.KITKAT)
                            {
                                File file2 = new File(file1, "Android/data/" + appContext.getPackageName() + "/files");
                                if (file2.exists())
                                {
                                    rootItem = findRootItemIn(file2);
                                    if (null != rootItem && null != rootItem.path
                                            && false == rootItems.containsKey(rootItem.path))
                                    {
                                        rootItems.put(rootItem.path, rootItem);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * From KitKat on, adds an aaRead child under each app-specific external files directory,
     * falling back to the single-directory API when the multi-directory call fails. buildRootItem
     * is called with isAppRoot false, so a not-yet-created aaRead is still listed when its parent
     * is writable.
     */
    private static void collectAppRoots(AareadApp appContext, HashMap rootItems)
    {
        if (AppSettings.sdkVersion >= Build.VERSION_CODES.KITKAT)
        {
            RootItem rootItem = null;
            File[] extDirs = getExternalFilesDirs(appContext);
            if (null == extDirs && null != getExternalFilesDirOld(appContext))
            {
                extDirs = new File[]{getExternalFilesDirOld(appContext)};
            }
            if (null != extDirs)
            {
                for (File extDir : extDirs)
                {
                    File file2 = new File(extDir, "aaRead");
                    rootItem = buildRootItem(file2, false);
                    if (null != rootItem && null != rootItem.path && false == rootItems.containsKey(rootItem.path))
                    {
                        rootItems.put(rootItem.path, rootItem);
                    }
                }
            }
        }
    }

    /**
     * Returns null unless file holds an aaRead child; passes isAppRoot true, so that child is also
     * subject to the legacy filter in buildRootItem.
     */
    private static RootItem findRootItemIn(File file)
    {
        RootItem rootItem = null;
        File file2 = new File(file, "aaRead");
        if (file2.exists())
        {
            rootItem = buildRootItem(file2, true);
        }
        return rootItem;
    }

    /**
     * Probes writability by creating a uniquely named subdirectory ("aa" plus System.nanoTime) and
     * deleting it again; the result is true only when mkdir succeeds. A missing or read-only
     * target makes mkdir fail, giving false, and the delete then finds nothing.
     */
    public static boolean isWritableDir(File file)
    {
        boolean result = false;
        String str = "aa" + System.nanoTime();
        File file2 = new File(file, str);
        if (file2.mkdir())
        {
            result = true;
        }
        file2.delete();
        return result;
    }

    /**
     * Same probe as isWritableDir but built from a path string, as used for scan results, the
     * sdcard root and the stored "apppath"; it briefly creates a real directory, so it needs write
     * access to the medium to answer true.
     */
    public static boolean isWritableDirPath(String path)
    {
        boolean result = false;
        String str = "aa" + System.nanoTime();
        File file2 = new File(path, str);
        if (file2.mkdir())
        {
            result = true;
        }
        file2.delete();
        return result;
    }

    /**
     * A new BookTool is created per call and its listFiles result is returned unchanged; every
     * caller here treats a null result as an empty folder.
     */
    public static File[] listBookFiles(File file)
    {
        BookTool bookTool = new BookTool();
        return bookTool.listFiles(file);
    }

    /**
     * Weighted luminance with weights 77, 150 and 29 that sum to 256, so the shift by 8 keeps the
     * result in 0–255; alpha is masked away. White 0xFFFFFFFF gives 255 * 256 >> 8 = 255, black
     * gives 0 and 0xFF808080 gives 128.
     */
    public static int getGrayscale(int rgb)
    {
        return ((rgb >> 16) & 0xff) * 77 + ((rgb >> 8) & 0xff) * 150 + (rgb & 0xff) * 29 >> 8;
    }

    /**
     * Rechecks whether the book folder exists and records transitions. isStorageChanged becomes
     * true only on an absent-to-present change, which also sets isAutoUpdateFlag; every other
     * outcome, including present-to-absent, clears it, so it reports only the latest call.
     */
    public static boolean refreshStorageExists()
    {
        File file = new File(AppSettings.aaReadPath);
        boolean isExists = file.exists();
        if (isExists != AppSettings.isStorageExists)
        {
            AppSettings.isStorageExists = isExists;
            if (isExists)
            {
                AppSettings.isAutoUpdateFlag = true;
                AppSettings.isStorageChanged = true;
            }
            else
            {
                AppSettings.isStorageChanged = false;
            }
        }
        else
        {
            AppSettings.isStorageChanged = false;
        }
        return AppSettings.isStorageExists;
    }

    /**
     * Same existence test as refreshStorageExists but without touching isStorageExists,
     * isStorageChanged or isAutoUpdateFlag.
     */
    public static boolean storageExists()
    {
        File file = new File(AppSettings.aaReadPath);
        return file.exists();
    }

    /**
     * Compares the stored sdkVersion, not Build.VERSION.SDK_INT, so it returns false while
     * sdkVersion still holds its initial 0.
     */
    public static boolean isAboveVersion4()
    {
        if (AppSettings.sdkVersion >= 4)
        {
            return true;
        }
        return false;
    }

    /**
     * Despite its name, returns whether the current background colour is dark: gray below 80. A
     * black background (gray 0) gives true, 0xFF808080 (gray 128) gives false.
     */
    public static boolean isSmallScreen()
    {
        int gray = AppSettings.getGrayscale(AppSettings.bgColorIndex);
        if (gray < 80)
        {
            return true;
        }
        return false;
    }

    /**
     * Decodes R.drawable.cs as RGB_565 on first use or after recycling and returns the cached
     * instance otherwise.
     */
    public static Bitmap getListBgBitmap(Context context)
    {
        if (null == AppSettings.listBgBitmap || true == AppSettings.listBgBitmap.isRecycled())
        {
            AppSettings.listBgBitmap =
                    BookFileUtil.decodeResource(context.getResources(), R.drawable.cs, 1, Bitmap.Config.RGB_565);
        }

        return AppSettings.listBgBitmap;
    }

    /**
     * Recycles the list background and clears the field, so the next getListBgBitmap decodes
     * again.
     */
    public static void recycleListBgBitmap()
    {
        if (null != AppSettings.listBgBitmap && false == AppSettings.listBgBitmap.isRecycled())
        {
            AppSettings.listBgBitmap.recycle();
            AppSettings.listBgBitmap = null;
        }
    }

    /**
     * Builds the shared client on first call and returns the same instance afterwards;
     * synchronized so concurrent first calls cannot each build their own pool.
     */
    public static synchronized HttpClient getHttpClient()
    {
        if (null != AppSettings.httpClient)
        {
            return AppSettings.httpClient;
        }

        AppSettings.httpClient = AppSettings.createHttpClient();
        return AppSettings.httpClient;
    }

    /**
     * Shuts down the connection pool and clears the field so the next getHttpClient builds a fresh
     * client. Exceptions are swallowed, and if shutdown throws, the field keeps the old client.
     */
    public static synchronized void shutdownHttpClient()
    {
        try
        {
            if (null != AppSettings.httpClient)
            {
                AppSettings.httpClient.getConnectionManager().shutdown();
                AppSettings.httpClient = null;
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Same as applyActivityDisplay with applySystemUi true, which reaches applyStatusBar as its
     * isFullScreenBg argument.
     */
    public static void applyWindowSettings(Activity activity)
    {
        AppSettings.applyActivityDisplay(activity, true);
    }

    /**
     * Decodes R.drawable.b0 as RGB_565 when the cache is null or recycled.
     */
    public static Bitmap getShelfBgBitmap(Context context)
    {
        if (null == AppSettings.shelfBgBitmap || true == AppSettings.shelfBgBitmap.isRecycled())
        {
            AppSettings.shelfBgBitmap =
                    BookFileUtil.decodeResource(context.getResources(), R.drawable.b0, 1, Bitmap.Config.RGB_565);
        }

        return AppSettings.shelfBgBitmap;
    }

    /**
     * Recycles the shelf background but keeps the reference; getShelfBgBitmap sees isRecycled and
     * decodes a new bitmap on its next call.
     */
    public static void recycleShelfBgBitmap()
    {
        if (null != AppSettings.shelfBgBitmap && false == AppSettings.shelfBgBitmap.isRecycled())
        {
            AppSettings.shelfBgBitmap.recycle();
        }
    }

    /**
     * Decodes R.drawable.az as RGB_565 when the cache is null or recycled.
     */
    public static Bitmap getMenuBgBitmap(Context context)
    {
        if (null == AppSettings.menuBgBitmap || true == AppSettings.menuBgBitmap.isRecycled())
        {
            AppSettings.menuBgBitmap =
                    BookFileUtil.decodeResource(context.getResources(), R.drawable.az, 1, Bitmap.Config.RGB_565);
        }

        return AppSettings.menuBgBitmap;
    }

    /**
     * Like recycleShelfBgBitmap, recycles without clearing the field; getMenuBgBitmap's isRecycled
     * check triggers the redecode.
     */
    public static void recycleMenuBgBitmap()
    {
        if (null != AppSettings.menuBgBitmap && false == AppSettings.menuBgBitmap.isRecycled())
        {
            AppSettings.menuBgBitmap.recycle();
        }
    }

    /**
     * Opens the per-type "bgconfig<type>" file and hands it to BgManager.resetDefaults; despite
     * the name, nothing from AppSettings is written here.
     */
    public static void saveBgItem(int type, Context context)
    {
        Context appContext = context.getApplicationContext();
        SharedPreferences setting = appContext.getSharedPreferences("bgconfig" + type, Context.MODE_PRIVATE);
        BgManager.resetDefaults(appContext, setting, type);
    }

    /**
     * Reapplies brightness after a profile change using isSysLight, which applyBgConfig derives
     * from the profile, rather than the app-wide isAppSysLight used by applyActivityDisplay. A
     * null activity is ignored.
     */
    public static void applyBgAfterReset(Activity activity)
    {
        if (null != activity)
        {
            if (!AppSettings.isSysLight)
            {
                setScreenBrightness(activity, (int) AppSettings.brightnessValue);
                applyButtonBrightness(activity, AppSettings.brightnessValue);
            }
            else
            {
                setWindowBrightness(activity.getWindow(), -1F);
                applyButtonBrightness(activity, -1f);
            }
        }
    }

    /**
     * A value of -1 matches WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, which hands
     * brightness back to the system setting; setAttributes is needed because changing the returned
     * params alone does not update the window.
     */
    private static void setWindowBrightness(Window window, float brightness)
    {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }

    /**
     * Sets buttonBrightness through reflection on the window's LayoutParams, looked up by field
     * name; a missing field or access failure is logged and the window is left unchanged. E-ink
     * devices skip this entirely. The value is divided by 255, so 127.5 becomes 0.5.
     */
    private static void applyButtonBrightness(Activity activity, float brightness)
    {
        if (!DeviceUtil.isEinkDevice)
        {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // 设置模型属性buttonBrightness到模型中
            try
            {
                java.lang.reflect.Field buttonBrightness =
                        lp.getClass().getField("buttonBrightness");
                buttonBrightness.set(lp, brightness / 255.0f);
                // 应用设置
                window.setAttributes(lp);
            } catch (Exception e)
            {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Raises any value below 2 to 2 before dividing by 255, so a 0 percent profile still gives
     * 2/255, about 0.008, rather than 0. Any exception shows a short Toast instead of propagating.
     */
    public static void setScreenBrightness(final Activity activity, int brightness)
    {
        try
        {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            brightness = brightness < 2 ? 2 : brightness;
            lp.screenBrightness = (float) (brightness <= 0 ? 1 : brightness) / 255f;
            activity.getWindow().setAttributes(lp);
        } catch (Exception e)
        {
            Toast.makeText(activity, "无法改变亮度", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies, in order, the status bar from isFullShown, the keep-screen-on flag, the requested
     * orientation and the brightness, taking isAppSysLight to choose between the stored value and
     * the system's.
     */
    public static void applyActivityDisplay(Activity activity, boolean applySystemUi)
    {
        AppSettings.applyStatusBar(activity.getWindow(), AppSettings.isFullShown, true, applySystemUi);
        AppSettings.setKeepScreenOn(activity.getWindow(), AppSettings.isScreenKeepOn);
        AppSettings.applyOrientation(activity);
        if (!AppSettings.isAppSysLight)
        {
            AppSettings.setScreenBrightness(activity, (int) AppSettings.brightnessValue);
            AppSettings.applyButtonBrightness(activity, AppSettings.brightnessValue);
        }
        else
        {
            AppSettings.setWindowBrightness(activity.getWindow(), -1F);

            AppSettings.applyButtonBrightness(activity, -1f);
        }

    }

    /**
     * Variant of applyActivityDisplay that takes full screen from isFullScreen, passes
     * isFullScreenBg on to the status-bar styling and chooses brightness with the profile's
     * isSysLight instead of isAppSysLight.
     */
    public static void applyScreenNet(Activity activity)
    {
        AppSettings.applyStatusBar(activity.getWindow(), AppSettings.isFullScreen, true, AppSettings.isFullScreenBg);
        setKeepScreenOn(activity.getWindow(), AppSettings.isScreenKeepOn);
        AppSettings.applyOrientation(activity);
        if (!AppSettings.isSysLight)
        {
            AppSettings.setScreenBrightness(activity, (int) AppSettings.brightnessValue);
            AppSettings.applyButtonBrightness(activity, AppSettings.brightnessValue);
        }
        else
        {
            AppSettings.setWindowBrightness(activity.getWindow(), -1F);

            AppSettings.applyButtonBrightness(activity, -1f);
        }

    }

    /**
     * Toggles full screen on the window and, for a visible status bar, styles it. Both shown
     * callers pass isNight true; the style choice reads the static isDeepInStatus rather than a
     * parameter.
     */
    public static void applyStatusBar(Window window, boolean isFullShown, boolean isNight, boolean isFullScreenBg)
    {
        if (isFullShown)
        {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);

            // Each pair of opposing flags is cleared before the other is added, so the window
            // never carries FLAG_FORCE_NOT_FULLSCREEN together with FLAG_FULLSCREEN, and
            // LAYOUT_NO_LIMITS is set only while full screen.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The hide and show broadcasts go out only when the isBoyueStatus preference is on and
            // DeviceUtil.isBoyueDevice is true; their action strings must stay paired with the
            // show case below.
            if (isBoyueStatus && DeviceUtil.isBoyueDevice)
            {
                Intent boyueHideIntent = new Intent("boyue.hide.status.bar");
                window.getContext().sendBroadcast(boyueHideIntent);
            }

        }
        else
        {
            WindowManager.LayoutParams attrs = window.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(attrs);

            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

            // Status-bar styling needs API 19 and is skipped for a full-screen window; any
            // exception from StatusBarStyler is logged so the flag changes above still stand.
            if (isNight && Build.VERSION.SDK_INT >= 19)
            {
                try
                {
                    if (isDeepInStatus)
                    {
                        StatusBarStyler.applyDeepInStatus(window, isFullScreenBg);
                    }
                    else
                    {
                        StatusBarStyler.applyPlainStatus(window);
                    }
                }
                catch (Exception e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
            }

            if (isBoyueStatus && DeviceUtil.isBoyueDevice)
            {
                Intent boyueShowIntent = new Intent("boyue.show.status.bar");
                window.getContext().sendBroadcast(boyueShowIntent);
            }
        }
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on the window attributes; the flag lasts only while this
     * window is visible.
     */
    private static void setKeepScreenOn(Window window, boolean isScreenKeepOn)
    {
        if (isScreenKeepOn)
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(lp);
        }
        else
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(lp);
        }
    }

    /**
     * Calls Context.getExternalFilesDir(null) through reflection; any failure, including a missing
     * method, is logged and returns null. The platform itself may also return null when shared
     * storage is unavailable.
     */
    private static File getExternalFilesDirOld(Context context)
    {
        File file = null;
        try
        {
            Class cls = Class.forName("android.content.Context");
            Method m = cls.getMethod("getExternalFilesDir", String.class);
            file = (File) m.invoke(context, new Object[]{null});
            return file;
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return file;
    }

    /**
     * Calls Context.getExternalFilesDirs(null) through reflection; before API 19 the method is
     * absent and the result is null. The platform may return null entries for volumes that are not
     * mounted, which loadStoragePaths skips.
     */
    private static File[] getExternalFilesDirs(Context context)
    {
        File[] files = null;
        try
        {
            Class cls = Class.forName("android.content.Context");
            Method m = cls.getMethod("getExternalFilesDirs", String.class);
            File[] fsarrays = (File[]) m.invoke(context, new Object[]{null});
            files = (File[]) fsarrays;
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
        return files;
    }

    /**
     * Partial reload of the "aareaderconfig" keys. Unlike loadAllPreferences it leaves appContext,
     * the button settings, speech options, style, sjIndex, bgMode and updMode untouched, uses its
     * own moveScale table, and applies the background profile chosen by the bgMode argument.
     */
    public static void loadPreferences(Context appContext, int bgMode)
    {
        SharedPreferences preferences = appContext.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
        searchThreads = preferences.getInt("searchthreadsnew", 4);
        // Only an upper cap is enforced; a stored value of 25 becomes 10, while 0 or a negative
        // value passes through unchanged.
        if (searchThreads > 10)
        {
            searchThreads = 10;
        }
        downloadThreads = preferences.getInt("downloadthreadsnew", 3);
        if (downloadThreads > 5)
        {
            downloadThreads = 5;
        }

        isSiteStatus = preferences.getBoolean("siteStatus", false);
        isShowImage = preferences.getBoolean("isshowimg", true);
        isHisIcons = preferences.getBoolean("ishisicons", true);
        isFavIcons = preferences.getBoolean("isfavicons", true);
        isAntiAlias = preferences.getBoolean("isAntiAlias", true);
        isAlwaysDown = preferences.getBoolean("isAlwaysDown", false);
        isDisableTune = preferences.getBoolean("isDisableTune", false);
        isExitDialog = preferences.getBoolean("isExitDialog", true);

        isShowPageLoad = preferences.getBoolean("isshowpageload", true);
        isBookIcons = preferences.getBoolean("isbookicons", true);

        isTouchFontScale = preferences.getBoolean("istouchfontscale", true);
        isChapterFirst = preferences.getBoolean("isChapterFirst", false);

        // These settings are stored as strings and parsed with Integer.parseInt; a non-numeric
        // stored value throws NumberFormatException out of this method, leaving the fields after
        // it at their old values.
        AppSettings.screenDir = Integer.parseInt(preferences.getString("screendir", "1"));
        AppSettings.defaultPage = Integer.parseInt(preferences.getString("defaultpage", "0"));
        AppSettings.bookSort = Integer.parseInt((preferences.getString("booksort", "1")));
        // Re-read only while still true, so once the stored value has turned it off it stays off
        // for the process even if the preference changes back.
        if (AppSettings.isShowAd)
        {
            AppSettings.isShowAd = preferences.getBoolean("isshowad", true);
        }
        AppSettings.tunPageMode = Integer.parseInt(preferences.getString("tunpagemode", "0"));
        AppSettings.isAutoOpenLast = preferences.getBoolean("autoopenlast", false);
        AppSettings.isClassicStyle = preferences.getBoolean("classicstyle", false);

        AppSettings.isForceNook = preferences.getBoolean("forcenook", false);
        AppSettings.isUseElink = preferences.getBoolean("useelink", true);
        AppSettings.isChangeEinkKey = preferences.getBoolean("changeeinkkey", false);

        AppSettings.isAppSysLight = preferences.getBoolean("appsyslight", true);
        AppSettings.isAutoUpdate = preferences.getBoolean("isautoupdate", true);
        AppSettings.isShowSignal = preferences.getBoolean("isshowsignal", true);
        AppSettings.isValueKey = preferences.getBoolean("isvaluekey", true);
        AppSettings.isWireKey = preferences.getBoolean("iswirekey", true);
        AppSettings.isKeepLine = preferences.getBoolean("iskeepline", true);

        
        // The stored default here is true although the field starts false, so a missing
        // "isautopage" key turns automatic paging on.
        AppSettings.isAutoPage = preferences.getBoolean("isautopage", true);
        AppSettings.fontScale = Float.parseFloat(preferences.getString("fontScale",
                String.valueOf(AppSettings.baseScale * 1.6f)));
        listScale = Float.parseFloat(preferences.getString("listScale", "1.0"));
        AppSettings.titleScale = Float.parseFloat(preferences.getString("titleScale",
                String.valueOf(AppSettings.baseScale * 1.2f)));
        AppSettings.hzMode = Integer.parseInt(preferences.getString("hzmode", "0"));
        AppSettings.useSdcardFont = preferences.getBoolean("useSdcardFont", false);
        AppSettings.isHideRead = preferences.getBoolean("ishideread", false);
        AppSettings.isBoyueStatus = preferences.getBoolean("boyueStatus", false);
        AppSettings.isBold = preferences.getBoolean("isblod", false);
        AppSettings.fontPath = preferences.getString("fontpath", "");
        AppSettings.lineDis = preferences.getInt("lineDis", 5);
        AppSettings.wordDis = preferences.getInt("wordDis", 1);
        AppSettings.padLeft = preferences.getInt("padLeft", 20);
        AppSettings.padRight = preferences.getInt("padRight", 20);
        AppSettings.padTop = preferences.getInt("padTop", 10);
        AppSettings.padBottom = preferences.getInt("padBottom", 10);
        AppSettings.padTailBottom = preferences.getInt("padTailBottom", 5);
        AppSettings.padTailRight = preferences.getInt("padTailRight", 5);
        AppSettings.padTailLeft = preferences.getInt("padTailLeft", 5);
        AppSettings.stageDis = preferences.getInt("stageDis", 10);
        AppSettings.isFullShown = preferences.getBoolean("isfullshown", false);
        AppSettings.isDeepInStatus = preferences.getBoolean("isdeepinstatus", true);
        AppSettings.isScreenKeepOn = preferences.getBoolean("screenkeepon", true);
        AppSettings.isFullScreen = preferences.getBoolean("isfullscreen", true);
        AppSettings.isMenuFullScreen = preferences.getBoolean("menufullscreen", false);
        AppSettings.isDeepInMode = preferences.getBoolean("isdeepinmode", true);
        AppSettings.isAutoScroll = preferences.getBoolean("isautoscroll", false);
        AppSettings.isAutoDbc = preferences.getBoolean("isautodbc", true);

        AppSettings.noCovertLetters = preferences.getBoolean("nocovertcletters", true);
        AppSettings.covertSignal = preferences.getBoolean("covertsignal", false);
        AppSettings.isCenterAlign = preferences.getBoolean("isCenterAlign", false);

        AppSettings.isShowTitle = preferences.getBoolean("isshowtitle", true);
        AppSettings.isShowTitle1 = preferences.getBoolean("isshowtitle1", true);
        AppSettings.isShowTitle2 = preferences.getBoolean("isshowtitle2", true);
        AppSettings.isShowTitle3 = preferences.getBoolean("isshowtitle3", true);
        AppSettings.isShowTail = preferences.getBoolean("isshowtail", true);
        AppSettings.isShowTailTime = preferences.getBoolean("isshowtail1", true);
        AppSettings.isShowTailBookName = preferences.getBoolean("isshowtail2", true);
        AppSettings.isShowTailBattery = preferences.getBoolean("isshowtail3", true);

        AppSettings.isShowScroller = preferences.getBoolean("isshowscroller", true);
        isScrollerMove = preferences.getBoolean("isscrollermove", true);
        AppSettings.isShowLocal = preferences.getBoolean("isshowlocal", true);
        AppSettings.isReturnList = preferences.getBoolean("isreturnlist", false);
        AppSettings.createFileByJava = preferences.getBoolean("createFileByJava", false);

        //HardwareAcceleration
        if (AppSettings.sdkVersion <= 15)
        {
            // API 15 and below, and sdkVersion still at 0, always disable hardware acceleration;
            // the stored "ishardware" choice takes effect only from API 16.
            AppSettings.isHardware = false;
        }
        else
        {
            AppSettings.isHardware = preferences.getBoolean("ishardware", true);
        }

        AppSettings.moveSpeed = Integer.parseInt(preferences.getString("movespeed", "1"));

        // Worked mapping in this loader: moveSpeed 0 gives 1.0, 1 gives 2.0, 2 gives 3.0, and an
        // unexpected 7 falls back to 2.0.
        switch (AppSettings.moveSpeed)
        {
        case 0:
            AppSettings.moveScale = 1.0f;
            break;
        case 1:
            AppSettings.moveScale = 2.0f;
            break;
        case 2:
            AppSettings.moveScale = 3.0f;
            break;
        default:
            AppSettings.moveScale = 2.0f;
            break;
        }

        AppSettings.chmIp = preferences.getString("configChmIp", "127.0.0.1");
        AppSettings.chmPort = preferences.getString("configChmPort", "10737");

        AppSettings.tailPunctuation =
                preferences.getString("tailBiaodian", "!%),.:;>?]}¢¨°·ˇˉ―‖’”…‰′″›℃∶、。〃〉》」』】〕〗〞︶︺︾﹀﹄﹚﹜﹞！＂％＇），．：；？］｀｜｝～￠");

        AppSettings.headPunctuation =
                preferences.getString("headBiaodian", "$([{£¥·‘“〈《「『【〔〖〝﹙﹛﹝＄（．［｛￡￥");

        AppSettings.isAutoDis = preferences.getBoolean("isautodis", true);
        AppSettings.isFixDis = preferences.getBoolean("isfixdis", true);

        AppSettings.isDrawLine = preferences.getBoolean("isdrawline", false);
        AppSettings.drawLineDis = preferences.getInt("drawlinedis", 12);
        AppSettings.drawLineHeight = preferences.getInt("drawlinehight", 2);
        AppSettings.drawLineWidth = preferences.getInt("drawlinewidth", 5);

        AppSettings.tunPageSpeed = preferences.getInt("tunpagespeed", 1000);
        // Called after tunPageSpeed is stored, so the page-turn speed just read is in place when
        // Scroller2.initDurationScale runs.
        Scroller2.initDurationScale();

        // Uses the bgMode argument, not the stored "bgmode" key, and never writes
        // AppSettings.bgMode.
        AppSettings.applyBgConfig(bgMode, appContext);
    }

    /**
     * Stored as a string under "appicon" and parsed, so a non-numeric value throws
     * NumberFormatException.
     */
    public static void loadAppIcon(SharedPreferences preferences)
    {
        AppSettings.appIcon = Integer.parseInt(preferences.getString("appicon", "0"));
    }

    /**
     * Full reload of every setting. It stores the application context for later static use, reads
     * the button layouts first, then all reader, layout, speech and display keys, picks bgMode
     * with a device-dependent default and finally applies that background profile.
     */
    public static void loadAllPreferences(Context appContext)
    {
        // Replaces the caller's context with the application context before it is kept in the
        // static field, so an Activity passed in is not held.
        appContext = appContext.getApplicationContext();
        AppSettings.appContext = appContext;
        SharedPreferences preferences = appContext.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
        loadNetButtonSettings(preferences);
        loadLocButtonSettings(preferences);
        searchThreads = preferences.getInt("searchthreadsnew", 4);
        if (searchThreads > 10)
        {
            searchThreads = 10;
        }
        downloadThreads = preferences.getInt("downloadthreadsnew", 3);
        if (downloadThreads > 5)
        {
            downloadThreads = 5;
        }

        AppSettings.isAutoOpenLast = preferences.getBoolean("autoopenlast", false);
        AppSettings.isClassicStyle = preferences.getBoolean("classicstyle", false);
        AppSettings.isForceNook = preferences.getBoolean("forcenook", false);
        AppSettings.isUseElink = preferences.getBoolean("useelink", true);
        AppSettings.isChangeEinkKey = preferences.getBoolean("changeeinkkey", false);
        AppSettings.isSiteStatus = preferences.getBoolean("siteStatus", false);
        AppSettings.isShowImage = preferences.getBoolean("isshowimg", true);
        AppSettings.isHisIcons = preferences.getBoolean("ishisicons", true);
        AppSettings.isFavIcons = preferences.getBoolean("isfavicons", true);
        AppSettings.isShowPageLoad = preferences.getBoolean("isshowpageload", true);

        AppSettings.isAntiAlias = preferences.getBoolean("isAntiAlias", true);
        AppSettings.isAlwaysDown = preferences.getBoolean("isAlwaysDown", false);
        AppSettings.isDisableTune = preferences.getBoolean("isDisableTune", false);
        AppSettings.isExitDialog = preferences.getBoolean("isExitDialog", true);

        AppSettings.isBookIcons = preferences.getBoolean("isbookicons", true);

        AppSettings.isTouchFontScale = preferences.getBoolean("istouchfontscale", true);
        AppSettings.isChapterFirst = preferences.getBoolean("isChapterFirst", false);
        AppSettings.screenDir = Integer.parseInt(preferences.getString("screendir", "1"));
        AppSettings.defaultPage = Integer.parseInt(preferences.getString("defaultpage", "0"));
        AppSettings.bookSort = Integer.parseInt((preferences.getString("booksort", "1")));
        if (AppSettings.isShowAd)
        {
            AppSettings.isShowAd = preferences.getBoolean("isshowad", true);
        }
        AppSettings.tunPageMode = Integer.parseInt(preferences.getString("tunpagemode", "0"));

        AppSettings.isAppSysLight = preferences.getBoolean("appsyslight", true);
        AppSettings.isAutoUpdate = preferences.getBoolean("isautoupdate", true);


        AppSettings.isShowSignal = preferences.getBoolean("isshowsignal", true);


        // The test button flag is read only here, not by loadPreferences, so a partial reload
        // keeps whatever this method last set.
        AppSettings.isShowTest = preferences.getBoolean("showtest", false);

        AppSettings.isTouchScale = preferences.getBoolean("istouchscale", true);
        AppSettings.isValueKey = preferences.getBoolean("isvaluekey", true);
        AppSettings.isWireKey = preferences.getBoolean("iswirekey", true);
        AppSettings.isKeepLine = preferences.getBoolean("iskeepline", true);

        AppSettings.isAutoPage = preferences.getBoolean("isautopage", true);

        AppSettings.fontScale = Float.parseFloat(preferences.getString("fontScale",
                String.valueOf(AppSettings.baseScale * 1.6f)));
        listScale = Float.parseFloat(preferences.getString("listScale", "1.0"));

        AppSettings.titleScale = Float.parseFloat(preferences.getString("titleScale",
                String.valueOf(AppSettings.baseScale * 1.2f)));

        AppSettings.hzMode = Integer.parseInt(preferences.getString("hzmode", "0"));
        AppSettings.useSdcardFont = preferences.getBoolean("useSdcardFont", false);
        AppSettings.isHideRead = preferences.getBoolean("ishideread", false);
        AppSettings.isBoyueStatus = preferences.getBoolean("boyueStatus", false);
        AppSettings.isBold = preferences.getBoolean("isblod", false);
        AppSettings.fontPath = preferences.getString("fontpath", "");
        AppSettings.lineDis = preferences.getInt("lineDis", 5);
        AppSettings.wordDis = preferences.getInt("wordDis", 1);
        AppSettings.padLeft = preferences.getInt("padLeft", 20);
        AppSettings.padRight = preferences.getInt("padRight", 20);
        AppSettings.padTop = preferences.getInt("padTop", 10);
        AppSettings.padBottom = preferences.getInt("padBottom", 10);
        AppSettings.padTailBottom = preferences.getInt("padTailBottom", 5);
        AppSettings.padTailRight = preferences.getInt("padTailRight", 5);
        AppSettings.padTailLeft = preferences.getInt("padTailLeft", 5);
        AppSettings.stageDis = preferences.getInt("stageDis", 10);



        // Speech timer and rate settings are loaded only by this method; loadPreferences leaves
        // them as they were.
        AppSettings.setTime = preferences.getInt("mSetTime", 10);
        AppSettings.speechRate = preferences.getFloat("mSpeechRate", 1.0f);
        AppSettings.useSpeech = preferences.getBoolean("useSpeech", false);

        AppSettings.pitchRate = preferences.getFloat("mPitchRate", 1.0f);
        AppSettings.usePitch = preferences.getBoolean("usePitch", false);

        AppSettings.isSetOnTime = preferences.getBoolean("mSetOnTime", false);

        AppSettings.showRuleModify = preferences.getBoolean("showRuleModify", false);

        AppSettings.isTouchScale = preferences.getBoolean("istouchscale", true);

        AppSettings.isFullShown = preferences.getBoolean("isfullshown", false);
        AppSettings.isDeepInStatus = preferences.getBoolean("isdeepinstatus", true);
        AppSettings.isScreenKeepOn = preferences.getBoolean("screenkeepon", true);
        AppSettings.isFullScreen = preferences.getBoolean("isfullscreen", true);
        AppSettings.isMenuFullScreen = preferences.getBoolean("menufullscreen", false);
        AppSettings.isDeepInMode = preferences.getBoolean("isdeepinmode", true);
        AppSettings.isAutoScroll = preferences.getBoolean("isautoscroll", false);

        AppSettings.isAutoDbc = preferences.getBoolean("isautodbc", true);

        AppSettings.noCovertLetters = preferences.getBoolean("nocovertcletters", true);
        AppSettings.covertSignal = preferences.getBoolean("covertsignal", false);
        AppSettings.isCenterAlign = preferences.getBoolean("isCenterAlign", false);

        AppSettings.isShowTitle = preferences.getBoolean("isshowtitle", true);
        AppSettings.isShowTitle1 = preferences.getBoolean("isshowtitle1", true);
        AppSettings.isShowTitle2 = preferences.getBoolean("isshowtitle2", true);
        AppSettings.isShowTitle3 = preferences.getBoolean("isshowtitle3", true);
        AppSettings.isShowTail = preferences.getBoolean("isshowtail", true);
        AppSettings.isShowTailTime = preferences.getBoolean("isshowtail1", true);
        AppSettings.isShowTailBookName = preferences.getBoolean("isshowtail2", true);
        AppSettings.isShowTailBattery = preferences.getBoolean("isshowtail3", true);

        AppSettings.isShowScroller = preferences.getBoolean("isshowscroller", true);
        AppSettings.isScrollerMove = preferences.getBoolean("isscrollermove", true);
        AppSettings.isShowLocal = preferences.getBoolean("isshowlocal", true);
        AppSettings.isReturnList = preferences.getBoolean("isreturnlist", false);
        AppSettings.createFileByJava = preferences.getBoolean("createFileByJava", false);
        // E-ink devices default to background mode 2 and other devices to 1 when "bgmode" is
        // missing; the same rule appears in loadBgMode.
        if (DeviceUtil.isEinkDevice)
        {
            AppSettings.bgMode = Integer.parseInt(preferences.getString("bgmode", "2"));
        }
        else
        {
            AppSettings.bgMode = Integer.parseInt(preferences.getString("bgmode", "1"));
        }
        AppSettings.styleDir = preferences.getString("style", "style/default");
        AppSettings.sjIndex = Integer.parseInt(preferences.getString("sjindex", "1"));
        AppSettings.moveSpeed = Integer.parseInt(preferences.getString("movespeed", "1"));

        // Worked mapping in this loader: moveSpeed 0 gives 0.6, 1 gives 1.2, 2 gives 2.4, and any
        // other value gives 1.2.
        switch (AppSettings.moveSpeed)
        {
        case 0:
            AppSettings.moveScale = 0.6f;
            break;
        case 1:
            AppSettings.moveScale = 1.2f;
            break;
        case 2:
            AppSettings.moveScale = 2.4f;
            break;
        default:
            AppSettings.moveScale = 1.2f;
            break;
        }

        //HardwareAcceleration
        if (AppSettings.sdkVersion <= 15)
        {
            AppSettings.isHardware = false;
        }
        else
        {
            AppSettings.isHardware = preferences.getBoolean("ishardware", true);
        }

        AppSettings.updMode = Integer.parseInt(preferences.getString("updMode", "1"));
        // PageEventSwitch receives the mode as soon as it is read, before updInterval is loaded.
        PageEventSwitch.setMode(AppSettings.updMode);
        AppSettings.updInterval = preferences.getInt("updInterval", 10);
        AppSettings.allowRepeat = preferences.getBoolean("allowRepeat", false);

        AppSettings.chmIp = preferences.getString("configChmIp", "127.0.0.1");
        AppSettings.chmPort = preferences.getString("configChmPort", "10737");

        AppSettings.isAutoDis = preferences.getBoolean("isautodis", true);
        AppSettings.isFixDis = preferences.getBoolean("isfixdis", true);

        AppSettings.tailPunctuation =
                preferences.getString("tailBiaodian", "!%),.:;>?]}¢¨°·ˇˉ―‖’”…‰′″›℃∶、。〃〉》」』】〕〗〞︶︺︾﹀﹄﹚﹜﹞！＂％＇），．：；？］｀｜｝～￠");

        AppSettings.headPunctuation =
                preferences.getString("headBiaodian", "$([{£¥·‘“〈《「『【〔〖〝﹙﹛﹝＄（．［｛￡￥");

        AppSettings.isDrawLine = preferences.getBoolean("isdrawline", false);
        AppSettings.drawLineDis = preferences.getInt("drawlinedis", 12);
        AppSettings.drawLineHeight = preferences.getInt("drawlinehight", 2);
        AppSettings.drawLineWidth = preferences.getInt("drawlinewidth", 5);

        AppSettings.tunPageSpeed = preferences.getInt("tunpagespeed", 1000);
        Scroller2.initDurationScale();

        // Runs last, so the profile's colour, brightness and image fields override nothing read
        // above; it uses the bgMode just loaded.
        AppSettings.applyBgConfig(AppSettings.bgMode, appContext);
    }

    /**
     * Decides isShowWaps once per process: it returns at once if already checked or if
     * BookFileUtil.checkNetworkAndProxy reports no usable network, and otherwise looks up a config
     * value keyed by the install channel.
     */
    public static void loadWapFlag(Context appContext)
    {
        if (AppSettings.isWapsChecked || !BookFileUtil.checkNetworkAndProxy(appContext))
        {
            return;
        }
        String channel = getUmengChannel(appContext);
        if (channel != null)
        {
            // The key is the channel in lower case, trimmed, plus "_showwaps"; a channel of "
            // Store " gives "store_showwaps".
            String isShow = MobclickAgent.getConfigParams(appContext, channel.toLowerCase().trim() + "_showwaps");
            if (isShow == null || isShow.trim().length() <= 0)
            {
                AppSettings.isShowWaps = false;
            }
            else
            {
                // A value that is not an integer leaves showWaps at 0 after logging, so "abc" and
                // "0" both turn the flag off and any other integer such as "1" turns it on.
                int showWaps = 0;
                try
                {
                    showWaps = Integer.parseInt(isShow);
                }
                catch (Exception e)
                {
                    ThrowableExtension.printStackTrace(e);
                }
                if (showWaps == 0)
                {
                    AppSettings.isShowWaps = false;
                }
                else
                {
                    AppSettings.isShowWaps = true;
                }
            }
            // Set only when a channel was found, so a build with no channel meta-data repeats the
            // lookup on every call and isShowWaps keeps its previous value.
            AppSettings.isWapsChecked = true;
        }
    }

    /**
     * Returns null when there is no Wi-Fi service or no connection info; otherwise whatever
     * WifiInfo.getMacAddress reports.
     */
    public static String getMacAddress(Context context)
    {
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null == wifiManager ? null : wifiManager.getConnectionInfo();
        return null != info ? info.getMacAddress() : null;
    }


    /**
     * Copies one background profile into the static fields: the light choice, brightness, colours,
     * image settings and brightnessScale. Every call reads the profile from its preferences file
     * again.
     */
    private static void applyBgConfig(int bgType, Context appContext)
    {
        BgItem bgItem = getBgItem(bgType, appContext);
        // useMeLight true means the profile sets its own brightness, so isSysLight, which routes
        // brightness to the system value, is its negation.
        AppSettings.isSysLight = !bgItem.useMeLight;
        AppSettings.brightnessPercent = bgItem.lightSet;
        AppSettings.brightnessValue = 255f * AppSettings.brightnessPercent / 100f;
        AppSettings.bgColorIndex = bgItem.colorBack;
        AppSettings.textColor = bgItem.colorFront;
        AppSettings.isBgCustom = bgItem.useImage;
        AppSettings.isShowBgAlt = bgItem.gifUseImage;
        // Image fields change only when the profile uses an image, and bgImagePath only when that
        // image comes from storage; otherwise the values from an earlier profile remain.
        if (AppSettings.isBgCustom)
        {
            AppSettings.bgResId = AppSettings.getRawIdByStyle(bgItem.imageIndex);
            AppSettings.bgAlpha = bgItem.scaleMode;
            AppSettings.isBgImage = bgItem.sdcardImage;
            if (AppSettings.isBgImage)
            {
                AppSettings.bgImagePath = bgItem.imagePath;
            }
        }

        AppSettings.isBgOptionOn = bgItem.useDb;
        AppSettings.isBgSubOptionOn = bgItem.readDb;

        AppSettings.brightnessStep = bgItem.dbVal;
        // Worked values: dbVal 5 is raised to 10 and gives 0.1, dbVal 40 gives 0.4, dbVal 150
        // gives 1.5 since there is no upper cap; brightnessStep keeps the raw dbVal.
        float mBrightnessScale = 1f * bgItem.dbVal;
        if (mBrightnessScale < 10f)
        {
            mBrightnessScale = 10f;
        }
        AppSettings.brightnessScale = (float) (mBrightnessScale) / (float) (100f);

        AppSettings.isFullScreenBg = bgItem.statusLight;
    }

    /**
     * Reads only "bgmode", with the same e-ink default of 2 as loadAllPreferences, and applies
     * that profile without touching any other setting.
     */
    public static void loadBgMode(Context appContext)
    {
        appContext = appContext.getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("aareaderconfig", Context.MODE_PRIVATE);
        if (DeviceUtil.isEinkDevice)
        {
            AppSettings.bgMode = Integer.parseInt(preferences.getString("bgmode", "2"));
        }
        else
        {
            AppSettings.bgMode = Integer.parseInt(preferences.getString("bgmode", "1"));
        }
        AppSettings.applyBgConfig(bgMode, appContext);
    }

    /**
     * Chooses aaReadPath in priority order: the primary external aaRead if it exists, is writable
     * and is non-empty; otherwise, from KitKat on, the first non-empty aaRead in an app-specific
     * directory; otherwise the sdcard root's aaRead. Any exception leaves aaReadPath as it was.
     */
    public static void loadStoragePaths(SharedPreferences preference, AareadApp appContext)
    {
        try
        {
            boolean mediaMounted = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            // Creating the app-specific directories first lets the platform set them up, so the
            // lookups further down can find aaRead children inside them.
            if (mediaMounted && AppSettings.sdkVersion >= Build.VERSION_CODES.KITKAT)
            {
                File oldDir = getExternalFilesDirOld(appContext);
                if (oldDir != null && !oldDir.exists())
                {
                    oldDir.mkdirs();
                }
                File[] extDirs = getExternalFilesDirs(appContext);
                if (null != extDirs)
                {
                    for (File extDir : extDirs)
                    {
                        if (null != extDir && !extDir.exists())
                        {
                            extDir.mkdirs();
                        }
                    }
                }
            }

            String internalPath = null;
            String sdcardPath = null;
            sdcardPath = "/sdcard/aaRead";
            // Below API 17 the fixed /sdcard/aaRead is used; from API 17 the path reported by
            // Environment.getExternalStorageDirectory replaces it when that directory exists.
            if (AppSettings.sdkVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try
                {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    if (sdcardDir.exists())
                    {
                        String managedPath = sdcardDir.getPath() + "/aaRead";
                        if (null != managedPath)
                        {
                            sdcardPath = managedPath;
                        }
                    }
                } catch (Exception e)
                {

                }
            }
            File sdcardPathDir = new File(sdcardPath);
            // All four tests must pass, so an empty but writable aaRead falls through to the other
            // candidates; list() returning null would throw and end the method through the outer
            // catch.
            if (sdcardPathDir.exists() && sdcardPathDir.isDirectory() && isWritableDir(sdcardPathDir)
                    && sdcardPathDir.list().length > 0)
            {
                aaReadPath = sdcardPath;
            }
            else
            {
                if (mediaMounted)
                {
                    // Rewritten only on this branch, so sdcardRoot keeps its previous value
                    // whenever the first candidate wins or storage is not mounted.
                    sdcardRoot = Environment.getExternalStorageDirectory().getPath() + "/";
                    internalPath = sdcardRoot + "aaRead";
                    if (AppSettings.sdkVersion >= Build.VERSION_CODES.KITKAT)
                    {
                        File[] extDirs = getExternalFilesDirs(appContext);
                        if (null == extDirs && null != getExternalFilesDirOld(appContext))
                        {
                            extDirs = new File[]{getExternalFilesDirOld(appContext)};
                        }
                        if (null != extDirs)
                        {
                            String extPath = "";
                            File extDirFile = null;
                            // The first app-specific aaRead that exists and lists at least one
                            // entry wins at once; empty or missing ones are passed over, and null
                            // entries for unmounted volumes are skipped.
                            for (File extDir : extDirs)
                            {
                                if (null == extDir)
                                {
                                    continue;
                                }
                                if (!extDir.exists())
                                {
                                    extDir.mkdirs();
                                }
                                extPath = extDir.getPath();
                                extPath = extPath + "/aaRead";
                                extDirFile = new File(extPath);
                                if (extDirFile.exists())
                                {
                                    if (extDirFile.isDirectory() && extDirFile.list().length > 0)
                                    {
                                        aaReadPath = extPath;
                                        return;
                                    }
                                }
                            }

                            // With no non-empty aaRead found: an existing internal aaRead is used;
                            // a missing one is used only if the sdcard root is writable, otherwise
                            // the aaRead under the last non-null app-specific directory tried is
                            // chosen.
                            File internalDir = new File(internalPath);
                            if (!internalDir.exists())
                            {
                                if (false == isWritableDirPath(sdcardRoot))
                                {
                                    aaReadPath = extPath;
                                    return;
                                }
                                aaReadPath = internalPath;
                                return;
                            }
                            aaReadPath = internalPath;
                            return;
                        }
                    }
                    //尝试默认
                    aaReadPath = internalPath;
                }
                else
                {
                    // Without mounted storage the first candidate is kept even though it failed
                    // the checks, so aaReadPath always ends up with some value.
                    aaReadPath = sdcardPath;
                }
            }

        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Runs the full storage detection first and then lets a non-empty, writable "apppath"
     * preference override it; an unwritable stored path is ignored in favour of the detected one.
     */
    public static void loadAppPath(SharedPreferences preferences, AareadApp appContext)
    {
        loadStoragePaths(preferences, appContext);
        String appPath = preferences.getString("apppath", "");
        if (appPath != null && appPath.length() > 0 && isWritableDirPath(appPath))
        {
            aaReadPath = appPath;
        }
    }

    /**
     * Builds a new pooled client on each call; the getters cache it. Proxy, timeouts and a user
     * agent from UserAgents.randomUserAgent are fixed at creation, so later changes to useProxy or
     * isFastTimeout need a shutdown and rebuild to take effect.
     */
    public static DefaultHttpClient createHttpClient()
    {
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

        final HttpParams httpParams = new BasicHttpParams();
        // Up to 800 pooled connections overall and 20 per host route, shared by every thread using
        // the cached client.
        ConnManagerParams.setMaxTotalConnections(httpParams, 800);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(20));
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));
        if (AppSettings.useProxy)
        {
            // Sets the default proxy for every request made with this client, from proxyHost and
            // proxyPort as they are at creation.
            httpParams.setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY,
                    new HttpHost(AppSettings.proxyHost, AppSettings.proxyPort));
        }

        // Times are in milliseconds: waiting for a pooled connection, connecting, and waiting for
        // data. Normal mode allows 3, 8 and 30 seconds; fast mode cuts them to 1, 5 and 20
        // seconds.
        if (!AppSettings.isFastTimeout)
        {
            ConnManagerParams.setTimeout(httpParams, 3000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 8000);
            HttpConnectionParams.setSoTimeout(httpParams, 30000);
        }
        else
        {
            ConnManagerParams.setTimeout(httpParams, 1000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);

        }

        HttpConnectionParams.setTcpNoDelay(httpParams, true);
        HttpClientParams.setRedirecting(httpParams, true);

        HttpProtocolParams.setUserAgent(httpParams, UserAgents.randomUserAgent());
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpClientParams.setCookiePolicy(httpParams, CookiePolicy.BEST_MATCH);

        // With expect-continue off, request bodies are sent immediately instead of after a
        // 100-continue reply; both lines write the same HTTP parameter.
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        httpParams.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
        httpParams.setParameter("http.protocol.expect-continue", Boolean.valueOf(false));

        // The thread-safe manager lets the one cached client serve concurrent requests from
        // different threads.
        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        CookieSpecFactory csf = new BrowserCookieSpecFactory();

        DefaultHttpClient defaultHttpClient = new DefaultHttpClient(connectionManager, httpParams);
        defaultHttpClient.getCookieSpecs().register("easy", csf);

        // Registers the "easy" cookie spec from BrowserCookieSpecFactory and selects it, replacing
        // the BEST_MATCH policy set on the same parameters above.
        defaultHttpClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, "easy");
        Logger.logWithTag("yywview", "create httpclient");
        return defaultHttpClient;
    }

    /**
     * Lazy, synchronized construction like getHttpClient, but for the second, separate client
     * instance.
     */
    public static synchronized DefaultHttpClient getDefaultHttpClient()
    {
        if (null != AppSettings.defaultHttpClient)
        {
            return AppSettings.defaultHttpClient;
        }

        AppSettings.defaultHttpClient = AppSettings.createHttpClient();
        return AppSettings.defaultHttpClient;
    }

    /**
     * Shuts down and clears defaultHttpClient only; httpClient is unaffected. Exceptions are
     * swallowed, leaving the old instance in place when shutdown throws.
     */
    public static synchronized void shutdownDefaultHttpClient()
    {
        try
        {
            if (null != AppSettings.defaultHttpClient)
            {
                AppSettings.defaultHttpClient.getConnectionManager().shutdown();
                AppSettings.defaultHttpClient = null;
            }
        } catch (Exception e)
        {

        }
    }

    /**
     * Switches to R.style.k only while isClassicStyle is on and does nothing otherwise; like any
     * Activity.setTheme call it affects only views inflated afterwards.
     */
    public static void applyTheme(Activity activity)
    {
        if (AppSettings.isClassicStyle)
        {
            activity.setTheme(R.style.k);
        }
    }

    /**
     * Maps screenDir to a requested orientation: 0 follows the sensor, 1 portrait, 2 landscape;
     * any other value leaves the current request in place.
     */
    private static void applyOrientation(Activity activity)
    {
        if (AppSettings.screenDir == 0)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        else if (AppSettings.screenDir == 1)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (AppSettings.screenDir == 2)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Returns the "UMENG_CHANNEL" meta-data entry of the app. Missing meta-data (a null bundle) or
     * a non-string value throws and is caught, giving null, as does a package lookup failure.
     */
    public static String getUmengChannel(Context appContext)
    {
        try
        {
            ApplicationInfo appInfo =
                    appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object channel = appInfo.metaData.get("UMENG_CHANNEL");
            return (String) channel;
        } catch (Exception e)
        {
        }
        return null;
    }

    /**
     * Writes back the stored font and title scales, or the defaults when a key is missing:
     * baseScale * 1.6 for fontScale and baseScale * 1.4 for titleScale, 1.6 and 1.4 with baseScale
     * 1.0. commit writes synchronously on the calling thread.
     */
    public static void saveFontScales(SharedPreferences preferences)
    {
        SharedPreferences.Editor editor = preferences.edit();

        float fontScale = AppSettings.baseScale * 1.6f;
        float titleScale = AppSettings.baseScale * 1.4f;

        String fontScaleString = preferences.getString("fontScale", String.valueOf(fontScale));
        String titleScaleString = preferences.getString("titleScale", String.valueOf(titleScale));

        editor.putString("fontScale", fontScaleString);
        editor.putString("titleScale", titleScaleString);

        editor.commit();
    }

    /**
     * Reads only the orientation code; like the loaders, a non-numeric stored string throws
     * NumberFormatException.
     */
    public static void loadScreenDir(SharedPreferences preference)
    {
        AppSettings.screenDir = Integer.parseInt(preference.getString("screendir", "1"));
    }

    /**
     * Reads the visibility flag of each of the fourteen net reader buttons from
     * "show_net_button_<name>" (all defaulting to shown) and the ten order slots from "..._order",
     * whose defaults run 0 to 9.
     */
    public static void loadNetButtonSettings(SharedPreferences preferences) {
		isShowNetDec = preferences.getBoolean("show_net_button_dec", true);
		isShowNetAdd = preferences.getBoolean("show_net_button_add", true);
		isShowNetShare = preferences.getBoolean("show_net_button_share", true);
		isShowNetPrev = preferences.getBoolean("show_net_button_prev", true);
		isShowNetNext = preferences.getBoolean("show_net_button_next", true);
		isShowNetPlay = preferences.getBoolean("show_net_button_play", true);

		isShowNetFav = preferences.getBoolean("show_net_button_fav", true);
		isShowNetProgress = preferences.getBoolean("show_net_button_progress", true);
		isShowNetBooks = preferences.getBoolean("show_net_button_books", true);
		isShowNetMenu = preferences.getBoolean("show_net_button_menu", true);
		
		isShowNetMode = preferences.getBoolean("show_net_button_mode", true);
		isShowNetPage = preferences.getBoolean("show_net_button_page", true);
		isShowNetSound = preferences.getBoolean("show_net_button_sound", true);
		isShowNetLand = preferences.getBoolean("show_net_button_land", true);
		
		// Load network button order settings
		netDecOrder = preferences.getInt("show_net_button_dec_order", 0);
		netAddOrder = preferences.getInt("show_net_button_add_order", 1);
		netShareOrder = preferences.getInt("show_net_button_share_order", 2);
		netPrevOrder = preferences.getInt("show_net_button_prev_order", 3);
		netNextOrder = preferences.getInt("show_net_button_next_order", 4);
		netPlayOrder = preferences.getInt("show_net_button_play_order", 5);
		netFavOrder = preferences.getInt("show_net_button_fav_order", 6);
		netProgressOrder = preferences.getInt("show_net_button_progress_order", 7);
		netBooksOrder = preferences.getInt("show_net_button_books_order", 8);
		netMenuOrder = preferences.getInt("show_net_button_menu_order", 9);
    }
    
    /**
     * Reads the sixteen local reader button flags from "show_loc_button_<name>", all defaulting to
     * shown, and the twelve order slots from "..._order", whose defaults run 0 to 11; the values
     * are taken as stored.
     */
    public static void loadLocButtonSettings(SharedPreferences preferences) {
		isShowLocDec = preferences.getBoolean("show_loc_button_dec", true);
		isShowLocAdd = preferences.getBoolean("show_loc_button_add", true);

		isShowLocPlay = preferences.getBoolean("show_loc_button_play", true);
		isShowLocSearch = preferences.getBoolean("show_loc_button_search", true);

		isShowLocPrev = preferences.getBoolean("show_loc_button_prev", true);
		isShowLocNext = preferences.getBoolean("show_loc_button_next", true);

		isShowLocMenu = preferences.getBoolean("show_loc_button_menu", true);
		isShowLocProgress = preferences.getBoolean("show_loc_button_progress", true);
		isShowLocFav = preferences.getBoolean("show_loc_button_fav", true);
		isShowLocShare = preferences.getBoolean("show_loc_button_share", true);
		isShowLocBookFav = preferences.getBoolean("show_loc_button_bookfav", true);
		isShowLocRet = preferences.getBoolean("show_loc_button_ret", true);

		isShowLocMode = preferences.getBoolean("show_loc_button_mode", true);
		isShowLocPage = preferences.getBoolean("show_loc_button_page", true);
		isShowLocSound = preferences.getBoolean("show_loc_button_sound", true);
		isShowLocLand = preferences.getBoolean("show_loc_button_land", true);
		
		// Load button order settings
		locDecOrder = preferences.getInt("show_loc_button_dec_order", 0);
		locAddOrder = preferences.getInt("show_loc_button_add_order", 1);
		locPlayOrder = preferences.getInt("show_loc_button_play_order", 2);
		locSearchOrder = preferences.getInt("show_loc_button_search_order", 3);
		locPrevOrder = preferences.getInt("show_loc_button_prev_order", 4);
		locNextOrder = preferences.getInt("show_loc_button_next_order", 5);
		locMenuOrder = preferences.getInt("show_loc_button_menu_order", 6);
		locProgressOrder = preferences.getInt("show_loc_button_progress_order", 7);
		locFavOrder = preferences.getInt("show_loc_button_fav_order", 8);
		locShareOrder = preferences.getInt("show_loc_button_share_order", 9);
		locBookFavOrder = preferences.getInt("show_loc_button_bookfav_order", 10);

		locRetOrder = preferences.getInt("show_loc_button_ret_order", 11);
    }
    
    // Runtime state shared by the screens (not stored in preferences).
    public static int configIndex = 0;
    public static boolean startupFlag = false;
    public static boolean appLaunched = false;
    public static boolean layerTypeSupported = false;
    public static boolean isGgmPackage = false;
    // Screen density, published by the activities from DisplayMetrics.
    public static float displayScale = 1.0f;
    // Extra width and height of a book cover thumbnail over its 80x100 base.
    public static int coverWidthExtra = 0;
    public static int coverHeightExtra = 0;
    // Text colour of the book thumbnails, from the style's "bookColor".
    public static int titleTextColor = 0xFFFFFFFF;
    public static String sessionToken = null;
    public static String sessionUser = null;
    public static boolean showNewRule = false;
    public static boolean needReload = false;
    public static boolean isInBackground = false;
    public static boolean isScreenOff = false;
    public static boolean hisChanged = false;
    public static boolean unreadChanged = false;
    public static boolean isWifi = false;
    public static boolean downloadProgressShown = false;
    public static int searchSession = 0;
    public static int chineseConvertMode = 0;
    public static boolean useAltAdIds = false;
    public static boolean isShowOnline = true;
    public static boolean isBookListChanged = false;
    public static boolean isAutoOpen = false;
    // Smallest and largest text zoom (fontScale) the readers step to.
    public static final float POINT_FONT_SCALE_1 = 0.5f;
    public static final float POINT_FONT_SCALE_4 = 8.0f;
    // Auto-scroll or speech state of the image/online reader (isAutoMove, autoMoveType), of
    // the local text reader (isAutoRunning) and of the page views (isAutoReading); autoMode is
    // the page views' mode: 1 and 2 scroll, 3 is speech.
    public static boolean isAutoMove = false;
    public static int autoMoveType = 0;
    public static boolean isAutoRunning = false;
    public static int autoMode = 0;
    public static boolean isAutoReading = false;
    public static boolean isAutoPaused = false;
    public static boolean autoPageRunning = false;
    public static boolean isFlagAY = false;
    public static boolean isPaused = false;
    public static boolean isReading = false;
    public static boolean bgChanged = false;
    public static boolean skipRefresh = false;
    public static boolean alwaysRelayout = false;

    // The scroll line, the scroll bar and the two turn-page marks of the page view. No image file
    // holds them, so each is a band of one colour as wide as the screen.
    private static Bitmap[] pageBitmaps = new Bitmap[4];

    /**
     * Builds a screen-wide ARGB_8888 band of the given height filled with one colour on first use
     * or after recycling. The width comes from the display metrics at creation time and is at
     * least 1, since createBitmap rejects 0; a later rotation keeps the old width until the slot
     * is recycled.
     */
    private static Bitmap getPageBitmap(Context context, int index, int height, int color)
    {
        if (pageBitmaps[index] == null || pageBitmaps[index].isRecycled())
        {
            int width = Math.max(1, context.getResources().getDisplayMetrics().widthPixels);
            pageBitmaps[index] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            pageBitmaps[index].eraseColor(color);
        }
        return pageBitmaps[index];
    }

    /**
     * Recycles the slot if it is still live and always clears it, so the next getter call creates
     * a new band at the current screen width.
     */
    private static void recyclePageBitmap(int index)
    {
        if (pageBitmaps[index] != null && !pageBitmaps[index].isRecycled())
        {
            pageBitmaps[index].recycle();
        }
        pageBitmaps[index] = null;
    }

    /**
     * Slot 0: a band 2 pixels high in gray with alpha 0x80, about half transparent.
     */
    public static Bitmap getScrollLineBitmap(Context context)
    {
        return getPageBitmap(context, 0, 2, 0x80808080);
    }

    /**
     * Slot 1: a band 8 pixels high in gray with alpha 0x40, about a quarter opaque.
     */
    public static Bitmap getScrollBarBitmap(Context context)
    {
        return getPageBitmap(context, 1, 8, 0x40808080);
    }

    /**
     * Slots 2 and 3 share the same size and colour (20 pixels, black at alpha 0x30) but are cached
     * and recycled separately.
     */
    public static Bitmap getTurnPageUpBitmap(Context context)
    {
        return getPageBitmap(context, 2, 20, 0x30000000);
    }

    public static Bitmap getTurnPageDownBitmap(Context context)
    {
        return getPageBitmap(context, 3, 20, 0x30000000);
    }

    public static void recycleScrollLineBitmap()
    {
        recyclePageBitmap(0);
    }

    public static void recycleScrollBarBitmap()
    {
        recyclePageBitmap(1);
    }

    public static void recycleTurnPageUpBitmap()
    {
        recyclePageBitmap(2);
    }

    public static void recycleTurnPageDownBitmap()
    {
        recyclePageBitmap(3);
    }

    public static void noOp(){}

}
