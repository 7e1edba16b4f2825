/*
 * The views are built once in the constructor and reused by every show. show loads
 * AppSettings.speechRate into the seek bar. Dragging only relabels, and the rate is saved and
 * reported when the touch ends, if it changed. The owner supplies the button actions and dismiss
 * listener through the setters, and the popup is created without focus, so the activity keeps key
 * input.
 */
package com.torberix.vipimage;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.style.CommReadStyle;
import com.aareades.R;

/**
 * Control bar shown while reading aloud: speech rate, a stop button (action) and a button to the
 * system TTS settings (toggle). A new rate is stored and reported to the SettingsListener.
 * Speech goes on after a dismiss only when keepSpeaking is set.
 */
public class SettingsPopup implements SeekBar.OnSeekBarChangeListener {
	private Activity activity;
	private SettingsListener listener;
	private PopupWindow popup;
	private Button actionButton;
	private Button toggleButton;
	private SeekBar rateSeekBar;
	private TextView rateLabel;
	public boolean keepSpeaking = false;

	public SettingsPopup(Activity activity, SettingsListener listener) {
		this.activity = activity;
		this.listener = listener;
		LinearLayout view = new LinearLayout(activity);
		view.setOrientation(LinearLayout.VERTICAL);
		CommReadStyle.applyBackground(view);
		rateLabel = new TextView(activity);
		rateSeekBar = new SeekBar(activity);
		// With max 20, progress 0 to 9 maps to rates 0.5 to 0.95 in 0.05 steps, and 10 to 20 maps
		// to 1.0 to 2.0 in 0.1 steps.
		rateSeekBar.setMax(20);
		LinearLayout buttons = new LinearLayout(activity);
		actionButton = new Button(activity);
		actionButton.setText(AareadApp.getResourceText(R.string.n));
		toggleButton = new Button(activity);
		toggleButton.setText(AareadApp.getResourceText(R.string.tts_settings));
		buttons.addView(actionButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(toggleButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		view.addView(rateLabel);
		view.addView(rateSeekBar);
		view.addView(buttons);
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// ColorDrawable(0) is fully transparent, so only the style background applied to the
		// layout shows.
		popup.setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setActionClickListener(View.OnClickListener l) {
		actionButton.setOnClickListener(l);
	}

	public void setToggleClickListener(View.OnClickListener l) {
		toggleButton.setOnClickListener(l);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener l) {
		popup.setOnDismissListener(l);
	}

	public void show(View parent) {
		if (popup.isShowing()) {
			return;
		}
		float rate = AppSettings.speechRate;
		// Detached while loading so setProgress triggers no callback into this class; showRate
		// then labels the stored rate directly.
		rateSeekBar.setOnSeekBarChangeListener(null);
		// Inverse of toRate: 1.5 gives 15; 0.75 gives round(0.25 × 20) = 5, and toRate(5) = 0.75
		// again.
		rateSeekBar.setProgress(rate >= 1.0f ? (int) (rate * 10) : Math.round((rate - 0.5f) * 20));
		rateSeekBar.setOnSeekBarChangeListener(this);
		showRate(rate);
		popup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		if (popup.isShowing()) {
			popup.dismiss();
		}
	}

	/**
	 * E.g. 15 gives 1.5 and 4 gives 4/20 + 0.5 = 0.7.
	 */
	private float toRate(int progress) {
		// the same scale as SpeechSettingsDialog
		return (progress >= 10) ? progress / 10f : (progress / 20f) + 0.5f;
	}

	private void showRate(float rate) {
		// The label is rate times 100 as a float, e.g. 1.5 shows as 150.0%.
		rateLabel.setText(AareadApp.getResourceText(R.string.s) + (rate * 100) + "%");
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		showRate(toRate(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		float rate = toRate(seekBar.getProgress());
		// A release on the rate already stored, e.g. a tap without moving, returns without saving
		// or notifying.
		if (rate == AppSettings.speechRate) {
			return;
		}
		AppSettings.speechRate = rate;
		// commit writes synchronously under key mSpeechRate in aareaderconfig.
		activity.getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE).edit()
				.putFloat("mSpeechRate", rate).commit();
		// Without a listener the new rate is only stored.
		if (listener != null) {
			listener.onSettingsChanged();
		}
	}
}
