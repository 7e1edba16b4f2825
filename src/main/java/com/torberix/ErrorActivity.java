/*
 * Plain activity that only shows the ab layout and extends Activity directly.
 */
package com.torberix;

import android.app.Activity;
import android.os.Bundle;

import com.aareades.R;

public class ErrorActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ab);
	}
}
