/*
 * Stand-in for OpenCV's camera bridge view: connects a camera, hands each of its frames to the
 * listener and tells it when the view starts and stops. Drawing the returned frame on the surface
 * is the renderer's part and is not rebuilt here.
 */
package org.opencv.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase extends SurfaceView
{
	public interface CvCameraViewListener2
	{
		void onCameraViewStarted(int width, int height);
		void onCameraViewStopped();
		Mat onCameraFrame(CvCameraViewFrame inputFrame);
	}

	public interface CvCameraViewFrame
	{
		Mat rgba();
		Mat gray();
	}

	protected int mCameraIndex = 0;
	/**
	 * Largest frame size to ask the camera for; 0 leaves the camera's own.
	 */
	protected int mMaxWidth;
	protected int mMaxHeight;
	private CvCameraViewListener2 mListener;

	public CameraBridgeViewBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setCameraIndex(int cameraIndex)
	{
		mCameraIndex = cameraIndex;
	}

	public void setCvCameraViewListener(CvCameraViewListener2 listener)
	{
		mListener = listener;
	}

	/**
	 * Connects the camera at the view's size and tells the listener that it started.
	 */
	public void enableView()
	{
		if (connectCamera(getWidth(), getHeight()) && mListener != null)
			mListener.onCameraViewStarted(getWidth(), getHeight());
	}

	public void disableView()
	{
		disconnectCamera();
		if (mListener != null)
			mListener.onCameraViewStopped();
	}

	protected abstract boolean connectCamera(int width, int height);

	protected abstract void disconnectCamera();

	protected void deliverAndDrawFrame(CvCameraViewFrame frame)
	{
		if (mListener != null)
			mListener.onCameraFrame(frame);
	}
}
