/*
 * Copies a book folder under AppSettings.aaReadPath into a new folder and asks the user first.
 * openOrFetch checks whether a folder named selfile already exists there. If it does,
 * showRenameDialog proposes a free name; if not, it posts a status message and starts CopyTask.
 * copyDirectory walks the source tree recursively and posts one handler message per file copied.
 * Dialog buttons hand control to listener objects built with this mover.
 */
package com.torberix.readbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.torberix.AareadApp;
import com.torberix.vipimage.AppSettings;
import com.aareades.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class BookMover {

	Context context;
	ProgressDialog progressDialog = null; 
	final Handler handler = new ProgressHandler(this);

	public BookMover(Context c) {
		context = c;
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(AareadApp.getResourceText(R.string.sr));
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
	}

	/**
	 * Packs the code under "msgid" and the text under "msg" in a Bundle, and swallows any failure
	 * so a copy keeps going.
	 */
	void postMessage(int errorcode, String title) {
		try {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("msg", title);
				b.putInt("msgid", errorcode);
				msg.setData(b);
				handler.sendMessage(msg);

			}
		} catch (Exception e) {
		}
	}
	
	final void openOrFetch(String selfile) {
		// 检查目录是否存在：存在则提示改名，不存在则复制
		
		String newresdir = AppSettings.aaReadPath + File.separator
				+ selfile + File.separator;
		File u = new File(newresdir);
		if (u.exists()) { // 有重名情况
			showRenameDialog(selfile);
		} else { // 复制全部文件到新目录中
			postMessage(0, AareadApp.getResourceText(R.string.sr));
			// Passes "cache/temp" and selfile to the task as its two string parameters.
			new CopyTask(this).execute(new String[]{ "cache/temp", selfile });
		}
	}

	/**
	 * Both names resolve under aaReadPath; the boolean from copyDirectory is dropped.
	 */
	void copyBook(String selfile, String savefile) {
		String oldresdir = AppSettings.aaReadPath + File.separator
				+ selfile + File.separator;
		String newresdir = AppSettings.aaReadPath + File.separator
				+ savefile + File.separator;
		// 拷贝目录oldresdir目录下的文件或目录到newresdir目录中：
		copyDirectory(oldresdir, newresdir);

	}

	final void showRenameDialog(final String selfile) {
		String newfile = selfile;
		int newfilePostfix = 1;
		String possibleValue = "";
		// Tries suffixes _1 to _99 and stops at the first folder that does not exist. For example,
		// if "abc_1" exists but "abc_2" does not, the field shows "abc_2". If all 99 exist, it
		// shows "abc_99" anyway.
		for (int i = 1; i < 100; i++) {
			possibleValue = selfile + "_" + newfilePostfix;
			newfile = possibleValue;
			String newfileDir = AppSettings.aaReadPath + File.separator
					+ possibleValue + File.separator;
			File newfilec = new File(newfileDir);
			if (!newfilec.exists()) {
				break;
			}
			newfilePostfix++;
		}
		EditText fileNameEditText = new EditText(context);
		String msg = "";
		msg = "《" + selfile + "》" + AareadApp.getResourceText(R.string.sx);
		fileNameEditText.setText(newfile);
		// The edit field is handed to CreateFolderListener together with this mover, and the
		// dialog cannot be dismissed without a button.
		new AlertDialog.Builder(context)
				.setTitle(AareadApp.getResourceText(R.string.s3))
				.setIcon(android.R.drawable.ic_dialog_info).setView(fileNameEditText)
				.setMessage(msg).setCancelable(false).setPositiveButton(
						AareadApp.getResourceText(R.string.jd),
						new CreateFolderListener(this, fileNameEditText))
				.setNegativeButton(AareadApp.getResourceText(R.string.jb),
						new CancelDialogListener(this)).show();

	}

	// 复制文件夹（abc-->bcd,abc-->bce 则生成bce文件夹, bcd文件夹）
	private boolean copyDirectory(String sourceDir, String targetDir) {
		// Becomes false on the first exception, which ends the walk and keeps any files already
		// copied.
		boolean result = true;
		// 新建目标目录
		try {
			(new File(targetDir)).mkdirs();
			// 获取源文件夹当前下的文件或目录
			String[] file = (new File(sourceDir)).list();
			// list() returns null when the source is not a readable directory, so the loop throws
			// and the method returns false.
			for (int i = 0; i < file.length; i++) {
				
				File sourceFile;
				// Avoids doubling the separator, since callers pass paths that end with one.
				if (sourceDir.endsWith(File.separator)) {
					sourceFile = new File(sourceDir + file[i]);
				} else {
					sourceFile = new File(sourceDir + File.separator
							+ file[i]);
				}
				// 准备复制的文件
				if (sourceFile.isFile()) {
					// The nested finally blocks close the output and then the input, even when a
					// read or write fails.
					FileInputStream input = new FileInputStream(sourceFile);
					try {
					// 建立输出流
					FileOutputStream output = new FileOutputStream(targetDir
							+ "/" + (sourceFile.getName()).toString());
					try {
					
					postMessage(0, AareadApp.getResourceText(R.string.qf)
							+ sourceFile.getName());

					// Copies in 5120-byte chunks and writes only the len bytes each read returned.
					byte[] b = new byte[1024 * 5];
					int len;
					while ((len = input.read(b)) != -1) {
						output.write(b, 0, len);
					}
					output.flush();
					} finally {
						output.close();
					}
					} finally {
						input.close();
					}
				}
				// 如果是目录
				if (sourceFile.isDirectory()) {
					// 复制文件夹
					copyDirectory(sourceDir + "/" + file[i], targetDir + "/"
							+ file[i]);
				}
			}
		} catch (Exception e) {
			result = false;
		}

		return result;
	}
	/**
	 * The positive button goes to CancelDialogListener, and the neutral button goes to
	 * SaveDialogListener with the callback and selfile.
	 */
	public void showSaveDialog(final String selfile, final OnSaveCallback callback) {
		new AlertDialog.Builder(context).setTitle(
						AareadApp.getResourceText(R.string.sq)).setMessage(
						AareadApp.getResourceText(R.string.qc)).setCancelable(
						false).setPositiveButton(
						AareadApp.getResourceText(R.string.qd),

						new CancelDialogListener(this))
				.setNeutralButton(AareadApp.getResourceText(R.string.qe),

						new SaveDialogListener(this, callback, selfile)).show();


	}

	/**
	 * Told when the user chose to save, before the copy starts.
	 */
	public interface OnSaveCallback {
		void onSaved();
	}
}
