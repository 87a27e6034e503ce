/*
 * Checks a fresh start. Preferences are set beforehand, then Main is launched with two cameras.
 * The camera screen shows on camera 0 with the preview running and the action bar hidden. Face
 * detection and flash are stored as false, while orientation and sensitivity keep the values set
 * before start.
 */
package com.sollero.autocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsCameraScreenOnCameraZeroAndResetsPreferences()
	{
		App.setPreference(R.string.pref_key_face_detection, true);
		App.setPreference(R.string.pref_key_orientation, "180");
		App.setPreference(R.string.pref_key_sensitivity, 70);

		App app = App.start();

		assertEquals(CameraFragment.class, app.showing().getClass());
		assertTrue(app.cameraFragment() != null);
		// The loaded OpenCV library must report a 4.x version.
		assertTrue(Core.getVersionString().startsWith("4."));
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(app.camera()).isPreviewing());
		assertFalse(app.main.getActionBar().isShowing());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.main);
		// The fallback of true means a false result can only come from a stored false.
		assertFalse(prefs.getBoolean(app.main.getString(R.string.pref_key_face_detection), true));
		assertFalse(prefs.getBoolean(app.main.getString(R.string.pref_key_flash), true));
		assertEquals("180", prefs.getString(app.main.getString(R.string.pref_key_orientation), null));
		assertEquals(70, prefs.getInt(app.main.getString(R.string.pref_key_sensitivity), 0));
	}
}
