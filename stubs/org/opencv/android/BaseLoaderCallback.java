/*
 * Stand-in for OpenCV's Android loader callback: status 0 is success and is handled by the
 * subclass; any other status is logged.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public class BaseLoaderCallback
{
	public BaseLoaderCallback(Context context)
	{
	}

	public void onManagerConnected(int status)
	{
		if (status != 0)
			Log.e("OpenCVLoader", "OpenCV could not be loaded, status " + status);
	}
}
