package com.sollero.autocam;

/**
 * Each value names a screen the main activity can show.
 */
enum CaptureMode
{
    /**
     * Fragment showing the result of the capture process
     */
    MODE_FRAME_PREVIEW,

    /**
     * Fragment showing the camera picture
     */
    MODE_CAMERA,

    /**
     * Settings to tune the capture process
     */
    MODE_PREFERENCES,

    /**
     * Help for the app
     */
    MODE_HELP
};
