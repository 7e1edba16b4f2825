/*
 * Relays a successful book load to the task's activity as message 1026; a failed load sends
 * nothing.
 */
package com.torberix.lbook;

class BookLoadCallbackAdapter implements LoadCallback {
    final BookLoadTask task;

    BookLoadCallbackAdapter(BookLoadTask task) {
        this.task = task;
    }

    @Override
    public void onLoadFinished(boolean success) {
        if (success)
            task.activity.sendMessage(1026, "");
    }
}
