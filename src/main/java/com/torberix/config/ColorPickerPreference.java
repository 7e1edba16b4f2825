/*
 * Lets the user pick a colour in a dialog and stores it as an int under the preference's key.
 * onCreateView draws the list row from the stored value: title, summary and a colour swatch.
 * onPrepareDialogBuilder reads the stored value again, seeds a ColorPickerView with it and wires
 * three dialog buttons and a hex input button to listener classes that each receive this
 * preference. When the dialog closes with a positive result, onDialogClosed saves selectedColor,
 * recolours the swatch and notifies the change listener.
 */
package com.torberix.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.aareades.R;

/**
 * 色彩选择控件
 *
 */
public class ColorPickerPreference extends DialogPreference{

	private ImageView colorPreview;
	private TextView summaryView;

	/**
	 * Reloaded from the preferences each time the row or the dialog is built, so it matches the
	 * stored value at those points.
	 */
	private int currentColor;
	/**
	 * defaultColor is set only in onGetDefaultValue; until that runs it keeps Java's default of 0.
	 * selectedColor is package-visible so the listener classes can reach it.
	 */
	int defaultColor, selectedColor;
	
	Paint previewPaint;
	
	ColorPickerView colorView;
	
	EditText hexEdit = null;
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Positive close only: the value is saved and committed before callChangeListener runs, so
		// it is kept whatever the listener returns.
		if (positiveResult) {
			this.colorPreview.setBackgroundColor(selectedColor);
			
			SharedPreferences.Editor editor = getEditor();
			editor.putInt(getKey(), selectedColor);
			editor.commit();
			
			callChangeListener(selectedColor);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default attribute that cannot be read as a colour falls back to Color.BLACK.
		defaultColor = a.getColor(index, Color.BLACK);
		return defaultColor;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		
		SharedPreferences prefs = this.getPreferenceManager()
				.getSharedPreferences();

		// The dialog opens on the saved colour, or on defaultColor if nothing has been saved yet.
		this.currentColor = prefs.getInt(this.getKey(), defaultColor);
		
		ColorCancelDialogListener dialogCancelListener = new ColorCancelDialogListener(this);
		ColorNegativeDialogListener dialogNeutralListener = new ColorNegativeDialogListener(this);
		ColorPositiveDialogListener dialogOkListener = new ColorPositiveDialogListener(this);
		ColorPickerOkListener okListener = new ColorPickerOkListener(this);
		ColorHexInputListener hexListener = new ColorHexInputListener(this);
		
		View dialogView = LayoutInflater.from(getContext()).inflate(
				R.layout.a1, null);

		final LinearLayout mLL = (LinearLayout) dialogView.findViewById(R.id.cv);                                            
        
		hexEdit = (EditText) dialogView.findViewById(R.id.cx);
		
		Button okBtn = (Button) dialogView.findViewById(R.id.cw);
		okBtn.setOnClickListener(hexListener);
		
        // The picker view receives the cancel listener and the starting colour; it is added to the
        // dialog's layout at run time, centred.
        colorView = new ColorPickerView(this, getContext(), dialogCancelListener, this.currentColor);                                                                                                                 
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(                          
                        LinearLayout.LayoutParams.WRAP_CONTENT,                               
                        LinearLayout.LayoutParams.WRAP_CONTENT);   
        params.gravity = Gravity.CENTER;  
        colorView.setLayoutParams(params);                                                          
        mLL.addView(colorView);                                                                          
                                                                                                   
        dialogView.setId(android.R.id.widget_frame);    
		
        // The buttons map as follows: positive to ColorPositiveDialogListener, neutral to
        // ColorPickerOkListener, and negative to ColorNegativeDialogListener.
        builder.setPositiveButton(AareadApp.getResourceText(R.string.jd),
				dialogOkListener);

		builder.setNeutralButton(AareadApp.getResourceText(R.string.ai),
				okListener);

		builder.setNegativeButton(
				AareadApp.getResourceText(R.string.jb),
				dialogNeutralListener);

		builder.setView(dialogView);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater li = LayoutInflater.from(this.getContext());
		View view = li.inflate(R.layout.a0, null);
			
		TextView titleView = (TextView) view.findViewById(R.id.f);
		titleView.setText(this.getTitle());

		this.summaryView = (TextView) view.findViewById(R.id.ct);
		this.summaryView.setText(this.getSummary());

		SharedPreferences prefs = this.getPreferenceManager()
		.getSharedPreferences();

		// The swatch shows the stored value when the row is created; onDialogClosed updates it
		// after a confirmed pick.
		this.currentColor = prefs.getInt(this.getKey(), defaultColor);

		colorPreview = (ImageView) view.findViewById(R.id.cu);
		colorPreview.setBackgroundColor(this.currentColor);

		return view;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		
	}

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorPickerPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColorPickerPreference(Context context) {
		// Delegates with null attributes, so no default colour is read from XML.
		this(context, null);
	}

	/**
	 * Told the colour the user confirmed on the wheel.
	 */
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

}
