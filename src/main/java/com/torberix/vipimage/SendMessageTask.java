/*
 * Sends message 2 to the activity when run, and does nothing if the activity behind the weak
 * reference has been collected.
 */
package com.torberix.vipimage;

import java.lang.ref.WeakReference;

class SendMessageTask implements Runnable {
  private WeakReference activityRef;

  public SendMessageTask(final VipImageActivity target) {
    this.activityRef = new WeakReference(target);
  }

  @Override
  public void run() {
    final VipImageActivity imageView = (VipImageActivity) this.activityRef.get();
    if (imageView != null) {
      imageView.sendMsg(2, "");
    }
  }
}
