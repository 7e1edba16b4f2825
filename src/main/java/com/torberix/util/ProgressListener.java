/*
 * Callback that receives the bytes written so far and the expected total for an upload.
 */
package com.torberix.util;

public interface ProgressListener {
        void onProgress(long downloadedBytes, long totalbytes);
}
