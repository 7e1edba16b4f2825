package com.torberix.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.torberix.StartTest;
import com.torberix.download.service.UpdateService;
import com.torberix.rule.RuleManager;
import com.torberix.rule.StandInSite;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The stand-in book site for the download tests: its books, a site rule per host name under the app's rule folder
 * (the server answers every host it is asked for as proxy), and the user's way to the search screen.
 */
final class BookSites {
	static final String SITE = StandInSite.SITE;

	private BookSites() {
	}

	/** Starts the server over a copy of the stand-in's books, with one rule per host. */
	static StandInServer start(File root, String... hosts) throws Exception {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		StandInServer server = StandInSite.start(root);
		// no newer app version on offer: its dialog would come up over the screens under test
		new File(root, "desc.txt").delete();
		String rule = new String(Files.readAllBytes(Paths.get(BookSites.class.getResource("/standin/site.rule").toURI())), "UTF-8");
		new File(RuleManager.ruleDir()).mkdirs();
		for (int i = 0; i < hosts.length; i++) {
			String text = rule.replace(SITE, hosts[i]).replace("本机书站", "书站" + (i + 1));
			BookFileUtil.writeNativeFile(text, RuleManager.ruleDir() + hosts[i] + ".rule");
		}
		((AareadApp) RuntimeEnvironment.getApplication()).refreshRules();
		// as after a rule download: the site list is read again
		RuleManager.refreshSiteInfos();
		// settings and screen state kept in statics by an earlier test
		AppSettings.searchSession = 0;
		AppSettings.styleName = null;
		ChapterActivity.loading = false;
		return server;
	}

	/** Writes a book to the site: books/<id>/book.txt and one file per chapter (title line, then text). */
	static void addChapter(File root, String id, int n, String title, String text) throws Exception {
		File dir = new File(root, "books/" + id);
		dir.mkdirs();
		Files.write(new File(dir, String.format("%02d.txt", n)).toPath(), (title + "\n" + text + "\n").getBytes("UTF-8"));
	}

	/** Lets bindService hand over the download service (StartTest.connectDownloadService). */
	static UpdateService connectDownloadService() throws Exception {
		return com.torberix.StartTest.connectDownloadService();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Main screen → its search button → the search screen. */
	static BookSearchActivity searchScreen() throws Exception {
		return searchScreen(StartTest.startMainScreen());
	}

	static BookSearchActivity searchScreen(LoginMainActivity main) {
		main.findViewById(R.id.aa).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(BookSearchActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BookSearchActivity.class, intent).setup().get();
	}

	/** Types the key, presses the search button and waits for the search to list rows and end. */
	static ListView search(final BookSearchActivity screen, String key, int rows) throws Exception {
		((EditText) screen.findViewById(R.id.bi)).setText(key);
		screen.findViewById(R.id.ac).performClick();
		return results(screen, rows);
	}

	static ListView results(final BookSearchActivity screen, final int rows) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.bj);
		StandInSite.waitFor(rows + " rows", () -> list.getAdapter().getCount() >= rows);
		StandInSite.waitFor("the search ends", () -> screen.findViewById(R.id.h3).getVisibility() == View.GONE);
		return list;
	}

	static String rowText(AbsListView list, int position) {
		StringBuilder out = new StringBuilder();
		texts(list.getAdapter().getView(position, null, list), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	/** A long press on a row as AbsListView handles it (the long-click listener, then the context menu); picks the item. */
	static void longPressAndPick(AbsListView list, int position, String item) {
		// lays out the rows of the list's current adapter
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " is laid out", row);
		AdapterView.OnItemLongClickListener listener = list.getOnItemLongClickListener();
		if (listener == null || !listener.onItemLongClick(list, row, position, list.getAdapter().getItemId(position))) {
			list.showContextMenuForChild(row);
		}
		idle();
		ListView items = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (String.valueOf(items.getAdapter().getItem(i)).equals(item)) {
				tap(items, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Types into the open dialog's text field and presses its OK button. */
	static void answer(String text) {
		AlertDialog dialog = latestAlert();
		find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	static AlertDialog latestAlert() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		return dialog;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	/** A search result → its options (which show the text) → "open": the chapter screen's Intent. */
	static Intent openResult(BookSearchActivity screen, int position, String shown) {
		return openResult(screen, position, shown, DialogInterface.BUTTON_POSITIVE);
	}

	/** The same with another button of the options ("preview" opens the book under cache/temp). */
	static Intent openResult(BookSearchActivity screen, int position, String shown, int button) {
		tap((ListView) screen.findViewById(R.id.bj), position);
		String message = shadowOf(latestAlert()).getMessage().toString();
		assertTrue(message, message.contains(shown));
		press(latestAlert(), button);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertNotNull("a screen was opened", intent);
		assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
