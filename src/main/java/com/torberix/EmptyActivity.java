/*
 * Shows a fixed layout and asks the VM to run garbage collection as it is created.
 */
package com.torberix;

import android.os.Bundle;

import com.aareades.R;

public class EmptyActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aa);
        System.gc();
	}
}
