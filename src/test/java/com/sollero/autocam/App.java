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

	FramePreviewFragment preview()
	{
		return (FramePreviewFragment) main.getFragmentManager().findFragmentByTag(main.getString(R.string.main_mode_frame_preview));
	}

	/**
	 * Presses capture, hands the camera n sharp frames, presses capture again: the preview shows.
	 */
	App capture(int n)
	{
		click(R.id.CaptureBtn);
		for (int i = 0; i < n; ++i)
			frame(stripes(0, 255));
		click(R.id.CaptureBtn);
		return this;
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

	void back()
	{
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		idle();
	}

	android.app.Fragment showing()
	{
		return main.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/**
	 * Hands a gray picture to the camera as an NV21 frame, after the 600 ms capture interval.
	 */
	void frame(Mat gray)
	{
		sleep(610);
		frameNow(gray);
	}

	void frameNow(Mat gray)
	{
		byte[] nv21 = new byte[gray.rows() * gray.cols() * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		gray.get(0, 0, nv21);
		int before = Main.frames.size();
		shadowOf(camera()).invokePreviewCallback(nv21);
		idle();
		// A kept frame's count reaches the capture button from a task: wait for it.
		if (Main.frames.size() > before)
			await(() -> ((android.widget.Button) main.findViewById(R.id.CaptureBtn)).getText().toString().equals(Integer.toString(Main.frames.size())));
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
	 * Stripes 40 px wide, no face. Black and white (0, 255) are sharp (Laplacian deviation 55);
	 * (128, 143) gives 3.2 and (128, 153) 5.4, between the thresholds of sensitivity 0, 50 and
	 * 100 (1.9, 3.8, 5.7); (128, 128) is flat grey.
	 */
	static Mat stripes(int dark, int light)
	{
		Mat frame = new Mat(480, 640, CvType.CV_8UC1, new Scalar(dark));
		for (int x = 40; x < 640; x += 80)
			frame.colRange(x, x + 40).setTo(new Scalar(light));
		return frame;
	}

	/**
	 * The portrait upright in a 480x640 picture, turned 90 degrees counter-clockwise as a phone
	 * held upright gives it.
	 */
	static Mat face()
	{
		Mat upright = new Mat(640, 480, CvType.CV_8UC1, new Scalar(128));
		portrait().copyTo(upright.submat(78, 562, 80, 400));
		Mat turned = new Mat();
		Core.rotate(upright, turned, Core.ROTATE_90_COUNTERCLOCKWISE);
		return turned;
	}

	/**
	 * The portrait upright in the 640x480 frame, as the camera gives it with the phone on its side.
	 */
	static Mat faceSideways()
	{
		Mat frame = new Mat(480, 640, CvType.CV_8UC1, new Scalar(128));
		portrait().rowRange(2, 482).copyTo(frame.colRange(160, 480));
		return frame;
	}

	/**
	 * 320x484, one face.
	 */
	static Mat portrait()
	{
		return Imgcodecs.imread(App.class.getResource("/mona.jpg").getPath(), Imgcodecs.IMREAD_GRAYSCALE);
	}
}
