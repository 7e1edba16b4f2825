package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.download.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start as a user sees it: the launcher opens the splash, which hands on to the loading screen, which opens
 * the main screen. Prints what the main screen shows (the README's start command runs this test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Idles the main looper until the activity has started another one (background start-up work included). */
	static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** Lets bindService hand over the download service's binder, as the system does on a device. */
	static UpdateService connectDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, UpdateService.class);
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(intent));
		return service;
	}

	/** Follows the launcher's path to the main screen. */
	static LoginMainActivity startMainScreen() throws InterruptedException {
		connectDownloadService();
		Activity splash = Robolectric.buildActivity(RSplashActivity.class).setup().get();
		Intent loading = waitForNextActivity(splash);
		assertNotNull("the splash opens the loading screen", loading);
		assertEquals(MainActivity.class.getName(), loading.getComponent().getClassName());
		Activity main = Robolectric.buildActivity(MainActivity.class, loading).setup().get();
		Intent login = waitForNextActivity(main);
		assertNotNull("the loading screen opens the main screen", login);
		assertEquals(LoginMainActivity.class.getName(), login.getComponent().getClassName());
		LoginMainActivity activity = Robolectric.buildActivity(LoginMainActivity.class, login).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void describe(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ImageButton) {
			CharSequence label = view.getContentDescription();
			out.append(indent).append("button ").append(view.getResources().getResourceEntryName(view.getId()));
			out.append(label == null ? "" : ": " + label).append('\n');
		}
		if (view instanceof AbsListView) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			out.append(indent).append("list of ").append(adapter == null ? 0 : adapter.getCount()).append(" rows\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), indent + "  ", out);
			}
		}
	}

	@Test
	public void launcherReachesTheMainScreenWithItsTabs() throws InterruptedException {
		LoginMainActivity activity = startMainScreen();
		StringBuilder screen = new StringBuilder();
		describe(activity.getWindow().getDecorView(), "", screen);
		System.out.println("Main screen:\n" + screen);
		assertTrue(activity.findViewById(R.id.ek).isShown());
	}
}
