/*
 * Runnable wrapper that makes the history fragment reload everything when run.
 */
package com.torberix.fragment;

class ReloadAllTask implements Runnable {
	final BookHisFragement fragment;

	ReloadAllTask(BookHisFragement fragment) {
		this.fragment = fragment;
	}

	public void run() {
		fragment.reloadAll();
	}
}
