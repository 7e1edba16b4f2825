/*
 * A file browser activity for picking a ".aaback" backup archive and restoring it. Browsing starts
 * at the intent's "filepath" extra, the app read path, or a root list built from the data
 * partition, primary external storage and extra storage volumes. Each directory listing puts a
 * parent row first, and the back key walks up until a storage root, where it returns to the root
 * list. Choosing an archive opens a confirm dialog whose listeners receive the path. unzipBook
 * extracts the archive, posts progress through the handler and, when the backed-up config file is
 * inside, restores it into shared preferences.
 */
package com.torberix.lbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.config.FileItem;
import com.torberix.config.FileListAdapter;
import com.torberix.download.BookTool;
import com.torberix.style.ExplorerStyler;
import com.torberix.util.FileNameComparator;
import com.torberix.util.FileSizeComparator;
import com.torberix.util.FileTimeComparator;
import com.torberix.util.StorageVolume;
import com.torberix.util.StorageVolumes;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BookImportExplorer extends BaseListActivity {

    /**
     * FileItem rows backing the adapter. Inside a directory, index 0 is always the parent row.
     */
    private List items = null;
    private TextView pathView = null;
    /**
     * Null while the root list is shown or when the opened directory has no parent; goBack
     * branches on it.
     */
    private String parentPath = null;
    private FileListAdapter adapter;
    final Handler handler = new BookImportHandler(this);
    private Locale locale = Locale.getDefault();
    private ProgressDialog progressDialog = null;
    /**
     * Archive path last offered in the confirm dialog.
     */
    private String pendingImportPath = null;
    /**
     * Null exactly while the root list is shown, which together with parentPath lets goBack tell
     * the root list apart.
     */
    private String currentPath = null;
    /**
     * One decimal place, e.g. 1536 bytes is 1.5 K.
     */
    DecimalFormat sizeFormat = new DecimalFormat("###0.0");
    /**
     * Parent of the Android data directory, or null if looking it up threw.
     */
    private String dataRootPath = null;
    /**
     * Primary external storage path; null when not mounted, or when the same path is already one
     * of storageVolumes, so the root list does not show it twice.
     */
    private String externalPath = null;
    /**
     * Filled only on SDK 19 and above; otherwise stays null.
     */
    private List storageVolumes;

    /**
     * Packs the text under "msg" and the id under "msgid" in the message bundle. Any exception is
     * swallowed, so a failed progress update cannot abort the extraction loop that calls it.
     */
    private void sendHandlerMessage(int i, String str) {
        try {
            if (this.handler != null) {
                Message obtainMessage = this.handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("msg", str);
                bundle.putInt("msgid", i);
                obtainMessage.setData(bundle);
                this.handler.sendMessage(obtainMessage);
            }
        } catch (Exception exception) {
        }
    }

    /**
     * Lets code outside this class post through the private method.
     */
    static void sendHandlerMessage(BookImportExplorer explorer, int i, String str) {
        explorer.sendHandlerMessage(i, str);
    }

    /**
     * Records the directory in lastFill so doLastFill can list it again later. The parent path is
     * null at the filesystem root.
     */
    private void openDirectory(File file) {
        lastFill = file;
        listDirectory(file.getParent(), file.getPath(), AppSettings.listBookFiles(file));
    }

    /**
     * A null currentPath makes the whole call do nothing. Otherwise the list is rebuilt from
     * scratch: parent row first, then the sorted entries that pass the filter.
     */
    private void listDirectory(String path, String currentPath, File[] files) {
        if (currentPath != null) {
            parentPath = path;
            pathView.setText(currentPath);
            pathView.postInvalidate();
            this.currentPath = currentPath;
            // The old rows are cleared and announced to the adapter before any new rows are added.
            if (items.size() > 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
            // The parent row points at the parent path; onListItemClick checks isParent so that at
            // a storage root it leads back to the root list instead.
            FileItem backItem = new FileItem();
            backItem.name = AareadApp.getResourceText(R.string.mf);
            backItem.path = path;
            backItem.isFile = false;
            backItem.isParent = true;
            items.add(backItem);
            if (files != null) {
                // selectedIndex chooses the sort: 0 by name, 1 by size, 2 by time. Any other value
                // keeps the order returned by listBookFiles.
                if (selectedIndex == 0) {
                    Arrays.sort(files, new FileNameComparator());
                } else if (selectedIndex == 1) {
                    Arrays.sort(files, new FileSizeComparator());
                } else if (selectedIndex == 2) {
                    Arrays.sort(files, new FileTimeComparator());
                }
                for (int i = 0; i < files.length; i++) {
                    FileItem item = new FileItem();
                    item.name = files[i].getName();
                    item.path = files[i].getPath();
                    item.isFile = files[i].isFile();
                    if (item.isFile) {
                        // Size in kilobytes; below 600 it is shown in K, otherwise in M. For
                        // example, 300000 bytes gives 293.0K, while 700000 bytes is 683.6 K and so
                        // becomes 0.7M.
                        double d = ((double) files[i].length()) / 1024.0d;
                        if (d < 600.0d) {
                            item.sizeText = this.sizeFormat.format(d) + "K";
                        } else {
                            item.sizeText = this.sizeFormat.format(d / 1024.0d) + "M";
                        }
                        item.timeText = BookTool.timeFormat("%F %H:%M", files[i].lastModified());
                    }
                    // only folders and backup archives are listed, hidden "._" entries are skipped
                    if ((files[i].isDirectory() || item.name.toLowerCase().endsWith(".aaback")) && !item.name.startsWith("._")) {
                        items.add(item);
                    }
                }
            }
            // Selection and focus land on row 0, which is always the parent row.
            adapter.notifyDataSetChanged();
            adapter.setSelectedPosition(0);
            getListView().invalidate();
            getListView().requestFocus();
            getListView().requestFocusFromTouch();
            getListView().bringToFront();
            getListView().setSelection(0);
            getListView().setSelected(true);
            getListView().postInvalidate();
        }
    }

    /**
     * Only records the path and shows the dialog; the positive button's listener gets the path and
     * the negative one gets only this activity.
     */
    private void confirmImport(String path) {
        pendingImportPath = path;
        new AlertDialog.Builder(this)
                .setTitle(AareadApp.getResourceText(R.string.ja))
                .setMessage(AareadApp.getResourceText(R.string.x))
                .setPositiveButton(AareadApp.getResourceText(R.string.jd), new ConfirmImportListener(this, path))
                .setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelImportListener(this))
                .show();
    }

    private void closeExplorer() {
        finish();
    }

    /**
     * Runs the import on its own thread, off the UI thread. A failure to start is only printed.
     */
    final void startUnzip(String path) {
        try {
            new BookImportThread(this, path).start();
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Reads the backed-up config JSON from the read path. Each entry of its "data" array is a
     * type, key and value: type 0 string, 1 int, 2 boolean, 3 float, 4 long, anything else string.
     * The entries go into the "aareaderconfig" preferences, then background sets 1 to 6 are
     * restored.
     */
    private void importConfigFile() {
        String path = AppSettings.aaReadPath + "/" + AppSettings.backConfigFileName;
        try {
            File file = new File(path);
            if (file.exists()) {
                FileInputStream fileInputStream = new FileInputStream(file);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
                try {
                JsonObject jsonObject = new JsonObject(bufferedInputStream);
                // Mode 0 is MODE_PRIVATE.
                SharedPreferences.Editor edit = getSharedPreferences("aareaderconfig", 0).edit();
                JsonArray dataArray = jsonObject.getJsonArray("data");
                for (int i = 0; i < dataArray.length(); i++) {
                    JsonObject entry = dataArray.getJsonObject(i);
                    switch (entry.getInt("type")) {
                        case 0:
                            edit.putString(entry.getString("key"), entry.getString("value"));
                            break;
                        case 1:
                            edit.putInt(entry.getString("key"), entry.optInt("value"));
                            break;
                        case 2:
                            edit.putBoolean(entry.getString("key"), entry.getBoolean("value"));
                            break;
                        case 3:
                            // The stored double is narrowed to float, so extra precision is lost.
                            edit.putFloat(entry.getString("key"), (float) entry.getDouble("value"));
                            break;
                        case 4:
                            edit.putLong(entry.getString("key"), entry.getLong("value"));
                            break;
                        default:
                            edit.putString(entry.getString("key"), entry.getString("value"));
                            break;
                    }
                }
                // The main preferences are committed before any background set is read, so a
                // failure in one of those sets cannot undo them.
                edit.commit();
                // Sets bgconfig1 to bgconfig6 are each tried on their own, so one bad set does not
                // stop the rest.
                for (int i2 = 1; i2 <= 6; i2++) {
                    try {
                        restoreBgConfig(jsonObject, i2);
                    } catch (Exception e2) {
                    }
                }
                } finally {
                // Both streams are closed even when parsing throws.
                bufferedInputStream.close();
                fileInputStream.close();
                }
            }
            // Runs even when the config file is absent, so settings are reloaded from preferences
            // after every extraction that had a config entry.
            AppSettings.loadAllPreferences(getApplicationContext());
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Writes the JSON array named "bgconfigN" into preferences of the same name, using the same
     * type codes as the main config. A null or empty array leaves that preferences file untouched.
     */
    private void restoreBgConfig(JsonObject jsonObject, int i) {
        String prefsName = "bgconfig" + i;
        try {
            JsonArray bgArray = jsonObject.getJsonArray(prefsName);
            if (bgArray != null && bgArray.length() != 0) {
                SharedPreferences sharedPreferences = getSharedPreferences(prefsName, 0);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                for (int i2 = 0; i2 < bgArray.length(); i2++) {
                    JsonObject entry = bgArray.getJsonObject(i2);
                    switch (entry.getInt("type")) {
                        case 0:
                            edit.putString(entry.getString("key"), entry.getString("value"));
                            break;
                        case 1:
                            edit.putInt(entry.getString("key"), entry.optInt("value"));
                            break;
                        case 2:
                            edit.putBoolean(entry.getString("key"), entry.getBoolean("value"));
                            break;
                        case 3:
                            edit.putFloat(entry.getString("key"), (float) entry.getDouble("value"));
                            break;
                        case 4:
                            edit.putLong(entry.getString("key"), entry.getLong("value"));
                            break;
                        default:
                            edit.putString(entry.getString("key"), entry.getString("value"));
                            break;
                    }
                }
                edit.commit();
            }
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * destDir is used as a raw prefix for entry names, so it must end with a separator. archivePath
     * is the archive. Returns false on any exception, and files written before the failure stay on disk.
     */
    public boolean unzipBook(String destDir, String archivePath) {
        try {
            // hasConfig records whether the archive held the config file, and is checked only
            // after the stream is closed.
            ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)));
            boolean hasConfig = false;
            try {
            // Entries are copied in 1024-byte chunks.
            byte[] buffer = new byte[1024];
            while (true) {
                ZipEntry nextEntry = zipInputStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                String name = nextEntry.getName();
                // Entries with a ".." segment are skipped, so every write stays under destDir.
                if (leavesBaseDir(name)) {
                    zipInputStream.closeEntry();
                    continue;
                }
                if (nextEntry.isDirectory()) {
                    // Directory entries are created with all missing parents and reported as
                    // progress message id 0.
                    new File(destDir + name).mkdirs();
                    sendHandlerMessage(0, AareadApp.getResourceText(R.string.y) + name);
                    zipInputStream.closeEntry();
                } else {
                    // Matches only an entry named exactly like the config file, so a copy inside a
                    // subfolder does not count.
                    if (name.equals(AppSettings.backConfigFileName)) {
                        hasConfig = true;
                    }
                    // This does not create parent folders. A file inside a folder needs that
                    // folder's directory entry to appear earlier in the archive; otherwise the
                    // open throws and the call returns false.
                    FileOutputStream fileOutputStream = new FileOutputStream(destDir + name);
                    try {
                    while (true) {
                        int read = zipInputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    } finally {
                    fileOutputStream.close();
                    }
                    zipInputStream.closeEntry();
                }
            }
            } finally {
            zipInputStream.close();
            }
            // Both paths return true. importConfigFile prints its own failures, so a bad config
            // does not change the result.
            if (hasConfig) {
                importConfigFile();
                return true;
            }
            return true;
        } catch (Exception exception) {
            ThrowableExtension.printStackTrace(exception);
            return false;
        }
    }

    /**
     * Splits on both slash and backslash. "a/../b" gives parts a, .., b and so returns true, while
     * "a..b/c" has no part equal to ".." and returns false.
     */
    private static boolean leavesBaseDir(String name) {
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The dialog is created once, with style 0 (spinner), and then reused. Later calls only
     * replace the message and show it again.
     */
    public void showProgress(String str) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
            this.progressDialog.setProgressStyle(0);
            this.progressDialog.setIndeterminate(false);
            this.progressDialog.setCancelable(true);
        }
        this.progressDialog.setMessage(str);
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
        } else {
            this.progressDialog.show();
        }
    }

    /**
     * Safe to call before any progress was shown, because it checks for null first.
     */
    public void dismissProgress() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
    }

    /**
     * Hides the progress dialog if showing, then finishes the activity.
     */
    public void dismissAndClose() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }
        closeExplorer();
    }

    /**
     * True for null, the data root, the external path or any volume path. At these paths, going
     * back or choosing the parent row returns to the root list instead of climbing further.
     */
    private boolean isRootPath(String str) {
        if (str == null) {
            return true;
        }
        if (str.equals(this.dataRootPath)) {
            return true;
        }
        if (str.equals(this.externalPath)) {
            return true;
        }
        if (this.storageVolumes == null) {
            return false;
        }
        for (int i = 0; i < this.storageVolumes.size(); i++) {
            StorageVolume storageVolume = (StorageVolume) this.storageVolumes.get(i);
            if (storageVolume != null && storageVolume.path.equals(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run before any listing, since isRootPath and showRootList read the three root fields it
     * sets.
     */
    private void detectStorageRoots() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            this.externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            this.externalPath = null;
        }
        // Extra volumes are queried only on SDK 19 and above.
        if (AppSettings.sdkVersion >= 19) {
            this.storageVolumes = StorageVolumes.listAvailableVolumes(getApplicationContext());
            if (!(this.externalPath == null || this.storageVolumes == null)) {
                for (int i = 0; i < this.storageVolumes.size(); i++) {
                    StorageVolume storageVolume = (StorageVolume) this.storageVolumes.get(i);
                    if (storageVolume != null && storageVolume.path.equals(this.externalPath)) {
                        this.externalPath = null;
                        break;
                    }
                }
            }
        }
        try {
            this.dataRootPath = Environment.getDataDirectory().getParentFile().getAbsolutePath();
        } catch (Exception exception) {
            this.dataRootPath = null;
            ThrowableExtension.printStackTrace(exception);
        }
    }

    /**
     * Setting both paths to null marks the root list state. From here goBack finishes the
     * activity.
     */
    private void showRootList() {
        this.pathView.setText("");
        if (this.items.size() > 0) {
            this.items.clear();
            this.adapter.notifyDataSetChanged();
        }
        this.parentPath = null;
        this.currentPath = null;
        if (this.dataRootPath != null) {
            FileItem fileItem = new FileItem();
            fileItem.name = AareadApp.getResourceText(R.string.mt);
            fileItem.path = this.dataRootPath;
            fileItem.isFile = false;
            this.items.add(fileItem);
            this.adapter.notifyDataSetChanged();
            getListView().postInvalidate();
        }
        if (this.externalPath != null) {
            FileItem fileItem2 = new FileItem();
            fileItem2.name = AareadApp.getResourceText(R.string.ms);
            fileItem2.path = this.externalPath;
            fileItem2.isFile = false;
            this.items.add(fileItem2);
            this.adapter.notifyDataSetChanged();
            getListView().postInvalidate();
        }
        if (this.storageVolumes != null) {
            for (int i = 0; i < this.storageVolumes.size(); i++) {
                StorageVolume storageVolume = (StorageVolume) this.storageVolumes.get(i);
                if (storageVolume != null) {
                    FileItem fileItem3 = new FileItem();
                    fileItem3.name = storageVolume.label;
                    fileItem3.path = storageVolume.path;
                    fileItem3.isFile = false;
                    this.items.add(fileItem3);
                    this.adapter.notifyDataSetChanged();
                    getListView().postInvalidate();
                }
            }
        }
    }

    /**
     * Example: inside a folder below external storage, the parent opens. At the external root
     * itself, the root list is shown. On the root list, both paths are null and the activity
     * finishes. A directory with no parent also goes to the root list. If the parent is not a
     * directory, nothing happens.
     */
    private void goBack() {
        if (this.parentPath != null) {
            if (isRootPath(this.currentPath)) {
                showRootList();
                return;
            }
            File file = new File(this.parentPath);
            if (file.isDirectory()) {
                openDirectory(file);
            }
        } else if (this.currentPath == null) {
            finish();
        } else {
            showRootList();
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // 4 is KEYCODE_BACK and 0 is ACTION_DOWN. Only the first press acts, but every back event
        // returns true, so the default finish never runs.
        if (i == 4) {
            if (keyEvent.getAction() == 0 && keyEvent.getRepeatCount() == 0) {
                goBack();
            }
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate.
        AppSettings.applyTheme(this);
        super.onCreate(bundle);
        setContentView(R.layout.a9);
        ExplorerStyler.applyExplorerStyle(this, getWindow());
        this.pathView = (TextView) findViewById(R.id.dd);
        this.items = new ArrayList();
        this.adapter = new FileListAdapter(this, R.layout.ae, this.items);
        setListAdapter(this.adapter);
        // Root detection must come before the first listing below.
        detectStorageRoots();
        TextView textView = (TextView) findViewById(R.id.a3);
        ((ImageButton) findViewById(R.id.ch)).setOnClickListener(new ImportBackListener(this));
        ((ImageButton) findViewById(R.id.de)).setOnClickListener(new ImportUpListener(this));
        Bundle extras = getIntent().getExtras();
        textView.setText(AareadApp.getResourceText(R.string.w));
        // Requires the launching intent to carry extras. A missing "filepath" falls back to the
        // read path.
        String string = extras.getString("filepath");
        if (string == null) {
            string = AppSettings.aaReadPath;
        }
        // "/" asks directly for the root list. A path that does not exist also falls back to the
        // root list.
        if (string.equals("/")) {
            showRootList();
            return;
        }
        File file = new File(string);
        if (!file.exists()) {
            showRootList();
        } else {
            openDirectory(file);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppSettings.applyActivityDisplay(this, ExplorerStyler.lightEnabled);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int i, long j) {
        // At a storage root the parent row returns to the root list instead of opening the real
        // parent directory.
        if (((FileItem) this.items.get(i)).isParent && isRootPath(this.currentPath)) {
            showRootList();
            return;
        }
        try {
            File file = new File(((FileItem) this.items.get(i)).path);
            // Directories open and ".aaback" files ask for confirmation; any other file is
            // ignored. Any exception falls back to the root list.
            if (file.isDirectory()) {
                openDirectory(file);
            } else if (file.getPath().toLowerCase().endsWith(".aaback")) {
                confirmImport(file.getPath());
            }
        } catch (Exception exception) {
            showRootList();
        }
    }

    @Override
    protected void doLastFill() {
        if (this.lastFill != null) {
            listDirectory(this.lastFill.getParent(), this.lastFill.getPath(), AppSettings.listBookFiles(this.lastFill));
        }
    }
}
