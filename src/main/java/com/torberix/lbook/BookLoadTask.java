/*
 * Loads a book into the activity's view on a background thread, starting at an offset given as the
 * second parameter. Then, on the UI thread, it refreshes the view, progress bar and title.
 */
package com.torberix.lbook;

import android.os.AsyncTask;

class BookLoadTask extends AsyncTask<String, Integer, String> {
    final TxtBookActivity activity;

    BookLoadTask(TxtBookActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
    }

    protected String loadBook(String... p) {
        // p[0] is the path and p[1] a decimal offset; a non-numeric p[1] makes parseLong throw
        // NumberFormatException.
        activity.bookView.initBook(p[0], Long.parseLong(p[1]), true, true, new BookLoadCallbackAdapter(this));
        return "";
    }

    protected void onBookLoaded(String rst) {
        // An exception in any of these UI steps is caught and dropped, so the steps after it are
        // skipped.
        try {
            activity.sendMessage(3, "");
            activity.refreshBookView();
            activity.bookView.postInvalidate();
            activity.bookView.setCostLayout(activity.costLayout);

            activity.progressBar.setProgress(activity.bookView.getProgress());

            // The title is the text after the last slash; a path with no slash gives lastIndexOf
            // -1, so the whole path is shown.
            String fname = activity.txtPath.substring(activity.txtPath.lastIndexOf("/") + 1);
            activity.titleView.setText(fname);
        } catch (Exception e) {
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return loadBook(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onBookLoaded(result);
    }
}
