/*
 * Wraps a framework storage-volume object through reflection. The constructor reads its path, from
 * getPath or else getDirectory, and its description label; isAvailable then asks StorageVolumes
 * whether that path is mounted.
 */
package com.torberix.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/** A storage volume of the device, read from the framework's own volume object by reflection. */
public class StorageVolume {
	public String path;
	public String label;

	public StorageVolume(Context context, Object volume) {
		try {
			Object dir;
			try {
				dir = volume.getClass().getMethod("getPath").invoke(volume);
			} catch (NoSuchMethodException e) {
				dir = volume.getClass().getMethod("getDirectory").invoke(volume);
			}
			// getDirectory may return a File, so both a File and a String are accepted.
			path = dir instanceof File ? ((File) dir).getPath() : (String) dir;
			label = (String) volume.getClass().getMethod("getDescription", Context.class).invoke(volume, context);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		// If reflection failed, the label falls back to the path, which may itself be null.
		if (label == null)
			label = path;
	}

	public boolean isAvailable(Context context) {
		return path != null && Environment.MEDIA_MOUNTED.equals(StorageVolumes.getVolumeState(context, path));
	}
}
