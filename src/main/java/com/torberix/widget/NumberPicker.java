/*
 * Every value is clamped to start..end. Only changeCurrent, used by the buttons and typed input,
 * notifies the listener; setRange and setCurrent update silently. A press on + or - sets step and
 * runs repeater at once, and repeater posts itself again every speed milliseconds until release
 * sets step to 0. The field is rewritten with current after each change, so invalid typed text is
 * replaced.
 */
package com.torberix.widget;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number between a range's ends: "+" over the value over "-". Holding a button steps every
 * speed milliseconds; a typed value is taken when the field loses focus.
 */
public class NumberPicker extends LinearLayout {
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private final EditText text;
	/**
	 * Bound to the looper of the constructing thread, so repeater runs there.
	 */
	private final Handler handler = new Handler();
	private int start;
	private int end;
	/**
	 * Until setRange is called start and end are both 0, so every value clamps to 0.
	 */
	private int current;
	private long speed = 300;
	private int step;
	private OnChangedListener listener;

	private final Runnable repeater = new Runnable() {
		public void run() {
			// step is cleared on release, so a run that slipped past removeCallbacks ends the
			// chain.
			if (step != 0) {
				// At a range end the clamp keeps the value and the repeats go on without
				// notifying.
				changeCurrent(current + step);
				handler.postDelayed(this, speed);
			}
		}
	};

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		Button increment = new Button(context);
		increment.setText("+");
		text = new EditText(context);
		text.setInputType(InputType.TYPE_CLASS_NUMBER);
		text.setGravity(Gravity.CENTER);
		text.setMinEms(4);
		Button decrement = new Button(context);
		decrement.setText("-");
		addView(increment);
		addView(text);
		addView(decrement);
		increment.setOnTouchListener(new StepTouchListener(1));
		decrement.setOnTouchListener(new StepTouchListener(-1));
		text.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						// Empty or non-numeric text makes parseInt throw, and the field shows
						// current again.
						changeCurrent(Integer.parseInt(text.getText().toString().trim()));
					} catch (NumberFormatException e) {
						updateView();
					}
				}
			}
		});
	}

	private class StepTouchListener implements OnTouchListener {
		private final int direction;

		StepTouchListener(int direction) {
			this.direction = direction;
		}

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Clearing focus first commits any typed value through the focus listener before
				// stepping.
				text.clearFocus();
				step = direction;
				// Removing a queued run first keeps two chains from stepping at double speed.
				handler.removeCallbacks(repeater);
				// The first step happens at once on press.
				repeater.run();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				step = 0;
				handler.removeCallbacks(repeater);
				break;
			}
			// Returning false leaves the button's normal press handling in place.
			return false;
		}
	}

	public void setRange(int start, int end) {
		this.start = start;
		this.end = end;
		// E.g. current 15 with setRange(1, 10) becomes 10, with no listener call.
		current = Math.max(start, Math.min(end, current));
		updateView();
	}

	public void setCurrent(int current) {
		this.current = Math.max(start, Math.min(end, current));
		updateView();
	}

	public int getCurrent() {
		return current;
	}

	public void setSpeed(long speed) {
		this.speed = speed;
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	private void changeCurrent(int value) {
		int old = current;
		// E.g. end 10 and value 12 give 10; if current was already 10 the listener is not called.
		current = Math.max(start, Math.min(end, value));
		updateView();
		if (current != old && listener != null) {
			listener.onChanged(this, old, current);
		}
	}

	private void updateView() {
		text.setText(String.valueOf(current));
	}
}
