/*
 * Decides whether a grayscale frame is blurry: it takes the frame's Laplacian, measures that
 * result's standard deviation with meanStdDev, and compares it against blurThreshold. The
 * constructor sets both thresholds from the default sensitivity in resources. A later
 * setSensitivity call replaces them.
 */
package com.sollero.autocam;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class BlurDetector
{
	public boolean isBlurry(Mat frame)
	{
		Mat blurredFrame = new Mat();

		// A signed floating-point depth keeps the negative Laplacian responses that an unsigned
		// 8-bit result would clip, and those responses count toward the deviation.
		Imgproc.Laplacian(frame, blurredFrame, org.opencv.core.CvType.CV_64F);

		org.opencv.core.MatOfDouble sd = new org.opencv.core.MatOfDouble();
		org.opencv.core.MatOfDouble mean = new org.opencv.core.MatOfDouble();
		Core.meanStdDev(blurredFrame, mean, sd);
		// sd holds one deviation per channel and only the first is read, which for a
		// single-channel gray frame is the whole answer.
		double dev = sd.get(0, 0)[0];

		Log.v("blurriness", Double.toString(dev));
		// a deviation below the threshold counts as blurry
		if (dev < blurThreshold)
			return true;
		else
			return false;
	}

	double lowThreshold;
	double blurThreshold;

	org.opencv.core.MatOfInt zeroChannel = new org.opencv.core.MatOfInt(0);
	Mat blurredFrame = new Mat();
	Mat grayFrame = new Mat();
	Mat laplacianFrame = new Mat();
	Mat workFrame = new Mat();
	List history = new ArrayList();

	org.opencv.core.MatOfInt histSize = new org.opencv.core.MatOfInt(256);
	org.opencv.core.MatOfFloat histRange = new org.opencv.core.MatOfFloat(0f, 256f);

	public void setSensitivity(int sensitivity)
	{
		// Integer sensitivity divided by a double gives a fractional scale: 50 gives 1.0, 0 gives
		// 0.5, 100 gives 1.5; isBlurry compares against blurThreshold, which is derived here from
		// Constants.sharpnessThreshold.
		double scale = (sensitivity + 50) / 100.00;
		lowThreshold = Constants.blurThreshold * scale;
		blurThreshold = Constants.sharpnessThreshold * scale;
	}

	public BlurDetector(Context context)
	{
		setSensitivity(context.getResources().getInteger(R.integer.sensitivitySliderDefaultValue));
	}
}
