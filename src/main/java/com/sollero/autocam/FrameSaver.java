/*
 * Turns captured frames into upright images and writes the selected ones to storage as JPEG files.
 * processFrame rotates a frame into one Mat that is kept for reuse. The selection methods read and
 * change the owning fragment's list of positions. startSaving shows the progress bar and starts a
 * SaveFramesRunnable thread, which calls processFrame and saveMat for each selected position.
 */
package com.sollero.autocam;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

class FrameSaver {
    final FramePreviewFragment owner;
    /**
     * Output of processFrame, reused across calls; each call overwrites the last result, so
     * callers must use it before calling again.
     */
    Mat processedMat;
    Bitmap previewBitmap;

    FrameSaver(FramePreviewFragment frag)
    {
        owner = frag;
    }

    Mat processFrame(Mat frame)
    {
        owner.frameSize.height  = frame.width();
        owner.frameSize.width = frame.cols();

        // Reallocate the target when the frame size changed
        if (processedMat == null
                || processedMat.rows() != owner.frameSize.height
                || processedMat.cols() != owner.frameSize.width)
        {
            if (processedMat != null) processedMat.release();
            processedMat = new Mat(owner.frameSize, CvType.CV_8UC4);
        }

        // Rotate the frame; mirror it again for the alternate camera
        Core.transpose(frame, processedMat);
        Core.flip(processedMat, processedMat, 1);

        // Compares the camera index with Constants.alternateCameraIndex (1).
        if (owner.getMainActivity().getCameraIndex() == Constants.alternateCameraIndex)
        {
            // Flip code 0 mirrors the image top to bottom.
            Core.flip(processedMat, processedMat, 0);
        }

        return processedMat;
    }

    final void clearSelection()
    {
        owner.selectedPositions.clear();
    }

    boolean isSelected(int position)
    {
        // contains boxes the int, so positions are compared by value.
        return owner.selectedPositions.contains(position);
    }

    private boolean saveBitmap(Bitmap previewBitmap, String filename)
    {
        try {
            String outputPath = Constants.photoSaveDirectory;
            File file = new File(outputPath);

            if (!file.exists()) {
                // If the folder still cannot be made, opening the file below throws and the method
                // returns false.
                file.mkdirs();
            }

            Log.d("SavingBitmap", "Saving to " + outputPath);

            File f = new File(outputPath, filename + ".jpg");
            try (OutputStream fOut = new FileOutputStream(f)) {
                // Written as JPEG at quality 85; try-with-resources closes the stream even if
                // compress throws.
                previewBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

                fOut.flush();
            }

            // Registers the written file with the media scanner so gallery apps list it.
            MediaScannerConnection.scanFile(owner.getActivity(), new String[]{f.getAbsolutePath()},
                    new String[]{"image/jpeg"}, null);
            return true;
        } catch (Exception e) {
            // Any failure, such as a write error, returns false, which stops SaveFramesRunnable's
            // loop.
            return false;
        }
    }

    boolean saveMat(Mat img, String filename)
    {
        // The bitmap is reused while the image size stays the same. A size change recycles the old
        // bitmap and makes a new one, since matToBitmap needs a bitmap of the Mat's exact size.
        if (previewBitmap == null || previewBitmap.getHeight() != img.rows()
                || previewBitmap.getWidth() != img.cols())
        {
            if (previewBitmap != null)
            {
                previewBitmap.recycle();
            }

            previewBitmap = Bitmap.createBitmap(img.width(),  img.height(),Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(img, previewBitmap);

        return saveBitmap(previewBitmap, filename);
    }


    final void selectAll()
    {
        int frameCount = owner.frameAdapter.getCount();

        // Clearing first keeps each position in the list at most once.
        owner.selectedPositions.clear();

        for (int i = 0; i < frameCount; ++i)
        {
            select(i);
        }
    }

    final void select(int position)
    {
        // There is no duplicate check here; callers either check isSelected or clear the list
        // first.
        owner.selectedPositions.add(position);
    }

    final int selectedCount()
    {
        return owner.selectedPositions.size();
    }

    final void deselect(int position)
    {
        // indexOf finds the Integer by value and remove(int) drops that slot, whereas
        // remove(position) on its own would remove by index. Callers check isSelected first,
        // because an absent position gives index -1.
        owner.selectedPositions.remove(owner.selectedPositions.indexOf(position));
    }

    final void startSaving()
    {
        owner.progressBar = (ProgressBar) owner.getActivity().findViewById(R.id.save_frame_progress_bar);
        // The Handler is created on the calling UI thread, so runnables that the save thread posts
        // to it run there.
        owner.handler = new Handler();

        owner.progressBar.setVisibility(View.VISIBLE);

        // Saving runs off the UI thread so the progress bar can update.
        Thread saveProcess = new Thread(new SaveFramesRunnable(this));
        saveProcess.start();
    }
}
