/*
 * Lists the book folders under the app's read path as selectable rows for cleanup, with select-all
 * controls and a count on the action button. onCreate wires the views and ends by posting a
 * CleanLoadRunnable on the handler. loadSites fills siteList, the same list the adapter was built
 * on, and showList binds the adapter and refreshes the count. UI messages travel through
 * postMessage to CleanHandler as a msgid and text pair.
 */
package com.torberix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.BookSelectStyle;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CleanActivity extends BaseActivity {
	ArrayList<SiteInfo> siteList = new ArrayList<SiteInfo>();// 数据源
	private SiteListAdapter adapter;// 适配器
	private ListView listView = null;
	final Handler handler = new CleanHandler(this);
	private Button actionButton;
	private TextView selectAllLabel;

	/**
	 * Counts rows whose inuse flag is set; with 3 of 5 rows checked, the button reads the jd text
	 * followed by (3).
	 */
	final void countSelected() {
		int i = 0;
		for (int index = 0; index < siteList.size(); index++) {
			final SiteInfo url = (SiteInfo) siteList.get(index);
			if (url.inuse) {
				i = i + 1;
			}
		}
		updateButtonLabel(i);
	}
	private void updateButtonLabel(int i) {
		// Zero shows the bare text, and a negative count leaves the label unchanged.
		if (i == 0) {
			actionButton.setText(AareadApp.getResourceText(R.string.jd));
		} else if (i > 0) {
			actionButton.setText(AareadApp.getResourceText(R.string.jd)+"(" + i + ")");

		}
	}

	/**
	 * The message is handled later on the handler's thread, and any failure while building or
	 * sending it is ignored.
	 */
	final void postMessage(int msgid,String msgText){
		try{
			if(handler!=null){
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg",msgText);
				b.putInt("msgid",msgid);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}catch(Exception e){
			
		}
	}

	static void access$3100(CleanActivity activity, boolean selected) {
		activity.selectAll(selected);
	}

	/**
	 * 全部选中，或者全部反选
	 */
	private void selectAll(boolean selected) {
		final ArrayList<SiteInfo> list = siteList;
		final int n = list.size();
		for (int i = 0; i < n; i++) {
			final SiteInfo b = list.get(i);
			b.setInuse(selected);
		}
		// The button count comes straight from the list size rather than a recount, since every
		// row now holds the same state.
		if (selected) {
			selectAllLabel.setText(AareadApp.getResourceText(R.string.kl));
			updateButtonLabel(siteList.size());
		} else {
			selectAllLabel.setText(AareadApp.getResourceText(R.string.kk));
			updateButtonLabel(0);
		}
		adapter.notifyDataSetChanged();
		listView.postInvalidate();
	}

	private void scheduleLoad() {
		handler.post(new CleanLoadRunnable(this));
	}
	
	final void loadSites() {
		try{
			ArrayList<SiteInfo> list = siteList;
			// The read path is created if missing so listing does not fail on first run; mkdir
			// creates only the last path level.
			File file = new File(AppSettings.aaReadPath);
			if (!file.exists()) {
				file.mkdir();
			}
			File dirFiles[] = AppSettings.listBookFiles(file);
			if (dirFiles != null) {
				ArrayList<FileWrapper> fileWrapperList = new ArrayList<FileWrapper>();
				for (int i = 0; i < dirFiles.length; i++) {
					// Only non-hidden directories become rows; plain files in the folder are
					// ignored.
					if (dirFiles[i].isDirectory() && !dirFiles[i].isHidden()){
						fileWrapperList.add(new FileWrapper(dirFiles[i]));
					}
				}
				
				FileWrapper[] files = new FileWrapper[fileWrapperList.size()];
				for (int i = 0; i < files.length; i++) {
					files[i] = fileWrapperList.get(i);
				}
				
				// The sort uses the ordering FileWrapper defines.
				Arrays.sort(files);
				for (int i = 0; i < files.length; i++) {
					SiteInfo b = new SiteInfo();
					String name=files[i].getFile().getName();
					// Skips the rule, cache, shu and null folders and dot-named ones, and also
					// leaves out any folder that holds the chmBookFileName file.
					if(!name.equals("rule") && !name.equals("cache") && !name.equals("shu") &&
							!name.equals("null") && !name.startsWith(".")){
						b.setName(name);
						boolean newType = new File(files[i].getFile(),AppSettings.chmBookFileName).exists();
						if(!newType) {
							list.add(b);
						}
					}
				}
				fileWrapperList.clear();
			}
		}catch(Exception e){}
	}

	/**
	 * 加载列表
	 */
	final void showList() {
		listView.setAdapter(adapter);
		// Counting after binding makes the button match the inuse flags the rows arrived with.
		countSelected();
		listView.bringToFront();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v);
		BookSelectStyle.apply(this, getWindow());
		selectAllLabel = (TextView) findViewById(R.id.a5);
		actionButton = (Button) findViewById(R.id.aa);
		actionButton.setOnClickListener(new CleanActionClickListener(this));

		Button selectAllButton = (Button) findViewById(R.id.ac);
		selectAllButton.setOnClickListener(new CleanSelectAllClickListener(this));
		TextView browserLabel = (TextView) findViewById(R.id.a3);
		browserLabel.setText("选择文件清理");
		
		CheckBox checkBox = (CheckBox) findViewById(R.id.a4);
		checkBox.setOnCheckedChangeListener(new CleanCheckChangeListener(this));
		
		adapter = new SiteListAdapter(getLayoutInflater(), siteList);
		listView = (ListView) findViewById(R.id.a7);
		listView.setOnItemClickListener(new CleanItemClickListener(this));
		scheduleLoad();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this, BookSelectStyle.lightStatus);
	}

	
}
