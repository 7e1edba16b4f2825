/*
 * Holds the reader's process-wide state in the Application object: the in-memory reading history
 * of BookHis entries, a static cover-sized cache bitmap, three decoded background bitmaps, the
 * current chapter parser and a shared screen controller. onCreate does light startup: preferences,
 * a style-directory check, a platform setting, then sets the static instance. The heavier work
 * (rules, history, bitmaps, bitmap caches) runs later through ensureInit, and the initDone and
 * lateInitDone flags keep it from repeating. Most settings are written into static AppSettings
 * fields that other code reads. Methods that touch the history list are mostly synchronized on
 * this object.
 */
package com.torberix;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.torberix.cache.LargeBitmapCache;
import com.torberix.cache.SmallBitmapCache;
import com.torberix.download.BookDownloadTask;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.his.StaticHIsFunc;
import com.torberix.lbook.TxtChapterParser;
import com.torberix.rule.RuleManager;
import com.torberix.util.DeviceUtil;
import com.torberix.vipimage.AppSettings;
import com.torberix.widget.HandlerScreenControl;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

public class AareadApp extends Application implements InvocationHandler {

    /**
     * Set only at the end of onCreate, so getResourceText returns "" before then.
     */
    private static AareadApp instance = null;
    public static Bitmap cacheBitmap;
    public static HandlerScreenControl screenControl;
    public BookDownloadTask downloader;
    /**
     * Reloaded from storage by initializeApp and saveHistory; addHistory and replaceHistory only
     * ever append type 1 entries.
     */
    private ArrayList history;
    private Object proxyTarget;
    /**
     * bitmapWidth and bitmapHeight are the unscaled size of cacheBitmap; screenWidth and barHeight
     * are the same layout scaled by AppSettings.displayScale.
     */
    public int bitmapHeight;
    public int bitmapWidth;
    public boolean enabled;
    public TxtChapterParser chapterParser;
    public int screenWidth;
    public static Bitmap placeholderBitmap;
    public static Bitmap shadowBitmap;
    public static Bitmap highlightBitmap;
    public int barHeight;
    public boolean initDone;
    public boolean lateInitDone;
    public boolean styleLoaded;
    public String styleName;
    public boolean styleIsBuiltin;
    char hexDigits[];

    /**
     * The 160 and 190 sizes are placeholders until createCacheBitmap computes real ones.
     */
    public AareadApp() {
        downloader = null;
        history = new ArrayList();
        enabled = true;
        screenWidth = 160;
        bitmapWidth = 160;
        barHeight = 190;
        initDone = false;
        lateInitDone = false;
        styleLoaded = false;
        styleName = "default";
        styleIsBuiltin = true;
        // Table from value to uppercase hex digit, for example index 11 holds 'B'.
        hexDigits = new char[16];
        char c = '0';
        for (int i = 0; i < 10; i++) {
            hexDigits[i] = c++;
        }

        c = 'A';
        for (int j = 10; j < 16; j++) {
            hexDigits[j] = c++;
        }

    }

