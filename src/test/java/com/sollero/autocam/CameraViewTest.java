/*
 * Checks MyCameraView's pinch zoom, flash, colour effect, resolution and camera count against the
 * Robolectric camera that App opened. Pinch events are built by hand with both pointers on the
 * same row, so only their horizontal spacing changes. After each move the zoom is read back from
 * the camera parameters.
 */
package com.sollero.autocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraViewTest
{
	/**
	 * A touch with two fingers spacing apart horizontally.
	 */
	static MotionEvent pinch(int action, float spacing)
	{
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = 100;
		at[1].x = 100 + spacing;
		long now = SystemClock.uptimeMillis();
		// Two pointers, no meta or button state, precision 1 on both axes, and device, edge flags,
		// source and flags all 0; both pointers sit at y 0.
		return MotionEvent.obtain(now, now, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static int pinchTo(MyCameraView view, Camera camera, float spacing)
	{
		// The view must report each pinch move as consumed.
		assertTrue(view.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, spacing)));
		return camera.getParameters().getZoom();
	}

	@Test
	public void pinchStepsZoomOneAtATimeWithinItsRange()
	{
		App app = App.start();
		MyCameraView view = app.cameraView();
		Camera camera = app.camera();
		Camera.Parameters params = camera.getParameters();
		// These values make zoom supported, with one ratio for each level from 0 to 10.
		params.set("zoom-supported", "true");
		params.set("max-zoom", 10);
		params.set("zoom-ratios", "100,110,120,130,140,150,160,170,180,190,200");
		params.setZoom(9);
		camera.setParameters(params);

		// the second finger down, as pointer 1
		view.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300));
		// The spacing has been 300 since the second finger went down. Closing to 200 steps the
		// zoom down once, from 9 to 8. Widening to 400 steps it up only once, to 9. Holding 400
		// changes nothing. At 500 the zoom reaches max-zoom 10, and 600 cannot go past it.
		assertEquals(8, pinchTo(view, camera, 200));
		assertEquals(9, pinchTo(view, camera, 400));
		assertEquals(9, pinchTo(view, camera, 400));
		assertEquals(10, pinchTo(view, camera, 500));
		assertEquals(10, pinchTo(view, camera, 600));

		params = camera.getParameters();
		params.setZoom(0);
		camera.setParameters(params);
		// From 600 down to 100 the zoom would step down, but it is already at 0 and stays there.
		assertEquals(0, pinchTo(view, camera, 100));

		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0);
		// A single-finger touch is not consumed, so it falls through to other handlers.
		assertFalse(view.dispatchTouchEvent(tap));
	}

	@Test
	public void pinchLeavesZoomAloneWhereItIsUnsupported()
	{
		App app = App.start();
		// With no zoom-supported parameter set, a pinch leaves the zoom at its starting value of
		// 0.
		app.cameraView().dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN, 100));
		assertEquals(0, pinchTo(app.cameraView(), app.camera(), 300));
	}

	@Test
	public void flashEffectResolutionAndCameraCount()
	{
		App app = App.start();
		MyCameraView view = app.cameraView();
		assertEquals(2, view.getNumberOfCameras());

		view.setFlash(true);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, app.camera().getParameters().getFlashMode());
		assertTrue(view.getFlashState());
		view.setFlash(false);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, app.camera().getParameters().getFlashMode());
		assertFalse(view.getFlashState());

		Camera.Parameters params = app.camera().getParameters();
		params.set("effect-values", "none,mono,sepia");
		app.camera().setParameters(params);
		assertEquals(Arrays.asList("none", "mono", "sepia"), view.getEffectList());
		view.setEffect("sepia");
		assertEquals("sepia", view.getEffect());

		List<Camera.Size> sizes = view.getResolutionList();
		assertEquals(2, sizes.size());
		Camera before = app.camera();
		Camera.Size small = sizes.get(0).width < sizes.get(1).width ? sizes.get(0) : sizes.get(1);
		view.setResolution(small);
		assertTrue(before != app.camera());
		assertEquals(small, view.getResolution());
	}
}
