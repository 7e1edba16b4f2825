/*
 * Builds a style zip beside the storage root, opens the style list from settings and then its file
 * explorer, imports the zip, and checks three results: the files extracted under
 * cache/extendstyle, the saved style preference, and the colours a settings screen then shows. The
 * static helpers are also used by EinkStyleTest, for opening settings and reading a screen's
 * background. Rows are built through the adapters' getView and tapped with performItemClick, and
 * the main looper is idled after each tap so posted work runs before the checks.
 */
package com.torberix.style;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.config.SettingActivity;
import com.torberix.vipimage.AppSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings → style: a style zip imports through the style explorer, is chosen in the list and styles the screens. */
@RunWith(RobolectricTestRunner.class)
public class StyleImportTest {
	/**
	 * The normal background colour given in the zip's configActivity.json. A settings screen
	 * opened after the style is chosen must show it.
	 */
	static final int SETTINGS_BACK = 0xFF203040;
	AareadApp app;
	File zip;

	@Before
	public void writeStyleZip() throws Exception {
		app = (AareadApp) RuntimeEnvironment.getApplication();
		app.ensureInit();
		// the explorer opens over the folder that holds the storage root
		zip = new File(new File(AppSettings.aaReadPath).getParentFile(), "night.zip");
		// Three entries. content.json names the style, configActivity.json gives the settings
		// screen a background colour and a banner picture by file name, and top.png is that
		// picture.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("content.json"));
		out.write("{\"name\":\"夜色\",\"backColor\":\"#FF102030\"}".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("configActivity.json"));
		out.write("{\"backGround\":{\"normal\":\"#FF203040\"},\"topBanner\":{\"backGround\":{\"normal\":\"top.png\"}}}".getBytes("UTF-8"));
		out.putNextEntry(new ZipEntry("top.png"));
		// An 8 by 4 image written straight into the open entry. ImageIO.write leaves the stream
		// open, so the zip is still ended by close().
		ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		out.close();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SettingActivity openSettings() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
		// putExtras gives the Intent an extras Bundle, so the activity's getExtras() is not null
		// even though nothing is in it.
		intent.putExtras(new Bundle());
		return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
	}

	/** The row that shows exactly this text in one of its text views. */
	static int rowOf(ListView list, String text) {
		// Builds each row's view and searches it depth first. The first matching row wins, and a
		// missing text fails the test instead of returning -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Compares whole texts only, so a search for night does not match a row showing night2.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Settings → style list → add: the explorer the add button opens, built with its Intent. */
	static ActivityController<StyleManageActivity> openStyleList(SettingActivity settings) {
		ListView rows = settings.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			Object item = rows.getAdapter().getItem(i);
			// The preference is found by its key among the list's items, because its position
			// depends on the other settings shown.
			if (item instanceof android.preference.Preference && "stylepath".equals(((android.preference.Preference) item).getKey())) {
				rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			}
		}
		// The tap only records the started Intent, and the style list activity is built from it
		// here.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(StyleManageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(StyleManageActivity.class, intent).setup();
	}

	/** Taps the zip in the explorer the add button opens and waits until the import closes it. */
	static StyleExplorer importZip(StyleManageActivity list, String zipName) throws Exception {
		// The add button starts the explorer, which the next lines check by class name and build
		// from the recorded Intent.
		list.findViewById(R.id.aa).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(StyleExplorer.class.getName(), intent.getComponent().getClassName());
		StyleExplorer explorer = Robolectric.buildActivity(StyleExplorer.class, intent).setup().get();
		tapRow(explorer.getListView(), rowOf(explorer.getListView(), zipName));
		return explorer;
	}

	static void waitUntilFinished(Activity activity) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s, idling each time so the import's posted
		// completion can finish the explorer.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("the import ends and returns to the list", activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	static int backgroundColor(Activity screen) {
		// getCurrent() picks the drawable for the current state, in case the background is a state
		// list. The cast expects a plain colour.
		Drawable back = screen.findViewById(R.id.ba).getBackground().getCurrent();
		return ((ColorDrawable) back).getColor();
	}

	@Test
	public void importedStyleIsChosenAndStylesTheSettingsScreen() throws Exception {
		ActivityController<StyleManageActivity> styles = openStyleList(openSettings());
		ListView list = (ListView) styles.get().findViewById(R.id.hk);
		// Counts the built-in rows before the import. The first row is flagged builtin.
		int builtIn = list.getAdapter().getCount();
		assertTrue(((StyleItem) list.getAdapter().getItem(0)).builtin);

		waitUntilFinished(importZip(styles.get(), "night.zip"));
		// The zip is extracted into a folder named after the zip file (night), not after the name
		// in content.json.
		assertTrue(new File(AppSettings.aaReadPath + "/cache/extendstyle/night/configActivity.json").isFile());
		// Taking the list activity through stop and restart makes it show the styles again, now
		// with one more row.
		styles.pause().stop().restart().resume();
		assertEquals(builtIn + 1, list.getAdapter().getCount());

		// Choosing a row saves its path in the style preference, closes the list and marks the
		// style as not built in.
		tapRow(list, rowOf(list, "night"));
		assertEquals("extendstyle/night", app.getSharedPreferences("aareaderconfig", 0).getString("style", null));
		assertTrue(styles.get().isFinishing());
		assertFalse(app.styleIsBuiltin);
		SettingActivity settings = openSettings();
		// A new settings screen is opened to read the newly chosen style.
		assertEquals(SETTINGS_BACK, backgroundColor(settings));
		assertTrue("the top banner shows the style's picture",
				settings.findViewById(R.id.a1).getBackground().getCurrent() instanceof BitmapDrawable);
	}

	@Test
	public void aSecondImportOfTheSameZipAsksForANewName() throws Exception {
		ActivityController<StyleManageActivity> styles = openStyleList(openSettings());
		waitUntilFinished(importZip(styles.get(), "night.zip"));
		StyleExplorer again = importZip(styles.get(), "night.zip");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The rename prompt's view is an EditText filled in with the folder name that already
		// exists.
		EditText name = (EditText) shadowOf(ask).getView();
		assertEquals("night", name.getText().toString());
		name.setText("night2");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntilFinished(again);
		assertTrue(new File(AppSettings.aaReadPath + "/cache/extendstyle/night2/content.json").isFile());
	}

	@Test
	public void deletingTheChosenStyleFallsBackToTheFirst() throws Exception {
		ActivityController<StyleManageActivity> styles = openStyleList(openSettings());
		waitUntilFinished(importZip(styles.get(), "night.zip"));
		styles.pause().stop().restart().resume();
		ListView list = (ListView) styles.get().findViewById(R.id.hk);
		tapRow(list, rowOf(list, "night"));

		styles = openStyleList(openSettings());
		list = (ListView) styles.get().findViewById(R.id.hk);
		// Each row has its own delete button, found in the row view the adapter builds.
		list.getAdapter().getView(rowOf(list, "night"), null, list).findViewById(R.id.ac).performClick();
		idle();
		assertFalse(new File(AppSettings.aaReadPath + "/cache/extendstyle/night").exists());
		// (the first row is the built-in style; Robolectric lists the asset folder's files as its rows)
		String first = ((StyleItem) list.getAdapter().getItem(0)).path;
		assertTrue(first, first.startsWith("style/default"));
		// With the chosen style gone, both the preference and the builtin flag move to the first
		// row.
		assertEquals(first, app.getSharedPreferences("aareaderconfig", 0).getString("style", null));
		assertTrue(app.styleIsBuiltin);
	}
}
