/*
 * An integer preference shown as a seek bar with a title, a value label and up and down buttons.
 * The bar works in offsets from minValue: progress runs from 0 to maxValue - minValue, and the
 * stored value is progress + minValue, so min 10 and max 50 give a bar of 0..40, and a stored 25
 * shows as progress 15. Bounds, step and default come from styled XML attributes. Each bar
 * movement is snapped to stepSize, clamped, offered to the change listener, and then committed to
 * the preferences at once.
 */
package com.torberix.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aareades.R;

/**
 * progress holds the bar offset, not the stored value; add minValue to get that.
 */
public class ReaderSeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private TextView valueText;
    public int maxProgress = 100;
    public int minProgress = 0;
    public int minValue = 0;
    public int maxValue = 100;
    public int stepSize = 1;
    SeekBar seekBar = null;

    private int defaultValue = 0;
    private  int progress = 0;
 
    /**
     * commit writes synchronously, so the value is on disk before the UI moves on.
     */
    private void persistValue(int value)
    {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt(getKey(), value);
        editor.commit();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
    	// TypedArray values are read by index in the styleable's attribute order, not by name.
    	TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.com_torberix_config_CustSeekBarPreference);

		// Index 1 gives minValue (default 0) and index 0 gives maxValue (default 100).
		minValue = ta.getInt(1, 0);
		maxValue = ta.getInt(0, 100);
		minProgress = 0;
		// The bar spans the width of the range; for example min 5 and max 30 give maxProgress 25.
		maxProgress = maxValue - minValue;

		stepSize = ta.getInt(2, 1);
		// Index 3 is the fallback for a missing stored value, 2 when the attribute is absent.
		defaultValue = ta.getInt(3, 2);
		// A TypedArray must be recycled once read so the framework can reuse it.
		ta.recycle();
    }
 
    public ReaderSeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }
 
    public ReaderSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }
    
    /**
     * This constructor skips readAttributes, so the fields keep their initial values: range
     * 0..100, step 1, default 0.
     */
    public ReaderSeekBarPreference(Context context) {
    	super(context);
	}
 
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValueObj) {
        super.onSetInitialValue(restoreValue, defaultValueObj);
        if (restoreValue) {
        	// A stored value is turned into an offset by subtracting minValue: a stored 25 with
        	// minValue 10 gives progress 15.
        	progress = (shouldPersist() ?
                         getPersistedInt(defaultValue) : 0) -minValue;
        }else  {
        	progress = ((Integer) defaultValueObj).intValue() - minValue;
        }
    }
 
    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = View.inflate(getContext(), R.layout.bj, null);

        seekBar = (SeekBar)view.findViewById(R.id.ga);
        
        seekBar.setMax(maxProgress);
        if(shouldPersist()) {
                  // Rereads the stored value each time the view is built, so a rebuilt row shows
                  // the current value rather than a stale field.
                  progress = getPersistedInt(defaultValue)-minValue;
        }
        seekBar.setProgress(progress);
 
        // Hardware key presses move the bar by one step instead of by one unit.
        seekBar.setKeyProgressIncrement(stepSize);
        
        seekBar.setOnSeekBarChangeListener(this);
        
        TextView title = (TextView)view.findViewById(R.id.h6);
        
        title.setText(getTitle());
        
        valueText= (TextView)view.findViewById(R.id.h7);

        // The label shows the stored value, which is the offset plus minValue.
        valueText.setText("" + (seekBar.getProgress()+minValue));

        Button btndown = (Button)view.findViewById(R.id.c0);
        Button btnup = (Button)view.findViewById(R.id.d0);

        btnup.setOnClickListener(new ReaderSeekBarIncrementListener(this));
        btndown.setOnClickListener(new ReaderSeekBarDecrementListener(this));

        return view;
    }
 
    @Override
    public void onProgressChanged(SeekBar seek, int newProgress, boolean fromUser) {
        // Rounds to the nearest multiple of stepSize: with step 5, 12 becomes 10 (2.4 rounds to 2)
        // and 13 becomes 15 (2.6 rounds to 3). Only the value saved and shown is snapped; the bar
        // is not moved back to it.
        int finalProgress = Math.round(((float)newProgress)/stepSize)*stepSize;
 
        // Rounding can pass the end of the bar: with maxProgress 43 and step 5, 43 rounds to 45,
        // which is cut back to 43.
        if (finalProgress < minProgress) {
            finalProgress = minProgress;
        } else if (finalProgress > maxProgress) {
            finalProgress = maxProgress;
        }
 
        // A listener that returns false rejects the change, so nothing is saved and the label
        // keeps its old text.
        if (!callChangeListener(Integer.valueOf(finalProgress))) {
            return;
        }
 
        progress = finalProgress;
        // update the value text
        valueText.setText("  " + (finalProgress+minValue));
 
        // Saves minValue + offset, so the stored value is in the same units as the XML bounds.
        persistValue(finalProgress+minValue);
        notifyChanged();
    }
 
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
 
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
