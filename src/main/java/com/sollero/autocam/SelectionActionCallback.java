package com.sollero.autocam;

import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Drives the contextual action bar used for picking frames: it adds a select-all item and starts
 * saving when the bar closes with frames still selected.
 */
class SelectionActionCallback implements ActionMode.Callback {
    final FramePreviewFragment fragment;

    SelectionActionCallback(FramePreviewFragment frag)
    {
        fragment = frag;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionMode.getMenuInflater().inflate(R.menu.menu_select, menu);
        // FramePreviewAdapter.toggleSelection checks this flag so that it does not start a second
        // action mode.
        fragment.inSelectionMode = true;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        Log.d("ITEMCLICKED", "...");
        //Verify ID of MenuItem is clicked.
        switch (menuItem.getItemId()) {
            case R.id.SelectAll:
                //If SelectAll Menu button clicked.
                Log.d("ITEMCLICKED", "The select all button was clicked");
                fragment.selectAll();
                break;
            default:
                Log.d("ITEMCLICKED", "Some item was pressed");
                break;
        }

        //If you make it to this point you've handled the click event so
        //retun true.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Closing the bar with any frame selected starts saving, and inSelectionMode then stays
        // true. It is cleared only when nothing is selected, as after the last item is deselected.
        if (fragment.frameSaver.selectedCount() > 0)
        {
            fragment.frameSaver.startSaving();
        }
        else
        {
            fragment.inSelectionMode = false;
        }
    }
};
