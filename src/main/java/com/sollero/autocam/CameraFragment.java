/*
 * Runs the camera preview and, while capturing is on, keeps frames that pass a blur check and an
 * optional smile or face check. Each frame reaches onCameraFrame. Once the interval has passed,
 * its gray version is tested, and for detection it is rotated by the roll angle that Main
 * supplies. A passing RGBA frame goes to the FrameHolder activity, and ShotCountTask shows the new
 * count on the capture button. onAttach must run before onCreate and onResume, which use
 * frameHolder and blurDetector; onResume finds the camera view, enables it through the loader
 * callback and applies the sensitivity preference.
 */
package com.sollero.autocam;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class CameraFragment extends Fragment implements org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2
{
	static {
		// Loads the OpenCV native libraries once, when the class is first loaded; a failure is
		// only logged.
		if (!org.opencv.android.OpenCVLoader.initDebug())
			Log.d("Error", "OpenCV not loaded");
		else
			Log.d("Error", "OpenCV loaded");
	}

	private Orientation orientationFromAngle(float angle)
	{
		Orientation result;

		// Angles are degrees of roll, and the bounds are exclusive: exactly 45, -45, 135 or -135,
		// and anything beyond ±135, all fall to BOTTOM_SIDE_UP (for example 45 gives
		// BOTTOM_SIDE_UP, 90 gives RIGHT_SIDE_UP).
		if (angle > -45 && angle < 45)
			result = Orientation.TOP_SIDE_UP;
		else if (angle > 45 && angle < 135)
			result = Orientation.RIGHT_SIDE_UP;
		else if (angle < -45 && angle > -135)
			result = Orientation.LEFT_SIDE_UP;
		else
			result = Orientation.BOTTOM_SIDE_UP;

		return result;
	}

	private boolean detectTarget(Mat frame)
	{
		// Starts true so that with both detection preferences off every non-blurry frame passes;
		// when both are on, only smile detection runs.
		boolean result = true;

		if (isPreferenceEnabled(R.string.pref_key_smile_detection))
		{
			result &= detector.detectSmiles(rotateFrame(frame, getMainActivity().getOrientationAngle()));
		}
		else
			if (isPreferenceEnabled(R.string.pref_key_face_detection))
			{
				result &= detector.detectFaces(rotateFrame(frame, getMainActivity().getOrientationAngle()));
			}

		return result;
	}

	private FaceDetector detector;
	private BlurDetector blurDetector;

	/**
	 * Built during field initialization, before the fragment is attached; it is only ever called
	 * with status 0, whose path uses the fragment's cameraView rather than the context.
	 */
	private org.opencv.android.BaseLoaderCallback loaderCallback = new CameraLoaderCallback(this, getActivity());
	Mat currentFrame;

	FrameHolder frameHolder;
	MyCameraView cameraView;
	boolean capturing = false;
	/**
	 * Starts at 0x0 so the first rotateFrame call finds a size mismatch and allocates a buffer of
	 * the right shape.
	 */
	org.opencv.core.Size frameSize = new org.opencv.core.Size(0, 0);
	Mat rotatedFrame = new Mat(frameSize, org.opencv.core.CvType.CV_8UC4);
	/**
	 * With lastCaptureTime starting at 0, the first interval check after capturing begins passes
	 * at once.
	 */
	int captureIntervalMs = 600;
	long lastCaptureTime;

	private boolean isPreferenceEnabled(int prefId)
	{
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(getActivity().getString(prefId), false);
	}

	private Main getMainActivity()
	{
		return ((Main) getActivity());
	}

	private void stopCapturing()
	{
		capturing = false;
		frameHolder.showFramePreview();
	}

	@Override
	public void onCameraViewStarted(int width, int height)
	{
	}

	@Override
	public void onCameraViewStopped()
	{
	}

	@Override
	public Mat onCameraFrame(org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame inputFrame)
	{
		// The displayed and stored frame comes from rgba(), while the checks run on gray().
		currentFrame = inputFrame.rgba();

		if (capturing)
		{
			// The timer resets whenever this check passes, even if the frame is then rejected, so
			// at most one frame per 600 ms is evaluated.
			if (isIntervalElapsed(captureIntervalMs))
			{
				Mat workFrame = inputFrame.gray();
				boolean blurry = blurDetector.isBlurry(workFrame);
				if (!blurry)
					if (detectTarget(workFrame))
					{
						// The count is read before adding, so frameCount + 1 is the new total:
						// with 3 frames stored the button shows 4.
						int frameCount = frameHolder.getFrameCount();
						// Main stores a clone, so the rgba Mat returned for display can keep being
						// reused by the camera view.
						frameHolder.addFrame(currentFrame);

						(new ShotCountTask(this)).execute(frameCount + 1, frameCount + 1);
					}
			}
		}
		// The RGBA frame is returned unchanged, so the preview shows every frame whether or not it
		// was kept.
		return currentFrame;
	}

	public void showCountdown(int countdown)
	{
		// The capture button also serves as the shot counter; the null check skips the update when
		// the button is not in the current layout.
		Button countText = (Button) getActivity().findViewById(R.id.CaptureBtn);
		if (countText != null)
			countText.setText(Integer.toString(countdown));
	}

	/**
	 * Reuses rotatedFrame and reallocates it only when its size does not match. Top/bottom want
	 * swapped rows()/cols(); left/right want them equal.
	 */
	private Mat rotateFrame(Mat frame, float angle)
	{
		// Rotation picks a target shape from the orientation, then fills it, then applies a
		// vertical flip that depends on which camera is active.
		Orientation orientation = orientationFromAngle(angle);
		if ((orientation == Orientation.TOP_SIDE_UP) || (orientation == Orientation.BOTTOM_SIDE_UP))
		{
			// Size takes width then height, so a frame of 480 rows by 640 cols gets a target of
			// 640 rows by 480 cols.
			if ((rotatedFrame.cols() != frame.rows()) || (rotatedFrame.rows() != frame.cols()))
			{
				frameSize.height = frame.cols();
				frameSize.width = frame.rows();
				rotatedFrame = new Mat(frameSize, org.opencv.core.CvType.CV_8UC4);
			}
		}
		else
			if ((orientation == Orientation.RIGHT_SIDE_UP) || (orientation == Orientation.LEFT_SIDE_UP))
			{
				if ((rotatedFrame.rows() != frame.rows()) || (rotatedFrame.cols() != frame.cols()))
				{
					frameSize.height = frame.rows();
					frameSize.width = frame.cols();
					rotatedFrame = new Mat(frameSize, org.opencv.core.CvType.CV_8UC4);
				}
			}

		// For RIGHT_SIDE_UP rotatedFrame becomes the input Mat itself, so a flip below changes the
		// input and the next call's size check compares against it.
		if (orientation == Orientation.TOP_SIDE_UP)
			Core.transpose(frame, rotatedFrame);
		else
			if (orientation == Orientation.RIGHT_SIDE_UP)
				rotatedFrame = frame;
			else
				if (orientation == Orientation.LEFT_SIDE_UP)
					Core.flip(frame, rotatedFrame, 0);

		// Flip code 0 flips around the x-axis; BOTTOM_SIDE_UP flips unless the alternate camera is
		// active, while the other orientations flip only for the alternate camera.
		if (orientation == Orientation.BOTTOM_SIDE_UP)
		{
			Core.transpose(frame, rotatedFrame);
			if (getMainActivity().getCameraIndex() != Constants.alternateCameraIndex)
				Core.flip(rotatedFrame, rotatedFrame, 0);
		}
		else
		{
			if (getMainActivity().getCameraIndex() == Constants.alternateCameraIndex)
				Core.flip(rotatedFrame, rotatedFrame, 0);
		}

		return rotatedFrame;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		View layout;
		layout = inflater.inflate(R.layout.fragment_camera, container, false);
		// Adds the keep-screen-on flag to the activity window when the view is created.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		return layout;
	}

	public boolean isCapturing()
	{
		return capturing;
	}

	public boolean isIntervalElapsed(long ms)
	{
		boolean result = false;

		// The comparison is strict, so exactly ms milliseconds is not enough; a pass also restarts
		// the timer as a side effect.
		if ((System.currentTimeMillis() - lastCaptureTime) > ms)
		{
			lastCaptureTime = System.currentTimeMillis();
			result = true;
		}

		return result;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast requires the host activity to implement FrameHolder, otherwise it throws
		// ClassCastException.
		frameHolder = (FrameHolder) activity;
		blurDetector = new BlurDetector(this.getActivity());
		detector = new FaceDetector(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Frames live in a static list in Main, so any left from an earlier capture are freed
		// whenever a new camera fragment is created.
		frameHolder.releaseFrames();

		if (getActivity().getActionBar() != null)
			getActivity().getActionBar().hide();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (cameraView != null)
			cameraView.disableView();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (cameraView != null)
			cameraView.disableView();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Looked up on every resume, because each showCameraMode call rebuilds the content view
		// and creates a new fragment.
		cameraView = (MyCameraView) getActivity().findViewById(R.id.CameraView);

		if (cameraView != null)
		{
			cameraView.setCvCameraViewListener(this);
			updateSwitchIcon();
			updateCaptureButton();
		}
		else
			Log.e("openCvCameraView status", "mOpenCvCameraView not found");

		// cameraView must be looked up before this call, because status 0 calls enableView() on it.
		loaderCallback.onManagerConnected(0);

		// Moves to the alternate camera only when the device reports more than one; the index is
		// set while the view is disabled.
		if (getMainActivity().getCameraIndex() == Constants.alternateCameraIndex && cameraView != null)
		{
			if (cameraView.getNumberOfCameras() > 1)
			{
				cameraView.disableView();
				cameraView.setCameraIndex(Constants.alternateCameraIndex);
				cameraView.enableView();
			}
		}

		int sensitivity =
			PreferenceManager.getDefaultSharedPreferences(getActivity())
				.getInt(
					getString(R.string.pref_key_sensitivity),
					getResources().getInteger(R.integer.sensitivitySliderDefaultValue));

		// A stored value outside the slider's min and max resource range is replaced by the
		// default before it reaches the detector.
		if ((sensitivity < getResources().getInteger(R.integer.sensitivitySliderMinValue))
			|| (sensitivity > getResources().getInteger(R.integer.sensitivitySliderMaxValue)))
		{
			sensitivity = getResources().getInteger(R.integer.sensitivitySliderDefaultValue);
			Log.e("ERROR", String.format("sensitivity %d is not valid and has been set to its default value", sensitivity));
		}
		blurDetector.setSensitivity(sensitivity);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}

	public void updateSwitchIcon()
	{
		try
		{
			// Any exception here, such as a missing button view, is swallowed and the icon is left
			// unchanged.
			ImageButton switchCamera = (ImageButton) getActivity().findViewById(R.id.SwitchCamera);
			if (getMainActivity().getCameraIndex() == Constants.defaultCameraIndex)
				switchCamera.setImageResource(R.drawable.ic_camera_front_white_36dp);
			else
				switchCamera.setImageResource(R.drawable.ic_camera_rear_white_36dp);
		}
		catch (Exception e)
		{
		}
	}

	public void updateCaptureButton()
	{
		try
		{
			Button captureShot = (Button) getActivity().findViewById(R.id.CaptureBtn);
			if (!capturing)
				captureShot.setBackgroundResource(R.drawable.ic_camera_white_48dp);
			else
				captureShot.setBackgroundResource(R.drawable.ic_stop_white_48dp);
		}
		catch (Exception e)
		{
		}
	}

	public void captureBtnPress(View view)
	{
		// Turning capture off also leaves the camera screen, because stopCapturing shows the frame
		// preview.
		if (!capturing)
			capturing = true;
		else
			stopCapturing();
	}
}
