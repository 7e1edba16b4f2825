/*
 * Drives the remove-books screen through Robolectric, first opened directly from the tools
 * settings and then reached from the main screen. It checks both the files left on storage and the
 * main screen's shelf once that screen comes back.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;

import com.aareades.R;
import com.torberix.config.SettingActivity;
import com.torberix.config.ToolConfigActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveActivityTest {
	/**
	 * Settings → tools → remove books: the user ticks one of two books; cancelling the question keeps it,
	 * confirming deletes its whole folder and leaves the other book.
	 */
	@Test
	public void chosenBookFolderIsDeletedAfterConfirmation() throws Exception {
		// Two books are written so the test can show that deletion removes only the ticked book.
		File chosen = ToolScreens.writeBook("西游记", 2, 1);
		File other = ToolScreens.writeBook("红楼梦", 2, 1);
		Intent intent = ToolScreens.fromTools("bookremove");
		assertEquals(RemoveActivity.class.getName(), intent.getComponent().getClassName());

		RemoveActivity screen = Robolectric.buildActivity(RemoveActivity.class, intent).setup().get();
		ToolScreens.tapRow(ToolScreens.rows(screen, R.id.a7, 2), "西游记");
		screen.findViewById(R.id.aa).performClick();
		// Cancelling first proves that the negative answer leaves book.xml in place, so the remove
		// button is pressed again to reach the question a second time.
		ToolScreens.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(chosen, "book.xml").exists());

		screen.findViewById(R.id.aa).performClick();
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		// The dialog shown after confirming is taken as the progress dialog, and the file checks
		// wait until it closes, because the deletion finishes in the background.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		}));
		assertFalse(chosen.exists());
		// The other book's chapter file still existing shows that the deletion stayed inside the
		// chosen folder.
		assertTrue(new File(other, "c1.txt").exists());
	}

	/** From the main screen: settings → tools → remove books; back on the main screen, the shelf no longer lists the book. */
	@Test
	public void removedBookLeavesTheShelfOnReturnToTheMainScreen() throws Exception {
		// The fixture writes the storage root before the main screen starts, so the shelf reads
		// the book when it loads.
		ShelfFixture.write(RuntimeEnvironment.getApplication());
		LoginMainActivity main = StartTest.startMainScreen();
		final AbsListView shelf = StartTest.openTab(main, R.id.ei, 3);
		main.findViewById(R.id.er).performClick();
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		// The main screen is paused and stopped by hand, as the system would do when settings
		// covers it, so the restart later follows the real lifecycle order.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		instrumentation.callActivityOnStop(main);
		// Each tapPreference returns the intent its preference would start, and that intent builds
		// the next screen in the chain.
		Intent tools = ToolScreens.tapPreference(Robolectric.buildActivity(SettingActivity.class, settings.intent).setup().get(), "configtool");
		Intent remove = ToolScreens.tapPreference(Robolectric.buildActivity(ToolConfigActivity.class, tools).setup().get(), "bookremove");
		RemoveActivity screen = Robolectric.buildActivity(RemoveActivity.class, remove).setup().get();
		ToolScreens.tapRow(ToolScreens.rows(screen, R.id.a7, 1), ShelfFixture.BOOK);
		screen.findViewById(R.id.aa).performClick();
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(ToolScreens.waitFor(() -> !progress.isShowing()));

		// Back on the main screen: the system starts it again, then hands it the settings' result, then resumes it.
		instrumentation.callActivityOnRestart(main);
		instrumentation.callActivityOnStart(main);
		// The cancelled result carries no data, so the shelf can only change by rereading storage
		// when the screen resumes.
		shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		instrumentation.callActivityOnResume(main);
		assertTrue(ToolScreens.waitFor(() -> shelf.getAdapter().getCount() == 2));
		for (int i = 0; i < shelf.getAdapter().getCount(); i++) {
			// The row's own text is the failure message, so a failure shows which row still names
			// the book.
			assertFalse(StartTest.rowText(shelf, i), StartTest.rowText(shelf, i).contains(ShelfFixture.BOOK));
		}
	}
}
