/*
 * Browses the device's folders and lists only subfolders and .zip files, so the user can pick a
 * style package to import. The browser opens at a path passed in the "filepath" extra, or at a
 * list of storage roots. Opening a package unpacks it in the background into
 * cache/extendstyle/<name>/, or, if that folder already exists, asks for the style name at once.
 * Navigation state lives in currentPath (the parent folder) and currentName (the shown folder),
 * both null on the root list. These drive the back handling, and fileItems is rebuilt in place so
 * the bound adapter always reflects it.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.config.FileItem;
import com.torberix.config.FileListAdapter;
import com.torberix.download.BookTool;
import com.torberix.util.FileNameComparator;
import com.torberix.util.FileSizeComparator;
import com.torberix.util.FileTimeComparator;
import com.torberix.util.StorageVolume;
import com.torberix.util.StorageVolumes;
import com.torberix.util.ZipUtils;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StyleExplorer extends BaseListActivity {
  private FileListAdapter fileAdapter;
  /**
   * Backing list of the adapter created in onCreate, so it is cleared and refilled in place rather
   * than replaced.
   */
  private List fileItems = null;
  private TextView pathView = null;
  ProgressDialog progressDialog = null;
  /**
   * Parent of the folder on screen; null when the root list is shown or the folder has no parent.
   */
  private String currentPath = null;
  /**
   * Path of the folder on screen; null only on the root list.
   */
  private String currentName = null;
  final Handler handler = new StyleExplorerHandler(this);
  /**
   * One decimal place, e.g. 1.5 for a 1536-byte file measured in K.
   */
  DecimalFormat sizeFormat = new DecimalFormat("###0.0");
  private String rootPath = null;
  /**
   * Null when external storage is not mounted, or when the volume list already holds the same
   * path.
   */
  private String sdCardPath = null;
  private List storageList;

  /**
   * Gathers the entries of the root list: the parent of the data directory, the primary external
   * storage and, on API 19 and later, the available storage volumes.
   */
  private void initStoragePaths()
  {
    if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) )
    {
      sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    else
    {
      sdCardPath = null;
    }
    if( AppSettings.sdkVersion >= 19 )
    {
      StorageVolume volume;
      storageList = StorageVolumes.listAvailableVolumes(getApplicationContext());
      // the primary card is already listed among the volumes
      if( sdCardPath != null && storageList != null )
      {
        for( int i = 0; i < storageList.size(); i += 1 )
        {
          volume = (StorageVolume)storageList.get(i);
          if( volume != null && volume.path.equals(sdCardPath) )
          {
            sdCardPath = null;
            break;
          }
        }
      }
    }
    // A failure here only drops the internal-storage entry from the root list.
    try
    {
      rootPath = Environment.getDataDirectory().getParentFile().getAbsolutePath();
    }
    catch( Exception ex )
    {
      rootPath = null;
      ThrowableExtension.printStackTrace( ex );
    }
  }

  /**
   * Packs the id and text under "msg" and "msgid" for the activity's handler; any exception is
   * swallowed so callers never fail on UI messaging.
   */
  void sendMessage(int msgId, String msgStr) {
    try {
      if (handler != null)
      {
        Message msg = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("msg", msgStr);
        bundle.putInt("msgid", msgId);
        msg.setData(bundle);
        handler.sendMessage(msg);
      }
    }
    catch( Exception ex )
    {
      return;
    }
  }

  /**
   * Records the folder in lastFill so doLastFill can redraw it, and passes its parent as the back
   * target.
   */
  private void browseDirectory(File folder)
  {
    lastFill = folder;
    showDirectory(folder.getParent(), folder.getPath(), AppSettings.listBookFiles(folder));
  }

  /**
   * The name must contain a dot, which the .zip check in onListItemClick ensures. For example,
   * "Night.zip" gives baseName "Night" and outDir aaReadPath + "/cache/extendstyle/Night/".
   */
  private void openStylePackage(String styleFile, String styleName)
  {
    int posDot = styleName.lastIndexOf('.');
    String baseName = styleName.substring(0, posDot);
    String outDir = AppSettings.aaReadPath + "/cache/extendstyle/" + baseName + "/";
    File outDirFolder = new File(outDir);
    // unpack the package first unless it is already in the cache
    if( !outDirFolder.exists() )
    {
      sendMessage(0, AareadApp.getResourceText(R.string.sv) );
      new StyleCopyTask(this).execute( new String[] {styleFile, outDir} );
    }
    else
    {
      showConfirmDialog( styleFile, baseName );
    }
  }

  /**
   * Rebuilds the list with the parent entry always at index 0, followed by the sorted non-hidden
   * subfolders and .zip files; other files are left out. Shown names are lowercased, while paths
   * keep their case.
   */
  private void showDirectory(String parentPath, String filePath, File[] files)
  {
    if(filePath == null) return;
    currentPath = parentPath;
    currentName = filePath;
    pathView.setText(filePath);
    pathView.postInvalidate();
    // Clearing and notifying first keeps the adapter from drawing stale rows during the rebuild.
    if( fileItems.size() > 0 )
    {
      fileItems.clear();
      fileAdapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    // entry leading up to the parent folder
    FileItem fileItem = new FileItem();
    fileItem.name = AareadApp.getResourceText(R.string.mf);
    fileItem.path = parentPath;
    fileItem.isFile = false;
    fileItem.isParent = true;
    fileItems.add(fileItem);
    if( files != null )
    {
      // selectedIndex picks the sort: 0 by name, 1 by size, 2 by time; any other value keeps the
      // listing order.
      if( selectedIndex == 0 )
      {
        Arrays.sort( files, new FileNameComparator() );
      }
      else if( selectedIndex == 1 )
      {
        Arrays.sort( files, new FileSizeComparator() );
      }
      else if( selectedIndex == 2 )
      {
        Arrays.sort( files, new FileTimeComparator() );
      }
      for( File file : files )
      {
        if( file.isHidden() ) continue;
        String fileName = file.getName();
        String nameLow = fileName.toLowerCase();
        if( file.isDirectory() )
        {
          FileItem newItem = new FileItem();
          newItem.name = nameLow;
          newItem.path = file.getPath();
          newItem.isFile = !file.isDirectory();
          if( newItem.isFile )
          {
            double fsize = (double)(file.length() / (double)1024);
            if( fsize < 600 )
            {
              newItem.sizeText = String.valueOf(this.sizeFormat.format(fsize)) + "K";
            }
            else
            {
              fsize /= (double)1024;
              newItem.sizeText = String.valueOf(this.sizeFormat.format(fsize)) + "M";
            }
            newItem.timeText = BookTool.timeFormat("%F %H:%M", file.lastModified());
          }
          fileItems.add(newItem);
        }
        else if( nameLow.endsWith(".zip") )
        {
          FileItem newItem = new FileItem();
          newItem.name = nameLow;
          newItem.path = file.getPath();
          newItem.isFile = !file.isDirectory();
          if( newItem.isFile )
          {
            // Sizes under 600K stay in K; otherwise they are shown in M. For example, 716800 bytes
            // is 700K, which becomes 0.68 and is shown as "0.7M".
            double fsize = (double)(file.length() / (double)1024);
            if( fsize < 600 )
            {
              newItem.sizeText = String.valueOf(this.sizeFormat.format(fsize)) + "K";
            }
            else
            {
              fsize /= (double)1024;
              newItem.sizeText = String.valueOf(this.sizeFormat.format(fsize)) + "M";
            }
            newItem.timeText = BookTool.timeFormat("%F %H:%M", file.lastModified());
          }
          fileItems.add(newItem);
        }
      }
    }
    // Resets selection and focus to the parent entry so key navigation starts at the top.
    fileAdapter.notifyDataSetChanged();
    fileAdapter.setSelectedPosition(0);
    getListView().invalidate();
    getListView().requestFocus();
    getListView().requestFocusFromTouch();
    getListView().bringToFront();
    getListView().setSelection(0);
    getListView().setSelected(true);
    getListView().postInvalidate();
  }

  /**
   * A null path, the internal root, the primary card or any volume path counts as a root, where
   * going up leads to the root list instead of a parent folder.
   */
  private boolean isRootPath(String lastPath)
  {
    if( lastPath == null ) return true;
    else if( lastPath.equals(rootPath) ) return true;
    else if( lastPath.equals(sdCardPath) ) return true;
    if( storageList != null )
    {
      StorageVolume volume;
      String volPath;
      for( int i = 0; i < storageList.size(); i += 1 )
      {
        volume = (StorageVolume)storageList.get(i);
        if( volume != null )
        {
          volPath = volume.path;
          if( volPath.equals(lastPath) )
          {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Nulls both navigation fields, so the next back press finishes the activity. The entries follow
   * the order internal root, primary card, then volumes, and none is marked as a parent entry.
   */
  private void showRootList()
  {
    pathView.setText( "" );
    if( fileItems.size() > 0 )
    {
      fileItems.clear();
      fileAdapter.notifyDataSetChanged();
    }
    currentPath = null;
    currentName = null;
    if( rootPath != null )
    {
      FileItem newItem = new FileItem();
      newItem.name = AareadApp.getResourceText(R.string.mt);
      newItem.path = rootPath;
      newItem.isFile = false;
      fileItems.add(newItem);
      fileAdapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    if( sdCardPath != null )
    {
      FileItem newItem = new FileItem();
      newItem.name = AareadApp.getResourceText(R.string.ms);
      newItem.path = sdCardPath;
      newItem.isFile = false;
      fileItems.add(newItem);
      fileAdapter.notifyDataSetChanged();
      getListView().postInvalidate();
    }
    if( storageList != null )
    {
      StorageVolume volume;
      for( int i = 0; i < storageList.size(); i += 1 )
      {
        volume = (StorageVolume)storageList.get(i);
        if( volume != null )
        {
          FileItem newItem = new FileItem();
          newItem.name = volume.label;
          newItem.path = volume.path;
          newItem.isFile = false;
          fileItems.add(newItem);
          fileAdapter.notifyDataSetChanged();
          getListView().postInvalidate();
        }
      }
    }
  }

  /**
   * Prefills an editable name with styleName. The dialog cannot be cancelled, so it ends only
   * through the create listener (given the edit text and package path) or the cancel listener.
   */
  final void showConfirmDialog( String styleFile, String styleName )
  {
    EditText editText = new EditText(this);
    String sb = AareadApp.getResourceText(R.string.sw) + styleName + AareadApp.getResourceText(R.string.sx);
    editText.setText(styleName);
    new AlertDialog.Builder(this).setTitle(AareadApp.getResourceText(R.string.s3)).setIcon(android.R.drawable.ic_dialog_info).setView(editText).setMessage(sb).setCancelable(false).setPositiveButton(AareadApp.getResourceText(R.string.jd), new StyleCreateListener(this, editText, styleFile)).setNegativeButton(AareadApp.getResourceText(R.string.jb), new CancelImportListener(this)).show();
  }

  /**
   * Works in three cases. Inside a folder, it goes to the root list when that folder is a root,
   * and otherwise to the parent, doing nothing if the parent is no longer a directory. On the root
   * list (both fields null) it finishes. In a folder without a parent, it returns to the root
   * list.
   */
  private void handleBack()
  {
    if( currentPath != null )
    {
      if( isRootPath(currentName) )
      {
        showRootList();
      }
      else
      {
        File parent = new File(currentPath);
        if( parent.isDirectory() )
        {
          browseDirectory(parent);
        }
      }
    }
    else if( currentName == null )
    {
      finish();
    }
    else
    {
      showRootList();
    }
  }

  /**
   * A missing file or a directory path does nothing. A failed extract deletes the partly
   * extracted folder.
   */
  final void importStyleFile( String styleFile, String outDir )
  {
    try
    {
      File zipFile = new File(styleFile);
      if( zipFile.exists() && !zipFile.isDirectory() )
      {
        FileInputStream inStream = new FileInputStream(zipFile);
        try
        {
          // The finally block closes the stream even when extraction throws, before the catch
          // removes the output folder.
          ZipUtils.extractZip( outDir, inStream );
        }
        finally
        {
          inStream.close();
        }
      }
    }
    catch( Exception ex )
    {
      // a partly extracted folder must not be reused later as a complete package
      BookTool.remove( outDir );
      return;
    }
  }

  /**
   * Re-lists the last browsed folder, applying the current sort order.
   */
  @Override
  protected void doLastFill()
  {
    if( lastFill != null )
    {
      showDirectory(lastFill.getParent(), lastFill.getPath(), AppSettings.listBookFiles(lastFill));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The theme is applied before super.onCreate so the layout inflates with it.
    AppSettings.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.a9);
    ExplorerStyler.applyExplorerStyle(this, getWindow());
    progressDialog = new ProgressDialog(this);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage( AareadApp.getResourceText(R.string.sr) );
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(true);
    AppSettings.applyActivityDisplay( this, ExplorerStyler.lightEnabled );
    fileItems = new ArrayList();
    fileAdapter = new FileListAdapter(this, R.layout.ae, fileItems);
    setListAdapter(fileAdapter);
    // Storage paths must be known before any listing, because showRootList and isRootPath read
    // them.
    initStoragePaths();
    pathView = (TextView)findViewById(R.id.dd);
    TextView textView = (TextView)findViewById(R.id.a3);
    textView.setText( AareadApp.getResourceText(R.string.su) );
    ImageButton button = (ImageButton)findViewById(R.id.ch);
    button.setOnClickListener(new ExplorerBackListener(this));
    button = (ImageButton)findViewById(R.id.de);
    button.setOnClickListener(new ExplorerHomeListener(this));
    
    Bundle bundle = getIntent().getExtras();
    String pathStr = bundle.getString("filepath");
    // With no extra, it falls back to the card root; "/" or a missing folder opens the root list
    // instead.
    if( pathStr == null ) pathStr = AppSettings.sdcardRoot;
    if( pathStr.equals("/") )
    {
      showRootList();
    }
    else
    {
      File folder = new File(pathStr);
      if( !folder.exists() )
      {
        showRootList();
      }
      else
      {
        browseDirectory(folder);
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean result;
    // Back is always consumed; only the first down event without repeats acts, so holding the key
    // climbs one level only.
    if( keyCode == KeyEvent.KEYCODE_BACK )
    {
      if( event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 )
      {
        handleBack();
      }
      result = true;
    }
    else
    {
      result = super.onKeyDown(keyCode, event);
    }
    return result;
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // The parent entry of a root folder has no folder to go up to, so it leads to the root list.
    if( ((FileItem)fileItems.get(position)).isParent && isRootPath(currentName) )
    {
      showRootList();
      return;
    }
    try
    {
      File clickFile = new File(((FileItem)fileItems.get(position)).path);
      if( clickFile.isDirectory() )
      {
        browseDirectory(clickFile);
      }
      else if( clickFile.getPath().toLowerCase().endsWith(".zip") )
      {
        openStylePackage( clickFile.getPath(), clickFile.getName() );
      }
    }
    catch( Exception ex )
    {
      showRootList();
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Display settings are reapplied on each resume.
    AppSettings.applyActivityDisplay( this, ExplorerStyler.lightEnabled );
  }
}
