/*
 * Lets the user browse storage and choose a .ttf or .ttc font, which is returned in the "fontpath"
 * extra with RESULT_OK. initPaths collects the root entries: the filesystem root, the primary
 * external storage and, on SDK 19 and later, the extra storage volumes. showRoots lists these
 * roots, while showDirectory and showFiles list a single folder. currentPath and currentParentPath
 * record what is shown, and goUp uses them for the back key. Both fields are null while the root
 * list is displayed. The row order follows the inherited selectedIndex, which the sort button
 * listener can change.
 */
package com.torberix.config;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.BaseListActivity;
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

/**
 * 资源浏览器.
 *
 */
public class FontExplorer extends BaseListActivity {

	private FileListAdapter adapter;
	/**
	 * The adapter's backing list; every change to it is followed by notifyDataSetChanged.
	 */
	private List fileItems = null;

	private TextView pathView = null;
	
	/**
	 * The parent is null when the folder has none, for example "/"; going up from there shows the
	 * root list.
	 */
	private String currentParentPath = null;
	private String currentPath = null;
	
	/**
	 * One decimal place, for example 2.0 or 512.3.
	 */
	DecimalFormat sizeFormat = new DecimalFormat("###0.0");
	
	private List volumes;
	
	private String rootPath = null;	
	private String sdcardPath = null;
	
	
	/**
	 * Computes the root entries. Each one is null when it is unavailable, and showRoots skips null
	 * entries.
	 */
	private void initPaths(){
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ){
			sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}else{
			sdcardPath = null;
		}
		
		//对4.4以上的，
		//需要获取额外的外可存储卡路径并排除路径重合的。
		
		
		if(AppSettings.sdkVersion>=19){
			// volumes stays null below SDK 19, so every loop over it is skipped.
			volumes = StorageVolumes.listAvailableVolumes(this.getApplicationContext());
			if( sdcardPath != null && volumes != null ){
				for(int ii=0; ii<volumes.size(); ii++){
					StorageVolume sv = (StorageVolume)volumes.get(ii);
					if( sv == null )continue;
					// Drops the primary storage path if a listed volume has the same path, so the
					// root list does not show it twice.
					if( sv.path.equals(sdcardPath)){
						sdcardPath = null;
						break;
					}
				}
			}
		}
		
