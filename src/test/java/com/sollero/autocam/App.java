package com.sollero.autocam;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.function.BooleanSupplier;

import org.opencv.android.JavaCameraView;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Drives Main in Robolectric as a user does: a device with two cameras whose 640x480 preview
 * frames are handed to the camera that the view opened.
 */
class App
{
	final ActivityController<Main> controller;
	final Main main;

	App(int cameras)
	{
		for (int i = 0; i < cameras; ++i)
			ShadowCamera.addCameraInfo(i, new Camera.CameraInfo());
		controller = Robolectric.buildActivity(Main.class);
		main = controller.get();
	}

	static App start()
	{
		return new App(2).setup();
	}

	App setup()
	{
		controller.setup();
		return this;
	}

	static void setPreference(int key, Object value)
	{
		android.content.SharedPreferences.Editor editor =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		String name = RuntimeEnvironment.getApplication().getString(key);
		if (value instanceof Boolean)
			editor.putBoolean(name, (Boolean) value);
		else if (value instanceof Integer)
			editor.putInt(name, (Integer) value);
		else
			editor.putString(name, (String) value);
		editor.commit();
	}

	CameraFragment cameraFragment()
	{
		return (CameraFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.main_mode_camera));
	}

	MyCameraView cameraView()
	{
		return (MyCameraView) main.findViewById(R.id.CameraView);
	}

	/**
	 * The camera that the view opened (JavaCameraView.mCamera).
	 */
	Camera camera()
	{
		try
		{
			java.lang.reflect.Field field = JavaCameraView.class.getDeclaredField("mCamera");
			field.setAccessible(true);
			return (Camera) field.get(cameraView());
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	void click(int id)
	{
		main.findViewById(id).performClick();
		idle();
	}

	/**
	 * Hands a gray picture to the camera as an NV21 frame, after the 600 ms capture interval.
	 */
	void frame(Mat gray)
	{
		sleep(610);
		byte[] nv21 = new byte[gray.rows() * gray.cols() * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		gray.get(0, 0, nv21);
		shadowOf(camera()).invokePreviewCallback(nv21);
		idle();
	}

	/**
	 * Idles the main looper until the condition holds, while tasks finish on their threads.
	 */
	static void await(BooleanSupplier condition)
	{
		for (int i = 0; i < 500 && !condition.getAsBoolean(); ++i)
		{
			sleep(10);
			idle();
		}
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Black and white stripes 40 px wide: sharp, with no face.
	 */
	static Mat stripes()
	{
		Mat frame = new Mat(480, 640, CvType.CV_8UC1, new Scalar(0));
		for (int x = 40; x < 640; x += 80)
			frame.colRange(x, x + 40).setTo(new Scalar(255));
		return frame;
	}

	static Mat flat()
	{
		return new Mat(480, 640, CvType.CV_8UC1, new Scalar(128));
	}

	/**
	 * The portrait upright in a 480x640 picture, turned 90 degrees counter-clockwise as a phone
	 * held upright gives it.
	 */
	static Mat face()
	{
		Mat upright = new Mat(640, 480, CvType.CV_8UC1, new Scalar(128));
		Mat portrait = Imgcodecs.imread(App.class.getResource("/mona.jpg").getPath(), Imgcodecs.IMREAD_GRAYSCALE);
		portrait.copyTo(upright.submat(78, 78 + portrait.rows(), 80, 80 + portrait.cols()));
		Mat turned = new Mat();
		Core.rotate(upright, turned, Core.ROTATE_90_COUNTERCLOCKWISE);
		return turned;
	}
}
