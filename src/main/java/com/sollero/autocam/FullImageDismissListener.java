package com.sollero.autocam;

import android.content.DialogInterface;

/**
 * Closes the full-size preview dialog built in FramePreviewFragment.showFullImage when its done
 * button is pressed.
 */
class FullImageDismissListener implements DialogInterface.OnClickListener
{
    final FramePreviewFragment fragment;

    FullImageDismissListener(FramePreviewFragment frag)
    {
        fragment = frag;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
};
