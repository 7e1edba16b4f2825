/*
 * Drives the update-settings screen opened from the tools list and checks the per-book state that
 * BookFileUtil keeps for it. The first test saves a tick, reopens the screen to see the tick read
 * back, starts the update and watches the download service's callback messages name only the
 * chosen book. The second test chooses books by reading history, then presses Back with that
 * change unsaved and confirms the save.
 */
package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.service.TaskCallbackStub;
import com.torberix.his.BookHis;
import com.torberix.download.service.UpdateServiceStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigUpdateActivityTest {
	/**
	 * Settings → tools → update settings: the user ticks one of two books and saves (book.state 0 marks a book
	 * that takes part), then opens the screen again and starts the update of the chosen books.
	 */
	@Test
	public void chosenBooksAreSavedAndUpdated() throws Exception {
		// Both books start left out, so the one tap below is the whole choice.
		BookFileUtil.saveBookStateValue("三国", 1);
		BookFileUtil.saveBookStateValue("水浒", 1);
		final List<String> messages = new ArrayList<String>();
		// The callback goes on the service's binder before the screen opens, so every message of
		// the later update lands in the list; progress reports are dropped.
		UpdateServiceStub.asInterface(StartTest.connectDownloadService().onBind(new Intent())).registerCallback(new TaskCallbackStub() {
			public void onMessage(int code, String message) {
				messages.add(code + " " + message);
			}

			public void onProgress(int code, String message) {
			}
		});
		Intent intent = ToolScreens.fromTools("configupdate");
		assertEquals(ConfigUpdateActivity.class.getName(), intent.getComponent().getClassName());

		ConfigUpdateActivity screen = Robolectric.buildActivity(ConfigUpdateActivity.class, intent).setup().get();
		ToolScreens.tapRow(ToolScreens.rows(screen, R.id.a7, 2), "三国");
		// Saving closes the screen at once, with no dialog.
		screen.findViewById(R.id.aa).performClick();
		assertTrue(screen.isFinishing());
		// Only the tapped book switches to 0; the untouched one keeps its 1.
		assertEquals(0, BookFileUtil.readBookStatus("三国"));
		assertEquals(1, BookFileUtil.readBookStatus("水浒"));

		screen = Robolectric.buildActivity(ConfigUpdateActivity.class, intent).setup().get();
		// The reopened screen ticks exactly the books whose saved state is 0.
		assertEquals("[三国]", ToolScreens.chosen(ToolScreens.rows(screen, R.id.a7, 2)).toString());
		screen.findViewById(R.id.a9).performClick();
		assertTrue(screen.isFinishing());
		// The collected messages are the failure text, so a timeout shows what did arrive.
		assertTrue(messages.toString(), ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages.toString().contains("三国");
			}
		}));
		// Gives the update time to reach a second book, if it were going to, before its absence is
		// asserted.
		Thread.sleep(1500);
		assertFalse(messages.toString(), messages.toString().contains("水浒"));
	}

	/** "By reading history" chooses the books in the history; leaving with that change asks, and "save" keeps it. */
	@Test
	public void leavingAfterChoosingByHistoryAsksToSave() throws Exception {
		// Here the states are the reverse of the history's choice, so the save below must swap
		// both of them.
		BookFileUtil.saveBookStateValue("三国", 0);
		BookFileUtil.saveBookStateValue("水浒", 1);
		BookHis his = new BookHis(1);
		his.title = "水浒";
		((AareadApp) RuntimeEnvironment.getApplication()).getHistory().add(his);
		// The service is connected before the screen is built, as in the first test.
		StartTest.connectDownloadService();
		ConfigUpdateActivity screen = Robolectric.buildActivity(ConfigUpdateActivity.class, ToolScreens.fromTools("configupdate")).setup().get();
		ListView list = ToolScreens.rows(screen, R.id.a7, 2);
		// The history holds only 水浒, and the resulting choice drops the earlier tick on 三国 instead
		// of adding to it.
		screen.findViewById(R.id.ac).performClick();
		assertEquals("[水浒]", ToolScreens.chosen(list).toString());

		// Back with an unsaved change keeps the screen open and asks; the positive answer saves
		// and then leaves.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isFinishing());
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
		assertEquals(1, BookFileUtil.readBookStatus("三国"));
		assertEquals(0, BookFileUtil.readBookStatus("水浒"));
	}
}