    /**
     * Any exception, including NoSuchMethodException when View lacks setLayerType(int, Paint),
     * gives false.
     */
    private static boolean hasSetLayerType() {
        try {
            View.class.getDeclaredMethod("setLayerType", new Class[]{
                    Integer.TYPE, android.graphics.Paint.class
            });
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * If reading SDK_INT throws, AppSettings.sdkVersion is set to 0.
     */
    private static void initSdkVersion() {
        int i = 0;
        try {
            i = android.os.Build.VERSION.SDK_INT;
        } catch (Exception exception) {
        }
        AppSettings.sdkVersion = i;
    }

    public static String getResourceText(int i) {
        if (instance == null) {
            return "";
        } else {
            return instance.getString(i);
        }
    }

    public static void setDisplayFlag(int color) {
        AppSettings.titleTextColor = color;
    }

    public static void setConfigIndex(int i) {
        AppSettings.configIndex = i;
    }

    /**
     * Unlike replaceHistory, this does not remove an older entry with the same title, so
     * duplicates are possible.
     */
    public synchronized void addHistory(BookHis bookhis) {
        if (bookhis.type == 1) {
            history.add(bookhis);
        }
    }

    /**
     * A style value not starting with "style" names an extracted style under the cache folder. For
     * example "mystyle" with no aaReadPath/cache/mystyle/ folder is reset to "style/default" and
     * saved.
     */
    private void loadSettings() {
        SharedPreferences sharedpreferences = getSharedPreferences("aareaderconfig", 0);
        AppSettings.styleDir = sharedpreferences.getString("style", "style/default");
        AppSettings.loadAppPath(sharedpreferences, this);
        // Creates the extendstyle cache folder, with its parents, when it is missing.
        File file = new File(AppSettings.aaReadPath + "/cache/extendstyle/");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (AppSettings.styleDir != null && !AppSettings.styleDir.startsWith("style") && !(new File(AppSettings.aaReadPath + "/cache/" + AppSettings.styleDir + "/")).exists()) {
            AppSettings.styleDir = "style/default";
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putString("style", AppSettings.styleDir);
            editor.commit();
        }
        // Runs after any correction so styleName and styleIsBuiltin match the stored style.
        updateStyleFlag();
    }

    public void setChapterParser(TxtChapterParser txtchapterparser) {
        chapterParser = txtchapterparser;
    }

    public synchronized void updateHistoryPath(String s, String s1) {
        // A null or empty list returns at once and writes nothing.
        if (history == null || history.size() == 0) {
            return;
        }
        boolean flag = false;
        Iterator iterator = history.iterator();
        while (iterator.hasNext()) {
            BookHis bookhis = (BookHis) iterator.next();

            // Only the first entry with a matching title is renamed. The file is rewritten only
            // when something changed.
            if (bookhis.title.equals(s)) {
                bookhis.title = s1;
                flag = true;
                break;
            }
        }

        if (flag) {
            try {
                if (false) {
                    throw (IOException) null;
                }
                // The whole list is rewritten. If saving throws IOException it is only logged, and
                // the rename stays in memory.
                BookFileUtil.saveBookHisXml(history);
            } catch (IOException ioexception) {
                ThrowableExtension.printStackTrace(ioexception);
            }
        }
    }

    /**
     * Full one-time setup. initDone is set before any work, so a repeat or reentrant call returns
     * at once, and if a later step throws the rest is not retried until reinitialize clears the
     * flag.
     */
    private void initializeApp() {
        if (initDone) {
            return;
        }
        initDone = true;
        initSdkVersion();
        AppSettings.defaultText = android.provider.Settings.Secure.getString(getContentResolver(), "android_id");
        if (getPackageName().equals("com.torberix.ggm")) {
            AppSettings.isGgmPackage = true;
        } else {
            AppSettings.isGgmPackage = false;
        }
        SharedPreferences sharedpreferences = getSharedPreferences("aareaderconfig", 0);
        AppSettings.isForceNook = sharedpreferences.getBoolean("forcenook", false);
        // On e-ink devices the "config2.6" key marks that these defaults were written, so they
        // apply on first run only. Later runs only add "isscrollermove" if it is absent.
        if (DeviceUtil.isEinkDevice) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (!sharedpreferences.contains("config2.6")) {
                editor.putString("config2.6", "1");
                AppSettings.saveBgItem(2, this);
                editor.putString("bgmode", "2");
                editor.putString("tunpagemode", "3");
                editor.putString("style", "style/eink");
                editor.putBoolean("isscrollermove", false);
            } else if (!sharedpreferences.contains("isscrollermove")) {
                editor.putBoolean("isscrollermove", false);
            }
            editor.commit();
        }
        RuleManager.setContext(getApplicationContext());
        RuleManager.loadAssetRules();
        // Cleared first so that reloading does not duplicate entries.
        history.clear();
        BookFileUtil.loadBookHistory(history);

        // The bitmaps are static and outlive this object. They are decoded again only when missing
        // or recycled.
        if (placeholderBitmap == null || placeholderBitmap.isRecycled()) {
            placeholderBitmap = BookFileUtil.decodeResource(getResources(), com.aareades.R.drawable.b9, 2, android.graphics.Bitmap.Config.RGB_565);
        }
        if (shadowBitmap == null || shadowBitmap.isRecycled()) {
            shadowBitmap = BookFileUtil.decodeResource(getResources(), com.aareades.R.drawable.b_, 2, android.graphics.Bitmap.Config.RGB_565);
        }
        if (highlightBitmap == null || highlightBitmap.isRecycled()) {
            highlightBitmap = BookFileUtil.decodeResource(getResources(), com.aareades.R.drawable.ba, 2, android.graphics.Bitmap.Config.RGB_565);
        }
        AppSettings.layerTypeSupported = hasSetLayerType();

        // The bitmap caches are set up after all preferences have loaded.
        AppSettings.loadAllPreferences(this);
        LargeBitmapCache.init(this);
        SmallBitmapCache.init(this);

    }

    /**
     * Lighter setup: reloads history and initializes both bitmap caches without loading rules or
     * bitmaps. ensurePostInit calls it only when full init has not run.
     */
    private void lateInit() {
        if (lateInitDone) {
            return;
        } else {
            lateInitDone = true;
            saveHistory();
            LargeBitmapCache.init(this);
            SmallBitmapCache.init(this);
            RuleManager.setContext(getApplicationContext());
            return;
        }
    }

    public TxtChapterParser getChapterParser() {
        return chapterParser;
    }

    private void createCacheBitmap() {
        // The cache bitmap is static and built once per process. Later changes to displayScale or
        // coverHeightExtra do not resize it.
        if (cacheBitmap != null) {
            return;
        }
        // Screen-scaled height. For example, displayScale 1.5 and coverHeightExtra 0 give 52 + 150 + 10
        // + 20 = 232.
        barHeight = (int) (AppSettings.displayScale * 35F) + (int) ((float) (100 + AppSettings.coverHeightExtra) * AppSettings.displayScale) + 10 + 20;
        screenWidth = (int) (AppSettings.displayScale * 160F);
        bitmapWidth = 160;
        // Same parts without scaling, because the bitmap is drawn at 160 wide. For example,
        // coverHeightExtra 0 gives 165.
        bitmapHeight = AppSettings.coverHeightExtra + 100 + 35 + 10 + 20;
        // Erasing with 0 fills the RGB_565 bitmap with black.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, android.graphics.Bitmap.Config.RGB_565);
        bitmap.eraseColor(0);
        cacheBitmap = bitmap;
    }

    /**
     * Created lazily and stored statically, so every AareadApp in the process shares one
     * controller.
     */
    public HandlerScreenControl getScreenControl() {
        if (screenControl == null) {
            screenControl = new HandlerScreenControl(this);
        }
        return screenControl;
    }

    /**
     * Scales the given bitmap over the whole cache bitmap and then recycles it, so the caller must
     * not draw it again. A null argument leaves the cache untouched.
     */
    public void drawToCache(Bitmap loadingbitmap) {
        if (cacheBitmap == null) {
            createCacheBitmap();
        }
        if (cacheBitmap != null && loadingbitmap != null) {
            Bitmap bitmap = cacheBitmap;
            bitmap.eraseColor(0);
            (new Canvas(bitmap)).drawBitmap(loadingbitmap, null, new Rect(0, 0, bitmapWidth, bitmapHeight), null);
            loadingbitmap.recycle();
        }
    }

    /**
     * Clearing the field after recycle keeps getChapterParser from returning a recycled parser.
     */
    public void recycleChapter() {
        if (chapterParser != null) {
            chapterParser.recycle();
            chapterParser = null;
        }
    }

    /**
     * Forwards every proxied call, with the same arguments, to proxyTarget by reflection. An
     * exception from the target arrives wrapped in InvocationTargetException.
     */
    @Override
    public Object invoke(Object obj, Method method, Object aobj[])
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(proxyTarget, aobj);
    }

