package com.sollero.autocam;

/**
 * Posted to the UI thread's handler; copies the save thread's latest percentage into the
 * fragment's progress bar.
 */
class SaveProgressRunnable implements Runnable {
    final SaveFramesRunnable parent;
    SaveProgressRunnable(SaveFramesRunnable saveRunnable)
    {
        parent = saveRunnable;
    }

    @Override
    public void run() {
        parent.saver.owner.progressBar.setProgress(parent.saver.owner.saveProgress);
    }
}
