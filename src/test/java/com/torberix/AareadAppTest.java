package com.torberix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.aareades.R;
import com.torberix.vipimage.AppSettings;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AareadAppTest {
	@Test
	public void onCreateLoadsSettingsAndPreparesTheStorageRoot() {
		AareadApp app = (AareadApp) RuntimeEnvironment.getApplication();
		// getResourceText answers "" until onCreate has set the instance.
		assertEquals(app.getString(R.string.app_name), AareadApp.getResourceText(R.string.app_name));
		// The storage root lies under the (temporary) external storage, not on the machine's /sdcard.
		assertTrue(AppSettings.aaReadPath, AppSettings.aaReadPath.startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(new File(AppSettings.aaReadPath + "/cache/extendstyle/").isDirectory());
	}
}
