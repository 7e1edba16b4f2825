package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.aareades.R;
import com.torberix.download.BookFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CleanActivityTest {
	/**
	 * Settings → tools → free space: the user ticks one of two books and confirms; the cached pages of the
	 * chapters read before the current one go, the current chapter, the book and the other book stay.
	 */
	@Test
	public void cleaningDeletesTheReadChaptersOfTheChosenBooks() throws Exception {
		File chosen = ToolScreens.writeBook("西游记", 3, 3);
		File other = ToolScreens.writeBook("红楼梦", 3, 3);
		Intent intent = ToolScreens.fromTools("spacefree");
		assertEquals(CleanActivity.class.getName(), intent.getComponent().getClassName());

		CleanActivity screen = Robolectric.buildActivity(CleanActivity.class, intent).setup().get();
		ToolScreens.tapRow(ToolScreens.rows(screen, R.id.a7, 2), "西游记");
		screen.findViewById(R.id.aa).performClick();
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		}));

		assertFalse(new File(chosen, "c1.txt").exists());
		assertFalse(new File(chosen, "c2.txt").exists());
		assertTrue(new File(chosen, "c3.txt").exists());
		assertTrue(new File(other, "c1.txt").exists());
		// The book keeps its chapter list.
		ArrayList chapters = new ArrayList();
		assertEquals("西游记", BookFileUtil.loadBookInfo("西游记", chapters).bookName);
		assertEquals(3, chapters.size());
	}
}
