package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.aareades.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RemoveActivityTest {
	/**
	 * Settings → tools → remove books: the user ticks one of two books; cancelling the question keeps it,
	 * confirming deletes its whole folder and leaves the other book.
	 */
	@Test
	public void chosenBookFolderIsDeletedAfterConfirmation() throws Exception {
		File chosen = ToolScreens.writeBook("西游记", 2, 1);
		File other = ToolScreens.writeBook("红楼梦", 2, 1);
		Intent intent = ToolScreens.fromTools("bookremove");
		assertEquals(RemoveActivity.class.getName(), intent.getComponent().getClassName());

		RemoveActivity screen = Robolectric.buildActivity(RemoveActivity.class, intent).setup().get();
		ToolScreens.tapRow(ToolScreens.rows(screen, R.id.a7, 2), "西游记");
		screen.findViewById(R.id.aa).performClick();
		ToolScreens.press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(new File(chosen, "book.xml").exists());

		screen.findViewById(R.id.aa).performClick();
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		}));
		assertFalse(chosen.exists());
		assertTrue(new File(other, "c1.txt").exists());
	}
}
