/*
 * Builds a full-screen popup listing the rules stored in one book's rule file, with back, open and
 * add buttons. The small listener classes hold this object and work directly on its
 * package-private fields: popup, ruleList, adapter, listener, activity, fileName and filePicker.
 * show records the current file name and labels the list with it, while rule changes made through
 * those listeners redraw the adapter and call the change callback.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.style.CommReadStyle;

import java.io.File;

public class RulePopup  { 
	PopupWindow  popup= null;
	private ListView listView = null;
	 RuleStore ruleList = null;
	 RulePopup2 filePicker;
	 String fileName;
	ImageListAdapter adapter = null;
	private RuleDataSource dataSource;
	private View view;
	private ImageButton openButton;
	private ImageButton backButton;
	private ImageButton addButton;
	MatchControlCallback listener;
	Activity activity;
	public RulePopup(Activity activity,String bookName,RuleDataSource dataSource,MatchControlCallback listener) {
		super();
		this.activity=activity;
		this.dataSource = dataSource;
		// For book B the store reads aaReadPath, a separator, B, a separator, then
		// bookRuleFileName.
		String rulesDirectory = AppSettings.aaReadPath +File.separator+ bookName+File.separator;
		ruleList = new RuleStore(
				rulesDirectory + AppSettings.bookRuleFileName);
		this.listener = listener;
		initView();		
	}
	private void applyStyle(View view) {
	
		SystemUiHelper.setFullScreen(view);
	}
	private void initView() {
		
		
		// The view, adapter and window are built once, from the constructor.
		view = (View) View.inflate(activity, R.layout.as,null);
		CommReadStyle.applyBackground(view);
		CommReadStyle.applyTextColor( (TextView)view.findViewById(R.id.ah));
		backButton = (ImageButton) view.findViewById(R.id.f0);
		openButton = (ImageButton) view.findViewById(R.id.ez);
		addButton = (ImageButton) view.findViewById(R.id.au);
		CommReadStyle.applyImage(backButton, "bottom_return");
		CommReadStyle.applyImage(openButton, "bottom_open");
		CommReadStyle.applyImage(addButton, "bottom_add");
		listView = (ListView) view.findViewById(R.id.f1);
		listView.setDrawingCacheEnabled(false);
		
		// The adapter is built over the store's getRules() list; the listeners call
		// notifyDataSetChanged after changing rules.
		adapter = new ImageListAdapter(activity,
				R.layout.ar, ruleList.getRules(),	listener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RuleItemClickListener(this));
		 	
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		backButton.setOnClickListener(new PopupCloseListener(this));
		openButton.setOnClickListener(new ShowFilePickerListener(this));
		addButton.setOnClickListener(new AddRuleListener(this));
		view.setOnClickListener(new BlankClickListener(this));
		// Focusable and MATCH_PARENT both ways, so the popup covers the area it is shown over.
		popup= new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,
				  WindowManager.LayoutParams.MATCH_PARENT,true);
		popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		ColorDrawable cd=new ColorDrawable(0);
		popup.setBackgroundDrawable(cd);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true); 
	    popup.setTouchable(true);
	}

	/**
	 * Creates the picker and attaches its ConfirmListener only on first use, then shows it over
	 * the activity's decor view with the current file name.
	 */
	final void showFilePicker() {
		if (filePicker == null) {
			filePicker = new RulePopup2(activity);
			filePicker.setConfirmListener(new ConfirmListener(this));

		}
		filePicker.show(activity.getWindow().getDecorView(),fileName);
	}

	public RuleStore getRuleList() {
		return ruleList;
	}

	/**
	 * Does nothing while already showing, so the file name changes only when the popup opens. The
	 * window is shown non-focusable and made focusable only after the optional full-screen
	 * styling, with update calls applying each flag change.
	 */
	public void show(View view, String imagePath) {
	
		if (popup == null) {
			initView();
			
		}
		if (popup != null) {
			if (!popup.isShowing()) {
				this.fileName = imagePath;
				popup.setFocusable(false);
				popup.update();
				popup.showAtLocation(view, Gravity.CENTER, 0, 0);
				if (AppSettings.isFullScreen)		applyStyle(popup.getContentView());
				popup.setFocusable(true);
				popup.update();
				adapter.setLabel(this.fileName);
				adapter.notifyDataSetChanged();
			}

		}
	
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		if (popup!=null) {
			popup.setOnDismissListener(listener);
		}
	
	}

	/**
	 * Unlike show, only relabels the adapter and does not notify it.
	 */
	public void updateFileName(String imagePath) {
		this.fileName = imagePath;
        if (adapter!=null) {
        	adapter.setLabel(this.fileName);
		}
      
	}

	/**
	 * Does nothing when the window is hidden.
	 */
	public void dismiss() {
		if (popup != null&&popup.isShowing()) {
			popup.dismiss();
		}
		
	}

}
