package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.torberix.config.SettingActivity;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookInfo;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.readbook.ChapterItem;
import com.torberix.util.HttpHelper;
import com.torberix.vipimage.AppSettings;
import com.torberix.config.ToolConfigActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/**
 * The way a user reaches the tool screens: Settings, then an entry there or in Settings → tools. Each tap on a
 * preference row goes through the screen's own onPreferenceTreeClick, which builds the Intent that is returned.
 */
public final class ToolScreens {
	private ToolScreens() {
	}

	/**
	 * A downloaded book as the download service leaves it, written by the app's own writers: chapter pages
	 * c1.txt.., book.xml, book.state and book.his with the chapter being read (1-based).
	 */
	static File writeBook(String name, int chapters, int current) throws IOException {
		File dir = new File(AppSettings.aaReadPath, name);
		dir.mkdirs();
		BookInfo info = new BookInfo();
		info.bookName = name;
		info.bookPath = "http://www.reader-site.example/book/" + name + "/";
		info.totalchapter = chapters;
		info.currentchapter = current;
		ArrayList list = new ArrayList();
		for (int i = 1; i <= chapters; i++) {
			ChapterItem chapter = new ChapterItem();
			chapter.name = "第" + i + "章";
			chapter.dir = info.bookPath + i + ".html";
			BookFileUtil.writeNativeFile(chapter.name + "\n正文" + i + "\n", new File(dir, "c" + i + ".txt").getPath());
			chapter.addPage("c" + i + ".txt");
			list.add(chapter);
		}
		BookFileUtil.saveBookXml(name, info, list);
		BookFileUtil.saveBookState(name, info);
		BookFileUtil.saveBookHis(name, info);
		return dir;
	}

	/**
	 * Starts the stand-in server on the folder and makes it the system HTTP proxy; the app reads that setting as
	 * at its start and builds its HTTP clients with it.
	 */
	static StandInServer serve(File root) throws IOException {
		StandInServer server = StandInServer.start(root);
		server.useAsProxy();
		BookFileUtil.checkNetworkAndProxy(RuntimeEnvironment.getApplication());
		AppSettings.shutdownDefaultHttpClient();
		HttpHelper.shutdownClient();
		return server;
	}

	/** Stops the server and takes the proxy setting away again, so later tests build clients without it. */
	static void stop(StandInServer server) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		BookFileUtil.checkNetworkAndProxy(RuntimeEnvironment.getApplication());
		AppSettings.shutdownDefaultHttpClient();
		HttpHelper.shutdownClient();
		server.stop();
	}

	/** Settings → the entry with this key; returns the Intent the settings screen starts. */
	static Intent fromSettings(String key) {
		return tapPreference(Robolectric.buildActivity(SettingActivity.class).setup().get(), key);
	}

	/** Settings → tools → the entry with this key; returns the Intent the tools screen starts. */
	static Intent fromTools(String key) {
		Intent tools = fromSettings("configtool");
		assertEquals(ToolConfigActivity.class.getName(), tools.getComponent().getClassName());
		return tapPreference(Robolectric.buildActivity(ToolConfigActivity.class, tools).setup().get(), key);
	}

	/** Taps the row of the preference with this key and returns the activity the screen started. */
	public static Intent tapPreference(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				idle();
				Intent next = shadowOf(screen).getNextStartedActivity();
				assertNotNull("the entry " + key + " opens a screen", next);
				return next;
			}
		}
		throw new AssertionError("no entry " + key + " on " + screen.getClass().getSimpleName());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper (work the screens post from their threads) until the condition holds or 90 s pass
	 * (long enough for the app's own HTTP timeouts).
	 */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1800; i++) {
			idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The list of a tool screen once it shows the given number of rows (it is filled from a posted task). */
	static ListView rows(final Activity activity, int id, final int count) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= count;
			}
		});
		assertEquals(count, list.getAdapter().getCount());
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** Taps the row that shows this text. */
	static void tapRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (StartTest.rowText(list, list.getFirstVisiblePosition() + i).contains(text)) {
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(row, position, list.getAdapter().getItemId(position));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The names of the ticked rows of a book-folder list. */
	static List<String> chosen(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			SiteInfo site = (SiteInfo) list.getAdapter().getItem(i);
			if (site.isInuse()) {
				names.add(site.getName());
			}
		}
		return names;
	}

	/** The alert dialog shown last. */
	static AlertDialog alert() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog is shown", dialog);
		return dialog;
	}

	/**
	 * The alert dialog of this screen with this title that is showing, or null (other dialogs may have opened after
	 * it, and a screen left by an earlier test may still show its own).
	 */
	static AlertDialog showing(Activity owner, String title) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			Context context = dialog.getContext();
			while (context != owner && context instanceof ContextWrapper) {
				context = ((ContextWrapper) context).getBaseContext();
			}
			if (dialog instanceof AlertDialog && dialog.isShowing() && context == owner && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** Presses a button of the dialog shown last (DialogInterface.BUTTON_POSITIVE and so on). */
	static void press(int button) {
		alert().getButton(button).performClick();
		idle();
	}
}
