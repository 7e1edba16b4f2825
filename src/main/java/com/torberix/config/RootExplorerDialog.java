/*
 * A dialog for choosing where an "aaRead" folder lives, working in two views. The root view lists
 * the parent of the data directory, the mounted external storage and, on API level 19 and up, the
 * volumes from StorageVolumes. The folder view lists a parent entry followed by subdirectories
 * only, sorted by FileNameComparator. parentPath and browsePath record which view is showing, and
 * selectedPath is the folder the user will get; confirmSelection checks that it can be written,
 * creates it and dismisses the dialog. browse calls show first, so onCreate has built the list,
 * adapter and path label before any listing fills them.
 */
package com.torberix.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.style.CommUiStyler;
import com.torberix.util.FileNameComparator;
import com.torberix.util.StorageVolume;
import com.torberix.util.StorageVolumes;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RootExplorerDialog extends BaseDialog {
	/**
	 * Raw list of FileItem objects that the adapter reads directly; populateList and showRoots
	 * clear it and refill it in place.
	 */
	List items = null;
	private ListView fileList;
   	private FileListAdapter adapter;
   	private TextView pathView = null;
   	/**
   	 * Parent of the folder being listed; it is null when roots are shown or when the listed folder
   	 * has no parent.
   	 */
   	private String parentPath = null;   	
   	
   	/**
   	 * The folder a confirm would use; it is reset to null when browse opens and when the dialog
   	 * closes from the root view.
   	 */
   	String selectedPath = null;   	
   	/**
   	 * Folder currently listed, or null while roots are shown; goUp uses it to tell the two views
   	 * apart.
   	 */
   	String browsePath = null;
   	
   	private  String dataRoot = null;
	private  String sdcardRoot = null;
	private  List rootList;
    public RootExplorerDialog(Context context, int theme) {
        super(context, theme);
    }
    /**
     * The listing comes from AppSettings.listBookFiles; if it throws, the trace is printed and the
     * list shown before stays in place.
     */
    void browseFile(File f)
    {
  	  try {
  		this.populateList(f.getParent(), f.getPath(), AppSettings.listBookFiles(f));
  	  } catch (Exception e1) {
		ThrowableExtension.printStackTrace(e1);
	  }
    }

    private void populateList (String parentPath, String path, File[] files)
    {    	    	 
          if(path == null)
         	 return;
        
          this.parentPath=parentPath;   
          
          // A folder already named aaRead, in any letter case, is chosen as it is:
          // "/sdcard/aaRead" gives that path, while "/sdcard/Books" gives "/sdcard/Books/aaRead".
          // The label shows the parent followed by [aaRead] in the first case.
          if(path.toLowerCase().endsWith("/aaread"))
          {
        	  selectedPath = path;
        	  pathView.setText(parentPath + "/" + "[aaRead]");
          }
          else
          {	        	  
        	  selectedPath=path+"/aaRead";
        	  pathView.setText(path + "/" + "[aaRead]");
          }
          
          pathView.postInvalidate();

          browsePath=path;

          // Old entries are cleared before refilling so no rows from the previous folder stay in
          // the list.
          if(items.size()>0)
          {
        	  items.clear();        	  
        	  adapter.notifyDataSetChanged();
        	  fileList.postInvalidate();
          }

          // entry that leads back to the parent folder
          FileItem fileItem = new FileItem();
          // The parent entry is always first in a folder view; its path can be null when the
          // listed folder has no parent.
          fileItem.name = AareadApp.getResourceText(R.string.mf);
          fileItem.path = parentPath;
          fileItem.isFile = false;
          fileItem.isParent = true;
          items.add(fileItem); 
   
          if(files!=null)
          {
	          Arrays.sort(files,new FileNameComparator());
	          for (File file : files)            		   
	          {           	       
	              String currentFileName = file.getName();
		          // Only directories get a row, so isFile is always false for these entries.
		          if(file.isDirectory())
		          {       
		              fileItem = new FileItem();
		              fileItem.name = currentFileName;
		              fileItem.path = file.getPath();
		              fileItem.isFile = (boolean) !file.isDirectory();
		              items.add(fileItem);
		           }
	          }//over all files               	  
          }
          
          adapter.notifyDataSetChanged();
          // Selection and focus move to the first row, the parent entry, after each refill.
          adapter.setSelectedPosition(0);
          fileList.invalidate();
          fileList.requestFocus();
          fileList.requestFocusFromTouch();
          fileList.bringToFront();
          fileList.setSelection(0);
          fileList.setSelected(true);
          fileList.postInvalidate();
      }
    /**
     * Null counts as a root. Every other match is an exact string comparison against dataRoot,
     * sdcardRoot or a volume path, so "/sdcard/" does not match "/sdcard".
     */
    final boolean isStorageRoot(String path)
    {
    	if(path == null)
    		return true;
    	if(path.equals(dataRoot))
    		return true;
    	if(path.equals(sdcardRoot))
    		return true;
    	
    	if(rootList != null) {
    		for(int i=0;i<rootList.size(); i++) 
    		{
    			StorageVolume volume = (StorageVolume) rootList.get(i);
    			if(volume != null)
    			{
    	            if(volume.path.equals(path))
    	            {
    	        		return true;
    	            }
    			}
    		}
    	}
    	return false;
    }
    private void dismissDialog()
    {
    	this.cancel();
    }
    /**
     * Without a selection the user gets a toast; when the folder is not writable, API level 19 and
     * up gets a longer message that includes the package name.
     */
    final void confirmSelection()
    {    	
    	if(selectedPath != null)
    	{
    		if(!ensureAaReadDir())
    		{
    			if(AppSettings.sdkVersion >= 19)
    			{
	    			String pkgName = getContext().getPackageName();
	    			String msg1 = AareadApp.getResourceText(R.string.au);
	    			String msg2 = AareadApp.getResourceText(R.string.av);
	    			Toast.makeText(getContext(), msg1 + pkgName + msg2, Toast.LENGTH_LONG).show();
    			}else
    			{
    				String msg = AareadApp.getResourceText(R.string.aw);
    				Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    	else
    	{
    		String msg = AareadApp.getResourceText(R.string.ax);
    		Toast.makeText(getContext(), msg,Toast.LENGTH_SHORT).show();
    		
        }
    }
    /**
     * An existing folder only needs to be writable. A missing one needs a writable parent and is
     * then created with mkdirs; on success the dialog is dismissed.
     */
    private boolean ensureAaReadDir(){
    	boolean can_write_media = false;
    	File dstFolder = new File(selectedPath);
      	if(dstFolder.exists())
      	{
      		can_write_media =  AppSettings.isWritableDir(dstFolder);
      	}else
      	{
      		File p  = dstFolder.getParentFile();
      		if(!AppSettings.isWritableDir(p))
      		{
      			can_write_media = false;
      		}else
  			{
      			dstFolder.mkdirs();
      			can_write_media = true;
  			}
      	}
      	if(!can_write_media)
      		return false;
    	else
    	{
    		this.dismissDialog();
    		return true;
    	}
    }

    

	/**
	 * Must run before showRoots, which reads the three root fields.
	 */
	private void loadRoots() {
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
		    // The external storage root is used only while the media is mounted.
		    sdcardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
		    sdcardRoot = null;
		}	
		
		if(AppSettings.sdkVersion >= 19)
		{
			rootList = StorageVolumes.listAvailableVolumes(getContext());
			// If the external storage path is also one of the volumes, sdcardRoot is cleared so
			// the root view does not list the same place twice.
			if(sdcardRoot != null && rootList != null)
			{
				for(int i=0;i<rootList.size();i++)
				{
					StorageVolume volume = (StorageVolume) rootList.get(i);
					if(volume != null)
					{
			            if(volume.path.equals(sdcardRoot))
			            {
			            	sdcardRoot = null;
			            	break;
			            }
					}
				}
			}
		    
		}
		
		// getParentFile can return null, which would throw here; the catch leaves dataRoot null so
		// that row is left out.
		try
		{
			dataRoot = Environment.getDataDirectory().getParentFile().getAbsolutePath();		
		}catch(Exception ex)
		{
			dataRoot = null;
			ThrowableExtension.printStackTrace(ex);
		}
	}
	/**
	 * Clearing parentPath and browsePath marks the root view, which goUp and the back key rely on.
	 * Rows are added in this order: data root, external storage, then each volume by its label.
	 */
	final void showRoots()
	{
		pathView.setText("");
		if(items.size()>0)
        {
      	  items.clear();        	  
      	  adapter.notifyDataSetChanged();
        }
		parentPath = null;   	
	   	browsePath = null;
	   	
	   	if(dataRoot != null)
			{
				FileItem fileItem = new FileItem();
				fileItem.name = AareadApp.getResourceText(R.string.mt);
				fileItem.path = dataRoot;
				fileItem.isFile = false;
				items.add(fileItem);
				adapter.notifyDataSetChanged();
				fileList.postInvalidate();
			}
			
			if(sdcardRoot != null)
			{
				FileItem fileItem = new FileItem();
				fileItem.name = AareadApp.getResourceText(R.string.ms);
				fileItem.path = sdcardRoot;
				fileItem.isFile = false;
				items.add(fileItem);	
				adapter.notifyDataSetChanged();
				fileList.postInvalidate();
			}		
			
			if(rootList != null)
			for(int i=0;i<rootList.size(); i++) 
			{
				StorageVolume volume = (StorageVolume) rootList.get(i);
				if(volume != null)
				{
		            FileItem fileItem = new FileItem();
					fileItem.name = volume.label;
					fileItem.path = volume.path;
					fileItem.isFile = false;
					items.add(fileItem);	
					adapter.notifyDataSetChanged();
					fileList.postInvalidate();
				}
			}

	}
	/**
	 * From a folder inside a root, back lists the parent folder; at a storage root it shows the
	 * roots again. From the root view, where browsePath is null, back clears the selection and
	 * cancels the dialog.
	 */
	private void goUp()
	{
		if(parentPath != null)
		{			
			if(isStorageRoot(browsePath))
			{
				showRoots();
			}else
			{
				// Get parent path
		        File file = new File(parentPath);
			    if(file.isDirectory()) {
			    	browseFile(file);	
			    }
			}
		}else
		{
			if(browsePath == null)
			{
				selectedPath = null;
				this.cancel();
			}else
			{
				showRoots();
			}
		}
	}
    /**
     * A null path starts at AppSettings.sdcardRoot. "/" or a path that does not exist shows the
     * roots; an existing path that is a file or cannot be read lists nothing.
     */
    public void browse(String path)
    {
    	this.show();
    	
    	this.selectedPath = null;
    	
    	String dir = path;
    	if(dir == null)
    		dir = AppSettings.sdcardRoot;
    	if(dir.equals("/"))
		{
			showRoots();
		}else
		{
			File f = new File(dir);
			if(!f.exists())
			{
				showRoots();
			}else
			{
				if(f.isDirectory() && f.canRead()) 
					browseFile(f);
			}
		}
    }
    public String getSelectedPath()
    {
    	return selectedPath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.b6);
        initDialog();
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        JsonObject commonUiStyle = CommUiStyler.applyCommUiToWindow(getContext(), getWindow(),
        		R.id.ba, R.id.a1, R.id.a3, android.R.id.list, R.id.a6);
        
        CommUiStyler.applyButtonStyleWindow(getContext(), getWindow(), commonUiStyle, 
				CommUiStyler.returnButtonKey, R.id.ac);
		
		CommUiStyler.applyButtonStyleWindow(getContext(), getWindow(), commonUiStyle, 
				CommUiStyler.okButtonKey, R.id.aa);
		
        pathView = (TextView)findViewById(R.id.dd);
        TextView title = (TextView)findViewById(R.id.a3);
        
        title.setText(AareadApp.getResourceText(R.string.aq));
        
         Button btnKeep = (Button)findViewById(R.id.aa);
         btnKeep.setOnClickListener(new RootExplorerRefreshListener(this));
         Button btnclose = (Button)findViewById(R.id.ac);
         btnclose.setOnClickListener(new RootExplorerCancelListener(this));
        this.fileList = (ListView)findViewById(android.R.id.list);
        // The list and adapter are created here, so populateList and showRoots can only run after
        // onCreate.
        this.items = new ArrayList();
        adapter = new FileListAdapter(getContext(), R.layout.ae, items);
        fileList.setAdapter(adapter);
        
        fileList.setOnItemClickListener(new RootExplorerItemClickListener(this));
        // Roots are loaded after the adapter exists but are not shown until browse or goUp calls
        // showRoots.
        loadRoots();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = false;
      // Back is always consumed. Only the first down event with repeat count 0 moves up, so
      // holding the key climbs one level, not several.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
            && event.getRepeatCount() == 0) {
        	goUp();
        }
        handled = true;
      } else {
        handled = super.onKeyDown(keyCode, event);
      }
      return handled;
    }
}
