package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** The about screen and the automatic update check on the main screen, both reading desc.txt from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MsgActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = ToolScreens.serve(temp.getRoot());
		// The installed build is versionCode 40; the server offers 41.
		desc(41);
	}

	@After
	public void stopServer() {
		ToolScreens.stop(server);
	}

	// The release address is a file the stand-in serves (it stands for the package).
	private void desc(int releaseCode) throws Exception {
		BookFileUtil.writeNativeFile("{\"releasecode\":" + releaseCode + ",\"vername\":\"4.1\",\"releasedesc\":\"新版：搜索更快\","
				+ "\"releaseurl\":\"http://www.reader-site.example/files/desc.txt\"}", new File(temp.getRoot(), "desc.txt").getPath());
	}

	/**
	 * Settings → about: the screen shows the version and the about and readme texts, shares the app and finds
	 * the newer version in desc.txt; its check button offers it, and accepting hands the downloaded package to
	 * the installer.
	 */
	@Test
	public void aboutScreenOffersTheNewerVersion() throws Exception {
		Intent intent = ToolScreens.fromSettings("configmsg");
		assertEquals(MsgActivity.class.getName(), intent.getComponent().getClassName());
		final MsgActivity screen = Robolectric.buildActivity(MsgActivity.class, intent).setup().get();
		assertEquals(screen.getString(R.string.u4) + "4.0" + screen.getString(R.string.u6), text(screen, R.id.ah));
		assertEquals(BookFileUtil.readAssetText(screen, "about.txt"), text(screen, R.id.fm));
		assertEquals(BookFileUtil.readAssetText(screen, "readme.txt"), text(screen, R.id.fn));
		assertTrue(text(screen, R.id.fm).length() > 0);
		// Share sends the app's picture with the recommendation text through the system chooser.
		screen.findViewById(R.id.fk).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		Uri picture = (Uri) send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertTrue(new File(picture.getPath()).length() > 0);

		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.findViewById(R.id.fe).getVisibility() == View.VISIBLE;
			}
		}));
		assertEquals(screen.getString(R.string.bd) + "4.1", text(screen, R.id.fd));
		screen.findViewById(R.id.fj).performClick();
		ToolScreens.idle();
		AlertDialog offer = ToolScreens.showing(screen, screen.getString(R.string.bi));
		assertEquals("新版：搜索更快", shadowOf(offer).getMessage().toString());
		// Accepting downloads the package and hands it to the installer.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		}));
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(AppSettings.aaReadPath, "torberix.apk"), new File(install.getData().getPath()));
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	/** The main screen checks desc.txt by itself at the start and offers the newer version. */
	@Test
	public void mainScreenOffersTheNewerVersion() throws Exception {
		final LoginMainActivity main = StartTest.startMainScreen();
		final String title = main.getString(R.string.update_title);
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ToolScreens.showing(main, title) != null;
			}
		}));
		assertEquals("新版：搜索更快", shadowOf(ToolScreens.showing(main, title)).getMessage().toString());
	}

	/**
	 * The automatic check offers only a release code above the installed one, and after a check it waits ten
	 * minutes before it asks the server again.
	 */
	@Test
	public void automaticCheckOffersOnlyANewerVersionAndWaitsTenMinutes() throws Exception {
		desc(40);
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String title = activity.getString(R.string.update_title);
		final SharedPreferences prefs = activity.getSharedPreferences("aareaderconfig", 0);
		UpdateChecker checker = new UpdateChecker(activity);
		checker.checkForUpdate();
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return prefs.getLong("checktime", 0) > 0;
			}
		}));
		assertNull(ToolScreens.showing(activity, title));

		desc(41);
		checker.checkForUpdate();
		Thread.sleep(2500);
		ToolScreens.idle();
		assertNull(ToolScreens.showing(activity, title));

		prefs.edit().putLong("checktime", System.currentTimeMillis() - 11 * 60 * 1000).commit();
		checker.checkForUpdate();
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ToolScreens.showing(activity, title) != null;
			}
		}));
	}

	/**
	 * A downloaded file that is not signed like the installed app is not handed to the installer, and the failure
	 * shows for a while.
	 */
	@Test
	public void updateNotSignedLikeTheAppIsNotInstalled() throws Exception {
		// desc(41) names a file that is no package of this app.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final UpdateChecker checker = new UpdateChecker(activity);
		checker.checkForUpdate();
		final String title = activity.getString(R.string.update_title);
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ToolScreens.showing(activity, title) != null;
			}
		}));
		ToolScreens.showing(activity, title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final String failed = activity.getString(R.string.update_download_failed);
		assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return failed.equals(String.valueOf(shadowOf(checker.progressDialog).getMessage()));
			}
		}));
		assertTrue(new File(AppSettings.aaReadPath, "torberix.apk").length() > 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());
		// The failure stays on show for five seconds, without holding up the screen, then the dialog closes (the
		// download thread reports it two seconds after the text).
		Thread.sleep(4000);
		ToolScreens.idle();
		assertTrue(checker.progressDialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(checker.progressDialog.isShowing());
	}

	private static String text(MsgActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
