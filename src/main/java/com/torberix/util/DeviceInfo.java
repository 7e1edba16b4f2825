/*
 * Gathers device and subscriber identifiers from the telephony, Wi-Fi and system-property
 * services. Each getter returns null or a partial result instead of throwing when a service is
 * missing or access fails, so callers must handle null. Per-slot lookups call a slot-indexed
 * getDeviceId through reflection, and getAllDeviceIds merges the default and per-slot ids into one
 * newline-separated string.
 */
package com.torberix.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * util to get device info
 */
public class DeviceInfo {
  public static String getSerialNumber() {
    String serialNumber = null;
    try {
      // SystemProperties is reached by reflection; invoke ignores its receiver for this static
      // method, and any failure leaves null.
      Class clazz = Class.forName("android.os.SystemProperties");
      serialNumber = (String) clazz.getMethod("get", String.class).invoke(clazz, "ro.serialno");
    } catch (Exception x) {
    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(x);
    }
    return serialNumber;
  }
  
	public static String getDeviceId2(Context context) {
		String ret = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getDeviceId();
			if(ret != null) {
				// The id is trimmed and upper-cased; any exception, such as a refused permission,
				// yields null.
				ret = ret.trim().toUpperCase();
			}
		} catch(Exception e) {
		}
		return ret;
	}
	
	/**
	 * Trimmed subscriber id of the SIM, or null when unavailable or when the call throws.
	 */
	public static String getSubscriberId(Context context) {
		String ret = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			ret = tm.getSubscriberId();
			if(ret != null) {
				ret = ret.trim();
			}
		} catch(Exception e) {
		}
		return ret;
	}
	
	public static String getDeviceIdForSlot(Object tm, int slot) {
		String ret = null;
		try {
			Class tmc = Class.forName("android.telephony.TelephonyManager");
			// Looks up the getDeviceId(int) overload by reflection and calls it on tm; a missing
			// overload or a failed call is printed, and null is returned.
			Method method = tmc.getMethod("getDeviceId", int.class);
			ret = (String) method.invoke(tm, slot);
		} catch(Exception e) {
	    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}
		return ret;
	}
	
	public static String getAllDeviceIds(Context context) {
		String ret = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// An exception here leaves null, while later slot failures are absorbed inside
			// getDeviceIdForSlot.
			ret = tm.getDeviceId();
			if(ret != null) {
				ret = ret.trim().toUpperCase();
			}
			// Slots 0 to 3 each add their id, trimmed and lower-cased, on a new line unless that
			// exact text already occurs in the string. When the default id was null, the first
			// non-null slot id starts the string.
			String tmp = getDeviceIdForSlot(tm, 0);
			if(tmp != null) {
				if(ret != null) {
					if(ret.indexOf(tmp.trim().toLowerCase()) == -1) {
						ret += "\n" + tmp.trim().toLowerCase();
					}
				} else {
					ret = tmp.trim().toLowerCase();
				}
			}
			tmp = getDeviceIdForSlot(tm, 1);
			if(tmp != null) {
				if(ret != null) {
					if(ret.indexOf(tmp.trim().toLowerCase()) == -1) {
						ret += "\n" + tmp.trim().toLowerCase();
					}
				} else {
					ret = tmp.trim().toLowerCase();
				}
			}
			tmp = getDeviceIdForSlot(tm, 2);
			if(tmp != null) {
				if(ret != null) {
					if(ret.indexOf(tmp.trim().toLowerCase()) == -1) {
						ret += "\n" + tmp.trim().toLowerCase();
					}
				} else {
					ret = tmp.trim().toLowerCase();
				}
			}
			tmp = getDeviceIdForSlot(tm, 3);
			if(tmp != null) {
				if(ret != null) {
					if(ret.indexOf(tmp.trim().toLowerCase()) == -1) {
						ret += "\n" + tmp.trim().toLowerCase();
					}
				} else {
					ret = tmp.trim().toLowerCase();
				}
			}
		} catch(Exception e) {
		}
		return ret;
	}
	
	public static String getMacAddress(Context context) {
		Context context_ = context.getApplicationContext();
		String mac = null;
		try {
			WifiManager wm = (WifiManager) context_.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = (wm == null ? null : wm.getConnectionInfo());
			if(wifiInfo != null) {
				mac = wifiInfo.getMacAddress();
				if(mac != null) { 
					// Colons are removed and the result is trimmed and upper-cased; a missing
					// Wi-Fi service or connection info yields null.
					mac = mac.replaceAll(":", "").trim().toUpperCase();
				}
			}
		}catch(Exception e) {
		}
		return mac;
	}
	
	public static ArrayList getPhoneServiceNames(Context context) {
		ArrayList list = new ArrayList();
		// Probes the service names phone1 and phone2, then phone.0 and phone.1, keeping each whose
		// lookup is non-null. A service of another type fails the cast and is skipped.
		for(int i = 1; i < 3; i++) {
			try {
				String serviceName = "phone" + String.valueOf(i);
				Object tm = (TelephonyManager) context.getSystemService(serviceName);
				if((TelephonyManager)tm != null) {
					list.add(serviceName);
				}
			} catch(Exception e) {
		    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		for(int i = 1; i < 3; i++) {
			try {
				String serviceName = "phone." + String.valueOf(i-1);
				Object tm = (TelephonyManager) context.getSystemService(serviceName);
				if((TelephonyManager)tm != null) {
					list.add(serviceName);
				}
			} catch(Exception e) {
		    	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
		}
		// The default telephony service name is always appended last, so the list is never empty.
		list.add(Context.TELEPHONY_SERVICE);
		return list;
	}
}
