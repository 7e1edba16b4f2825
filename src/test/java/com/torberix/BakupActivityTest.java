package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.download.BookFileUtil;
import com.torberix.his.BookHis;
import com.torberix.vipimage.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BakupActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static BakupActivity openBackup() {
		StartTest.connectDownloadService();
		Intent intent = ToolScreens.fromTools("backbook");
		assertEquals(BakupActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BakupActivity.class, intent).setup().get();
	}

	/**
	 * Settings → tools → backup: the user backs up two books with the reading history and, asked to log in
	 * before the upload, registers an account on the stand-in server, which then holds the archive. The books
	 * are deleted; on a later start the user logs in with the saved account and restores the archive with the
	 * settings: the books, the history and the settings are back.
	 */
	@Test
	public void twoBooksAreBackedUpUploadedAndRestored() throws Exception {
		File serverRoot = temp.newFolder("server");
		StandInServer server = ToolScreens.serve(serverRoot);
		try {
			AppSettings.sessionToken = null;
			File first = ToolScreens.writeBook("西游记", 2, 1);
			File second = ToolScreens.writeBook("红楼梦", 2, 1);
			SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("aareaderconfig", 0);
			prefs.edit().putString("tunpagemode", "2").commit();
			AareadApp app = (AareadApp) RuntimeEnvironment.getApplication();
			BookHis his = new BookHis(1);
			his.title = "西游记";
			his.chapter = "第1章";
			his.index = "0";
			his.path = "0";
			his.line = "0";
			his.date = "2026-12-17 06:00";
			app.getHistory().add(his);

			final BakupActivity screen = openBackup();
			ToolScreens.rows(screen, R.id.a7, 2);
			((CheckBox) screen.findViewById(R.id.a4)).setChecked(true);
			screen.findViewById(R.id.ab).performClick();
			((CheckBox) ToolScreens.alert().findViewById(R.id.z)).setChecked(true);
			// "备份章节缓存": the chapter texts go into the archive too
			((CheckBox) ToolScreens.alert().findViewById(R.id.y)).setChecked(true);
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			final String done = screen.getString(R.string.a_);
			assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return String.valueOf(shadowOf(ToolScreens.alert()).getMessage()).startsWith(done);
				}
			}));
			ToolScreens.press(DialogInterface.BUTTON_NEUTRAL);
			// Not logged in yet: the login dialog comes first; its link opens the register dialog.
			assertTrue(screen.loginDialog.isShowing());
			screen.loginDialog.findViewById(R.id.ee).performClick();
			screen.registerUsernameInput.setText("reader1");
			// a space (like & or #) reaches the server as typed
			screen.registerPasswordInput.setText("pass 1234");
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(waitForToast(screen.getString(R.string.upload_success)));
			File[] stored = new File(serverRoot, "backups/reader1").listFiles();
			assertEquals(1, stored.length);
			assertTrue(stored[0].getName(), stored[0].getName().matches("aaback-.*\\.aaback"));

			deleteTree(first);
			deleteTree(second);
			prefs.edit().putString("tunpagemode", "0").commit();
			app.clearHistory();
			BookFileUtil.saveBookHisXml(app.getHistory());
			AppSettings.sessionToken = null;
			BakupActivity again = openBackup();
			again.findViewById(R.id.a9).performClick();
			assertEquals("reader1", again.usernameInput.getText().toString());
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			final String restoring = again.getString(R.string.k6);
			assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ToolScreens.alert().findViewById(R.id.j8) != null
							&& ((TextView) ToolScreens.alert().findViewById(R.id.j8)).getText().toString().startsWith(restoring);
				}
			}));
			((CheckBox) ToolScreens.alert().findViewById(R.id.y)).setChecked(true);
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(waitForToast(again.getString(R.string.restore_success)));

			ArrayList chapters = new ArrayList();
			assertEquals("西游记", BookFileUtil.loadBookInfo("西游记", chapters).bookName);
			assertEquals(2, chapters.size());
			assertTrue(new File(first, "c2.txt").isFile());
			assertTrue(new File(second, "book.xml").isFile());
			assertEquals("2", prefs.getString("tunpagemode", ""));
			assertEquals(2, AppSettings.tunPageMode);
			assertEquals("西游记", ((BookHis) app.getHistory().get(0)).title);
		} finally {
			ToolScreens.stop(server);
		}
	}

	/**
	 * The server's refusals reach the user: a wrong password shows the server's message and the login opens
	 * again, a taken name fails the registration and the register dialog opens again, a restore with no
	 * backup stored shows the server's answer, and one whose archive cannot be fetched reports the failure.
	 */
	@Test
	public void serverRefusalsAreShownAndTheDialogOpensAgain() throws Exception {
		File serverRoot = temp.newFolder("server");
		BookFileUtil.writeNativeFile("reader1=pass1234\n", new File(serverRoot, "accounts.properties").getPath());
		StandInServer server = ToolScreens.serve(serverRoot);
		try {
			AppSettings.sessionToken = null;
			BakupActivity screen = openBackup();
			screen.findViewById(R.id.a9).performClick();
			screen.usernameInput.setText("reader1");
			screen.passwordInput.setText("wrong-password");
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(waitForMessage("用户名或密码错误"));
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(screen.loginDialog.isShowing());

			screen.loginDialog.findViewById(R.id.ee).performClick();
			screen.registerUsernameInput.setText("reader1");
			screen.registerPasswordInput.setText("other1234");
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(waitForMessage(screen.getString(R.string.register_failed)));
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(ToolScreens.alert().isShowing());
			assertEquals(screen.getString(R.string.kn), String.valueOf(shadowOf(ToolScreens.alert()).getTitle()));
			ToolScreens.press(DialogInterface.BUTTON_NEGATIVE);

			screen.findViewById(R.id.a9).performClick();
			screen.passwordInput.setText("pass1234");
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(waitForToast("没有备份"));
			// A backup the server lists but cannot deliver is not reported as restored.
			new File(serverRoot, "backups/reader1/aaback-2026-12-17_06_00.aaback").mkdirs();
			screen.findViewById(R.id.a9).performClick();
			assertTrue(ToolScreens.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return ToolScreens.alert().findViewById(R.id.j8) != null && ToolScreens.alert().isShowing();
				}
			}));
			ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
			assertTrue(waitForToast(screen.getString(R.string.restore_failed)));
		} finally {
			ToolScreens.stop(server);
		}
	}

	/** Refresh lists the book folders again, each once; "select all" ticks them all, and then clears them. */
	@Test
	public void refreshAndSelectAllButtons() throws Exception {
		ToolScreens.writeBook("西游记", 1, 1);
		BakupActivity screen = openBackup();
		ToolScreens.rows(screen, R.id.a7, 1);
		ToolScreens.writeBook("红楼梦", 1, 1);
		screen.findViewById(R.id.a_).performClick();
		ListView list = ToolScreens.rows(screen, R.id.a7, 2);

		Button selectAll = (Button) screen.findViewById(R.id.aa);
		assertEquals(screen.getString(R.string.jt), selectAll.getText().toString());
		selectAll.performClick();
		assertEquals(2, ToolScreens.chosen(list).size());
		assertEquals(screen.getString(R.string.ju) + 2 + screen.getString(R.string.jv), selectAll.getText().toString());
		selectAll.performClick();
		assertEquals(0, ToolScreens.chosen(list).size());
	}

	private static boolean waitForMessage(final String text) throws Exception {
		return ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(String.valueOf(shadowOf(ToolScreens.alert()).getMessage()));
			}
		});
	}

	private static boolean waitForToast(final String text) throws Exception {
		return ToolScreens.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}

	/** A name or password shorter than 4 characters (after trimming) is refused before anything is sent. */
	@Test
	public void loginWithAShortNameOrPasswordIsRefused() throws Exception {
		AppSettings.sessionToken = null;
		BakupActivity screen = openBackup();
		screen.findViewById(R.id.a9).performClick();
		AlertDialog login = ToolScreens.alert();
		assertTrue(login.isShowing());
		assertEquals(screen.getString(R.string.kj), shadowOf(login).getTitle().toString());

		screen.usernameInput.setText("ab ");
		screen.passwordInput.setText("secret");
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.k0), ShadowToast.getTextOfLatestToast());
		// The refusal is also shown as a message whose OK opens the login again.
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.isShowing());

		screen.usernameInput.setText("reader");
		screen.passwordInput.setText(" abc ");
		ToolScreens.press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(screen.getString(R.string.ka), ShadowToast.getTextOfLatestToast());
		assertNull(AppSettings.sessionToken);
		assertNull(screen.progressDialog);
	}

	/** Restoring writes the archive's entries under the storage root; an entry climbing out with ".." is skipped. */
	@Test
	public void restoreSkipsEntriesThatLeaveTheStorageRoot() throws Exception {
		BakupActivity screen = openBackup();
		File root = new File(AppSettings.aaReadPath);
		File zip = new File(root, "cache/aaback-test.aaback");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		String[] names = { "西游记/", "西游记/book.xml", "../outside.txt", "西游记/../../outside2.txt", "..\\outside3.txt" };
		for (String name : names) {
			out.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/")) {
				out.write("<book/>".getBytes("UTF-8"));
			}
			out.closeEntry();
		}
		out.close();

		assertTrue(screen.extractZipBackup(root.getPath() + File.separator, zip.getPath(), false, false));
		assertTrue(new File(root, "西游记/book.xml").isFile());
		assertFalse(new File(root.getParentFile(), "outside.txt").exists());
		assertFalse(new File(root.getParentFile(), "outside2.txt").exists());
		assertFalse(new File(root.getParentFile(), "outside3.txt").exists());
		assertFalse(new File(root, "..\\outside3.txt").exists());
		// The downloaded archive is removed once it has been read.
		assertFalse(zip.exists());
	}
}
