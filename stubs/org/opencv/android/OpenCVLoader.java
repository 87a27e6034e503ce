/*
 * Stand-in for OpenCV's Android loader, which no served package runs on a JVM: it loads the real
 * native library that the org.openpnp:opencv package ships.
 */
package org.opencv.android;

public class OpenCVLoader
{
	/**
	 * True when the native library is loaded.
	 */
	public static boolean initDebug()
	{
		try
		{
			nu.pattern.OpenCV.loadLocally();
			return true;
		}
		catch (Throwable e)
		{
			return false;
		}
	}
}
