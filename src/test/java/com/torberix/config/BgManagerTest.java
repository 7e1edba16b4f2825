/*
 * Checks BgManager.getBgItem and resetDefaults against the real SharedPreferences file
 * "bgconfig3". An empty slot is filled with mode 3's defaults on its first read, later reads
 * return what was written to the file instead of refilling it, and resetDefaults writes the
 * defaults back. All three reads share one preferences object, so each step sees the writes of the
 * step before.
 */
package com.torberix.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.aareades.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A background slot ("bgconfigN"): seeded once with its mode's defaults, keeps the user's edits, and resets to them. */
@RunWith(RobolectricTestRunner.class)
public class BgManagerTest {
	@Test
	public void slotIsSeededOnceKeepsEditsAndResets() {
		Context app = RuntimeEnvironment.getApplication();
		SharedPreferences slot = app.getSharedPreferences("bgconfig3", Context.MODE_PRIVATE);
		BgItem seeded = BgManager.getBgItem(app, slot, 3);
		assertEquals(app.getString(R.string.a1), seeded.modeName);
		// These values are read from the file, not from the returned item, so they show that the
		// first getBgItem call wrote the defaults rather than only returning them.
		assertEquals(Color.parseColor("#FFCEEBCE"), slot.getInt("colorback", 0));
		assertTrue(slot.getBoolean("usemelight", false));

		slot.edit().putInt("colorfront", Color.RED).putBoolean("usemelight", false).putString("bgmodename", "绿").commit();
		BgItem edited = BgManager.getBgItem(app, slot, 3);
		assertEquals(Color.RED, edited.colorFront);
		assertFalse(edited.useMeLight);
		assertEquals("绿", edited.modeName);

		BgManager.resetDefaults(app, slot, 3);
		BgItem reset = BgManager.getBgItem(app, slot, 3);
		assertEquals(Color.parseColor("#FF323232"), reset.colorFront);
		assertTrue(reset.useMeLight);
		assertEquals(app.getString(R.string.a1), reset.modeName);
	}
}
