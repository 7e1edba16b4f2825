package com.torberix.lbook;

/**
 * Receives the result of SearchThread, called on that background thread.
 */
public interface SearchCallback {

	/**
	 * Called when a search has finished, with the number of chapters found.
	 */
	public void onResult(int status);
}
