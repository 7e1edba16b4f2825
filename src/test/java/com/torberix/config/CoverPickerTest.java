/*
 * Starts ImageExplorer on Robolectric's external storage, which holds one picture and one text
 * file. The tests check that only the picture is listed, and that tapping it finishes the picker
 * with RESULT_OK and its path under "imagepath". They also check that clicking view dc starts
 * BookSearchActivity for the book named in the extras. The @Before method runs before each test,
 * so every test gets a fresh activity and freshly written files.
 */
package com.torberix.config;

import static com.torberix.config.Prefs.rowOf;
import static com.torberix.config.Prefs.rowText;
import static com.torberix.config.Prefs.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.torberix.AareadApp;
import com.torberix.download.BookFileUtil;
import com.torberix.download.BookSearchActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The book-cover picker, opened with the Intent the history tab's "change cover" builds. */
@RunWith(RobolectricTestRunner.class)
public class CoverPickerTest {
	ImageExplorer picker;
	File cover;

	@Before
	public void openPicker() {
		((AareadApp) RuntimeEnvironment.getApplication()).ensureInit();
		File storage = Environment.getExternalStorageDirectory();
		cover = new File(storage, "封面.jpg");
		// Both files get short text bodies, so the assertions below tell them apart only by name.
		BookFileUtil.writeNativeFile("jpg", cover.getPath());
		BookFileUtil.writeNativeFile("text", new File(storage, "readme.txt").getPath());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageExplorer.class);
		Bundle bundle = new Bundle();
		// filepath sets the folder the picker lists. bookName and bookSavePath are expected back
		// as searchName and booksavepath on the search Intent.
		bundle.putString("filepath", storage.getPath());
		bundle.putString("bookName", "西游记");
		bundle.putString("bookSavePath", "西游记");
		intent.putExtras(bundle);
		picker = Robolectric.buildActivity(ImageExplorer.class, intent).setup().get();
	}

	@Test
	public void aPictureTappedIsReturnedAndOtherFilesAreNotListed() {
		ListView rows = picker.getListView();
		// rowText joins every TextView in a row, so the name turning up anywhere in any row fails
		// the check.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			assertFalse(rowText(rows, i).contains("readme.txt"));
		}
		tapRow(rows, rowOf(rows, "封面.jpg"));
		// Picking a picture ends the picker at once and hands the picture's absolute path back to
		// the caller.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(cover.getPath(), shadowOf(picker).getResultIntent().getStringExtra("imagepath"));
	}

	@Test
	public void searchButtonLooksTheCoverUpOnlineForTheBook() {
		picker.findViewById(com.aareades.R.id.dc).performClick();
		Intent search = shadowOf(picker).getNextStartedActivity();
		assertEquals(BookSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("西游记", search.getStringExtra("searchName"));
		assertTrue(search.getBooleanExtra("ischangecover", false));
		assertEquals("西游记", search.getStringExtra("booksavepath"));
		// The picker also finishes after starting the search, so it is not left underneath the
		// search screen.
		assertTrue(picker.isFinishing());
	}
}