		try{
			// The root entry is the parent of Environment.getDataDirectory(); if this fails, the
			// entry is left out.
			File ff = Environment.getDataDirectory().getParentFile();
			rootPath = ff.getAbsolutePath();
		}catch(Exception ee){
			rootPath = null;
			ThrowableExtension.printStackTrace(ee);
		}
	}
	
	/* 展开子目录 */
	private void showDirectory(File file) {
		// Remembered so that doLastFill can list the same folder again.
		this.lastFill = file;
		
		File[] list = AppSettings.listBookFiles(file);

		this.showFiles(file.getParent(), file.getPath(), list);
	}
	
	/*
	 * 返回选中的
	 */
	private void returnFontPath(String path){
		//选择文件
		Bundle bundle = new Bundle();
		
		bundle.putString("fontpath", path);

		Intent result = new Intent();
		
		result.putExtras(bundle);
		
		this.setResult(RESULT_OK, result);
		
		this.finish();
	}
	
	/**
	 * 展示文件列表
	 * @param parentPath父目录
	 * @param currentPath当前文件
	 * @param items当前项目列表
	 */
	private void showFiles(String parentPath, String currentPath,
			File[] items) {
		// A null path leaves the list and all state unchanged.
		if( currentPath != null ){
			this.currentParentPath = parentPath;
			pathView.setText(currentPath);
			this.currentPath = currentPath;
			pathView.postInvalidate();
			
			if (fileItems.size() > 0) {
				fileItems.clear();
				adapter.notifyDataSetChanged();
				this.getListView().postInvalidate();
			}
			
			//第一个是返回
			FileItem fi = new FileItem();
			fi.name = AareadApp.getResourceText(R.string.mf);
			fi.path = parentPath;
			fi.isFile = false;
			fi.isParent = true;
			
			fileItems.add(fi);
			
			if (items != null) {
				
				// 0 sorts by name, 1 by size and 2 by time; any other value keeps the order in
				// which the files were listed.
				if(selectedIndex == 0){
					Arrays.sort(items, new FileNameComparator());
				}else if(selectedIndex == 1){
					Arrays.sort(items, new FileSizeComparator());
				}else if(selectedIndex == 2){
					Arrays.sort(items, new FileTimeComparator());
				}
				
				for (File file : items) {
					// Hidden entries are skipped; only folders and names ending in .ttf or .ttc
					// (in any case) are shown, and names are displayed in lower case.
					if(file.isHidden())continue;
					String filename = file.getName().toLowerCase();
					if(file.isDirectory() || filename.endsWith(".ttf") || filename.endsWith(".ttc") ){
						FileItem item = new FileItem();
						item.name = filename;
						item.path = file.getPath();
						item.isFile = !file.isDirectory();
						if( item.isFile ){
							// Below 600 KB the size is shown in K, otherwise in M: 307200 bytes
							// gives "300.0K", and 2097152 bytes gives 2048 KB, so "2.0M".
							double len = file.length()/1024.0;
							if( len < 600 ){
								item.sizeText = sizeFormat.format(len) + "K";
							}else{
								item.sizeText = sizeFormat.format(len / 1024.0) + "M";
							}
							item.timeText = BookTool.timeFormat("%F %H:%M", file.lastModified());
						}
						fileItems.add(item);
					}
				}
			}
			
			adapter.notifyDataSetChanged();
			
			// Highlights the parent row and moves the list focus and selection to it.
			adapter.setSelectedPosition(0);
			getListView().invalidate();
			
			getListView().requestFocus();
			getListView().requestFocusFromTouch();
			getListView().bringToFront();
			//下面的语句是关键，使第一行被选中
			getListView().setSelection(0);
			getListView().setSelected(true);
			getListView().postInvalidate();
		}
	}
	
	/**
	 * 显示根目录
	 *
	 */
	private void showRoots(){
		//父目录没有了，显示根目录
		this.pathView.setText("");
		
		if (fileItems.size() > 0) {
			fileItems.clear();
			adapter.notifyDataSetChanged();
		}
		
		this.currentParentPath = null;
		this.currentPath = null;
		
		if( rootPath != null ){
			
			FileItem item = new FileItem();
			item.name = AareadApp.getResourceText(R.string.mt);
			item.path = rootPath;
			item.isFile = false;
			
			fileItems.add(item);
			
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		if( sdcardPath != null){
			FileItem item1 = new FileItem();
			item1.name = AareadApp.getResourceText(R.string.ms);
			item1.path = sdcardPath;
			item1.isFile = false;
			
			fileItems.add(item1);
			
			adapter.notifyDataSetChanged();
			getListView().postInvalidate();
		}
		
		if( volumes != null ){
			for(int ii=0; ii<volumes.size(); ii++){
				StorageVolume sv = (StorageVolume)volumes.get(ii);
				if( sv == null )continue;
				
				FileItem item1 = new FileItem();
				item1.name = sv.label;
				item1.path = sv.path;
				item1.isFile = false;
				
				fileItems.add(item1);
				
				adapter.notifyDataSetChanged();
				getListView().postInvalidate();
			}
		}
	}
	
	/**
	 * 判断是否是跟目录
	 * @param path
	 * @return
	 */
	private boolean isRootPath(String path){
		// Null counts as a root, as does any of the root entries listed by showRoots.
		if( path == null )return true;
		if( path.equals(rootPath) )return true;
		if( path.equals(sdcardPath) )return true;
		
		if( volumes != null ){
			for(int ii=0; ii<volumes.size(); ii++){
				StorageVolume sv = (StorageVolume)volumes.get(ii);
				if( sv == null )continue;
				if( sv.path.equals(path)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * From a root folder, back shows the root list; otherwise it opens the parent folder. If the
	 * parent is no longer a folder, nothing happens. With no parent, back shows the root list, or
	 * closes the activity when the root list is already shown.
	 */
	private void goUp(){
		if( this.currentParentPath != null ){
			
			if( isRootPath(this.currentPath) ){
				this.showRoots();
			}else{
				File pf = new File(this.currentParentPath);
				if( pf.isDirectory() ){
					this.showDirectory(pf);
				}
			}
			
		}else{
			if( this.currentPath == null ){
				this.finish();
			}else{
				this.showRoots();
			}
		}
	}
	
	/**
	 * 刷新
	 */
	@Override
	protected void doLastFill(){
		// Lists lastFill again using the current sort order; does nothing before any folder has
		// been shown.
		if( lastFill != null ){

			File[] list = AppSettings.listBookFiles(lastFill);

			this.showFiles(lastFill.getParent(), lastFill.getPath(), list);
		}
	}

	/**
	 *  创建
	 **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it is in effect when the window is
		// created.
		AppSettings.applyTheme(this);
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a9);
		
		ExplorerStyler.applyExplorerStyle(this,this.getWindow());
		AppSettings.applyActivityDisplay(this,ExplorerStyler.lightEnabled);
		
		
		// The list and adapter must exist before any show call below adds rows to them.
		fileItems = new ArrayList();
		adapter = new FileListAdapter(this, R.layout.ae, fileItems);
		
		setListAdapter(adapter);
		
		initPaths();

		ImageButton thisBtn = null;
		
		pathView = (TextView)this.findViewById(R.id.dd);
		
		TextView caption = (TextView)this.findViewById(R.id.a3);
		caption.setText(AareadApp.getResourceText(R.string.aj));
		
		ImageButton closeBtn = (ImageButton)this.findViewById(R.id.ch);
		closeBtn.setOnClickListener(new FontExplorerCloseListener(this));
		
		thisBtn = (ImageButton)this.findViewById(R.id.de);
		thisBtn.setOnClickListener(new FontExplorerSortListener(this));
		
		//展示
		String fileName = this.getIntent().getExtras().getString("filepath");
		if(fileName == null){
			fileName = AppSettings.sdcardRoot;
		}
		
		// "/" or a path that does not exist opens the root list instead of a folder.
		if( fileName.equals( "/") ){
			showRoots();
		}else{
			File homeFile = new File(fileName);
			if( !homeFile.exists() ){
				showRoots();
			}else{
				showDirectory(homeFile);
			}
		}
	}	
	
	/*
	 * 屏蔽不要的keyDown
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: only the first down event without repeats goes up one level,
		// and every other key goes to the base class.
		boolean bool = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
               if (event.getAction() == KeyEvent.ACTION_DOWN
                           && event.getRepeatCount() == 0) {
                	   this.goUp();
               }
        } else {
               bool = super.onKeyDown(keyCode, event);
        }
        return bool;
	}
	
	@Override
	protected void onListItemClick(ListView listview, View view, int i, long number)
    {
		// The parent row in a root folder leads to the root list rather than to that folder's real
		// parent.
		if( ((FileItem)this.fileItems.get(i)).isParent && isRootPath(this.currentPath) ){
			this.showRoots();
			return;
		}
		
		try{
			File file = new File( ((FileItem)this.fileItems.get(i)).path );
			if(file.isDirectory()){
				this.showDirectory(file);
			}else{
				//如果是字体文件则选中.
				String filename = file.getPath().toLowerCase();
				// Clicking a file that is not a font does nothing.
				if(filename.endsWith(".ttf") || filename.endsWith(".ttc") ){
					this.returnFontPath( file.getPath() );
				}
			}
		}catch(Exception e){
			this.showRoots();
		}
		
    }
	
	
}
