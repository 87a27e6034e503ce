/*
 * Stand-in for OpenCV's Android Mat/Bitmap bridge: copies the pixels for real.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.Mat;

public class Utils
{
	/**
	 * An RGBA Mat into an ARGB_8888 bitmap of the same size, whose bytes are laid out as RGBA.
	 */
	public static void matToBitmap(Mat mat, Bitmap bitmap)
	{
		byte[] pixels = new byte[(int) (mat.total() * mat.channels())];
		mat.get(0, 0, pixels);
		bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
	}
}
