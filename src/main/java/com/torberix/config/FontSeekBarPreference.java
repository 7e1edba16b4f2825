/*
 * Shows a seek bar with increase and decrease buttons and stores its value as a one-decimal string
 * equal to the progress divided by 10. readAttributes reads the minimum, maximum and step from
 * XML, and onCreateView restores the progress from the stored string. onProgressChanged snaps each
 * move to the step, clamps it to the range, asks the change listener, then saves the value and
 * refreshes the label.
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 位移选择控件，控件后面显示数字
 *
 */
public class FontSeekBarPreference extends Preference implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * These are in progress units, one tenth of the displayed number: a maxValue of 100 displays
	 * as 10.0.
	 */
	public int maxValue = 100, minValue = 1, stepSize = 1;
	/**
	 * Locale.US keeps the decimal point as '.', which Float.parseFloat needs when the stored
	 * string is read back.
	 */
	DecimalFormat formatter = new DecimalFormat("###0.0", new DecimalFormatSymbols(Locale.US));
	SeekBar seekBar = null;
	/**
	 * The raw android:defaultValue string, used as the fallback when no value has been stored.
	 */
	private String defaultValue = "defaultValue";
	private TextView valueView;
	private int currentProgress = 0;
	
	public FontSeekBarPreference(Context context) {
		super(context);
	}

	public FontSeekBarPreference(Context posContext, AttributeSet attrs) {
		super(posContext, attrs);
		this.readAttributes(posContext, attrs);
	}

	public FontSeekBarPreference(Context posContext, AttributeSet attrs,
			int defStyle) {
		super(posContext, attrs, defStyle);
		this.readAttributes(posContext, attrs);
	}

	/**
	 * Failures while saving are swallowed, so the stored value stays unchanged.
	 */
	private void persistValue(float value) {
		try {
			SharedPreferences.Editor editor = this.getEditor();
			editor.putString(this.getKey(), formatter.format(value));
			editor.commit();
		} catch (Exception e) {

		}
	}

	private void readAttributes(Context context, AttributeSet attrs) {

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.com_torberix_config_CustSeekBarPreference);

		// The defaults are 1, 100 and 1; a step of zero or less is replaced by 1 so the rounding
		// below never divides by zero.
		this.minValue = a.getInt(1, 1);

		this.maxValue = a.getInt(0, 100);
		this.stepSize = a.getInt(2, 1);

		if (this.stepSize <= 0) {
			this.stepSize = 1;
		}
		try {
			this.defaultValue = attrs.getAttributeValue(
					"http://schemas.android.com/apk/res/android",
					"defaultValue");
		} catch (Exception e) {
			this.defaultValue = "defaultValue";
		}

		a.recycle();

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View view = View.inflate(this.getContext(), R.layout.bj, null);

		this.seekBar = (SeekBar) view.findViewById(R.id.ga);
		this.seekBar.setMax(this.maxValue + 1);

		if (this.shouldPersist()) {
			// A stored "1.5" becomes a progress of 15.
			currentProgress = (int)(Float.parseFloat(this.getPersistedString(this.defaultValue)) * 10);
			
		}

		this.seekBar.setProgress(currentProgress);
		this.seekBar.setKeyProgressIncrement(this.stepSize);
		this.seekBar.setOnSeekBarChangeListener(this);

		TextView titleView = (TextView) view.findViewById(R.id.h6);
		titleView.setText(this.getTitle());

		this.valueView = (TextView) view.findViewById(R.id.h7);

		// The label shows the progress as a decimal, for example 15 shows as 1.5.
		float tmpValue = this.seekBar.getProgress() / 10.0F;
		
		this.valueView.setText(tmpValue + "");

		Button decreasePrefBtn = (Button) view.findViewById(R.id.c0);
		Button increasePrefBtn = (Button) view.findViewById(R.id.d0);

		increasePrefBtn.setOnClickListener(new FontSeekBarIncrementListener(this));
		
		decreasePrefBtn.setOnClickListener(new FontSeekBarDecrementListener(this));
		
		return view;
	}

	@Override
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {

		try {
			// Snaps to the nearest multiple of the step: with a step of 5, a move to 12 gives 2.4,
			// rounded to 2, so 10, and a move to 13 gives 15; the result is then clamped to the
			// range.
			int value = Math.round(((float) newValue) / ((float) this.stepSize))
					* this.stepSize;

			if (value < this.minValue) {
				value = this.minValue;
			} else if (value > this.maxValue) {
				value = this.maxValue;
			}

			// If the listener rejects the value, nothing is saved and the label is not changed.
			if (this.callChangeListener(value)) {

				currentProgress = value;
				// A value of 15 is saved as "1.5".
				float tmpValue = value / 10.0F;
				
				this.valueView.setText("  " + String.valueOf(tmpValue));

				this.persistValue(tmpValue);

				this.notifyChanged();
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);

		try {
			int temp = (int) (Float.parseFloat(this
					.getPersistedString(this.defaultValue)) * 10);
			// When restoring, the stored value is used only if the preference persists; otherwise
			// progress is 0. A fresh default is parsed from its string form.
			if (restoreValue) {
				currentProgress = (this.shouldPersist() ? temp : 0);
			} else {
				currentProgress = (int) (Float
						.parseFloat((String) defaultValue) * 10);
			}

		} catch (Exception e) {

		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {

	}
}
