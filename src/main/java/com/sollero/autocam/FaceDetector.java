/*
 * Loads two OpenCV Haar cascades from raw app resources, one for faces and one for smiles, and
 * answers whether an image contains any match. The constructor copies each resource to a file,
 * builds a CascadeClassifier from it and keeps both. detectFaces and detectSmiles then run
 * detectMultiScale into one shared MatOfRect, so each call overwrites the detections of the
 * previous call.
 */
package com.sollero.autocam;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.objdetect.CascadeClassifier;

public class FaceDetector {
    CascadeClassifier faceCascade;
    CascadeClassifier smileCascade;
    MatOfRect detections;

    public FaceDetector(Activity activity)
    {
        detections = new MatOfRect();
        faceCascade = loadCascade(activity, R.raw.haarcascade_frontalface_alt2);
        smileCascade = loadCascade(activity, R.raw.haarcascade_smile);
    }

    //TODO: do this one time in onCreate and cache stream in app for future loads
    private CascadeClassifier loadCascade(Activity activity, int cascadeResource)
    {
        CascadeClassifier cascade = null;

        try {
            // CascadeClassifier loads from a file path, so the raw resource is first copied into a
            // private app directory.
            InputStream is = activity.getResources().openRawResource(cascadeResource);
            File cascadeDir = activity.getDir("cascade", Context.MODE_PRIVATE);
            // Both cascades reuse this file name; the loads run one after the other and the file
            // is deleted after each, so their contents do not mix.
            File cascadeFile = new File(cascadeDir, "cascade.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            is.close();
            os.close();

            Log.v("loadCascade", cascadeFile.getAbsolutePath() + ", " + cascadeFile.getPath());
            cascade = new CascadeClassifier(cascadeFile.getAbsolutePath());
            // An empty classifier means the copied file could not be parsed; null is returned and
            // the copied file is left in place.
            if (cascade.empty()) {
                Log.v("loadCascade", "--(!)Error loading cascade\n");
                return null;
            } else
                Log.v("loadCascade", "Loaded cascade classifier from " + cascadeFile.getAbsolutePath());

            // The classifier already holds the cascade in memory, so the temporary file and its
            // directory are no longer needed.
            cascadeFile.delete();
            cascadeDir.delete();
        } catch (IOException e) {
            e.printStackTrace();
            cascade = null;
            Log.v("loadCascade", "Failed to load cascade. Exception thrown: " + e);
        }

        return cascade; // Might not be safe, loadCascade could return null when it fails
    }

    public boolean detectFaces(Mat img)
    {
        faceCascade.detectMultiScale(img, detections);
        // rows() counts the rectangles found, so zero means no match.
        return detections.rows() > 0;
    }

    public boolean detectSmiles(Mat img)
    {
        smileCascade.detectMultiScale(img, detections);
        return detections.rows() > 0;
    }
}
