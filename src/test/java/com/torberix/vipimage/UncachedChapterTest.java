/*
 * Covers a chapter whose text file is missing. The test deletes a chapter's text file from a book
 * built with a web address, opens the reader on the chapter before it, and turns forward. With a
 * network, a dialog names the missing chapter and offers two buttons. The skip button moves past
 * the chapter. The download button hands the book to the bound download service, and a later
 * service message opens the chapter. Without a network, a settings prompt appears, and the reader
 * keeps its chapter and page.
 */
package com.torberix.vipimage;

import static com.torberix.vipimage.ReaderBooks.line;
import static com.torberix.vipimage.ReaderBooks.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.IBinder;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.download.service.UpdateService;
import com.torberix.download.service.UpdateServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A chapter whose page is not downloaded yet: the reader offers to fetch it and asks the download service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UncachedChapterTest {
	@Test
	public void nextChapterNotDownloadedOffersSkipAndDownloadThroughTheServiceAndOpensItWhenItArrives() throws Exception {
		UpdateService service = ReaderBooks.connectDownloadService();
		ReaderBooks.textBook("net", "http://example.com/net", 3, 10);
		File second = new File(ReaderBooks.dir("net"), "c2.txt");
		// Deleting c2.txt leaves only position 1 uncached, so that chapter's neighbours on either
		// side still open from disk.
		second.delete();
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("net", 0));

		reader.openNextPage();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		// The prompt must name the missing chapter, wrapped in 《》.
		assertTrue(((TextView) ask.findViewById(R.id.ah)).getText().toString().contains("《第2章》"));

		// Skip: the chapter after it opens.
		ask.findViewById(R.id.d8).performClick();
		// The check reads currentposition, which is static on VipImageActivity; 2 is the third
		// chapter, one past the missing one.
		ReaderBooks.idleUntil(() -> VipImageActivity.currentposition == 2);
		assertTrue(page(reader), page(reader).contains(line(3, 0)));

		// Back to it: asked again; download from here hands the book to the download service.
		reader.openPrevPage(false);
		AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
		// The identity check shows the prompt is built again on each visit, not the old dialog
		// shown a second time.
		assertTrue(again != ask && again.isShowing());
		again.findViewById(R.id.d9).performClick();
		assertFalse(again.isShowing());
		// Binding in-process gives the test the service's binder, so it can ask through the
		// interface whether a download started.
		IBinder binder = service.onBind(null);
		assertTrue(UpdateServiceStub.asInterface(binder).isDownloading());

		// The service reports the chapter's page (message 503): the reader opens it.
		BookFileUtil.writeNativeFile(line(2, 0) + "\n", second.getPath());
		reader.mCallback.onProgress(503, "{\"booksavepath\":\"net\",\"position\":1,\"chaptername\":\"第2章\","
				+ "\"chapterurl\":\"http://example.com/net/2.html\",\"paths\":[{\"path\":\"c2.txt\"}]}");
		ReaderBooks.idleUntil(() -> VipImageActivity.currentposition == 1);
		assertEquals(1, VipImageActivity.currentposition);
		assertTrue(page(reader), page(reader).contains(line(2, 0)));
	}

	@Test
	public void withoutANetworkTheReaderPointsToTheNetworkSettingsAndStaysOnItsPage() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook("offline", "http://example.com/offline", 2, 10);
		new File(ReaderBooks.dir("offline"), "c2.txt").delete();
		VipImageActivity reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("offline", 0));
		String shown = page(reader);
		// Clearing the shadowed networks and the active network info makes the reader see no
		// connection.
		android.net.ConnectivityManager net = (android.net.ConnectivityManager) reader.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		org.robolectric.Shadows.shadowOf(net).clearAllNetworks();
		org.robolectric.Shadows.shadowOf(net).setActiveNetworkInfo(null);

		reader.openNextPage();
		ReaderBooks.settle();
		AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(com.torberix.AareadApp.getResourceText(R.string.t1),
				org.robolectric.Shadows.shadowOf(settings).getMessage().toString());
		// Position 0 and the unchanged page text show that the forward turn was refused.
		assertEquals(0, VipImageActivity.currentposition);
		assertEquals(shown, page(reader));
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ReaderBooks.settle();
		// The positive button is expected to start an activity whose action names settings.
		android.content.Intent next = org.robolectric.Shadows.shadowOf(reader).getNextStartedActivity();
		assertTrue(String.valueOf(next), next != null && String.valueOf(next.getAction()).contains("SETTINGS"));
	}
}
