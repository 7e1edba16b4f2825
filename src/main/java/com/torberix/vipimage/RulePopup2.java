/*
 * Shows a full-screen popup that lists replacement rules loaded from a file under the app's read
 * path, with buttons to add, close and confirm and a box that checks all. The caller supplies the
 * confirm handler. The store, adapter, window and current text are package fields that the
 * listener classes read, so adding, toggling or editing a rule works on the same store the list
 * shows. Each show that opens the popup clears every selection and records the given text for the
 * list label and the edit dialog. Saving is done by the change and edit-dismiss listeners, not
 * here.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonObject;
import com.aareades.R;

import java.io.File;

/**
 * 功能：用于管理替换规则的弹出类。
 * 
 */
public class RulePopup2 	
{
	//弹出菜单的内容对象
	private View contentView;
	//规则列表视图
	private ListView ruleListView = null;
	//关闭按钮
	private Button dismissButton ;
	//确认按钮
	private Button confirmButton ;
	//新加规则按钮
	private Button addButton ;
	//采用规则的复选框
	private CheckBox enableCheckBox;
	
	//弹出窗体
	PopupWindow popupWindow = null;
	//当前激活的Activity
	Activity activity;
	//规则对象存储
	RuleStore ruleStore;
	//是否选择结果改变的侦听类。
	private MatchControlCallback changeListener = new RuleChangeListener(this);
	
	//规则列表的适配器
	ImageListAdapter adapter = null;
	
	//当前弹出前的选择内容。
	String currentText;

	//构造函数。
	public RulePopup2(Activity activity) 
	{
		this.activity = activity;
		
		// The path joins the read path, a separator and the rule file name, in that order.
		StringBuilder s = new StringBuilder();
		s.append(AppSettings.aaReadPath);
		s.append(File.separator);
		s.append(AppSettings.bookRuleFileName);
		String path = s.toString();
		s.setLength(0);
		
		// Rules are loaded here, before initView hands the store's list to the adapter.
		ruleStore = new RuleStore(path);

		initView();
	}
	
 
    /**
     * Passes the given view to SystemUiHelper.setFullScreen; show calls it only in full-screen
     * mode.
     */
    private void hideInput(View father) 
    {
    	SystemUiHelper.setFullScreen(father);
    }
    
	private void initView() 
	{
		contentView = View.inflate(activity, R.layout.at, null);
		// The colour object returned here styles the three buttons below.
		JsonObject colors = CommUiStyler.applyCommUiToView(activity, contentView
				, R.id.ew, R.id.a1, R.id.a3,
				R.id.f1, R.id.ex);

		//设定新增、确定、返回三个按钮
		CommUiStyler.applyButtonStyle(activity, contentView, colors
				, CommUiStyler.addButtonKey, R.id.au);
		CommUiStyler.applyButtonStyle(activity, contentView, colors
				, CommUiStyler.okButtonKey, R.id.an);
		CommUiStyler.applyButtonStyle(activity, contentView, colors
				, CommUiStyler.returnButtonKey, R.id.f0);
		
		dismissButton = (Button)contentView.findViewById(R.id.f0);
		confirmButton = (Button)contentView.findViewById(R.id.an);
		addButton = (Button)contentView.findViewById(R.id.au);
		enableCheckBox = (CheckBox)contentView.findViewById(R.id.a4);
		// This listener also fires when show unchecks the box, but only if the box was checked
		// before.
		enableCheckBox.setOnCheckedChangeListener(new RuleCheckedChangeListener(this));

		ruleListView = (ListView)contentView.findViewById(R.id.f1);
		ruleListView.setDrawingCacheEnabled(false);
		
		// changeListener lets the adapter trigger a save of all rules when an item changes.
		adapter = new ImageListAdapter(activity, 
				R.layout.ar, ruleStore.getRules(), changeListener);
		adapter.setShowCheckBox(true);
		
		ruleListView.setAdapter(adapter);

		ruleListView.setOnItemClickListener(new RuleItemClickListener2(this));
		
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);

        //设定关闭与新增按钮的事件
        dismissButton.setOnClickListener(new DismissClickListener(this));
        // AddRuleClickListener reads popupWindow, ruleStore, adapter and currentText from this
        // object, so all of them must be set before the button can be used.
        addButton.setOnClickListener(new AddRuleClickListener(this));
        
        //其余部份的事件用空事件处理
        contentView.setOnClickListener(new EmptyClickListener(this));
     
        // The final true makes the window focusable so it receives key and touch input.
        popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// Together with ADJUST_RESIZE below, this lets a soft keyboard open and shrink the popup
		// instead of covering it.
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A non-null background, here a transparent colour, is what lets a PopupWindow close on
		// outside touches and the back key on older platforms.
		ColorDrawable dw = new ColorDrawable(0);
		popupWindow.setBackgroundDrawable(dw); 
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
	}
	
	/**
	 * 功能：提供对规则对象的访问。
	 */
	public RuleStore getRuleStore() {
		return this.ruleStore;
	}
	
	/**
	 * 功能：设定确认按钮的按键监听事件类。
	 */
	public void setConfirmListener(View.OnClickListener confirmListener) 
	{
		// Has an effect only once initView has found the button.
		if(this.confirmButton != null) {
			this.confirmButton.setOnClickListener(confirmListener);
		}
	}
	
	public void show(View v, String text)
	{
		// initView already runs in the constructor, so this path rebuilds only when the window is
		// null.
		if(popupWindow == null)
			initView();
		
		if(popupWindow != null) {
			if (!popupWindow.isShowing()) 
			{
				currentText = text;
				
				// The popup is shown unfocusable and the full-screen flags are applied before
				// focus is restored, so the popup taking focus does not bring back the system
				// bars.
				popupWindow.setFocusable(false);
				popupWindow.update();	
			 
		        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		        if(AppSettings.isFullScreen)
		        	hideInput(popupWindow.getContentView());
		        
		        //重置本窗体的焦点
		        popupWindow.setFocusable(true);
		        
		        //取消当前选择的内容。
		        if(ruleStore != null) {
		        	// Selections are cleared directly because setChecked(false) fires the checkbox
		        	// listener only when the box was checked.
		        	ruleStore.deselectAll();
		        	enableCheckBox.setChecked(false);
		        }
		        
		        // Applies the focusable change made after showing.
		        popupWindow.update();
		        adapter.setLabel(currentText);
		        adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Does nothing when the popup is missing or already hidden.
	 */
	public void dismiss() 
	{
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
