/*
 * Declares a single no-argument callback, onComplete, for implementers to receive.
 */
package com.torberix.vipimage;

public interface PageTurnListener {
    public void onComplete();
}
