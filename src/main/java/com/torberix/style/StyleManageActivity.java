/*
 * Lists built-in styles from the "style" asset folder and imported styles found under
 * aaReadPath/cache/extendstyle, marking the one whose path equals AppSettings.styleDir. The list
 * is rebuilt on every resume, so styles imported through StyleExplorer, opened from here for a
 * result, appear on return. onStyleSelected handles removal: when the item is the active style, it
 * first makes the first entry active and saves that choice, then deletes the folder of a
 * non-built-in style.
 */
package com.torberix.style;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.BaseActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class StyleManageActivity extends BaseActivity {
  private ListView listView = null;
  private StyleAdapter styleAdapter = null;
  ArrayList styleItems;
  int selectedPosition = 0;
  private AdapterView.OnItemSelectedListener itemSelectedListener = new StyleItemSelectedListener(this);
  private AdapterView.OnItemLongClickListener itemLongClickListener = new StyleItemLongClickListener(this);
  private AdapterView.OnItemClickListener itemClickListener = new StyleItemClickListener(this);

  /**
   * Detaches the adapter while rebuilding and reattaches it at the end. Asset styles come first,
   * named by "name" in their content.json or, failing that, by folder name. Imported ones follow,
   * named by folder. For example, with three assets and a folder "Night", index 3 has path
   * "extendstyle/Night".
   */
  private void loadStyles()
  {
    try
    {
      listView.setAdapter(null);
      styleItems.clear();
      String nowStyle = AppSettings.styleDir;
      String[] names = this.getAssets().list( "style" );
      File dir = new File( AppSettings.aaReadPath + "/cache/extendstyle/" );
      if( !dir.exists() ) dir.mkdirs();
      String[] styleNames = dir.list();
      int dirCount = styleNames != null ? styleNames.length : 0;
      int assetCount = names.length;
      int count = assetCount + dirCount;
      // built-in styles from the assets
      for( int i = 0; i < assetCount; i += 1)
      {
        StyleItem sitem = new StyleItem();
        String path = "style/" + names[i] + "/content.json";
        InputStream _is = StyleHelper.openStream( this, true, path );
        try
        {
          BufferedInputStream is = new BufferedInputStream(_is);
          JsonObject json = new JsonObject( is );
          is.close();
          _is.close();
          String styleName = json.optString( "name" );
          sitem.name = styleName;
        }
        catch( Exception ex )
        {
          sitem.name = names[i];
          ThrowableExtension.printStackTrace(ex);
        }
        sitem.path = "style/" + names[i];
        sitem.builtin = true;
        if( sitem.path.equals(nowStyle) )
        {
          sitem.selected = true;
        }
        else
        {
          sitem.selected = false;
        }
        styleItems.add(sitem);
      }
      // imported styles from the cache folder
      if( styleNames != null )
      {
        for (int i = assetCount; i < count; i += 1)
        {
          StyleItem sitem = new StyleItem();
          sitem.name = styleNames[i - assetCount];
          // The path is relative to cache, which matches how onStyleSelected builds the folder to
          // delete.
          sitem.path = "extendstyle/" + styleNames[i - assetCount];
          sitem.builtin = false;
          if (sitem.path.equals(nowStyle))
          {
            sitem.selected = true;
          }
          else
          {
            sitem.selected = false;
          }
          styleItems.add(sitem);
        }
      }
      listView.setAdapter(styleAdapter);
    }
    catch( Exception ex )
    {
      ThrowableExtension.printStackTrace(ex);
    }
  }

  /**
   * Works depth-first, removing the children before the folder itself.
   */
  private void deleteRecursively(File file)
  {
    if( !file.exists() || file == null ) return;
    File[] children;
    File child;
    int len;
    if( file.isDirectory() )
    {
      children = AppSettings.listBookFiles(file);
      if( children != null )
      {
        len = children.length;
        for( int i = 0; i < len; i += 1 )
        {
          child = children[i];
          deleteRecursively(child);
        }
      }
    }
    BookFileUtil.removeBook(file.getPath());
  }

  /**
   * Starts the explorer one level above aaReadPath, e.g. "/sdcard/app" gives "/sdcard".
   */
  final void openExplorer()
  {
    Intent intent = new Intent();
    intent.setClass( this, StyleExplorer.class );
    Bundle bundle = new Bundle();
    String path = AppSettings.aaReadPath;
    bundle.putString("filepath", path.substring( 0, path.lastIndexOf('/') ) );
    intent.putExtras(bundle);
    startActivityForResult(intent, 0);
  }

  /**
   * The folder is aaReadPath + "/cache/" + item.path, e.g. ".../cache/extendstyle/Night/";
   * built-in styles are never deleted.
   */
  public void onStyleSelected(StyleItem item)
  {
    // removing the active style falls back to the first one
    if( item.selected )
    {
      // The first entry becomes active, which is a built-in style whenever the assets hold any.
      StyleItem selItem = (StyleItem)styleItems.get( 0 );
      if( selItem != null )
      {
        SharedPreferences sp = getSharedPreferences( "aareaderconfig", MODE_PRIVATE );
        selItem.selected = true;
        AppSettings.styleDir = selItem.path;
        SharedPreferences.Editor editor = sp.edit();
        // Saved under "style" in the "aareaderconfig" preferences, so the choice outlasts
        // restarts.
        editor.putString( "style", selItem.path );
        editor.commit();
        styleAdapter.notifyDataSetChanged();
        AareadApp app = (AareadApp)(this.getApplicationContext());
        app.updateStyleFlag();
      }
    }
    if( !item.builtin )
    {
      File file = new File(AppSettings.aaReadPath + "/cache/" + item.path + "/" );
      deleteRecursively( file );
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    AppSettings.applyTheme(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.bp);
    BookSelectStyle2.applyBookSelectStyle(this, getWindow());
    Button addButton = (Button)findViewById(R.id.aa);
    addButton.setOnClickListener(new ManageAddListener(this));
    Button backButton = (Button)findViewById(R.id.ac);
    backButton.setOnClickListener(new ManageBackListener(this));
    styleItems = new ArrayList();
    listView = (ListView)findViewById(R.id.hk);
    listView.setDrawingCacheEnabled(false);
    // The adapter is not attached here; loadStyles attaches it in onResume.
    styleAdapter = new StyleAdapter(this, R.layout.bo, styleItems);
    listView.setOnItemClickListener(itemClickListener);
    listView.setOnItemSelectedListener(itemSelectedListener);
    listView.setOnItemLongClickListener(itemLongClickListener);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    AppSettings.applyActivityDisplay( this, BookSelectStyle2.lightStatus );
    loadStyles();
  }
}
