/*
 * Lets the user set a speech rate and a timer value with two sliders and a checkbox, holding edits
 * in fields until the dialog closes. show copies AppSettings into the fields and widgets, and
 * onProgressChanged turns slider moves into field values and label text. closeWithResult records
 * the close flag and, only for flag 3, copies changed values back to AppSettings and writes them
 * to the "aareaderconfig" preferences.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberix.AareadApp;
import com.torberix.download.SearchStateListener;
import com.aareades.R;

public class SpeechSettingsDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    private Activity activity = null;
    private Button confirmButton;
    private Button cancelButton;
    private Button extraButton;
    /**
     * Edited copy of AppSettings.speechRate, at least 0.5 for any non-negative progress; it is
     * written back only on confirm.
     */
    private float speechRate = 1.0f;
    private int setTime = 0;
    boolean setOnTime = false;
    private SeekBar rateSeekBar;
    private TextView rateLabel;
    private CheckBox onTimeCheckBox;
    SeekBar timeSeekBar;
    TextView timeLabel;

    private SearchStateListener downloadController;

    /**
     * context must be an Activity, since setActivity casts it.
     */
    public SpeechSettingsDialog(Context context, int theme) {
        super(context, theme);
        setActivity(context);
    }

    /**
     * Every close stores the flag in AppSettings.autoMoveType, so the opener can tell which way the
     * dialog ended.
     */
    void closeWithResult(int flag) {
        // 3 表示确认，仅此时保存设置
        if (flag==3) {
            boolean changed = false;
            if (AppSettings.speechRate != speechRate) {
                AppSettings.speechRate = speechRate;
                changed = true;
            }
            if (AppSettings.isSetOnTime != setOnTime) {
            	AppSettings.isSetOnTime = setOnTime;
                changed = true;
            }
            // With the timer off, a moved timer slider is discarded and the stored setTime keeps
            // its old value.
            if (setOnTime && AppSettings.setTime != setTime) {
            	AppSettings.setTime = setTime;
                changed = true;
            }
            // Preferences are written only when at least one value changed.
            if (changed) {
                saveSettings();
            }
        }
        AppSettings.autoMoveType = flag;
        this.dismiss();
    }

    /**
     * Reads all three values from AppSettings, not from the fields, so it must come after the
     * copying above; commit writes synchronously. activity must still be set.
     */
    private void saveSettings() {
        SharedPreferences pref = activity.getSharedPreferences("aareaderconfig", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean("mSetOnTime", AppSettings.isSetOnTime);
        editor.putFloat("mSpeechRate", AppSettings.speechRate);
        editor.putInt("mSetTime", AppSettings.setTime);
        editor.commit();
    }

    /**
     * After this, confirming with changed values can no longer save, since saveSettings needs
     * activity.
     */
    public void releaseActivity() {
        try {
            downloadController = null;
            activity = null;
        }
        catch (Exception e) {
        	ThrowableExtension.printStackTrace(e);
        }
    }

    public void setActivity(Context context) {
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
        confirmButton = (Button) findViewById(R.id.o);
        cancelButton = (Button) findViewById(R.id.p);
        extraButton = (Button) findViewById(R.id.q);
        rateSeekBar = (SeekBar) findViewById(R.id.s);
        timeSeekBar = (SeekBar) findViewById(R.id.v);
        rateLabel = (TextView) findViewById(R.id.r);
        timeLabel = (TextView) findViewById(R.id.u);
        onTimeCheckBox = (CheckBox) findViewById(R.id.t);
        onTimeCheckBox.setOnCheckedChangeListener(new SetOnTimeListener(this));
        rateSeekBar.setOnSeekBarChangeListener(this);
        timeSeekBar.setOnSeekBarChangeListener(this);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        cancelButton.setOnClickListener(new SpeechCancelListener(this));
        extraButton.setOnClickListener(new ExtraClickListener(this));
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(rateSeekBar == seekBar){
			/* 最慢为0.5倍速，进度10及以上按进度/10计算 */
			speechRate = (progress >= 10)? progress / 10f: (progress / 20f) + 0.5f;
	        rateLabel.setText(AareadApp.getResourceText(R.string.s)+ (speechRate * 100) + "%");
		} else if(timeSeekBar == seekBar){
			// The timer value is the raw slider progress, with no scaling.
			setTime = progress;
			timeLabel.setText(AareadApp.getResourceText(R.string.u) + setTime + AareadApp.getResourceText(R.string.v));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public void show() {
		// super.show runs onCreate on first display, so the widgets exist before they are filled
		// in below; setProgress may fire onProgressChanged, which recomputes the same fields.
		super.show();
		speechRate = AppSettings.speechRate;
        // 与 onProgressChanged 中的换算互逆
        int mRateProgress = speechRate >= 1.0f ? (int)(speechRate * 10) : Math.round((speechRate - 0.5f) * 20);
        // Inverse of the slider mapping: 1.5 gives 15, and 0.75 gives round(0.25*20) = 5; the
        // (int) cast truncates at 1.0 and above.
        rateSeekBar.setProgress(mRateProgress);
        rateLabel.setText(AareadApp.getResourceText(R.string.s) + (speechRate * 100) + "%");
        setOnTime = AppSettings.isSetOnTime;
        setTime = AppSettings.setTime;
        timeSeekBar.setProgress(setTime);
        timeLabel.setText(AareadApp.getResourceText(R.string.u) + setTime + AareadApp.getResourceText(R.string.v));
        onTimeCheckBox.setChecked(setOnTime);
        // The timer slider and label start enabled only if the timer is on in the stored settings.
        timeSeekBar.setEnabled(setOnTime);
        timeLabel.setEnabled(setOnTime);
	}
}
