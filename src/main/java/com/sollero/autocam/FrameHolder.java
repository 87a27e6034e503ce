/*
 * The contract the camera fragment uses, through its host activity, to store, count, preview and
 * free frames.
 */
package com.sollero.autocam;

import org.opencv.core.Mat;

public interface FrameHolder
{
    int getFrameCount();
	void addFrame(Mat frame);
	void showFramePreview();
	void releaseFrames();
}
