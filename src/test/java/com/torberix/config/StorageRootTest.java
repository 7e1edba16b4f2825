/*
 * Drives the settings screen's apppath preference through Robolectric to check how storage roots
 * are added, chosen and removed. Each test first calls ensureInit so AppSettings.aaReadPath holds
 * the current root. It then makes a sibling folder beside that root and reaches it through the
 * explorer dialog that the roots dialog opens. The first test follows the chosen root into the
 * aareaderconfig preferences and back through AppSettings.loadAppPath. The second uses
 * longPressAndRemove to check that only a hand-added root can leave the list. Dialogs are looked
 * up through ShadowDialog.getLatestDialog, so the order of clicks decides which dialog each lookup
 * returns.
 */
package com.torberix.config;

import static com.torberix.config.Prefs.idle;
import static com.torberix.config.Prefs.rowOf;
import static com.torberix.config.Prefs.tap;
import static com.torberix.config.Prefs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.aareades.R;
import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Settings → reading folder: a folder picked by hand in the explorer becomes the app's storage root. */
@RunWith(RobolectricTestRunner.class)
public class StorageRootTest {
	@Test
	public void aFolderPickedInTheExplorerBecomesTheStorageRoot() throws Exception {
		AareadApp app = (AareadApp) RuntimeEnvironment.getApplication();
		app.ensureInit();
		String oldRoot = AppSettings.aaReadPath;
		// The new folder is made in the parent of the current root, because the explorer opens
		// over that parent and must list it by name.
		File shelf = new File(new File(oldRoot).getParentFile(), "藏书");
		shelf.mkdirs();
		SettingActivity settings = SettingsScreensTest.openSettingsScreen();

		tap(settings, "apppath");
		Dialog roots = ShadowDialog.getLatestDialog();
		ListView rootList = (ListView) roots.findViewById(R.id.gg);
		// At least one root row must exist before anything is added; the exact count is not
		// pinned.
		assertTrue(rootList.getAdapter().getCount() >= 1);
		rowOf(rootList, oldRoot);
		// OK with no row chosen asks for one
		roots.findViewById(R.id.aa).performClick();
		idle();
		// The message may be any CharSequence, so String.valueOf turns it into a String before it
		// is compared with the resource text.
		assertEquals(app.getString(R.string.b7), String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// Add: the explorer opens over the folder that holds the current root
		roots.findViewById(R.id.a9).performClick();
		idle();
		Dialog explorer = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) explorer.findViewById(android.R.id.list);
		tapRow(folders, rowOf(folders, "藏书"));
		explorer.findViewById(R.id.aa).performClick();
		idle();
		// Picking a folder does not make that folder the root: the explorer creates aaRead inside
		// it, and that inner path is what the roots list and the saved setting hold.
		File picked = new File(shelf, "aaRead");
		assertTrue("the explorer makes the aaRead folder", picked.isDirectory());

		// The new root shows up in the same rootList object straight away, without the roots
		// dialog being reopened.
		tapRow(rootList, rowOf(rootList, picked.getPath()));
		roots.findViewById(R.id.aa).performClick();
		idle();
		// With an empty default, a missing apppath key fails the comparison instead of throwing.
		assertEquals(picked.getPath(), SavedSettingsTest.prefs("aareaderconfig").getString("apppath", ""));
		assertTrue("settings closes for the restart", settings.isFinishing());
		// Reloading from the saved preferences, as a restart would, shows that
		// AppSettings.aaReadPath is set from the stored path.
		AppSettings.loadAppPath(SavedSettingsTest.prefs("aareaderconfig"), app);
		assertEquals(picked.getPath(), AppSettings.aaReadPath);
	}

	/** A long press on a root row and the context menu's one item, as AbsListView and the dialog's window handle them. */
	static void longPressAndRemove(ListView list, int position) {
		// Rows exist as child views only after measure and layout; a fixed 480 by 800 size gives
		// the list room for them. getChildAt then needs the position relative to the first visible
		// row.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// When the long-click listener does not consume the press, the context menu is shown
		// instead, the way AbsListView falls back to it.
		if (!list.getOnItemLongClickListener().onItemLongClick(list, row, position, position)) {
			list.showContextMenuForChild(row);
		}
		idle();
		// The menu may come up with an android.R.id.list view or as an AlertDialog with its own
		// list; either way its row 0 is tapped.
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
		if (items == null) {
			items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		}
		tapRow(items, 0);
	}

	@Test
	public void aHandAddedRootCanBeRemovedButNotTheAppsOwn() throws Exception {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		File shelf = new File(new File(AppSettings.aaReadPath).getParentFile(), "旧书");
		shelf.mkdirs();
		tap(SettingsScreensTest.openSettingsScreen(), "apppath");
		Dialog roots = ShadowDialog.getLatestDialog();
		ListView rootList = (ListView) roots.findViewById(R.id.gg);
		roots.findViewById(R.id.a9).performClick();
		idle();
		Dialog explorer = ShadowDialog.getLatestDialog();
		ListView folders = (ListView) explorer.findViewById(android.R.id.list);
		tapRow(folders, rowOf(folders, "旧书"));
		explorer.findViewById(R.id.aa).performClick();
		idle();
		// The count is taken after the add, so the last assertion checks that exactly one row
		// went.
		int count = rootList.getAdapter().getCount();

		longPressAndRemove(rootList, rowOf(rootList, AppSettings.aaReadPath));
		assertFalse("the app's own root opens no confirmation (the closed menu is the last dialog)", ShadowDialog.getLatestDialog().isShowing());
		longPressAndRemove(rootList, rowOf(rootList, shelf.getPath()));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Only the second removal asks for confirmation, and its positive button takes the row out
		// of the adapter.
		assertEquals(count - 1, rootList.getAdapter().getCount());
	}
}
