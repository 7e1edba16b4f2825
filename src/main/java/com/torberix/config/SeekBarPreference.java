/*
 * Integer preference edited in a dialog with a seek bar. It reads the message, value suffix,
 * default and max (100 if absent) from android-namespace XML attributes. Every progress change is
 * persisted at once and reported to the change listener, so cancelling the dialog does not undo a
 * change.
 */
package com.torberix.config;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView valueView;
	private TextView messageView;
	private Context context;
	private String dialogMessage,valueSuffix;
	private int defaultValue,maxValue,currentValue=0;

	public SeekBarPreference(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		dialogMessage=attr.getAttributeValue(
				"http://schemas.android.com/apk/res/android","dialogMessage");
		// The android text attribute is used as the suffix appended to the shown number.
		valueSuffix=attr.getAttributeValue(
				"http://schemas.android.com/apk/res/android","text");
		defaultValue=attr.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android","defaultValue",0);
		maxValue=attr.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android","max",100);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		seekBar.setMax(maxValue);
		seekBar.setProgress(currentValue);
	}

	@Override
	protected View onCreateDialogView() {
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		messageView = new TextView(context);
		if(dialogMessage != null)
			messageView.setText(dialogMessage);
		layout.addView(messageView);
		
		valueView = new TextView(context);
		valueView.setGravity(Gravity.CENTER_HORIZONTAL);
		valueView.setTextSize(32);
		params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(valueView, params);
		
		seekBar = new SeekBar(context);
		seekBar.setOnSeekBarChangeListener(this);
		layout.addView(seekBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Reloads the persisted value each time the dialog view is built, so a reopened dialog
		// shows the last saved value.
		if (shouldPersist())
			currentValue=getPersistedInt(defaultValue);
		seekBar.setMax(maxValue);
		// The listener is already attached, so a non-zero value here also runs onProgressChanged,
		// which persists the same value again.
		seekBar.setProgress(currentValue);
		String t=String.valueOf(currentValue);
		valueView.setText(valueSuffix==null?t:t.concat(valueSuffix));
		return layout;
	}

	/**
	 * Runs for user drags and for programmatic setProgress alike, updating the label, the stored
	 * value and the change listener.
	 */
	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		String t=String.valueOf(value);
		valueView.setText(valueSuffix==null?t:t.concat(valueSuffix));
		if(shouldPersist())
			persistInt(value);
		callChangeListener(new Integer(value));
	}

	/**
	 * Example: with defaultValue 5 in XML, persisting on and nothing stored yet, a restore gives
	 * 5; a restore with persisting off gives 0.
	 */
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		super.onSetInitialValue(restore, defaultValue);
		if(restore)
			currentValue=shouldPersist()?getPersistedInt(this.defaultValue):0;
		else
			currentValue=(Integer)defaultValue;
	}

	public void onStartTrackingTouch(SeekBar seek){};
	public void onStopTrackingTouch(SeekBar seek){};
}
