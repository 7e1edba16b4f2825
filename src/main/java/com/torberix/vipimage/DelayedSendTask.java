/*
 * Runnable for a background thread: it sleeps for the given delay, then sends message 10 to the
 * activity if the activity still exists.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


import java.lang.ref.WeakReference;

class DelayedSendTask implements Runnable {
  private int delay = 1000;
  /**
   * Held weakly, so a pending sleep does not keep a closed activity reachable.
   */
  private WeakReference activityRef;
  
  public DelayedSendTask(VipImageActivity target, int d) {
    delay = d;
    activityRef = new WeakReference(target);
  }

  public void run() {
    try {
      // An interrupted sleep is swallowed, so the message is sent early rather than dropped.
      Thread.sleep(delay);
    } catch (Exception e) {
    }
    try {
      VipImageActivity target = (VipImageActivity)activityRef.get();
      if (target != null) {
        target.sendMsg(10,"");
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }
}
