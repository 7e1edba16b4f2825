/*
 * Lists the non-reserved folders under the reader's data directory, lets the user tick them, and
 * restores settings and folders from a zip backup. onCreate styles the window, wires the buttons
 * and builds the login dialog, then posts LoadSitesRunnable; siteList is the one list that
 * SiteListAdapter shows and that scanLocalBackups, markInUseSites and selectAllSites edit in
 * place. Long work runs on a new Thread per task class, each started after a ProgressDialog is
 * shown, while postMessage hands an id and text to messageHandler from any thread. UpdateService
 * is bound on resume and its callback dropped on pause, so restored folders can be queued on it.
 */
package com.torberix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aareades.R;
import com.torberix.config.BookBackupHandler;
import com.torberix.download.BookFileUtil;
import com.torberix.download.SiteListAdapter;
import com.torberix.download.booksite.SiteInfo;
import com.torberix.download.service.DownloadCallback;
import com.torberix.download.service.DownloadServiceApi;
import com.torberix.download.service.UpdateService;
import com.torberix.his.BookHis;
import com.torberix.readbook.FileWrapper;
import com.torberix.style.CommUiStyler;
import com.torberix.util.json.JsonArray;
import com.torberix.util.json.JsonObject;
import com.torberix.vipimage.AppSettings;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BakupActivity extends BaseActivity {
	private TextView selectAllLabel;
	private Button actionButton;
	private SiteListAdapter siteAdapter;
	private ListView siteListView = null;
	private AlertDialog registerDialog;
	private TextView registerLink;

	BookBackupHandler backupHandler;
	/**
	 * Holds SiteInfo items only; the adapter wraps this same instance, so any change needs
	 * notifyDataSetChanged or refreshListView before it is shown.
	 */
	ArrayList siteList = new ArrayList();

	/**
	 * Set to 2 by ensureLoginThenUpload and to 1 by onLoginSuccess just before the login dialog is
	 * shown, so the step to resume after login can be told apart.
	 */
	int pendingAction = 0;
	/**
	 * Filled by onLoginSuccess; startUpload refuses to run while it is null or empty.
	 */
	String pendingName = "";

	TextView registerStatusText;
	TextView loginStatusText;
	EditText registerUsernameInput;
	EditText registerPasswordInput;
	EditText usernameInput;
	EditText passwordInput;
	AlertDialog loginDialog;
	ProgressDialog progressDialog;
	final Handler messageHandler = new MessageHandler(this);

	/**
	 * True only while serviceCallback is registered on updateServiceApi; onResume uses it to avoid
	 * registering twice.
	 */
	boolean isCallbackRegistered = false;

	/**
	 * Stays null until the service connection delivers it, and is cleared again when onDestroy
	 * unbinds.
	 */
	DownloadServiceApi updateServiceApi  = null;

	DownloadCallback serviceCallback = new UpdateCallbackImpl(this);

	private ServiceConnection serviceConnection = new DownloadServiceConnection(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the inflated views are
		// built with it.
		AppSettings.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.e);
		JsonObject jsonConfig=CommUiStyler.applyCommUiToWindow(this, getWindow(), R.id.a0,R.id.a1,R.id.a3,R.id.a7,R.id.a6);
		CommUiStyler.applyButtonStyleWindow(this,this.getWindow(), jsonConfig,CommUiStyler.returnButtonKey,R.id.ac);
		CommUiStyler.applyButtonStyleWindow(this,this.getWindow(), jsonConfig,CommUiStyler.okButtonKey,R.id.a8);
		CommUiStyler.applyButtonStyleWindow(this,this.getWindow(), jsonConfig,CommUiStyler.okButtonKey,R.id.a_);
		CommUiStyler.applyButtonStyleWindow(this,this.getWindow(), jsonConfig,CommUiStyler.uploadButtonKey,R.id.a9);
		CommUiStyler.applyButtonStyleWindow(this,this.getWindow(), jsonConfig,CommUiStyler.uploadButtonKey,R.id.aa);
		CommUiStyler.applyButtonStyleWindow(this,this.getWindow(), jsonConfig,CommUiStyler.listButtonKey,R.id.ab);
		this.selectAllLabel = ((TextView) findViewById(R.id.a5));

		this.actionButton = ((Button) findViewById(R.id.aa));
		this.actionButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The button's text doubles as its state: updateActionButton shows the R.string.jt
				// text only when nothing is selected, so a press then selects all, and any other
				// text means a press clears every selection.
				if (BakupActivity.this.actionButton.getText().equals(AareadApp.getResourceText(R.string.jt))) {
					BakupActivity.this.selectAllSites(true);
				} else {
					BakupActivity.this.selectAllSites(false);
				}
			}

		});
		((Button) findViewById(R.id.ac)).
		setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				BakupActivity.this.closeActivity();
			}

		});
		((Button) findViewById(R.id.a8)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This button and the one below take the same path: login first if there is no
				// session token, otherwise startDownload.
				BakupActivity.this.ensureLoginThenUpload();
			}
		});

		((Button) findViewById(R.id.a9)).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				BakupActivity.this.ensureLoginThenUpload();
			}

		});
		((Button) findViewById(R.id.a_)).setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// scanLocalBackups appends rather than replaces, so the list is emptied first to
				// avoid duplicate rows.
				BakupActivity.this.siteList.clear();
				BakupActivity.this.scanLocalBackups();
				BakupActivity.this.refreshListView();
			}

		});
		((Button) findViewById(R.id.ab)).setOnClickListener(new BackupListClickListener(this));
		
		TextView backupLink=(TextView) findViewById(R.id.a3);
		backupLink.setText(AareadApp.getResourceText(R.string.qb));

		((CheckBox) findViewById(R.id.a4)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton v, boolean value) {
				BakupActivity.this.selectAllSites(value);
			}

		});
		this.siteAdapter = new SiteListAdapter(this.getLayoutInflater(), this.siteList);
		this.siteListView = ((ListView) findViewById(R.id.a7));
		this.siteListView.setOnItemClickListener(new SiteItemClickListener(this));
		// Posted to the handler rather than run inline, so the list is filled after onCreate
		// returns.
		refreshSiteList();

		initLoginDialog();
	}

	protected void onDestroy() {
		super.onDestroy();
		// On destroy the callback is dropped and the service is also unbound, releasing the
		// connection.
		unbindUpdateService(true);
	}

	protected void onPause() {
		super.onPause();
		// On pause only the callback is unregistered; the binding and updateServiceApi are kept so
		// onResume can re-register without binding again.
		unbindUpdateService(false);
	}

	protected void onResume() {
		super.onResume();
		AppSettings.applyActivityDisplay(this,CommUiStyler.lightEnabled);
		try {
			// Bind errors are swallowed so a failed bind never stops the activity from resuming.
			if (!this.isCallbackRegistered) {
				bindUpdateService();
			}
		} catch (Exception localException) {
		}
	}

	final void closeActivity() {
		finish();
	}

	private void bindUpdateService() {
		// Without an interface yet, the service is started as well as bound, so it keeps running
		// after unbindService; flag 1 is Context.BIND_AUTO_CREATE.
		if (this.updateServiceApi == null) {
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(this, UpdateService.class);
			startService(serviceIntent);
			bindService(serviceIntent, this.serviceConnection, 1);
		} else {
			try {
				// With the interface already held, only the callback is registered; a
				// RemoteException leaves the flag false so the next resume tries again.
				this.updateServiceApi.registerCallback(this.serviceCallback);
				this.isCallbackRegistered = true;
			} catch (RemoteException e) {
				this.isCallbackRegistered = false;
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	private void unbindUpdateService(boolean unbind) {
		if (this.isCallbackRegistered) {
			try {
				if (this.updateServiceApi != null) {
					this.updateServiceApi.unregisterCallback(this.serviceCallback);
				}
			} catch (RemoteException e) {
				ThrowableExtension.printStackTrace(e);
			}
			// Cleared even when unregistering throws, so a later resume registers afresh.
			this.isCallbackRegistered = false;
		}
		if (unbind) {
			unbindService(this.serviceConnection);
			this.updateServiceApi = null;
		}
	}

	private void initLoginDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.ao, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(AareadApp.getResourceText(R.string.kj));
		builder.setView(view);
		this.loginDialog = builder.create();
		this.registerLink = ((TextView) view.findViewById(R.id.ee));
		this.usernameInput = ((EditText) view.findViewById(R.id.eb));
		this.passwordInput = ((EditText) view.findViewById(R.id.ed));
		this.loginStatusText = ((TextView) view.findViewById(R.id.ea));

		// Last saved credentials (written by saveCredentials) prefill the fields; both default to
		// empty text.
		SharedPreferences prefs = getSharedPreferences("aareaderconfig", 0);
		this.usernameInput.setText(prefs.getString("username", ""));
		this.passwordInput.setText(prefs.getString("passwd", ""));

		this.registerLink.setOnClickListener(new BakupDismissListener(this));
		// -1 and -2 are the dialog's positive and negative button slots.
		this.loginDialog.setButton(-1, AareadApp.getResourceText(R.string.jz), new BakupLoginClickListener(this));
		this.loginDialog.setButton(-2, AareadApp.getResourceText(R.string.jb), new LoginCancelClickListener(this));
	}

	final void showMessageDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("").setMessage(msg).setPositiveButton(AareadApp.getResourceText(R.string.jd), new MessageDialogOkListener(this)).create();
		try {
			dialog.show();
		} catch (Exception localException) {
		}
	}

	final void saveCredentials(String username, String password) {
		SharedPreferences prefs = getSharedPreferences("aareaderconfig", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("username", username);
		editor.putString("passwd", password);
		editor.commit();
	}

	final void showLoginDialog() {
		// The register dialog is built on first use and reused afterwards.
		if (this.registerDialog == null)
			initRegisterDialog();
		this.registerDialog.show();
	}

	final void showInfoDialog(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("").setMessage(msg).setPositiveButton(AareadApp.getResourceText(R.string.jd), new InfoDialogOkListener(this)).create();
		try {
			dialog.show();
		} catch (Exception localException) {
		}
	}

	private void initRegisterDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.ao, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(AareadApp.getResourceText(R.string.kn));
		builder.setView(view);
		this.registerDialog = builder.create();

		this.registerUsernameInput = ((EditText) view.findViewById(R.id.eb));
		this.registerPasswordInput = ((EditText) view.findViewById(R.id.ed));
		this.registerStatusText = ((TextView) view.findViewById(R.id.ea));
		TextView loginLabel = (TextView) view.findViewById(R.id.ee);
		// The register dialog reuses the login layout, so the link row is hidden here.
		loginLabel.setVisibility(View.GONE);

		this.registerDialog.setButton(-1, AareadApp.getResourceText(R.string.km), new RegisterClickListener(this));
		this.registerDialog.setButton(-2, AareadApp.getResourceText(R.string.jb), new RegisterCancelClickListener(this));
	}

	final void promptLogin() {
		// Shown only without a session token, so a second call after login does nothing.
		if (AppSettings.sessionToken == null)
			this.loginDialog.show();
	}

	final void startBackgroundTask(String username, String password) {
		Thread workerThread = new Thread(new LoginTask(this, username, password));
		workerThread.start();
	}

	final void startSecondaryTask(String username, String password) {
		Thread workerThread = new Thread(new RegisterTask(this, username, password));
		workerThread.start();
	}

	// Asks which parts of the backup to restore; the name between "aaback-" and the extension is shown
	final void showRestoreDialog(String fileName) {
		// indexOf returns -1 when the marker is absent, giving 6, so start >= 7 means it was
		// found; for "x/aaback-home.zip" start is 9, end is 13 and the name is "home".
		int start = fileName.indexOf("aaback-") + 7;
		if (start >= 7) {
			int end = fileName.lastIndexOf(".");
			// Names with no dot after the marker yield no dialog at all.
			if (end > start) {
				String backupName = fileName.substring(start, end);
				View view = LayoutInflater.from(this).inflate(R.layout.c1, null);
				CheckBox firstCheckBox = (CheckBox) view.findViewById(R.id.x);
				CheckBox secondCheckBox = (CheckBox) view.findViewById(R.id.y);
				TextView hintText = (TextView) view.findViewById(R.id.j8);
				AlertDialog dialog = new AlertDialog.Builder(this).setTitle(AareadApp.getResourceText(R.string.ja))
						.setView(view)
						.setPositiveButton(AareadApp.getResourceText(R.string.jd), new RestoreConfirmClickListener(this, firstCheckBox, secondCheckBox, fileName, backupName))
						.setNegativeButton(AareadApp.getResourceText(R.string.jb), new RestoreCancelClickListener(this)).create();
				try {
					hintText.setText(AareadApp.getResourceText(R.string.k6) + backupName + AareadApp.getResourceText(R.string.k7));
					dialog.show();
				} catch (Exception localException) {
				}
			}
		}
	}

	final void startUpload() {
		String accessToken = AppSettings.sessionToken;
		String username = AppSettings.sessionUser;
		// Both checks post id 4 with a message and return before the progress dialog appears, so
		// no dialog is left open.
		if (accessToken == null) {
			postMessage(4, AareadApp.getResourceText(R.string.kh));
			return;
		}
		if ((pendingName == null) || (pendingName.length() == 0)) {
			postMessage(4, AareadApp.getResourceText(R.string.ki));
			return;
		}
		// The handle is kept in a field so code outside this method can dismiss it when the task
		// ends.
		this.progressDialog = ProgressDialog.show(this, AareadApp.getResourceText(R.string.kc), AareadApp.getResourceText(R.string.k1), true);
		Thread workerThread = new Thread(new UploadTask(this, username, accessToken));
		workerThread.start();
	}

	final void ensureLoginThenUpload() {
		// Without a session the action is remembered as 2 and only the login dialog is shown; with
		// one, the transfer starts at once.
		if (AppSettings.sessionToken == null) {
			this.pendingAction = 2;
			promptLogin();
			return;
		}
		startDownload();
	}

	final void startDownload() {
		String accessToken = AppSettings.sessionToken;
		String username = AppSettings.sessionUser;
		if (accessToken == null) {
			postMessage(4, AareadApp.getResourceText(R.string.kh));
			return;
		}
		this.progressDialog = ProgressDialog.show(this, AareadApp.getResourceText(R.string.kc), AareadApp.getResourceText(R.string.k4), true);
		Thread workerThread = new Thread(new DownloadTask(this, username, accessToken));
		workerThread.start();
	}
	final void startExportTask(String target, String folder, boolean version, boolean isDownload) {
		// The temp folder is made, with parents, before the worker starts, because the task is
		// given this path to write into.
		String tmp =  AppSettings.aaReadPath + File.separator + "cache/temp/";
		File reg = new File(tmp);
		if (!reg.exists()) {
			reg.mkdirs();
		}
		this.progressDialog = ProgressDialog.show(this, AareadApp.getResourceText(R.string.kc), AareadApp.getResourceText(R.string.k8), true);
		Thread workerThread = new Thread(new FileDownloadTask(this, target, tmp, folder, version, isDownload));
		workerThread.start();
	}

	final void scanLocalBackups() {
		try {
			ArrayList localSites = siteList;
			File file = new File(AppSettings.aaReadPath);
			// mkdir creates only the last level, so a missing parent leaves it absent and the
			// listing below may be null.
			if (!file.exists()) {
				file.mkdir();
			}
			// A null listing skips the scan and leaves siteList as it was.
			File[] localFiles = AppSettings.listBookFiles(file);
			if (localFiles != null) {
				ArrayList folders = new ArrayList();
				for (int i = 0; i < localFiles.length; i++) {
					if ((localFiles[i].isDirectory()) && (!localFiles[i].isHidden())) {
						folders.add(new FileWrapper(localFiles[i]));
					}
				}
				FileWrapper[] dirList = new FileWrapper[folders.size()];
				for (int i = 0; i < dirList.length; i++) {
					dirList[i] = ((FileWrapper) folders.get(i));
				}
				// Sorted with FileWrapper's own ordering, so rows follow that order rather than
				// the file system's.
				Arrays.sort(dirList);
				for (int i = 0; i < dirList.length; i++) {
					SiteInfo site = new SiteInfo();
					String name = dirList[i].getFile().getName();
					// Reserved folder names and dot-prefixed names are never offered as rows.
					if ((name.equals("rule")) || (name.equals("cache")) || (name.equals("shu")) || (name.equals("null")) || (name.startsWith("."))) {
						continue;
					}
					site.setName(name);
					File flagFile = new File(dirList[i].getFile(), AppSettings.localFlagFileName);
					File chmFlag = new File(dirList[i].getFile(), AppSettings.chmBookFileName);
					// Folders holding either flag file are left out of the list.
					if ((flagFile.exists()) || (chmFlag.exists())) {
						continue;
					}
					localSites.add(site);
				}
				folders.clear();
			}
		} catch (Exception localException1) {
		}
	}

	final void updateSelectedCount() {
		int len = siteList.size();
		int selectCount = 0;
		for (int i = 0; i < len; i++) {
			// Counts rows whose in-use flag is set; the button text then shows that count, or the
			// plain label at zero.
			if (((SiteInfo) siteList.get(i)).isInuse()) {
				selectCount++;
			}
		}
		updateActionButton(selectCount);
	}

	final void refreshListView() {
		// Setting the adapter again makes the list rebuild all its rows from siteList.
		this.siteListView.setAdapter(this.siteAdapter);
		updateSelectedCount();
		this.siteListView.bringToFront();
	}

	/**
	 * Clears every flag, then marks a row when its name equals the title of a history record in
	 * the app's history; for two history titles matching one of five rows, exactly one row ends up
	 * marked.
	 */
	public void markInUseSites() {
		ArrayList siteList = this.siteList;
		int siteCount = siteList.size();
		for (int i = 0; i < siteCount; i++) {
			SiteInfo site = (SiteInfo) siteList.get(i);
			site.setInuse(false);
		}
		AareadApp app = (AareadApp) getApplicationContext();
		ArrayList historyList = app.getHistory();
		int historyCount = historyList.size();
		for (int i = 0; i < historyCount; i++) {
			BookHis record = (BookHis) historyList.get(i);
			for (int j = 0; j < siteCount; j++) {
				SiteInfo site = (SiteInfo) siteList.get(j);
				if (site.getName().equals(record.title)) {
					site.setInuse(true);
					// Stops at the first matching row, so if two rows share a name only the
					// earlier one is marked.
					break;
				}
			}
		}
	}

	public void refreshSiteState() {
		markInUseSites();
		this.siteAdapter.notifyDataSetChanged();
		this.siteListView.postInvalidate();
		updateSelectedCount();
	}

	/**
	 * Sets one flag on every row, switches the label text and sets the button count to the list
	 * size or 0 without recounting.
	 */
	private void selectAllSites(boolean selectAll) {
		ArrayList siteList = this.siteList;
		int siteCount = siteList.size();
		for (int i = 0; i < siteCount; i++) {
			SiteInfo site = (SiteInfo) siteList.get(i);
			site.setInuse(selectAll);
		}
		if (selectAll) {
			this.selectAllLabel.setText(AareadApp.getResourceText(R.string.kl));
			updateActionButton(this.siteList.size());
		} else {
			this.selectAllLabel.setText(AareadApp.getResourceText(R.string.kk));
			updateActionButton(0);
		}
		this.siteAdapter.notifyDataSetChanged();
		this.siteListView.postInvalidate();
	}

	private void refreshSiteList() {
		this.messageHandler.post(new LoadSitesRunnable(this));
	}

	/**
	 * Unpacks the zip at backupPath under the prefix path, which is joined by plain concatenation
	 * and so needs its own trailing separator. us queues each directory entry on the update
	 * service and starts it at the end; up allows the settings file to be written and then loaded.
	 * Returns true only when every step finished without an exception, and the zip file is deleted
	 * in all cases.
	 */
	public boolean extractZipBackup(String path, String backupPath, boolean us, boolean up) {
		boolean success = false;
		ZipInputStream zipFile = null;
		FileOutputStream extract = null;
		try {
			int len;
			FileInputStream fin = new FileInputStream(backupPath);
			zipFile = new ZipInputStream(new BufferedInputStream(fin));
			boolean historyFile = false;
			boolean configFile = false;
			byte[] bytes = new byte[1024];
			ZipEntry entry;
			while ((entry = zipFile.getNextEntry()) != null) {
				String dirPath = entry.getName();
				// Entries with a ".." segment are skipped so nothing is written outside the target
				// folder.
				if (!isRelativeEntryName(dirPath)) {
					zipFile.closeEntry();
					continue;
				}
				// Seeing "bookhis.xml" anywhere in the archive later marks history dirty and saves
				// it.
				configFile = configFile || dirPath.equals("bookhis.xml");

				if (dirPath.equals(AppSettings.backConfigFileName)) {
					historyFile = true;
					// The settings entry is still noted when up is false, but its bytes are not
					// written to disk.
					if (!up) {
						zipFile.closeEntry();
						continue;
					}
				}
				if (entry.isDirectory()) {
					File dir = new File(path + dirPath);
					dir.mkdirs();
					postMessage(6, AareadApp.getResourceText(R.string.kb) + dirPath);
					// Each directory becomes one service task named after its entry path; the
					// service is only started after all entries are read.
					if (us) {
						this.updateServiceApi.addTask(dirPath, dirPath, null, 4, 0, 0);
					}
					zipFile.closeEntry();
					continue;
				}
				// Each file entry is copied in 1024-byte reads into a new stream that is closed
				// before the next entry.
				extract = new FileOutputStream(path + dirPath);
				while ((len = zipFile.read(bytes)) != -1) {
					extract.write(bytes, 0, len);
				}
				extract.close();
				zipFile.closeEntry();
			}
			zipFile.close();
			// Settings are applied only after the zip is closed, so the extracted file is complete
			// when it is read.
			if ((historyFile) && (up)) {
				restoreFromBackupFile();
			}
			if (us) {
				this.updateServiceApi.startDownload();
			}
			if (configFile) {
				BookFileUtil.markHisDirty();
				AareadApp app = (AareadApp) getApplicationContext();
				app.saveHistory();
			}
			success = true;
		} catch (Exception ioe) {
			ThrowableExtension.printStackTrace(ioe);
		} finally {
			// Closing quietly here covers the early exit, when a stream may still be open.
			BookFileUtil.closeQuietly(extract);
			BookFileUtil.closeQuietly(zipFile);
			File bfile = new File(backupPath);
			if (bfile.exists()) {
				bfile.delete();
			}
		}
		return success;
	}

	/**
	 * Splits on both slash styles and rejects a name if any part is exactly "..": "a/../b" and
	 * "..\\c" fail, while "a..b" and "x/y" pass.
	 */
	private static boolean isRelativeEntryName(String name) {
		String[] parts = name.split("[/\\\\]");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * With no session token the login dialog is shown and the action is remembered as 1; otherwise
	 * the upload starts now.
	 */
	public void onLoginSuccess(String username) {
		this.pendingName = username;
		if (AppSettings.sessionToken == null) {
			this.pendingAction = 1;
			promptLogin();
		} else {
			startUpload();
		}
	}

	private void updateActionButton(int selectedCount) {
		// Negative counts change nothing, so the text stays as it was.
		if (selectedCount == 0) {
			this.actionButton.setText(AareadApp.getResourceText(R.string.jt));
		}else if (selectedCount > 0) {
			this.actionButton.setText(AareadApp.getResourceText(R.string.ju) + selectedCount + AareadApp.getResourceText(R.string.jv));
		}
	}

	/**
	 * The Message carries "msg" and "msgid" in its Bundle; sendMessage is safe from worker
	 * threads, and failures are dropped silently.
	 */
	void postMessage(int msgId, String message) {
		try {
			if (this.messageHandler != null) {
				Message messageObj = this.messageHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg", message);
				bundle.putInt("msgid", msgId);
				messageObj.setData(bundle);
				this.messageHandler.sendMessage(messageObj);
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Copies the JSON array "bgconfig" + number into the preferences file of that same name,
	 * writing each entry's "value" under its "key".
	 */
	private void restoreBackgroundConfig(JsonObject json, int number) {
		SharedPreferences preference;
		String node = "bgconfig" + number;
		int i = 0;
		try {
			JsonArray config = json.getJsonArray(node);
			// A missing or empty array leaves that preferences file untouched.
			if ((config != null) && (config.length() != 0)) {
				preference = getSharedPreferences(node, 0);
				SharedPreferences.Editor editor = preference.edit();
				for (i=0; i<config.length();i++) {
					JsonObject cfg = config.getJsonObject(i);
					int type = cfg.getInt("type");
					// Types 1, 2, 4 and 3 store an int, boolean, long and float (read as a double
					// and narrowed); 0 and any other type store a string.
					switch (type) {
					case 1:
						editor.putInt(cfg.getString("key"), cfg.optInt("value"));
						break;
					case 2:
						editor.putBoolean(cfg.getString("key"), cfg.getBoolean("value"));
						break;
					case 4:
						editor.putLong(cfg.getString("key"), cfg.getLong("value"));
						break;
					case 3:
						editor.putFloat(cfg.getString("key"), (float) cfg.getDouble("value"));
						break;
					case 0:
						editor.putString(cfg.getString("key"), cfg.getString("value"));
						break;
					default:
						editor.putString(cfg.getString("key"), cfg.getString("value"));
					}
				}
				// One commit for the whole array, so an entry that fails to parse stops the write
				// of every entry in that array.
				editor.commit();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}


	/**
	 * Reads the settings JSON under the data directory, writes its "data" array into
	 * "aareaderconfig" using the same type codes as restoreBackgroundConfig, then restores
	 * bgconfig1 to bgconfig6 before reloading all settings.
	 */
	private void restoreFromBackupFile() {
		String path = AppSettings.aaReadPath+"/"+AppSettings.backConfigFileName;
		try {
		    File f = new File(path);
			if (f.exists()) {
				SharedPreferences preference;
				FileInputStream in = new FileInputStream(f);
                BufferedInputStream bufin=new BufferedInputStream(in);
				try {
				JsonObject json = new JsonObject(bufin);
				preference = getSharedPreferences("aareaderconfig", 0);
				SharedPreferences.Editor editor = preference.edit();
				JsonArray config = json.getJsonArray("data");
				for (int i=0; i<config.length();i++) {
					JsonObject cfg = config.getJsonObject(i);
					int type = cfg.getInt("type");
					switch (type) {
					case 1:
						editor.putInt(cfg.getString("key"), cfg.optInt("value"));
						break;
					case 2:
						editor.putBoolean(cfg.getString("key"), cfg.getBoolean("value"));
						break;
					case 4:
						editor.putLong(cfg.getString("key"), cfg.getLong("value"));
						break;
					case 3:
						editor.putFloat(cfg.getString("key"), (float) cfg.getDouble("value"));
						break;
					case 0:
						editor.putString(cfg.getString("key"), cfg.getString("value"));
						break;
					default:
						editor.putString(cfg.getString("key"), cfg.getString("value"));
					}
				}
				editor.commit();
				// Each background set is tried on its own, so a bad one does not stop the rest.
				for (int i = 1; i <= 6; i++) {
					try {
						restoreBackgroundConfig(json, i);
					} catch (Exception localException1) {
					}
				}
				} finally {
					bufin.close();
					in.close();
				}
			}
			// Reloaded even when the file is missing, but skipped if reading or parsing throws.
			AppSettings.loadAllPreferences(this.getApplicationContext());
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

}
