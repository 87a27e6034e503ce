/*
 * Stand-in for OpenCV's camera view over android.hardware.Camera (the device, which Robolectric's
 * camera plays here): NV21 preview frames become RGBA and gray Mats for the listener.
 */
package org.opencv.android;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class JavaCameraView extends CameraBridgeViewBase implements Camera.PreviewCallback
{
	protected Camera mCamera;

	public JavaCameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Opens camera mCameraIndex, takes the largest supported preview size within mMaxWidth x
	 * mMaxHeight when they are set, and starts the preview with this view as its callback.
	 */
	protected boolean initializeCamera(int width, int height)
	{
		try
		{
			mCamera = Camera.open(mCameraIndex);
		}
		catch (RuntimeException e)
		{
			Log.e("JavaCameraView", "Camera " + mCameraIndex + " could not be opened: " + e);
			return false;
		}

		if (mMaxWidth > 0 && mMaxHeight > 0)
		{
			Camera.Parameters params = mCamera.getParameters();
			Camera.Size best = null;
			for (Camera.Size size : params.getSupportedPreviewSizes())
				if (size.width <= mMaxWidth && size.height <= mMaxHeight
					&& (best == null || size.width * size.height > best.width * best.height))
					best = size;
			if (best != null)
				params.setPreviewSize(best.width, best.height);
			mCamera.setParameters(params);
		}

		mCamera.setPreviewCallback(this);
		mCamera.startPreview();
		return true;
	}

	@Override
	protected boolean connectCamera(int width, int height)
	{
		return initializeCamera(width, height);
	}

	@Override
	protected void disconnectCamera()
	{
		if (mCamera != null)
		{
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Size size = camera.getParameters().getPreviewSize();
		JavaCameraFrame frame = new JavaCameraFrame(data, size.width, size.height);
		deliverAndDrawFrame(frame);
		frame.release();
	}

	/**
	 * An NV21 frame: its first height rows are the Y plane, the gray picture.
	 */
	private static class JavaCameraFrame implements CvCameraViewFrame
	{
		private final Mat mYuvFrameData;
		private final Mat mRgba = new Mat();
		private final int mWidth;
		private final int mHeight;

		JavaCameraFrame(byte[] data, int width, int height)
		{
			mWidth = width;
			mHeight = height;
			mYuvFrameData = new Mat(height + height / 2, width, CvType.CV_8UC1);
			mYuvFrameData.put(0, 0, data);
		}

		@Override
		public Mat rgba()
		{
			Imgproc.cvtColor(mYuvFrameData, mRgba, Imgproc.COLOR_YUV2RGBA_NV21, 4);
			return mRgba;
		}

		@Override
		public Mat gray()
		{
			return mYuvFrameData.submat(0, mHeight, 0, mWidth);
		}

		void release()
		{
			mRgba.release();
			mYuvFrameData.release();
		}
	}
}
