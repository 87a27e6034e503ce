package com.sollero.autocam;

import android.view.View;

/**
 * Forwards a click on a grid thumbnail to FramePreviewAdapter.showPreview, which opens that frame
 * at full size.
 */
class PreviewClickListener implements View.OnClickListener
{
    final FramePreviewAdapter adapter;

    PreviewClickListener(FramePreviewAdapter frameAdapter)
    {
        adapter = frameAdapter;
    }

    public void onClick(View view)
    {
        adapter.showPreview(view);
    }
};
