/*
 * Runs the activity's doInit with the stored bundle and flag, then sends message 2. The activity
 * is reached through a weak reference, so nothing runs once it has been collected.
 */
package com.torberix.vipimage;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;


import java.lang.ref.WeakReference;

class InitTask implements Runnable {
  private WeakReference activityRef;
  private android.os.Bundle initArgs;
  private boolean initFlag;

  public InitTask(VipImageActivity target, android.os.Bundle args, boolean flag) {
    activityRef = new WeakReference(target);
    initArgs = args;
    initFlag = flag;
  }

  public void run() {
    try {
      VipImageActivity target = (VipImageActivity)activityRef.get();
      if (target != null) {
        // doInit failures are only logged, so message 2 is sent whether or not initialisation
        // succeeded.
        try {
          target.doInit(initArgs, initFlag);
        } catch (Exception e) {
          ThrowableExtension.printStackTrace(e);
        }
        
        target.sendMsg(2,"");
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }
  }
}
