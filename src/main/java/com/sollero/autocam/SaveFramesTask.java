package com.sollero.autocam;

import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Shows the save result as a toast and returns the app to camera mode. doInBackground only passes
 * the first string through, and onPostExecute then runs showResult on the UI thread.
 */
class SaveFramesTask extends AsyncTask {
    final FramePreviewFragment fragment;

    SaveFramesTask(FramePreviewFragment frag)
    {
        fragment = frag;
    }

    @Override
    protected Object doInBackground(Object[] info)
    {
        return pickMessage((String[]) info);
    }

    protected String pickMessage(String ... info)
    {
        return info[0];
    }

    protected void updateProgress(Void ... info)
    {

    }

    @Override
    protected void onPostExecute(Object message)
    {
        showResult((String) message);
    }

    @Override
    protected void onProgressUpdate(Object[] progressInfo)
    {
        updateProgress((Void[]) progressInfo);
    }

    protected void showResult(String message)
    {
        Toast.makeText(fragment.getActivity().getApplicationContext(),
                message, Toast.LENGTH_LONG).show();
        // Camera mode follows every save run, whether it succeeded or failed.
        fragment.getMainActivity().showCameraMode();
    }
};
