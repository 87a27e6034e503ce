/*
 * Covers the camera screen's switch and options buttons and the settings list they lead to. The
 * tests identify the switch button's icon by its centre colour against drawable resources. They
 * tap settings entries by list position and read stored values back from the default shared
 * preferences.
 */
package com.sollero.autocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * List positions follow the key order checked in optionsButtonShowsEveryPreferenceUntilBack:
	 * sensitivity is second, help sixth and rate seventh.
	 */
	static final int SENSITIVITY = 1;
	static final int HELP = 5;
	static final int RATE = 6;

	static int switchIcon(App app)
	{
		return CaptureTest.colour(((ImageButton) app.main.findViewById(R.id.SwitchCamera)).getDrawable());
	}

	static int colourOf(App app, int drawable)
	{
		return CaptureTest.colour(app.main.getDrawable(drawable));
	}

	/**
	 * Clicks the entry at this position of the settings list, as a tap does.
	 */
	static void clickEntry(App app, int position)
	{
		// The preference list is found by android.R.id.list inside the shown fragment's view. The
		// item is clicked with no view and id 0.
		ListView list = (ListView) app.showing().getView().findViewById(android.R.id.list);
		list.performItemClick(null, position, 0);
		App.idle();
	}

	static int sensitivity(App app)
	{
		// Returns -1 when no sensitivity has been stored.
		return PreferenceManager.getDefaultSharedPreferences(app.main).getInt(app.main.getString(R.string.pref_key_sensitivity), -1);
	}

	@Test
	public void switchButtonTogglesBetweenTheTwoCameras()
	{
		App app = App.start();
		Camera rear = app.camera();
		// On camera 0 the switch button shows the front-camera icon; after switching it shows the
		// rear one.
		assertEquals(colourOf(app, R.drawable.ic_camera_front_white_36dp), switchIcon(app));
		app.click(R.id.SwitchCamera);
		assertEquals(1, app.main.getCameraIndex());
		// Switching opens camera 1, releases the old camera and starts the preview on the new one.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(rear).isReleased());
		assertTrue(shadowOf(app.camera()).isPreviewing());
		assertEquals(colourOf(app, R.drawable.ic_camera_rear_white_36dp), switchIcon(app));

		// a new camera screen opens the chosen camera
		app.capture(0).back();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(colourOf(app, R.drawable.ic_camera_rear_white_36dp), switchIcon(app));

		app.click(R.id.SwitchCamera);
		assertEquals(0, app.main.getCameraIndex());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(colourOf(app, R.drawable.ic_camera_front_white_36dp), switchIcon(app));
	}

	@Test
	public void switchButtonDoesNothingWithOneCamera()
	{
		// With a single camera the switch button keeps index 0 and the same Camera object.
		App app = new App(1).setup();
		Camera only = app.camera();
		app.click(R.id.SwitchCamera);
		assertEquals(0, app.main.getCameraIndex());
		assertEquals(only, app.camera());
	}

	@Test
	public void switchAndOptionsButtonsStopCaptureInstead()
	{
		App app = App.start();
		app.click(R.id.CaptureBtn);
		// While capturing, the switch button stops capture into the preview instead, and the
		// camera index stays 0.
		app.click(R.id.SwitchCamera);
		assertEquals(0, app.main.getCameraIndex());
		assertTrue(app.showing() instanceof FramePreviewFragment);

		// Back from the preview returns to the camera. The options button also stops a running
		// capture rather than opening settings.
		app.back();
		app.click(R.id.CaptureBtn);
		app.click(R.id.OptionsBtn);
		assertTrue(app.showing() instanceof FramePreviewFragment);
	}

	@Test
	public void optionsButtonShowsEveryPreferenceUntilBack()
	{
		App app = App.start();
		app.click(R.id.OptionsBtn);
		PreferenceScreen screen = ((SettingsFragment) app.showing()).getPreferenceScreen();
		int[] keys = {R.string.pref_key_orientation, R.string.pref_key_sensitivity, R.string.pref_key_face_detection,
			R.string.pref_key_smile_detection, R.string.pref_key_flash, R.string.pref_key_help, R.string.pref_key_rate};
		// The settings screen must hold exactly these keys, in this order.
		assertEquals(keys.length, screen.getPreferenceCount());
		for (int i = 0; i < keys.length; ++i)
			assertEquals(app.main.getString(keys[i]), screen.getPreference(i).getKey());
		assertEquals(app.main.getString(R.string.main_mode_options), app.showing().getTag());

		app.back();
		assertTrue(app.showing() instanceof CameraFragment);
	}

	@Test
	public void orientationAndFlashApplyWhenTheCameraStarts()
	{
		App app = App.start();
		// With nothing stored, the display orientation is 90 and the flash is off.
		assertEquals(90, shadowOf(app.camera()).getDisplayOrientation());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, app.camera().getParameters().getFlashMode());

		App.setPreference(R.string.pref_key_orientation, "180");
		App.setPreference(R.string.pref_key_flash, true);
		// Rebuilding the camera screen applies the stored orientation "180" as display orientation
		// 270, and the stored flash as torch mode.
		app.main.showCameraMode();
		App.idle();
		assertEquals(270, shadowOf(app.camera()).getDisplayOrientation());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, app.camera().getParameters().getFlashMode());
	}

	@Test
	public void sensitivityDialogStoresTheSliderOnlyOnOk()
	{
		App app = App.start();
		app.click(R.id.OptionsBtn);
		clickEntry(app, SENSITIVITY);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.main.getString(R.string.pref_description_sensitivity),
			((TextView) dialog.findViewById(R.id.slider_preference_description)).getText().toString());
		SeekBar slider = (SeekBar) dialog.findViewById(R.id.slider_preference_seekbar);
		TextView value = (TextView) dialog.findViewById(R.id.slider_preference_valueView);
		// Slider and label open at the default sensitivity of 50.
		assertEquals(50, slider.getProgress());
		assertEquals("50", value.getText().toString());

		slider.setProgress(80);
		// The label follows the slider at once, before anything is stored.
		assertEquals("80", value.getText().toString());
		// Cancel discards the 80, so the stored value stays 50.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals(50, sensitivity(app));

		clickEntry(app, SENSITIVITY);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		slider = (SeekBar) dialog.findViewById(R.id.slider_preference_seekbar);
		slider.setProgress(70);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(70, sensitivity(app));

		clickEntry(app, SENSITIVITY);
		slider = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.slider_preference_seekbar);
		// Reopening the dialog starts the slider at the stored 70.
		assertEquals(70, slider.getProgress());
	}

	@Test
	public void helpEntryShowsHelpAndBackReturnsToSettings()
	{
		App app = App.start();
		app.click(R.id.OptionsBtn);
		clickEntry(app, HELP);
		assertTrue(app.showing() instanceof HelpFragment);
		// HelpFragment's whole view is the TextView holding the help string.
		assertEquals(app.main.getString(R.string.help_text), ((TextView) app.showing().getView()).getText().toString());

		app.back();
		assertTrue(app.showing() instanceof SettingsFragment);
	}

	@Test
	public void rateEntryOpensTheStoreListingOfThisApp()
	{
		App app = App.start();
		app.click(R.id.OptionsBtn);
		clickEntry(app, RATE);
		Intent intent = shadowOf(app.main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The market URI ends with this app's package name.
		assertEquals("market://details?id=com.sollero.autocam", intent.getDataString());
	}
}
