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
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

	/** The texts a list row shows, joined. */
	static String rowText(ListView list, int position) {
		StringBuilder out = new StringBuilder();
		collectTexts(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	private static void collectTexts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The position of the row that shows this text. */
	static int rowOf(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (rowText(list, i).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps a list row. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}
}
