/*
 * Finds a backup book through the activity's prevFile on a background thread. Then, on the UI
 * thread, it reports that no book exists or opens the one it found.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

class BackupChapterLocateTask extends AsyncTask<String, Integer, String> {
    final TxtBookActivity activity;

    BackupChapterLocateTask(TxtBookActivity activity) {
        this.activity = activity;
    }

    protected String locateBackupBook(String... p) {
        return activity.prevFile();
    }

    protected void onBackupBookLocated(String backupFile) {
        if (backupFile == null) {
            activity.showNoBookFound();
        } else {
            // The record is saved while txtPath still names the book being left. Only then is
            // txtPath replaced and the new file opened at offset 0.
            activity.saveRecord(false);
            activity.txtPath = backupFile;
            activity.openBookAt(activity.txtPath, 0L);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return locateBackupBook(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onBackupBookLocated(result);
    }
}
