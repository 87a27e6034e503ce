/*
 * Drives auto-capture through App. The first click on the capture button starts capture. Each
 * frame handed to the camera is added to Main.frames only if it passes the blur threshold set by
 * the sensitivity preference and, where enabled, face or smile detection. A second click ends
 * capture and opens the preview. Test frames come from App.stripes, App.face and App.faceSideways,
 * whose Laplacian figures are listed there.
 */
package com.sollero.autocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest
{
	/**
	 * Reads the centre pixel of a BitmapDrawable so that a view's current icon can be compared
	 * with a drawable resource. Any other drawable type throws ClassCastException.
	 */
	static int colour(Drawable drawable)
	{
		android.graphics.Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void autoCaptureKeepsSharpFramesAndStopsIntoPreview()
	{
		App app = App.start();
		Button capture = (Button) app.main.findViewById(R.id.CaptureBtn);
		app.click(R.id.CaptureBtn);
		assertTrue(app.main.isCapturing());
		// While capturing, the capture button's background shows the stop icon.
		assertEquals(colour(app.main.getDrawable(R.drawable.ic_stop_white_48dp)), colour(capture.getBackground()));

		app.frame(App.stripes(0, 255));
		assertEquals("1", capture.getText().toString());
		// A kept frame is stored as four-channel 640x480. Column 40 falls in the first light
		// stripe (255) and column 0 in a dark one (0).
		Mat kept = (Mat) Main.frames.get(0);
		assertEquals(CvType.CV_8UC4, kept.type());
		assertEquals(480, kept.rows());
		assertEquals(640, kept.cols());
		assertEquals(255, kept.get(0, 40)[0], 1);
		assertEquals(0, kept.get(0, 0)[0], 1);

		// The flat grey frame is dropped and the sharp one kept. frameNow skips the 610 ms wait,
		// so its frame arrives inside the 600 ms interval and is dropped, leaving the count at 2.
		app.frame(App.stripes(128, 128));
		app.frame(App.stripes(0, 255));
		app.frameNow(App.stripes(0, 255));
		assertEquals(2, Main.frames.size());
		assertEquals("2", capture.getText().toString());

		app.click(R.id.CaptureBtn);
		assertFalse(app.main.isCapturing());
		assertTrue(app.showing() instanceof FramePreviewFragment);
		assertEquals(2, Main.frames.size());
	}

	@Test
	public void blurThresholdFollowsStoredSensitivity()
	{
		// At sensitivity 100 the threshold is 5.7, above the 5.4 of stripes (128, 153), so nothing
		// is kept.
		App.setPreference(R.string.pref_key_sensitivity, 100);
		App app = App.start();
		app.click(R.id.CaptureBtn);
		app.frame(App.stripes(128, 153));
		assertEquals(0, Main.frames.size());

		// 0 keeps what 50, the default, drops
		App.setPreference(R.string.pref_key_sensitivity, 0);
		// Rebuilding the camera screen makes the newly stored sensitivity of 0 (threshold 1.9)
		// take effect, so the 3.2 frame is kept.
		app.main.showCameraMode();
		App.idle();
		app.click(R.id.CaptureBtn);
		app.frame(App.stripes(128, 143));
		assertEquals(1, Main.frames.size());
	}

	@Test
	public void outOfRangeSensitivityFallsBackToTheDefault()
	{
		// A stored 150 is out of range, so the default of 50 and its threshold of 3.8 apply: the
		// 3.2 frame is dropped and the 5.4 frame is kept.
		App.setPreference(R.string.pref_key_sensitivity, 150);
		App app = App.start();
		app.click(R.id.CaptureBtn);
		app.frame(App.stripes(128, 143));
		app.frame(App.stripes(128, 153));
		assertEquals(1, Main.frames.size());
		// the kept frame is the second: its light stripes, Y 153, are 159 in RGBA
		assertEquals(159, ((Mat) Main.frames.get(0)).get(0, 40)[0], 1);
	}

	@Test
	public void faceDetectionKeepsOnlyFramesWithAFace()
	{
		App app = App.start();
		// Stored after start but before capture begins, and still honoured.
		App.setPreference(R.string.pref_key_face_detection, true);
		app.click(R.id.CaptureBtn);
		app.frame(App.stripes(0, 255));
		assertEquals(0, Main.frames.size());
		app.frame(App.face());
		assertEquals(1, Main.frames.size());
		// with no sensor event the roll is 0 and the frame is transposed: a face on its side is lost
		app.frame(App.faceSideways());
		assertEquals(1, Main.frames.size());
	}

	@Test
	public void rollNearNinetyTakesTheFrameAsItIs()
	{
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(rotation);
		App app = App.start();
		App.setPreference(R.string.pref_key_face_detection, true);

		// turned -90 degrees about the device's y axis: roll 89.5
		shadowOf(sensors).sendSensorEventToListeners(
			SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] {0, -0.7071f, 0, 0.7071f, 0}).build());
		// Reads the roll that Main derived from the rotation-vector event.
		assertEquals(89.5, app.main.getOrientationAngle(), 0.5);

		app.click(R.id.CaptureBtn);
		app.frame(App.face());
		// With roll near 90 the frame is taken without transposing, so the upright-held portrait
		// is missed and the sideways one is found.
		assertEquals(0, Main.frames.size());
		app.frame(App.faceSideways());
		assertEquals(1, Main.frames.size());
	}

	@Test
	public void smileDetectionWinsOverFaceDetection()
	{
		App app = App.start();
		App.setPreference(R.string.pref_key_face_detection, true);
		App.setPreference(R.string.pref_key_smile_detection, true);
		app.click(R.id.CaptureBtn);
		// Stripes hold neither a face nor a smile, so the frame is dropped.
		app.frame(App.stripes(0, 255));
		assertEquals(0, Main.frames.size());
		// the smile cascade fires on the transposed sideways portrait, where no face is found
		app.frame(App.faceSideways());
		assertEquals(1, Main.frames.size());
	}
}
