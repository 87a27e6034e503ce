package com.sollero.autocam;

import android.util.Log;

import org.opencv.core.Mat;

/**
 * Runs on a background thread and saves each selected frame, rotated by FrameSaver.processFrame,
 * as a JPEG named from the fragment's time stamp and the frame's position. After each successful
 * save it posts a progress update to the UI thread, and the first failure stops the loop. It then
 * hands the result text to SaveFramesTask for display.
 */
class SaveFramesRunnable implements Runnable {
    final FrameSaver saver;

    SaveFramesRunnable(FrameSaver frameSaver) {
        saver = frameSaver;
    }

    @Override
    public void run() {
        String resultStr = "";
        // Held as a double so the ratio below is not cut to zero by integer division; for example,
        // with 4 selected, the first frame gives 100 * (1 / 4.0) = 25.
        double totalFrames = saver.selectedCount();
        int frameNum = 0;
        Main main = saver.owner.getMainActivity();

        for (int pos : saver.owner.selectedPositions) {

            ++frameNum;

            // Show progress
            saver.owner.saveProgress = (int) (100 * (frameNum / totalFrames));
            Log.d("PROGRESS", "Selected: " + Double.toString(totalFrames) + ", "
                    + "pos: " + Integer.toString(pos) + ". Progress: " + Integer.toString(saver.owner.saveProgress));

            // A false result ends the loop at once, so frames after a failed one are not
            // attempted.
            if (saver.saveMat(

                    saver.processFrame(
                            (Mat) main.frames.get(pos)
                    ),
                    "IMG_" + saver.owner.fileStamp + "_" + Integer.toString(pos)
            ))
            {
                // Show progress task async
                saver.owner.handler.post(new SaveProgressRunnable(this));
            }
            else
            {
                resultStr = "Could not save images";
                break;
            }
        }

        if (resultStr.isEmpty())
        {
            resultStr = "Images successfully saved";
        }

        // Both array entries hold the same text, and SaveFramesTask uses only the first.
        new SaveFramesTask(saver.owner).execute(new String[]{resultStr, resultStr});
    }
}
