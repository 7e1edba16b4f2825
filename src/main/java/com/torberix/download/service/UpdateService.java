/*
 * Hosts the download manager for bound clients and runs as a foreground service with an ongoing
 * notification. onCreate resolves the foreground APIs by reflection and builds the notification.
 * It uses Notification.Builder from API 17 and a hand-filled Notification before that. onBind
 * returns a ServiceBinderImpl wrapping this service. startForegroundNotification and
 * stopForegroundNotification toggle the foreground state through the compat wrappers, with
 * isForeground keeping the calls paired and notification id 1 shared by both. onDestroy leaves the
 * foreground and ends the whole process when shouldExit is true.
 */
package com.torberix.download.service;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.torberix.AareadApp;
import com.torberix.LoginMainActivity;
import com.aareades.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** 
 * 文件下载器的服务组件，用于显示通知栏，注册， 管理下载任务
 *
 */
public class UpdateService extends Service {

    /**
     * Parameter types handed to getMethod; they must match startForeground(int, Notification)
     * exactly, or the lookup fails with NoSuchMethodException.
     */
    private static final Class[] START_FOREGROUND_SIGNATURE = new Class[] {
        int.class, Notification.class
    };
    private static final Class[] STOP_FOREGROUND_SIGNATURE = new Class[] {
        boolean.class
    };

    /** 下载管理对象 */
    DownloadManager taskManager = null;

    /** 管理AAReader退出，判断是否退出程序 */
    boolean shouldExit = false;

    private Method setForegroundMethod, startForegroundMethod, stopForegroundMethod;

    private NotificationManager notificationManager;

    private Notification foregroundNotification = null;

