/*
 * Global mutable settings read across the app: sharpness and blur thresholds, the default and
 * alternate camera indices, and the photo output folder under DCIM.
 */
package com.sollero.autocam;

import android.os.Environment;

public class Constants {
    public static double sharpnessThreshold = 3.8;
    public static double blurThreshold = 5.0;
    public static int defaultCameraIndex = 0;
    public static int alternateCameraIndex = 1;
    public static String photoSaveDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/camera";
}
