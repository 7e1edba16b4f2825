/*
 * A ViewPager whose onDraw first calls RefreshController.reset(1, null) whenever
 * RefreshController.mode is not 1, then notifies RefreshController.onPageChanged when the device
 * is e-ink and AppSettings.isUseElink is set. Exceptions from these calls are printed, so the
 * normal drawing still runs.
 */
package com.torberix.widget;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.torberix.util.DeviceUtil;
import com.torberix.util.RefreshController;
import com.torberix.vipimage.AppSettings;

public class CommViewPager  extends ViewPager {
	public CommViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void onDraw(Canvas canvas) {
	    try{
			// The second test adds nothing because mode 2 already differs from 1; the condition is
			// simply mode != 1.
			if (RefreshController.mode != 1 || RefreshController.mode == 2) {
				RefreshController.reset(1, null);	
			}
			if (DeviceUtil.isEinkDevice && AppSettings.isUseElink) {
				RefreshController.onPageChanged(this, false);
			}
		}catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	    super.onDraw(canvas);

	}
}
