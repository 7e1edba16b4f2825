/*
 * Posts and removes a status-bar notification shown while reading aloud; tapping it relaunches the
 * activity passed in. showNotification picks the builder path on API 17 and above and a reflective
 * legacy path below that, and it swallows exceptions from either. Both paths post under id 0 with
 * ongoing, auto-cancel and blue-light flags. cancelNotification removes that same id, so all three
 * methods depend on the shared id.
 */
package com.torberix.vipimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import com.aareades.R;

import java.lang.reflect.Method;

/**
 * 功能：用于在朗读书本时提供状态栏通知的类。
 * 
 */
public class ReadingNotifier {
	/**
	 * Supplies the context for system services and the class that the notification intent reopens.
	 */
	private Activity activity;

	public ReadingNotifier(Activity activity) {
		this.activity = activity;
	}

	
	public void showNotification() {
		// Exceptions from either path end here unreported, so a failed post leaves no notification
		// and no trace.
		try {
			if (Build.VERSION.SDK_INT >= 17) {
				showBuilderNotification();
			} else {
				showLegacyNotification();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the notification through Notification.Builder. The NewApi suppression covers builder
	 * calls above the declared minimum SDK, which this method reaches only on API 17 or later.
	 */
	@SuppressLint("NewApi")
	public void showBuilderNotification() {
		String tickerText = "正在朗读";
		String title = "正在朗读";
		String description = "请点击回到阅读界面。";

		NotificationManager mNManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new  Notification.Builder(activity)  
        .setTicker(tickerText)                                   
        .setSmallIcon(R.drawable.c6);  

		// 2, 创建Intent消息对象
		Intent notificationIntent = new Intent(activity, activity.getClass());

		// ACTION_MAIN with the LAUNCHER category makes the tap look like a launcher start of the
		// same activity class.
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and refreshes
		// its extras, so repeated posts do not pile up intents.
		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = null;
		
		notification = builder.setContentIntent(contentIntent)
		  .setContentTitle(title)                                       
		  .setContentText(description) 
		  .build();    

		
		// 在使用通知时，需要完成后自动取消
		notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
		// The flags are ORed in so that bits the builder already set are kept.
		notification.flags = notification.flags
				| Notification.FLAG_AUTO_CANCEL;

		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
		// 默认使用指示灯
		notification.defaults = Notification.DEFAULT_LIGHTS;
		// The colour and timing take effect only because FLAG_SHOW_LIGHTS is set above.
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		// Id 0 is the one cancelNotification removes; posting again replaces the earlier
		// notification rather than adding a second.
		mNManager.notify(0, notification);
	}

	/**
	 * Builds the notification with the old constructor for devices below API 17.
	 * setLatestEventInfo is called through reflection, so the class holds no direct reference to a
	 * method that newer SDKs no longer have.
	 */
	public void showLegacyNotification() {
		// 获取Notification Manager
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNManager = (NotificationManager) activity
				.getSystemService(ns);
		String tickerText = "正在朗读";
		int icon = R.drawable.c6;

		// 1,创建Notification对象
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		notification.flags = notification.flags
				| Notification.FLAG_ONGOING_EVENT;

		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

		notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;

		// 默认使用指示灯
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		// 2, 创建Intent消息对象
		Intent notificationIntent = new Intent(activity, activity.getClass());

		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PendingIntent contentIntent = PendingIntent.getActivity(activity, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// If the reflective lookup or call fails, the stack trace is printed and nothing is
		// posted.
		try {
			// 3, 创建Notification
			String title = "正在朗读";
			String description = "请点击回到阅读界面。";
			Class c = Notification.class;

			Method m = c
					.getMethod(
							"setLatestEventInfo",
							new Class[] { Context.class, CharSequence.class,
									CharSequence.class, PendingIntent.class });

			m.invoke(notification, new Object[] { activity, title, description,
					contentIntent });

			// 4, 发送通知
			mNManager.notify(0, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

	/**
	 * Removes the notification that either show path posted under id 0; when none is showing, the
	 * call has no visible effect.
	 */
	public void cancelNotification() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nMgr = (NotificationManager) activity.getSystemService(ns);
		nMgr.cancel(0);
	}
}
