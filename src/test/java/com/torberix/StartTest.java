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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
	public static UpdateService connectDownloadService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, UpdateService.class);
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateService.class), service.onBind(intent));
		return service;
	}

	/** Follows the launcher's path to the main screen. */
	public static LoginMainActivity startMainScreen() throws InterruptedException {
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

	/** Idles the main looper until the list shows at least the given number of rows (its loads run on threads). */
	static AbsListView waitForRows(View page, int rows) throws InterruptedException {
		AbsListView list = (AbsListView) page.findViewById(R.id.bb);
		for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() < rows); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Taps a tab's radio and returns the list of the page it shows, once it holds the given number of rows. */
	public static AbsListView openTab(LoginMainActivity activity, int radio, int rows) throws InterruptedException {
		activity.findViewById(radio).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.ek);
		Fragment page = (Fragment) activity.fragments.get(pager.getCurrentItem());
		return waitForRows(page.getView(), rows);
	}

	/** The texts of one list row, joined. */
	public static String rowText(AbsListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder out = new StringBuilder();
		collectTexts(row, out);
		return out.toString().trim();
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static String printTab(LoginMainActivity activity, int radio, int rows, StringBuilder screen) throws InterruptedException {
		AbsListView list = openTab(activity, radio, rows);
		screen.append("Tab ").append(((TextView) activity.findViewById(radio)).getText()).append(":\n");
		StringBuilder all = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String text = rowText(list, i);
			screen.append("  row ").append(i).append(": ").append(text).append('\n');
			all.append(text).append('\n');
		}
		return all.toString();
	}

	@Test
	public void launcherReachesTheMainScreenWithItsTabsFilled() throws Exception {
		ShelfFixture.write(RuntimeEnvironment.getApplication());
		LoginMainActivity activity = startMainScreen();
		StringBuilder screen = new StringBuilder();
		describe(activity.getWindow().getDecorView(), "", screen);
		String history = printTab(activity, R.id.eh, 3, screen);
		String shelf = printTab(activity, R.id.ei, 3, screen);
		String marks = printTab(activity, R.id.ej, 2, screen);
		System.out.println("Main screen:\n" + screen);
		assertTrue(activity.findViewById(R.id.ek).isShown());
		// History: the online entry, the downloaded book from bookhis.xml, the TXT book from its reading record.
		assertTrue(history, history.contains(ShelfFixture.BOOK));
		assertTrue(history, history.contains(ShelfFixture.TXT_NAME));
		// Shelf: the book folder and the TXT book.
		assertTrue(shelf, shelf.contains(ShelfFixture.BOOK));
		assertTrue(shelf, shelf.contains(ShelfFixture.TXT_NAME));
		// Favourites: the mark in the book and the mark in the TXT file.
		assertTrue(marks, marks.contains(ShelfFixture.BOOK));
		assertTrue(marks, marks.contains(ShelfFixture.TXT_NAME));
	}
}
