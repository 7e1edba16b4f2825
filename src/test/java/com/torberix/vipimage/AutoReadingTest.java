/*
 * Exercises the reader's auto-reading modes under Robolectric. The play item at position 5 of the
 * pop-up menu grid starts or stops them and opens the autocontrol dialog, whose buttons choose
 * scrolling or speech. Each test starts from openFirstChapter, and leave finishes the reader and
 * drives ReaderBooks.controller to its end. Speech tests answer the engine's voice-data check
 * through voiceReady and then read what ShadowTextToSpeech recorded. AppSettings.isAutoMove is the
 * shared flag the tests check for whether auto reading runs.
 */
package com.torberix.vipimage;

import static com.torberix.vipimage.ReaderBooks.line;
import static com.torberix.vipimage.ReaderBooks.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.AareadApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Auto scroll and read aloud, started from the reading menu's play item and its speech dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoReadingTest {
	/**
	 * Replaced by the test that opens another book, so leave always finishes the one currently
	 * open.
	 */
	VipImageActivity reader;

	/** Leaves the reader as the back key would, which ends auto reading. */
	@After
	public void leave() {
		reader.finish();
		// Pause, stop and destroy run in that order, so the activity goes through the rest of its
		// lifecycle, ending any reading still under way.
		ReaderBooks.controller.pause().stop().destroy();
	}

	@Before
	public void openFirstChapter() throws Exception {
		ReaderBooks.connectDownloadService();
		ReaderBooks.textBook("auto", "http://example.com/auto", 1, 60);
		reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("auto", 0));
	}

	/** The title the play item of the menu shows now. */
	String playTitle() {
		// The menu is shown only when it is not up already, so calling this twice does not open it
		// again.
		if (reader.pop == null || !reader.pop.isShowing()) {
			reader.showPopuMenu();
		}
		GridView grid = (GridView) reader.pop.getContentView().findViewById(R.id.g6);
		// Position 5 is the play item; its title is read from a freshly built cell, not from a
		// cell on screen.
		return ((TextView) grid.getAdapter().getView(5, null, grid).findViewById(R.id.ah)).getText().toString();
	}

	void tapPlay() throws Exception {
		// Called for its side effect: it makes sure the menu is showing before the grid is looked
		// up.
		playTitle();
		GridView grid = (GridView) reader.pop.getContentView().findViewById(R.id.g6);
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		ReaderBooks.settle();
	}

	@Test
	public void aTurnModeFromTheMenuIsKeptAndAutoScrollTurnsThePagesUntilStopIsTapped() throws Exception {
		reader.showPopuMenu();
		// The fourth turn mode: tap zones, which auto reading serves by whole pages.
		reader.pop.getContentView().findViewById(R.id.e8).performClick();
		// The fourth mode is stored as the string "3", so modes are numbered from zero; the same
		// value is copied into commview.tunpagemode.
		assertEquals("3", reader.getSharedPreferences("aareaderconfig", 0).getString("tunpagemode", null));
		assertEquals(3, reader.commview.tunpagemode);

		// R.string.qr is the play item's title while nothing runs, and R.string.qy its title while
		// scrolling.
		assertEquals(AareadApp.getResourceText(R.string.qr), playTitle());
		tapPlay();
		assertTrue(reader.autocontrol.isShowing());
		// The dialog's scroll button.
		reader.autocontrol.findViewById(R.id.q).performClick();
		ReaderBooks.settle();
		assertTrue(AppSettings.isAutoMove);
		String before = page(reader);
		// Twenty seconds of looper time must turn at least one page; after stop, the same span
		// must turn none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertFalse(before.equals(page(reader)));

		assertEquals(AareadApp.getResourceText(R.string.qy), playTitle());
		tapPlay();
		assertFalse(AppSettings.isAutoMove);
		String stopped = page(reader);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(stopped, page(reader));
		assertEquals(AareadApp.getResourceText(R.string.qr), playTitle());
	}

	/** The spoken texts, without the indent blanks the pager hands over as chunks of their own. */
	static List<String> spoken(ShadowTextToSpeech tts) {
		List<String> said = new ArrayList<String>();
		for (String text : tts.getSpokenTextList()) {
			if (text.replace("\u3000", "").trim().length() > 0) {
				said.add(text.replace("\u3000", "").trim());
			}
		}
		return said;
	}

	/** The engine's data check answers that the voice data is there, and the engine starts. */
	ShadowTextToSpeech voiceReady() {
		// Reading aloud starts the data-check activity for a result; answering
		// CHECK_VOICE_DATA_PASS makes the reader create its TextToSpeech, and onInit SUCCESS is
		// then called directly.
		Intent check = shadowOf(reader).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(reader).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	@Test
	public void readAloudSpeaksThePageNotifiesInTheBackgroundAndPausesForACall() throws Exception {
		tapPlay();
		((SeekBar) reader.autocontrol.findViewById(R.id.s)).setProgress(15);
		reader.autocontrol.findViewById(R.id.o).performClick();
		ReaderBooks.settle();
		assertEquals(1.5f, reader.getSharedPreferences("aareaderconfig", 0).getFloat("mSpeechRate", 0), 0.001f);

		ShadowTextToSpeech tts = voiceReady();
		ReaderBooks.settle();
		// Sentence by sentence to the end of the book, the pages following.
		assertTrue(AppSettings.isAutoMove);
		List<String> said = spoken(tts);
		// Each line is spoken as its own chunk from line(1, 0), and the last one spoken is line(1,
		// 59), the book's last line, which the reader is now showing.
		assertEquals(line(1, 0), said.get(0));
		assertEquals(line(1, 1), said.get(1));
		assertEquals(line(1, 59), said.get(said.size() - 1));
		assertTrue(page(reader).contains(line(1, 59)));

		// Reading on in the background: a notification leads back.
		NotificationManager notes = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Pausing while speech runs posts exactly one notification; resuming removes it again.
		ReaderBooks.controller.pause();
		assertEquals(1, shadowOf(notes).getAllNotifications().size());
		ReaderBooks.controller.resume();
		assertEquals(0, shadowOf(notes).getAllNotifications().size());

		// A ringing phone stops reading; the end of the call starts it again.
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		ReaderBooks.settle();
		assertFalse(AppSettings.isAutoMove);
		// Counting spoken chunks before the call ends proves that speech really starts again, not
		// just the flag.
		int before = tts.getSpokenTextList().size();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		ReaderBooks.settle();
		assertTrue(AppSettings.isAutoMove);
		assertTrue(tts.getSpokenTextList().size() > before);
	}

	@Test
	public void aBookWithoutASiteIsReadAloudInTheTextView() throws Exception {
		// Closes the book from openFirstChapter before another one is opened into the same field.
		leave();
		// The empty site URL gives a book without a site, which the reader shows in txtview, not
		// in commview.
		ReaderBooks.textBook("plain", "", 1, 12);
		reader = ReaderBooks.open(ReaderBooks.fromChapterScreen("plain", 0));
		// Reading cannot start before txtview has page text, so the test waits for it.
		ReaderBooks.idleUntil(() -> reader.txtview != null && reader.txtview.getPageContent().length() > 0);
		tapPlay();
		reader.autocontrol.findViewById(R.id.o).performClick();
		ReaderBooks.settle();
		ShadowTextToSpeech tts = voiceReady();
		ReaderBooks.settle();
		List<String> said = spoken(tts);
		assertTrue(said.toString(), said.size() > 1);
		assertEquals(line(1, 0), said.get(0));
		assertEquals(line(1, 1), said.get(1));
	}

	@Test
	public void theSleepTimerSetInTheDialogStopsReadingOnceItHasRunOut() throws Exception {
		tapPlay();
		((android.widget.CheckBox) reader.autocontrol.findViewById(R.id.t)).setChecked(true);
		((SeekBar) reader.autocontrol.findViewById(R.id.v)).setProgress(1);
		// With the timer box checked and its bar at 1, pressing read aloud stores mSetOnTime and
		// an mSetTime of 1 minute.
		reader.autocontrol.findViewById(R.id.o).performClick();
		ReaderBooks.settle();
		assertTrue(reader.getSharedPreferences("aareaderconfig", 0).getBoolean("mSetOnTime", false));
		assertEquals(1, reader.getSharedPreferences("aareaderconfig", 0).getInt("mSetTime", 0));

		ShadowTextToSpeech tts = voiceReady();
		// Reading began a minute and a second ago.
		java.lang.reflect.Field started = TtsHelper.class.getDeclaredField("startTime");
		started.setAccessible(true);
		TtsHelper helper = (TtsHelper) ImageAndComicReadingTest.field(reader, VipImageActivity.class, "mTts");
		started.setLong(helper, System.currentTimeMillis() - 61000);
		ReaderBooks.settle();
		assertFalse(AppSettings.isAutoMove);
		// It stops after the chunk under way.
		assertEquals(1, tts.getSpokenTextList().size());
	}
}
