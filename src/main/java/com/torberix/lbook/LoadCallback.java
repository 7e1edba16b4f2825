/*
 * A single-method callback that reports whether a load finished successfully.
 */
package com.torberix.lbook;

public interface LoadCallback {
    void onLoadFinished(boolean success);
}
