/*
 * Shows a list of candidate root directories, lets the user pick one or add one by browsing, and
 * can remove entries that are not system ones. loadRootItems shows the dialog, fills the list from
 * AppSettings.findRootItems and starts a background scan. The scan (scanDirectories and
 * addFileItem) runs off the UI thread and hands each new item to RootSelectHandler as message 0.
 * itemsByPath is the shared de-duplication map, guarded by synchronized(this) because both the
 * scan thread and addSelectedFolder write to it. The searching flag gates every scan step, so
 * cancelSelection stops a running scan at its next check.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.BaseDialog;
import com.torberix.download.BookFileUtil;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RootSelectDialog extends BaseDialog
{
	private Button cancelButton,okButton;
	ListView listView;
	RootInfoAdapter infoAdapter;
	ArrayList rootItems;//保存所有的目录项
	RootItem selectedItem;
	boolean searching=false;
	private RootSelectHandler handler;
	/**
	 * Position used by the context-menu remove action; -1 means none, and confirmRemove's guarded
	 * lookup turns it into a no-op.
	 */
	long selectedPosition=-1;
	HashMap itemsByPath;//保存当前搜索到的路径
	private RootExplorerDialog explorerDialog;
	private AdapterView.OnItemLongClickListener itemLongClickListener = new RootItemLongClickListener(this);
	
	public RootSelectDialog(Context context,int style) {
		super(context,style);
	}
	/**
	 * Does nothing until onCreate has created the handler; a failed send is logged and swallowed
	 * so the scan thread keeps going.
	 */
	private void sendToHandler(int msgid,Object obj) {
		try {
			if (handler!=null) {
				Message msg=handler.obtainMessage(msgid,obj);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}	
	/**
	 * An out-of-range position, including -1, makes get throw, which leaves removeItem null;
	 * system entries are never offered for removal.
	 */
	private void confirmRemove(final long position) {
		//确定删除阅读目录吗？
		RootItem removeItem = null;
		try {
			removeItem = (RootItem)rootItems.get((int)position);
		} catch (Exception e) {
		}
		if(removeItem==null||removeItem.isSystem) return;
		new AlertDialog.Builder(getContext())
		.setTitle(AareadApp.getResourceText(R.string.ja))
		.setMessage(AareadApp.getResourceText(R.string.b5)+removeItem.path+
				AareadApp.getResourceText(R.string.b6))
		.setPositiveButton(AareadApp.getResourceText(R.string.jd), new DeleteConfirmListener(this,removeItem))
		.setNegativeButton(AareadApp.getResourceText(R.string.jb), 
				new DeleteCancelListener(this))
		.show();			
	}
	private void confirmDelete(final RootItem delItem) {
		if(delItem==null) return;
		//确定删除内容吗？
		new AlertDialog.Builder(getContext())
		.setTitle(AareadApp.getResourceText(R.string.ja))
		.setMessage(AareadApp.getResourceText(R.string.b8)+delItem.path+"?")
		.setPositiveButton(AareadApp.getResourceText(R.string.jd), new RootSelectCloseListener(this))
		.setNegativeButton(AareadApp.getResourceText(R.string.jb), 
				new RootSelectCancelListener(this))
		.show();			
		
	}
	/**
	 * Walks directories through AppSettings.listBookFiles and removes the children before the
	 * directory itself.
	 */
	void deleteFile(File file)
	{
		if(!file.exists()||file==null)
			return;
		if(file.isDirectory())
		{
			File files[]=AppSettings.listBookFiles(file);
			if(files!=null)
			{
				for(File afile:files)
				{
					deleteFile(afile);
				}
			}
		}
		BookFileUtil.removeBook(file.getPath());
	}
	/**
	 * Depth-limited search for directories named aaread in any case; layer counts the depth below
	 * the start, and searching is rechecked for each entry so a cancel stops the scan mid-listing.
	 */
	void scanDirectories(final File filePath,int layer) {
		if(!searching) return;
		if(filePath!=null&&filePath.exists()&&filePath.isDirectory())
		{
			File files[]=AppSettings.listBookFiles(filePath);
			if(files!=null){
				for(File file : files){
					if(!searching) return;
					if(file.isDirectory()){//只是考虑目录
						String fileat=file.getName();
						if(fileat.length()==6&&fileat.toLowerCase().equals("aaread"))
						{
							addFileItem(file);
						}
						// Example: a call at layer 1 recurses with 2, but a call at layer 2
						// computes 3, so it still tests its children's names and descends no
						// further.
						int iPath=layer+1;//路径深度
						if(iPath<=2)
							scanDirectories(file,iPath);
					}
				}
			}
		}
	}
	/**
	 * Runs PathScanTask for one path on its own thread, so the directory walk does not block the
	 * UI thread.
	 */
	private void scanPath(String filePath) {
		Runnable scanTask=new PathScanTask(this,filePath);
		Thread scanThread=new Thread(scanTask);
		scanThread.start();
	}	
	
	/**
	 * Skipped before loadRootItems has built the adapter, for a null item, and for a path
	 * AppSettings does not report as writable.
	 */
	void addItem(RootItem item) {
		if(infoAdapter==null) return;
		if(item==null) return;
		if(!AppSettings.isWritableDirPath(item.path))
			return;
		rootItems.add(item);
		infoAdapter.notifyDataSetChanged();
	}
	/**
	 * Builds the item outside the lock, then claims its path under the lock so the same path is
	 * not claimed twice; the item goes to the handler as message 0 instead of being added here.
	 */
	private void addFileItem(File file) {
		RootItem item = AppSettings.buildRootItem(file,true);
		synchronized(this) {
			if(item==null||itemsByPath.containsKey(item.path)||!searching)
				return;
			itemsByPath.put(item.path, item);
		}
		sendToHandler(0, item);
	}
	void showEmptyMessage() {
		new AlertDialog.Builder(getContext())
		.setTitle(AareadApp.getResourceText(R.string.ja))
		.setMessage(AareadApp.getResourceText(R.string.b7))
		.setPositiveButton(AareadApp.getResourceText(R.string.jd), new ClearAllListener(this))
		.show();			
	}
	/**
	 * Created once and reused, with its style fixed by AppSettings.isFullShown at first use.
	 */
	final RootExplorerDialog getExplorerDialog() {
		if(explorerDialog==null)
		{
			explorerDialog=new RootExplorerDialog(this.context,
					AppSettings.isFullShown?R.style.h:R.style.g);
			explorerDialog.setCanceledOnTouchOutside(false);
			explorerDialog.setOnDismissListener(new RootSelectDismissListener(this));
		}
		return explorerDialog;
		
	}
	/**
	 * Adds the explorer's chosen folder straight to the list, under the same lock and
	 * de-duplication as the scan, but without addItem's writability check.
	 */
	final void addSelectedFolder() {
		if(explorerDialog!=null)
		{
			String selFolder=explorerDialog.getSelectedPath();
			if(selFolder!=null)
			{
				RootItem item=AppSettings.buildRootItem(new File(selFolder),false);
				synchronized(this) {
					if(item!=null&&!itemsByPath.containsKey(item.path))
					{
						itemsByPath.put(item.path,item);
						rootItems.add(item);
						infoAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	/**
	 * Clearing searching ends any running scan, and clearing selectedItem makes getSelectedItem
	 * return null after the dialog closes.
	 */
	final void cancelSelection() {
		searching=false;
		selectedItem=null;
		cancel();
	}
	private void startScanThread() {
		Runnable loadTask=new RootSelectScanRunnable(this);
		Thread loadThread=new Thread(loadTask);
		loadThread.start();
	}	
	public RootItem getSelectedItem() {
		return selectedItem;
	}
	/**
	 * show() comes first so that onCreate has bound listView; then the list and adapter are
	 * rebuilt, the known roots are copied in and the scan starts. If findRootItems returns null,
	 * the list stays detached and no scan runs.
	 */
	public void loadRootItems() {//读取所有路径
		show();
		try {
			listView.setAdapter(null);
			rootItems=new ArrayList();
			infoAdapter=new RootInfoAdapter(getLayoutInflater(),rootItems);
			selectedItem=null;
			infoAdapter.notifyDataSetChanged();
			itemsByPath=AppSettings.findRootItems(
					(AareadApp)getContext().getApplicationContext(),true);
			if(itemsByPath!=null) {
				// Known roots remain in itemsByPath, so scan results with a matching path are
				// skipped.
				for(Map.Entry keys : (Set<Map.Entry>)itemsByPath.entrySet()) {
					RootItem item=(RootItem)keys.getValue();
					File file=new File(item.path);
					rootItems.add(item);
					infoAdapter.notifyDataSetChanged();
				}
				listView.setAdapter(infoAdapter);
				listView.postInvalidate();//刷新listView
				startScanThread();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	@Override
	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		setContentView(R.layout.b8);
		// The handler exists only from here on, so sendToHandler is a no-op before the first show.
		handler=new RootSelectHandler(this);
		initDialog();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		JsonObject
		styleObj=CommUiStyler.applyCommUiToWindow(getContext(), getWindow(),
				R.id.aq,R.id.ax,R.id.gf,R.id.gg,R.id.a6);
		CommUiStyler.applyButtonStyleWindow(getContext(),getWindow(),
				styleObj,CommUiStyler.returnButtonKey,R.id.aa);
		CommUiStyler.applyButtonStyleWindow(getContext(),getWindow(),
				styleObj,CommUiStyler.addButtonKey,R.id.a9);

		okButton=(Button)findViewById(R.id.aa);
		cancelButton=(Button)findViewById(R.id.a9);
		listView=(ListView)findViewById(R.id.gg);
		cancelButton.setOnClickListener(new RootSelectParentListener(this));
		okButton.setOnClickListener(new ConfirmClickListener(this));
		listView.setOnItemClickListener(new RootItemClickListener(this));
		listView.setOnItemLongClickListener(itemLongClickListener);
		listView.setOnCreateContextMenuListener(new RootContextMenuListener(this));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first non-repeated down event cancels, but every back event is consumed, so the
		// default cancel does not also run.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			if(event.getAction()==KeyEvent.ACTION_DOWN
					&&event.getRepeatCount()==0) {
				cancelSelection();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onMenuItemSelected(int featureId,
			MenuItem item) {
		// Only group 2 items are handled; id 0 removes the entry at selectedPosition, and any
		// other id in that group is consumed with no action.
		if(item.getGroupId()!=2) return false;
		int itemid=item.getItemId();
		switch (itemid) {
		case 0:
			//检查是否系统目录
			confirmRemove(selectedPosition);
			break;
		default:
			break;
		}
		return true;
	}
}
