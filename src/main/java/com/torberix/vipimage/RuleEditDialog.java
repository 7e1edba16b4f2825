/*
 * Edits one rule's name, expression and replacement in a dialog. showRule binds the rule and calls
 * show() first, because the edit fields are looked up in onCreate, which runs on the first show.
 * OK trims the three fields and updates the rule; cancel leaves the rule as it was. Both close the
 * dialog, which fires any dismiss listener set by the caller.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torberix.BaseDialog;
import com.torberix.style.CommReadStyle;
import com.aareades.R;

/**
 * 功能：用于编辑规则对象的编辑框。
 * 
 */
public class RuleEditDialog extends BaseDialog{
	/**
	 * Cast from the constructor's context, so building this dialog with a context that is not an
	 * Activity throws ClassCastException.
	 */
	private Activity activity;
	
	private ReplaceRule rule;

	private EditText nameEdit;
	private EditText expressEdit;
	private EditText replaceEdit;
	private EditText noteEdit;
	private ImageButton cancelButton ;
	private ImageButton okButton ;
	
	public RuleEditDialog(Context context, int theme) {
		super(context, theme);
		activity = (Activity) context;
	}

	
	/**
	 * 功能：用编辑框的内容更新规则并关闭对话框。
	 */
	final void applyRule() {
		// Trimming drops outer spaces, so a replacement typed as " x " is stored as "x".
		String name = nameEdit.getText().toString().trim();
		String express = expressEdit.getText().toString().trim();
		String replace = replaceEdit.getText().toString().trim();
		
		// An expression that fails to compile is dealt with inside update, which keeps the texts
		// and deselects the rule.
		if(rule != null)
			rule.update(name, express, replace);
		
		cancel();
	}
	
	
	public void showRule(ReplaceRule rule, String note) {
		this.rule = rule;
		
		show();
		if( this.rule != null) {
			nameEdit.setText(this.rule.name);
			expressEdit.setText(this.rule.express);
			replaceEdit.setText(this.rule.replace);
			
			// A null note leaves whatever text the note field already held.
			if( note != null)
				noteEdit.setText(note);
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.au);

		//安装自定义的背景对象
		View w = (View)findViewById(R.id.ex);
		CommReadStyle.applyBackground(w);

		
		nameEdit = (EditText)findViewById(R.id.cx);
		expressEdit = (EditText)findViewById(R.id.f2);
		replaceEdit = (EditText)findViewById(R.id.f3);
		noteEdit = (EditText)findViewById(R.id.f4);
		
		cancelButton = (ImageButton)findViewById(R.id.f0);
		okButton = (ImageButton)findViewById(R.id.ez);

		CommReadStyle.applyImage(
				(ImageButton)cancelButton, "bottom_return");
		CommReadStyle.applyImage(
				(ImageButton)okButton, "bottom_ok");
		
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		okButton.setOnClickListener(new OkClickListener(this));

		initDialog();

		// Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the dialog's edit fields.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		// Changes the status bar of the host activity's window, not the dialog's own window.
		AppSettings.applyStatusBar(activity.getWindow(),AppSettings.isFullScreen, false, false);
		
	}
}
