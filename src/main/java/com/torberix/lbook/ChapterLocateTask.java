/*
 * Finds the next book through the activity's nextFile on a background thread. Then, on the UI
 * thread, it reports that no book exists or opens the one it found.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

class ChapterLocateTask extends AsyncTask<String, Integer, String> {
    final TxtBookActivity activity;

    ChapterLocateTask(TxtBookActivity activity) {
        this.activity = activity;
    }

    protected String locateBook(String... p) {
        return activity.nextFile();
    }

    protected void onBookLocated(String filename) {
        if (filename == null) {
            activity.showNoBookFound();
        } else {
            // Saving comes before txtPath changes, so the record belongs to the old book; the new
            // book opens at offset 0.
            activity.saveRecord(false);
            activity.txtPath = filename;
            activity.openBookAt(activity.txtPath, 0L);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return locateBook(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onBookLocated(result);
    }
}
