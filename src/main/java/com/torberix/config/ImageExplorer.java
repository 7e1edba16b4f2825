/*
 * Lets the user browse the device's storage for an image and returns the chosen file's path as the
 * "imagepath" extra with RESULT_OK. onCreate finds the storage roots and opens the "filepath"
 * extra, or shows the list of roots. loadDirectory fills the shared fileItems list behind the
 * adapter. currentPath and currentTitle record where the user is, and goBack and onListItemClick
 * use them to move up, down or back to the roots. The list holds directories and files ending in
 * .jpg, .jpeg, .png, .gif or .img. openSearch instead hands the "bookName" and "bookSavePath"
 * extras to BookSearchActivity and closes this screen.
 */
package com.torberix.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
import com.torberix.download.BookSearchActivity;
import com.torberix.download.BookTool;
import com.torberix.style.ExplorerStyler;
import com.torberix.util.FileNameComparator;
import com.torberix.util.FileSizeComparator;
import com.torberix.util.FileTimeComparator;
import com.torberix.util.StorageVolume;
import com.torberix.util.StorageVolumes;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageExplorer extends BaseListActivity
{
	/**
	 * Read from the launching intent in onCreate, and used only to forward to openSearch.
	 */
	private String bookName;
	private String bookSavePath;
	
	/**
	 * Backing list of the adapter. Every change to it must be followed by notifyDataSetChanged so
	 * the ListView stays consistent.
	 */
	private List fileItems = null;
	private FileListAdapter adapter;
	private TextView pathView = null;
	
	/**
	 * Parent of the directory on display, which is the target of going up. It is null on the root
	 * list, and also null for a directory that has no parent.
	 */
	private String currentPath = null;
	/**
	 * Path of the directory on display, which is also the text in pathView. It is null only while
	 * the root list is shown.
	 */
	private String currentTitle = null; 
	
	/**
	 * Formats sizes with one decimal place, e.g. 1536 bytes gives "1.5".
	 */
	DecimalFormat sizeFormat = new DecimalFormat("###0.0");
	
	private String rootDirPath = null;
	private String sdcardPath = null;
	private List storageVolumes;
	
	final void openSearch()
	{
		Intent intent = new Intent();
		intent.setClass(this, BookSearchActivity.class); 
		Bundle bundle = new Bundle(); 
		bundle.putString("searchName", bookName);
		bundle.putBoolean("ischangecover", true);
		bundle.putString("booksavepath", bookSavePath);
		intent.putExtras(bundle); 
		this.startActivity(intent);
		
		// This screen finishes without setting a result, so the search screen takes its place.
		this.finish();
	}
	
	/**
	 * Remembering the directory in the inherited lastFill field lets doLastFill rebuild the same
	 * listing later.
	 */
	private void openDirectory(File file)
	{
		this.lastFill = file;
		this.loadDirectory(file.getParent(), file.getPath(), AppSettings.listBookFiles(file));
	}
	
	private void returnImagePath(String pathName)
	{
		Bundle bundle = new Bundle();
		bundle.putString("imagepath", pathName);
		
		Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		this.setResult(RESULT_OK, mIntent);
		this.finish();
	}
	
	/**
	 * Does nothing when dirTitle is null. Otherwise the list is rebuilt: the up entry is always at
	 * index 0, followed by the visible entries sorted by the inherited selectedIndex.
	 */
	private void loadDirectory(String dirPath, String dirTitle, File[] fileArray)
	{
		if(dirTitle != null)
		{
			currentPath = dirPath;
			pathView.setText(dirTitle);
			currentTitle = dirTitle;

			pathView.postInvalidate();
			
			if(fileItems.size() > 0)
			{
				fileItems.clear();
				adapter.notifyDataSetChanged();
				getListView().postInvalidate();
			}
			
			// 加上一级目录
			FileItem upItem = new FileItem();
			upItem.name = AareadApp.getResourceText(R.string.mf);
			// The up entry points at the parent. For "/" that parent is null, and a click on it
			// then ends in the root list.
			upItem.path = dirPath;
			upItem.isFile = false;
			upItem.isParent = true;
			fileItems.add(upItem);
			
			if(fileArray != null)
			{
				// With a selectedIndex other than 0, 1 or 2, the entries keep the order the
				// directory listing returned.
				if(selectedIndex == 0)
					Arrays.sort(fileArray, new FileNameComparator());
				else if(selectedIndex == 1)
					Arrays.sort(fileArray, new FileSizeComparator());
				else if(selectedIndex == 2)
					Arrays.sort(fileArray, new FileTimeComparator());
				
				for(File file : fileArray)
				{
					if(!file.isHidden())
					{
						String filename = file.getName().toLowerCase();
						// Names are lower-cased before matching, so "PHOTO.JPG" is accepted. The
						// lower-cased name is also what gets displayed.
						if(file.isDirectory() || filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")|| filename.endsWith(".gif") || filename.endsWith(".img"))
						{
							FileItem fi = new FileItem();
							fi.name = filename;
							fi.path = file.getPath();
							fi.isFile = !file.isDirectory();
							if(fi.isFile)
							{
								double sizeKB = ((double) file.length())/1024;
								// Sizes below 600 KB are shown in K, larger ones in M. For
								// example, 512000 bytes shows "500.0K", while 614400 bytes is 600
								// KB and shows 614400/1024/1024 ≈ "0.6M".
								if(sizeKB < 600)
									fi.sizeText = sizeFormat.format(sizeKB) + "K";
								else
									fi.sizeText = sizeFormat.format(((double) sizeKB)/1024) + "M";
								fi.timeText = BookTool.timeFormat("%F %H:%M", file.lastModified());
							}
							
							fileItems.add(fi);
						}
					}
				}
			}
			
			adapter.notifyDataSetChanged();
			
			// Selects and focuses the first row, the up entry, so keys start from the top of the
			// new listing.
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
	 * Works out the three kinds of root entry for showRootList and isRootPath. Each one is left
	 * null, and so not shown, when it cannot be determined.
	 */
	private void initStorageRoots()
	{
		String sta = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(sta))
		{
			File dataPath = Environment.getExternalStorageDirectory();
			sdcardPath = dataPath.getAbsolutePath();
		}
		else
		{
			sdcardPath = null;
		}
		
		// Extra storage volumes are only queried on SDK 19 and later. If a volume has the primary
		// storage path, sdcardPath is cleared, so that location appears once under the volume's
		// label.
		if(AppSettings.sdkVersion >= 19)
		{
			storageVolumes = StorageVolumes.listAvailableVolumes(this.getApplicationContext());
			
			if(sdcardPath != null && storageVolumes != null)
			{
				// 这样避免重复显示同一个路径
				for(int i=0; i<storageVolumes.size(); i++)
				{
					StorageVolume v = (StorageVolume)storageVolumes.get(i);
					if(v != null && v.path.equals(sdcardPath))
					{
						sdcardPath = null;
						break;
					}
				}
			}
		}
		
		try
		{
			File dataPath = Environment.getDataDirectory(); // 得到的是 /data
			// If this lookup throws, rootDirPath stays null and the root list simply has no
			// device-root entry.
			File rootPath = dataPath.getParentFile(); // 得到的是根路径
			rootDirPath = rootPath.getAbsolutePath();
		}
		catch(Exception e)
		{
			rootDirPath = null;
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * A null path counts as a root, so callers treat "no current directory" the same as being at a
	 * root.
	 */
	private boolean isRootPath(String pathName)
	{
		if(pathName == null)
			return true;
		
		if(pathName.equals(rootDirPath))
			return true;
		
		if(pathName.equals(sdcardPath))
			return true;
		
		if(storageVolumes != null)
		{
			for(int i=0; i<storageVolumes.size(); i++)
			{
				StorageVolume v = (StorageVolume)storageVolumes.get(i);
				if(v != null && v.path.equals(pathName))
					return true;
			}
		}
		
		// 其它的子目录也肯定不是根目录
		return false;
	}
	
	/**
	 * Clearing both currentPath and currentTitle marks the root list, so the next back press
	 * finishes the activity.
	 */
	private void showRootList()
	{
		pathView.setText("");
		
		if(fileItems.size() > 0)
		{
			fileItems.clear();
			adapter.notifyDataSetChanged();
		}
		
		currentPath = null;
		currentTitle = null;
		
		// 显示根目录
		if(rootDirPath != null)
		{
			FileItem roorItem = new FileItem();
			roorItem.name = AareadApp.getResourceText(R.string.mt);
			roorItem.path = rootDirPath;
			roorItem.isFile = false;
			fileItems.add(roorItem);
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		
		// 显示sdcard目录
		if(sdcardPath != null)
		{
			FileItem sdcardItem = new FileItem();
			sdcardItem.name = AareadApp.getResourceText(R.string.ms);
			sdcardItem.path = sdcardPath;
			sdcardItem.isFile = false;
			fileItems.add(sdcardItem);
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		
		// 显示外置sd卡目录，可能不只一个
		if(storageVolumes != null)
		{
			for(int i=0; i<storageVolumes.size(); i++)
			{
				StorageVolume v = (StorageVolume)storageVolumes.get(i);
				if(v != null)
				{
					FileItem roorItem = new FileItem();
					roorItem.name = v.label;
					roorItem.path = v.path;
					roorItem.isFile = false;
					fileItems.add(roorItem);
					adapter.notifyDataSetChanged();
					getListView().postInvalidate();
				}
			}
		}
	}
	
	/**
	 * In a directory, back goes to the root list when that directory is itself a root, and
	 * otherwise to its parent. If the parent is not a directory, nothing happens. On the root
	 * list, back finishes. A directory without a parent (currentPath null, title set) also returns
	 * to the root list.
	 */
	private void goBack()
	{
		if(currentPath != null)
		{
			if(this.isRootPath(currentTitle))
				this.showRootList();
			else
			{
				File file = new File(currentPath);
				if(file.isDirectory())
					this.openDirectory(file);
			}
		}
		else if(currentTitle == null)
		{
			this.finish();
		}
		else
		{
			this.showRootList();
		}
	}
	
	/**
	 * Reloads the directory recorded in lastFill, using the current sort order.
	 */
	@Override
	protected void doLastFill()
	{
		if(lastFill != null)
			this.loadDirectory(lastFill.getParent(), lastFill.getPath(), AppSettings.listBookFiles(lastFill));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.a9);
		
        ExplorerStyler.applyExplorerStyle(this, this.getWindow());
		AppSettings.applyActivityDisplay(this, ExplorerStyler.lightEnabled);
		
		// The list and adapter must exist before initStorageRoots and before any listing is
		// loaded, since the list is filled through them.
		fileItems = new ArrayList();
			
		adapter = new FileListAdapter(this, R.layout.ae, fileItems);
		this.setListAdapter(adapter);
		
		this.initStorageRoots();
		
		// pathView must be found before the first showRootList or openDirectory call below, since
		// both set its text.
		pathView = (TextView)findViewById(R.id.dd);
		
		TextView titleView = (TextView)findViewById(R.id.a3);
		titleView.setText(AareadApp.getResourceText(R.string.an));
		
		ImageButton closeBtn = (ImageButton)findViewById(R.id.ch);
		closeBtn.setOnClickListener(new ImageExplorerCloseListener(this));
		
		ImageButton sortBtn = (ImageButton)findViewById(R.id.de);
		sortBtn.setOnClickListener(new ImageExplorerSortListener(this));
		
		Button refreshBtn = (Button)findViewById(R.id.dc);
		refreshBtn.setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(new ImageExplorerRefreshListener(this));
		
		// This expects the launching intent to carry extras. A missing "filepath" opens
		// sdcardRoot, while "/" or a path that does not exist shows the root list.
		Bundle b = this.getIntent().getExtras();
		bookName = b.getString("bookName");
		bookSavePath = b.getString("bookSavePath");
		
		String filepath = b.getString("filepath");
		if(filepath == null)
			filepath = AppSettings.sdcardRoot;
		
		if(filepath.equals("/"))
		{
			this.showRootList();
		}
		else
		{
			File file = new File(filepath);
			if(!file.exists())
			{
				this.showRootList();
			}
			else
			{
				this.openDirectory(file);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The back key is always consumed, and only its first down event acts, so holding back
			// does not walk up several levels.
			if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0)
			{
				this.goBack();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View view, int position, long id)
	{
		// The up entry of a root directory leads to the root list, since it has no meaningful
		// parent to open.
		if(((FileItem)fileItems.get(position)).isParent && isRootPath(currentTitle))
		{
			this.showRootList();
		}
		else
		{
			try
			{
				File file = new File(((FileItem)fileItems.get(position)).path);
				if(file.isDirectory())
				{
					this.openDirectory(file);
				}
				else
				{
					String filename = file.getPath().toLowerCase();
					if(filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png")|| filename.endsWith(".gif") || filename.endsWith(".img"))
					{
						// Other files are ignored, although the listing filter does not show them
						// anyway.
						this.returnImagePath(file.getPath());
					}
				}
			}
			catch(Exception e)
			{
				// Any failure, such as the null path of the up entry under "/", falls back to the
				// root list.
				this.showRootList();
			}
		}
	}
}