    /**
     * The order matters: native code and preferences load first, and the try stops a failure in
     * settings from aborting startup. The instance is published last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        StaticHIsFunc.initNative(getApplicationContext());
        AppSettings.loadAllPreferences(getApplicationContext());
        AppSettings.startupFlag = false;
        try {
            initSdkVersion();
            loadSettings();
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
        applyDeviceQuirks();

        screenControl = getScreenControl();
        instance = this;
    }

    /**
     * The platform string is trimmed and compared case-insensitively; a null platform changes
     * nothing. On a match, createFileByJava is set and also saved to preferences.
     */
    private void applyDeviceQuirks() {
        try {
            String platform = DeviceUtil.platform;
            if (platform != null && platform.toLowerCase().trim().equals("blackberry")) {
                AppSettings.createFileByJava = true;
                SharedPreferences.Editor prefsEditor = getSharedPreferences("aareaderconfig", 0).edit();
                prefsEditor.putBoolean("createFileByJava", true);
                prefsEditor.commit();

            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Only the large-bitmap cache is cleared; the small one and the static bitmaps are kept.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LargeBitmapCache.clear();
    }

    /**
     * Creates the cache bitmap if needed, then fills it with the given color.
     */
    public void fillCacheColor(int i) {
        if (cacheBitmap == null) {
            createCacheBitmap();
        }
        if (cacheBitmap != null) {
            cacheBitmap.eraseColor(i);
        }
    }

    /**
     * Reloads history from storage, which drops any in-memory entries not yet saved.
     */
    public void saveHistory() {
        history.clear();
        BookFileUtil.loadBookHistory(history);
    }

    public synchronized void replaceHistory(BookHis bookhis) {
        // Only type 1 entries are kept. An entry with the same title is removed and the new one is
        // appended, which moves it to the end.
        if (bookhis.type == 1) {
            ArrayList arraylist = history;
            int i = arraylist.size();
            // The size is read before the loop. The break right after remove keeps the stale size
            // and index from being used again.
            for (int j = 0; j < i; j++) {
                BookHis bookhis1 = (BookHis) arraylist.get(j);
                if (bookhis1.title.equals(bookhis.title)) {
                    arraylist.remove(j);
                    break;
                }
            }

            arraylist.add(bookhis);
        }
    }

    public void ensureInit() {
        if (!initDone) {
            initializeApp();
        }
    }

    /**
     * When initializeApp has already run, this does nothing.
     */
    public void ensurePostInit() {
        if (!initDone && !lateInitDone) {
            lateInit();
        }
    }

    /**
     * Repeats the preference part of initializeApp without setting initDone and without rules,
     * history, bitmaps or caches. It does nothing once full init is done.
     */
    public void loadConfig() {
        if (initDone) {
            return;
        }
        AppSettings.layerTypeSupported = hasSetLayerType();
        initSdkVersion();
        AppSettings.defaultText = android.provider.Settings.Secure.getString(getContentResolver(), "android_id");
        if (getPackageName().equals("com.torberix.ggm")) {
            AppSettings.isGgmPackage = true;
        } else {
            AppSettings.isGgmPackage = false;
        }
        SharedPreferences sharedpreferences = getSharedPreferences("aareaderconfig", 0);
        AppSettings.isForceNook = sharedpreferences.getBoolean("forcenook", false);
        if (DeviceUtil.isEinkDevice) {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (!sharedpreferences.contains("config2.6")) {
                editor.putString("config2.6", "1");
                AppSettings.saveBgItem(2, this);
                editor.putString("bgmode", "2");
                editor.putString("tunpagemode", "3");
                editor.putString("style", "style/eink");
                editor.putBoolean("isscrollermove", false);
            } else if (!sharedpreferences.contains("isscrollermove")) {
                editor.putBoolean("isscrollermove", false);
            }
            editor.commit();
        }
    }

    public void refreshRules() {
        RuleManager.setContext(getApplicationContext());
        RuleManager.loadAssetRules();
    }

    /**
     * Reloads settings, then clears initDone so the full initializeApp sequence runs again.
     */
    public void reinitialize() {
        loadSettings();
        initDone = false;
        initializeApp();
    }

    /**
     * A "style" prefix marks a built-in style. For example "style/eink" is built-in and "mystyle"
     * is not.
     */
    public void updateStyleFlag() {
        styleName = AppSettings.styleDir;
        if (styleName.startsWith("style")) {
            styleIsBuiltin = true;
        } else {
            styleIsBuiltin = false;
        }
    }

    /**
     * Returns the live list, not a copy, so callers that keep it share it outside the lock.
     */
    public synchronized ArrayList getHistory() {
        return history;
    }

    public synchronized void clearHistory() {
        history.clear();
    }

}
