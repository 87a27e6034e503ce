/*
 * Extends OpenCV's JavaCameraView and works on the underlying Camera through its Parameters.
 * initializeCamera first runs the parent setup, then sets the display orientation to 90 plus the
 * orientation preference and applies the flash preference. A two-finger move steps zoom by one
 * level per event, compared with the previous pinch distance. Apart from getNumberOfCameras and
 * getFlashState, the methods use mCamera without a null check, so they rely on a connected camera.
 */
package com.sollero.autocam;

import android.content.Context;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Camera view that adds pinch zoom, flash, color effects and preview resolution, working on
 * Camera.Parameters through mCamera.
 */
public class MyCameraView extends org.opencv.android.JavaCameraView
{	
	/**
	 * The distance at the last pointer-down or move event, compared on each move to choose the
	 * zoom direction.
	 */
	private double lastPinchDistance;
	
	private double getPinchSpacing(MotionEvent event)
	{
		float x, y;
		// Only the first two pointers are used, and their straight-line distance is returned.
		x = event.getX(0) - event.getX(1);
		y = event.getY(0) - event.getY(1);
		return Math.sqrt(y*y + x*x);
	}
	
	private void adjustZoom(MotionEvent event, Camera.Parameters params)
	{
		double currentPinchDistance;
		int maxZoom = params.getMaxZoom();
		int newZoom, currentZoom;

		currentZoom = params.getZoom();
		currentPinchDistance = getPinchSpacing(event);
		
		// Example: last distance 200, now 210, zoom 5 of max 10 gives 6; any change steps exactly
		// one level, clamped to 0..maxZoom.
		if (currentPinchDistance > lastPinchDistance)
		{
			if (currentZoom < maxZoom)
				newZoom = currentZoom + 1;
			else
				newZoom = currentZoom;
		}
		else if (currentPinchDistance < lastPinchDistance)
		{
			if (currentZoom > 0 )
				newZoom = currentZoom - 1;
			else
				newZoom = currentZoom;

		}
		else
			newZoom = currentZoom;

		// Stored on every move, so the next move compares against this event, not the start of the
		// pinch.
		lastPinchDistance = currentPinchDistance;
		params.setZoom(newZoom);
		mCamera.setParameters(params);
	}
	
	public MyCameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	protected void setCameraOrientation(Camera camera, int degrees)
	{
		try
		{
			Class<?> c = camera.getClass();
			// Called by reflection; if the lookup or the call throws, the exception is swallowed
			// and orientation stays as it was.
			Method method = c.getMethod("setDisplayOrientation", new Class[] { int.class });
			if (method != null)
				method.invoke(camera, degrees);
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	protected boolean initializeCamera(int width, int height)
	{
		boolean result = super.initializeCamera(width, height);
		int degrees = 90;
		// The preference is stored as a string, so "90" gives 180 degrees; a non-numeric value
		// makes parseInt throw here.
		int orientationOffset = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString(getContext().getString(R.string.pref_key_orientation), "0"));
		degrees += orientationOffset; 
		try
		{
			setCameraOrientation(mCamera, degrees);
		}
		catch (Exception e)
		{
		}
		// Applied on every camera initialization, so switching cameras re-applies the flash
		// preference.
		setFlash(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(getContext().getString(R.string.pref_key_flash), false));
		return result;
	}
	
	public String getEffect()
	{
		return mCamera.getParameters().getColorEffect();
	}
	
	public List getEffectList()
	{
		return mCamera.getParameters().getSupportedColorEffects();
	}
	
	/**
	 * False when mCamera is null. Otherwise any mode other than "off", torch included, counts as on.
	 */
	public boolean getFlashState()
	{
		boolean flashFlag;
		flashFlag = false;
		if (mCamera != null)
			{
				flashFlag = !"off".equals(mCamera.getParameters().getFlashMode());
			}
		return flashFlag;
	}
	
	public int getNumberOfCameras()
	{
		return Camera.getNumberOfCameras();
	}

	public Camera.Size getResolution()
	{
		return mCamera.getParameters().getPreviewSize();
	}
	
	public List getResolutionList()
	{
		return mCamera.getParameters().getSupportedPreviewSizes();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean processed = true;
		int action;
		int pointerCount;
		// Parameters are fetched before the pointer count is checked, so every touch event needs
		// mCamera.
		Camera.Parameters params = mCamera.getParameters();
		
		action = event.getActionMasked();
		pointerCount = event.getPointerCount();
		
		if (pointerCount > 1)
		{
			// Pointer-down sets the baseline; a move cancels autofocus and steps zoom only if zoom
			// is supported. Single-pointer events go to the parent, and multi-pointer events
			// always return true.
			if(action == MotionEvent.ACTION_POINTER_DOWN)
				lastPinchDistance = getPinchSpacing(event);
			else if (action == MotionEvent.ACTION_MOVE)
			{
				if (params.isZoomSupported())
				{
					mCamera.cancelAutoFocus();
					adjustZoom(event, params);
				}
			}
		}
		else
			processed = super.onTouchEvent(event);
		
		return processed; 
	}
	
	public void setEffect(String effect)
	{
		Camera.Parameters params = mCamera.getParameters();
		params.setColorEffect(effect);
		mCamera.setParameters(params);
	}
	
	public void setFlash(boolean flashFlag)
	{
		Camera.Parameters params;
		if (flashFlag)
		{
			// Torch mode is used for on; if setParameters throws, the failure is only logged and
			// the camera keeps its previous mode.
			params = mCamera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			try
			{
				mCamera.setParameters(params);
			}
			catch (Exception e)
			{
				Log.d("SetFlashException", "Caught exception while turning on flash. Is the front camera being used?");
			}
		}
		else
		{
			params = mCamera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			try
			{
				mCamera.setParameters(params);
			}
			catch(Exception e)
			{
				Log.e("SetFlashError", "Caught exception while turning on flash. " + e.toString());
			}
		}
	}
	
	/**
	 * The new size is assigned between disconnectCamera() and connectCamera(), and connectCamera() gets the view's current dimensions.
	 */
	public void setResolution(Camera.Size resolution)
	{
		// mMaxWidth and mMaxHeight cap the frame size the parent picks when it reconnects.
		disconnectCamera();
		mMaxHeight = resolution.height;
		mMaxWidth = resolution.width;
		connectCamera(getWidth(), getHeight());
	}
}
