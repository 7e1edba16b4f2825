// Stand-in for the Umeng analytics SDK's online parameters: they are read from the local file
// <app files dir>/online_config.properties (key=value, UTF-8), which a run may fill; a missing file
// or key gives "". Nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

public class MobclickAgent {
	public static final String CONFIG_FILE = "online_config.properties";
	private static UmengOnlineConfigureListener listener;

	private static Properties load(Context context) {
		Properties properties = new Properties();
		File file = new File(context.getFilesDir(), CONFIG_FILE);
		if (file.isFile()) {
			try {
				Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				try {
					properties.load(reader);
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties;
	}

	public static String getConfigParams(Context context, String key) {
		return load(context).getProperty(key, "");
	}

	public static void setOnlineConfigureListener(UmengOnlineConfigureListener l) {
		listener = l;
	}

	/**
	 * Rereads the file and hands its parameters to the listener on the main thread, after the
	 * caller has returned, as the SDK's network update would.
	 */
	public static void updateOnlineConfig(Context context) {
		final Context appContext = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				JSONObject data = new JSONObject();
				Properties properties = load(appContext);
				try {
					for (String name : properties.stringPropertyNames()) {
						data.put(name, properties.getProperty(name));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onDataReceived(data);
			}
		});
	}
}
