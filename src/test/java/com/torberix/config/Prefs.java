package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

/** A user's taps on the settings screens: a preference row, and the screen it starts (built with the Intent the screen made). */
final class Prefs {
	private Prefs() {
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row of the preference with this key, as the screen's list shows it. */
	static View row(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no entry " + key + " on " + screen.getClass().getSimpleName());
	}

	/** Taps the row of the preference with this key. */
	static void tap(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no entry " + key + " on " + screen.getClass().getSimpleName());
	}

	/** Taps the entry and starts the screen it opens, checking which one that is. */
	static <T extends Activity> T open(PreferenceActivity screen, String key, Class<T> expected) {
		tap(screen, key);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull("the entry " + key + " opens a screen", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}
}