    /**
     * These argument arrays are reused by every reflective call instead of being allocated per
     * call.
     */
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];

    /**
     * While false, the compat wrappers call startForeground and stopForeground directly rather
     * than the reflected methods.
     */
    private boolean foregroundEnabled = false;
    /**
     * Set before a start attempt and cleared on failure or stop, so a second start, or a stop
     * without a start, does nothing.
     */
    private boolean isForeground = false;
    
    /**
     * Must run before startForegroundNotification, since foregroundNotification stays null until
     * one of the setup paths builds it.
     */
    private void setupForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setupForegroundWithBuilder();
        } else {
            setupLegacyForeground();
        }
    }

    @SuppressLint("NewApi")
    private void setupForegroundWithBuilder() {
        // Get references to Android APIs
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            startForegroundMethod = UpdateService.class.getMethod("startForeground",
                UpdateService.START_FOREGROUND_SIGNATURE);
            stopForegroundMethod = UpdateService.class.getMethod("stopForeground",
                UpdateService.STOP_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = stopForegroundMethod = null;
        }
        // On this path a missing setForeground is only fatal when startForeground was also not
        // found.
        try {
            setForegroundMethod = getClass().getMethod("setForeground",
                UpdateService.SET_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            setForegroundMethod = null;
            if (startForegroundMethod == null)
                throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
        }

        Intent notificationIntent = new Intent(this,LoginMainActivity.class);
        // Tapping the notification opens LoginMainActivity; FLAG_UPDATE_CURRENT reuses a matching
        // pending intent and replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                 notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        foregroundNotification = new Notification.Builder(this)
        .setTicker(AareadApp.getResourceText(R.string.m1))
        .setSmallIcon(R.drawable.c6)
        .setContentIntent(pendingIntent)
        .setContentTitle(AareadApp.getResourceText(R.string.m1))
        .setContentText(AareadApp.getResourceText(R.string.m2)).build();

        // Assigning rather than OR-ing replaces any flags the builder set, leaving only
        // FLAG_ONGOING_EVENT so the user cannot swipe the notification away.
        foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT ;
    }

    
    private void setupLegacyForeground() {
        // Get references to Android APIs
        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            startForegroundMethod = UpdateService.class.getMethod("startForeground",
                    UpdateService.START_FOREGROUND_SIGNATURE);
            stopForegroundMethod = UpdateService.class.getMethod("stopForeground",
                    UpdateService.STOP_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            // Running on an older platform.
            startForegroundMethod = stopForegroundMethod = null;
        }
        // Unlike the builder path, a missing setForeground throws here whether or not
        // startForeground was found.
        try {
            setForegroundMethod = getClass().getMethod("setForeground",
            		UpdateService.SET_FOREGROUND_SIGNATURE);
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
        }
        
        Intent notificationIntent = new Intent(this,LoginMainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                 notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.c6;
        CharSequence tickerText = AareadApp.getResourceText(R.string.m1);
        foregroundNotification = new Notification();
        foregroundNotification.tickerText = tickerText;
        foregroundNotification.icon = icon;
        foregroundNotification.flags = Notification.FLAG_ONGOING_EVENT ;
        // setLatestEventInfo is looked up reflectively since it is missing from newer SDKs
        try {
            Method method = Notification.class.getMethod("setLatestEventInfo",
                    		new Class[] { Context.class, CharSequence.class,CharSequence.class,PendingIntent.class });

            // If this reflective call fails, the stack trace is printed and the notification keeps
            // only its icon, ticker and flags.
            method.invoke(foregroundNotification, new Object[] { this, AareadApp.getResourceText(R.string.m1), 
            		            AareadApp.getResourceText(R.string.m2), pendingIntent });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e );
        }
    }

    public void startForegroundNotification(){
		// Uses id 1, the same id stopForegroundNotification passes, so a fallback cancel removes
		// this exact notification.
		if(!isForeground){
			isForeground = true;
	        startForegroundCompat(1, foregroundNotification);
        }
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
     void stopForegroundCompat(int id) {
        try{
            if (foregroundEnabled) {
                if (stopForegroundMethod != null) {
                    // Passing true removes the notification along with the foreground state.
                    stopForegroundArgs[0] = Boolean.TRUE;
                    invokeMethod(stopForegroundMethod, stopForegroundArgs);
                } else {
                    // Fall back on the old API. Note to cancel BEFORE changing the
                    // foreground state, since we could be killed at that point.
                    notificationManager.cancel(id);

					setForegroundArgs[0] = Boolean.FALSE;
					invokeMethod(setForegroundMethod, setForegroundArgs);
				}
			} else  {
				// API level 5 is the first with Service.stopForeground, so older devices cancel
				// the notification and clear setForeground by hand.
				if (Build.VERSION.SDK_INT >= 5) {
					stopForeground(true);
				} else {
					notificationManager.cancel(id);
					setForegroundArgs[0] = Boolean.FALSE;
					invokeMethod(setForegroundMethod, setForegroundArgs);
				}
			}
        }catch(Exception e){
	        // Any exception is discarded here, and stopForegroundNotification still clears
	        // isForeground afterwards.
	        ;
		}
    }

    /**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    
    void startForegroundCompat(int id, Notification notification) {
        // Failures clear isForeground, so a later startForegroundNotification call tries again.
        try{
            // If we have the new startForeground API, then use it.
            if (foregroundEnabled) {
                if (startForegroundMethod != null) {
                    startForegroundArgs[0] = Integer.valueOf(id);
                    startForegroundArgs[1] = notification;
                    invokeMethod(startForegroundMethod, startForegroundArgs);
                } else {
                    // Fall back on the old API.
                    setForegroundArgs[0] = Boolean.TRUE;
                    invokeMethod(setForegroundMethod, setForegroundArgs);
                    // On the old API the notification is posted separately, after the service is
                    // marked foreground.
                    notificationManager.notify(id, notification);
                }
            } else if (Build.VERSION.SDK_INT >= 5) {
				Notification notification3 = notification;
				int id3 = id;
				startForeground(id3, notification3);
			} else {
				// Fall back on the old API.
				setForegroundArgs[0] = Boolean.TRUE;
				invokeMethod(setForegroundMethod, setForegroundArgs);
				Notification notification2 = notification;
				int id2 = id;

				notificationManager.notify(id2, notification2);
			}
        }catch(Exception e){
            // Unchecked exceptions that invokeMethod lets through also land here.
            isForeground = false;
            ThrowableExtension.printStackTrace(e);
		}
    }

    /**
     * Invokes the given method on this service, ignoring reflection failures.
     */
     void invokeMethod(Method method, Object[] args) {
        // Only InvocationTargetException and IllegalAccessException are swallowed; unchecked
        // exceptions such as NullPointerException reach the caller's catch block.
        try {
            method.invoke(this, args);
        } catch (InvocationTargetException e) {
            // Should not happen.
            ;
        } catch (IllegalAccessException e) {
            // Should not happen.
            ;
        }
    }

    private static final Class[] SET_FOREGROUND_SIGNATURE = new Class[] {
        boolean.class
    };
	/**
	 * 结束通知
	 */
    public void stopForegroundNotification(){
		// Skips the stop when no start succeeded, and clears the flag after the attempt even if
		// stopForegroundCompat swallowed an error.
		if(isForeground){
			stopForegroundCompat(1);
			isForeground = false ;
        }
    }

    /**
     * 更新服务binder实例
     */
    private final UpdateServiceStub binder = new ServiceBinderImpl(this);

    /**
     * 绑定更新服务
     *
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Reset on each creation, so onDestroy exits the process only when the flag was set during
        // this instance's life.
        shouldExit = false;
        setupForeground();
        // The null check, shared with onStartCommand, keeps a single DownloadManager per service
        // instance.
        if (taskManager == null)
            taskManager = new DownloadManager(getApplicationContext(), this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaves the foreground before a possible System.exit, which ends the whole process and
        // not only this service.
        stopForegroundNotification();
        if(shouldExit){
	    	System.exit(0);
		}
    }

    /**
     * 启动服务
     *
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null after a sticky restart; it is not read here.
        if (taskManager == null)
            taskManager = new DownloadManager(getApplicationContext(), this);
        //kill 掉该服务，自动重启
        return Service.START_STICKY;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onUnbind(android.content.Intent)
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind, not onBind, when clients bind again after
        // all have unbound.
        return true;
    }
}
