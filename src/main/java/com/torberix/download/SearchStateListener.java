/*
 * Callback contract for watching a search start, stop and reset.
 */
package com.torberix.download;

public interface SearchStateListener {
	void onSearchStart();
	void onSearchStop();
    void onSearchReset();
}
