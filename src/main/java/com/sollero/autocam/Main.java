/*
 * Hosts one fragment at a time: camera, frame preview, settings or help. Each show method sets
 * mode, resets the content view and replaces the fragment container, and mode decides what the
 * back key does. As the FrameHolder it keeps cloned Mats in a static list that outlives activity
 * instances, and releaseFrames frees their native memory. It also holds the camera index and
 * passes the orientation sensor's roll to the camera fragment, starting the sensor on resume and
 * stopping it on pause and destroy.
 */
package com.sollero.autocam;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Mat;

public class Main extends Activity implements FrameHolder
{
	/**
	 * Static, so it is shared by every Main instance; it owns clones that are freed only by
	 * releaseFrames.
	 */
	static List frames = new LinkedList();

	private int cameraIndex = Constants.defaultCameraIndex;

	CameraFragment cameraFragment;

	private CaptureMode mode;

	OrientationSensor orientationSensor = new OrientationSensor(this);

	private void resetPreferences()
	{
		// Orientation and sensitivity are read before the clear, all preferences are wiped and
		// reset to the XML defaults with readAgain true, and then the two saved values are written
		// back; reading them after the clear would return defaults.
		String orientationValue = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.pref_key_orientation), getString(R.string.pref_default_value_orientation));
		int sensitivity =
			PreferenceManager.getDefaultSharedPreferences(
				this).getInt(
					getString(R.string.pref_key_sensitivity),
					getResources().getInteger(R.integer.sensitivitySliderDefaultValue));
		PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
		PreferenceManager.setDefaultValues(this,
			R.xml.preferences, true);
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.pref_key_orientation), orientationValue).commit();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(getString(R.string.pref_key_sensitivity), sensitivity).commit();
	}

	@Override
	public int getFrameCount()
	{
		return Main.frames.size();
	}

	@Override
	public void addFrame(Mat frame)
	{
		// Inserting at index size() appends; cloning lets the caller keep reusing its Mat buffer.
		frames.add(getFrameCount(), frame.clone());
	}

	@Override
	public void showFramePreview()
	{
		mode = CaptureMode.MODE_FRAME_PREVIEW;
		setContentView(R.layout.activity_main);

		getFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, new FramePreviewFragment(), getString(R.string.main_mode_frame_preview))
			.commit();
	}

	@Override
	public void releaseFrames()
	{
		// release frees each Mat's native pixel data; clear alone would drop only the Java
		// references.
		for (int i = 0; i < Main.frames.size(); ++i)
			((Mat) Main.frames.get(i)).release();
		Main.frames.clear();
	}

	public void captureBtnPress(View view)
	{
		// Looked up by tag on each press because showCameraMode creates a new fragment each time.
		cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_mode_camera));
		if (cameraFragment != null)
		{
			cameraFragment.captureBtnPress(view);
			cameraFragment.updateCaptureButton();
		}
	}

	public float getOrientationAngle()
	{
		return orientationSensor.getRoll();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only the back key's ACTION_UP is intercepted; in these modes super is not called, so the
		// default back handling that would close the activity is skipped.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			if (mode == CaptureMode.MODE_FRAME_PREVIEW)
			{
				// The selection is reset before leaving the preview; the frames themselves are
				// freed when the new camera fragment is created.
				FramePreviewFragment framePreviewFragment = (FramePreviewFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_mode_frame_preview));
				if (framePreviewFragment != null)
					framePreviewFragment.resetSelection();
				showCameraMode();
				return false;
			}
			else if (mode == CaptureMode.MODE_PREFERENCES)
			{
				showCameraMode();
				return false;
			}
			else if (mode == CaptureMode.MODE_HELP)
			{
				// Back from help returns to settings; the null view is passed on only if capture
				// is running.
				displayAdditionalCameraOptions(null);
				return false;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	public void displayAdditionalCameraOptions(View view)
	{
		// While capturing, the options button instead stops capture through captureBtnPress.
		if (!isCapturing())
		{
			mode = CaptureMode.MODE_PREFERENCES;
			setContentView(R.layout.activity_main);
			getFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new SettingsFragment(), getString(R.string.main_mode_options))
				.commit();
		}
		else
			captureBtnPress(view);
	}

	public int getCameraIndex()
	{
		return cameraIndex;
	}

	public boolean isCapturing()
	{
		cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_mode_camera));
		// False when no fragment with the camera tag is present.
		return cameraFragment != null && cameraFragment.isCapturing();
	}

	public void showCameraMode()
	{
		mode = CaptureMode.MODE_CAMERA;
		setContentView(R.layout.activity_main);
		getFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, new CameraFragment(), getString(R.string.main_mode_camera))
			.commit();
	}

	public void showHelp()
	{
		mode = CaptureMode.MODE_HELP;
		setContentView(R.layout.activity_main);
		getFragmentManager().beginTransaction()
			.replace(R.id.fragment_container, new HelpFragment(), getString(R.string.main_mode_help))
			.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getActionBar() != null)
			getActionBar().hide();

		// Only on first creation: on recreation the fragment manager restores the fragments and
		// preferences are not reset.
		if (savedInstanceState == null)
		{
			showCameraMode();
			resetPreferences();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		orientationSensor.stop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed;
		switch (item.getItemId())
		{
			case R.id.ActionRejectAll:
				// A synthetic back release reuses dispatchKeyEvent, so in preview mode it resets
				// the selection and returns to the camera.
				dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				processed = true;
				break;

			case R.id.ActionSelectAll:
				FramePreviewFragment framePreviewFragment = (FramePreviewFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_mode_frame_preview));
				if (framePreviewFragment != null)
					framePreviewFragment.selectAll();
				processed = true;
				break;

			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stopped on both pause and destroy, and started again on each resume.
		orientationSensor.stop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		orientationSensor.start();
	}

	public void switchCamera(View view)
	{
		if (!isCapturing())
		{
			MyCameraView myCameraView = (MyCameraView) findViewById(R.id.CameraView);
			if (myCameraView != null && myCameraView.getNumberOfCameras() > 1)
			{
				// Flips between indices 0 and 1, and only when more than one camera exists. The
				// index is set between disableView() and enableView(), the same order CameraFragment.onResume uses.
				cameraIndex ^= 1;
				myCameraView.disableView();
				myCameraView.setCameraIndex(cameraIndex);
				myCameraView.enableView();
				cameraFragment = (CameraFragment) getFragmentManager().findFragmentByTag(getString(R.string.main_mode_camera));
				cameraFragment.updateSwitchIcon();
			}
		}
		else
			captureBtnPress(view);
	}
}
