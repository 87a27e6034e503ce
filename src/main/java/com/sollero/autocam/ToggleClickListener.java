package com.sollero.autocam;

import android.view.View;

/**
 * Forwards a click on a grid checkbox to FramePreviewAdapter.toggleSelection, which selects or
 * deselects that frame.
 */
class ToggleClickListener implements View.OnClickListener
{
    final FramePreviewAdapter adapter;

    ToggleClickListener(FramePreviewAdapter frameAdapter)
    {
        adapter = frameAdapter;
    }

    public void onClick(View view)
    {
        adapter.toggleSelection(view);
    }
};
