/*
 * Reads storage volume data from Android's StorageManager by finding getVolumeList and
 * getVolumeState through reflection. Any failure is printed rather than thrown, and gives a null
 * state or an empty or partial list. listAvailableVolumes keeps the volumes from listVolumes whose
 * isAvailable check passes.
 */
package com.torberix.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.os.storage.StorageManager;


import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StorageVolumes {

	public static String getVolumeState(Context context, String path) {
		StorageManager storage = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
		String volumeState = null;
		try {
			// If the method is not found, the exception is caught and null is returned.
			Method volumeStateMethod = storage.getClass().getMethod("getVolumeState", String.class);
			volumeState = (String) volumeStateMethod.invoke(storage, path);
		} catch (Exception ex) {
			ThrowableExtension.printStackTrace(ex);
		}
		return volumeState;
	}
	
	public  static List listVolumes(Context context) {
    	// Three is only the starting capacity, not a limit.
    	List volumes = new ArrayList(3);
 
    	StorageManager storage = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
    	try {
        	Method volumeListMethod = storage.getClass().getMethod("getVolumeList");
        	// If wrapping fails partway through, the volumes already added are still returned.
        	Object[] objList = (Object[])volumeListMethod.invoke(storage);
        	for (Object obj : objList) {
        		volumes.add(new StorageVolume(context, obj));
        	}
    	} catch (Exception ex) {
    		ThrowableExtension.printStackTrace(ex);
    	}
    	
    	return volumes;
	}
	
	public  static List listAvailableVolumes(Context context) {
    	List volumes = new ArrayList(3);
    	List list = listVolumes(context);
    	if (list.isEmpty() == false) {
    		for (Iterator iter = list.iterator(); iter.hasNext();) {
				StorageVolume volume = (StorageVolume) iter.next();
				if (volume.isAvailable(context)) {
					volumes.add(volume);
				}
			}
    	}
    	return volumes;
	}

}
