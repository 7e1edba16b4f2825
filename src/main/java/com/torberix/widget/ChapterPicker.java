/*
 * Shows an alert dialog with two number pickers and a message line, both pickers spanning
 * start..end, the first starting at the selected value and the second at end. The constructor
 * hands everything to setup, which inflates the layout, configures the pickers, gives each one a
 * change listener built with this dialog, wires OK to this class and Cancel to no listener, and
 * sets the title from the current values. Pressing OK passes both current values to the callback.
 */
package com.torberix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aareades.R;

public class ChapterPicker extends AlertDialog implements
		DialogInterface.OnClickListener {

	/**
	 * Callback for the OK button; it receives the first and second picker values in that order.
	 */
	public interface OnDateSetListener {
        void onRangeSet(int first, int second);
    }

    NumberPicker firstPicker;
    NumberPicker secondPicker;
    private OnDateSetListener listener;
    private TextView messageView;

    public ChapterPicker(Context context, OnDateSetListener callBack, int selected, int start, int end, String message) {
        super(context);        
        setup(context, callBack, selected, start, end, message);
    }
    
    /**
     * Joins the two current values as text with nothing between them, so values 3 and 12 give the
     * title "312".
     */
    final void updateTitle() {    	
    	String chapter = "" + firstPicker.getCurrent() + "" +  secondPicker.getCurrent() + "";
        this.setTitle(chapter);
    }
    
    public void setup(Context context, OnDateSetListener callBack, int selected, int start, int end, String message) {
        listener = callBack;
        
        LayoutInflater inflater =
            (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        
        View dateNumbers = inflater.inflate(R.layout.bk, null);
        firstPicker = (NumberPicker) dateNumbers.findViewById(R.id.h9);
        secondPicker = (NumberPicker) dateNumbers.findViewById(R.id.h_);
        messageView = (TextView) dateNumbers.findViewById(R.id.et);
        messageView.setText(message);
        
        firstPicker.setRange(start, end);
        firstPicker.setCurrent(selected);     
        firstPicker.setSpeed(100l);
        
        secondPicker.setRange(start, end);
        // The second picker ignores selected and always starts at the top of the range.
        secondPicker.setCurrent(end);     
        secondPicker.setSpeed(100l);
        
        firstPicker.setOnChangeListener(new FirstPickerListener(this));
        secondPicker.setOnChangeListener(new SecondPickerListener(this));
        
        // OK and cancel buttons
        setButton(context.getText(android.R.string.ok), this);
        // Cancel has a null listener, so pressing it only dismisses the dialog and the callback
        // never runs.
        setButton2(context.getText(android.R.string.cancel), 
                (OnClickListener) null);

        setView(dateNumbers);
        // Runs last so the title reflects the values set on both pickers above.
        updateTitle();    
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no callback supplied, OK just closes the dialog and the values are not reported.
		if (listener != null) {
            firstPicker.clearFocus();
            secondPicker.clearFocus();
            listener.onRangeSet(firstPicker.getCurrent(),
                    secondPicker.getCurrent());
        }
	}
   

}
