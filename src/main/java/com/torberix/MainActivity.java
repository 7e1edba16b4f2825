/*
 * Splash entry screen that shows a loading image sized to the display and runs a StartupTask once.
 * onCreate lays out a single image view and fills it with the current style's loading image, or
 * with a bundled fallback picture. The first onResume starts the task. openLoginActivity reads a
 * file path from the launch intent, forwards it to LoginMainActivity and closes the splash.
 * onDestroy releases the image and cancels the task, and the Back key is swallowed while the
 * splash is shown.
 */
package com.torberix;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberix.cache.CacheImagwView;
import com.torberix.style.StyleLoader;
import com.torberix.util.Logger;
import com.torberix.util.ViewUtils;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 程序入口
 * 
 */
public class MainActivity extends Activity {

	private CacheImagwView cacheView;
	private Boolean firstResume = true;
	private StartupTask startupTask;

	/**
	 * Makes sure the application object has finished its initialisation, then calls
	 * AppSettings.getMacAddress with the application context.
	 */
	final void initApp() {
		final AareadApp app = (AareadApp) getApplicationContext();
		app.ensureInit();
		AppSettings.getMacAddress(getApplicationContext());
	}

	/**
	 * A file URI gives its path directly; any other scheme is queried through the content resolver
	 * for the DATA column of the first row. Any exception, including the one from a launch intent
	 * with no data URI, gives null.
	 */
	private String getFilePathFromIntent() {
		String txtpath = null;
		try {
			Uri uri = getIntent().getData();
			String scheme = uri.getScheme();
			if (scheme.equals("file")) {
				txtpath = uri.getPath();
				Logger.logWithTag("yywview", "url0000000000000000000=" + txtpath);
			} else {
				Cursor c = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (c.moveToFirst()) {
					txtpath = c.getString(0);
					c.close();
					Logger.logWithTag("yywview", "url111111111111111111111=" + txtpath);
				} else {
					c.close();
				}
			}
		} catch (Exception e) {
			txtpath = null;
		}
		return txtpath;
	}

	final void openLoginActivity() {
		String txtpath = getFilePathFromIntent();

		Intent i = new Intent();
		Bundle b = new Bundle();
		// The path extra is added only when one was resolved, so otherwise the next screen
		// receives an empty bundle.
		if (txtpath != null)
			b.putString("txtpath", txtpath);
		i.putExtras(b);
		i.setClass(this, LoginMainActivity.class);
		startActivity(i);
		// Finishing removes the splash, so Back from the next screen does not return to it.
		finish();
	}

	private void startStartupTask() {
		// The flag makes sure later resumes do not start a second StartupTask.
		if (firstResume) {
			firstResume = false;
			startupTask = new StartupTask(this);
			startupTask.execute();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		AppSettings.appLaunched = true;
		int w, h;
		int displayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int displayHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// In landscape the view height is the shorter side and the width is 60% of it, so 1280x720
		// gives h=720 and w=432. In portrait the width is the shorter side and the height is the
		// full display height.
		if (displayWidth > displayHeight) // 横屏
		{
			h = Math.min(displayWidth, displayHeight);
			w = (int) (h * 0.6);
		} else {
			w = Math.min(displayWidth, displayHeight);
			h = displayHeight;
		}
		
		cacheView = new CacheImagwView(getApplicationContext());
		if (displayWidth > displayHeight) // 横屏
		{
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(w, h);
			cacheView.setLayoutParams(lp);
		} else
			cacheView.setLayoutParams(new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.FILL_PARENT));
		cacheView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AareadApp app = (AareadApp) getApplicationContext();
		Boolean b = StyleLoader.loadLoadingImage(getApplicationContext(), app.styleIsBuiltin, app.styleName, cacheView);
		// If the style's loading image cannot be loaded, a bundled theme picture is used instead.
		if (!b) {
			Drawable d = StyleLoader.loadDrawable(getApplicationContext(), true, "", "", "drawable/aatheme.jpg");
			cacheView.setImageDrawable(d);
		}
		ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(w, h);
		setContentView(cacheView, lp1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (cacheView != null) {
				cacheView.setVisibility(View.INVISIBLE);
				Drawable d = cacheView.getDrawable();
				// The drawable is detached from the view before it is recycled, so the view never
				// draws a recycled image.
				cacheView.setImageDrawable(null);
				ViewUtils.recycleDrawable(d);
				cacheView = null;
			}
			if(startupTask!=null){
				// cancel(true) also interrupts the task if it is running.
				startupTask.cancel(true);
				startupTask=null;
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press is consumed, so the user cannot leave the splash with it; repeated
		// key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startStartupTask();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
