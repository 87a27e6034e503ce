/*
 * Shows the captured frames in a grid, lets the user pick some and then saves them. It owns the
 * selection list, the FrameSaver and the action mode, which FramePreviewAdapter,
 * SelectionActionCallback and the saving classes reach into directly. Finishing the action mode
 * with items selected starts saving, and the save thread reports back through the handler and
 * progress bar fields. On destroy it releases the native memory of every captured frame.
 */
package com.sollero.autocam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Size;

public class FramePreviewFragment extends Fragment {
    Bitmap fullImageBitmap;
    Size frameSize;
    FramePreviewAdapter frameAdapter;
    DateFormat dateFormat;
    Date now;
    String fileStamp;
    ProgressBar progressBar;
    /**
     * A percentage from 0 to 100, written by the save thread and read by SaveProgressRunnable on
     * the UI thread.
     */
    int saveProgress;
    boolean inSelectionMode;
    Handler handler;
    ActionMode.Callback actionCallback;
    ActionMode actionMode;
    /**
     * Grid positions of the selected frames in the order they were picked; FrameSaver edits this
     * list and SaveFramesRunnable saves in this order.
     */
    List<Integer> selectedPositions;
    FrameSaver frameSaver;

    public FramePreviewFragment() {
        dateFormat = new SimpleDateFormat("ddMMyyHHmmss");
        now = new Date();
        // The stamp is taken once, when the fragment is built, so every image saved from this
        // fragment shares it and file names differ only by position.
        fileStamp = dateFormat.format(now);
        actionCallback = new SelectionActionCallback(this);
        actionMode = null;
        inSelectionMode = false;
        selectedPositions = new LinkedList<Integer>();
        frameSaver = new FrameSaver(this);
        frameSize = new Size(0, 0);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);

        if (getActivity().getActionBar() != null) {
            getActivity().getActionBar().show();
            getActivity().getActionBar().setTitle("Select photos to save");
            // The app icon is replaced with a transparent drawable.
            getActivity().getActionBar().setIcon(android.R.color.transparent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    void showFullImage(Bitmap bmp)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fullimage_dialog,
                (ViewGroup) getActivity().findViewById(R.id.fullimage_root));

        ImageView image = (ImageView) layout.findViewById(R.id.fullimage);
        image.setImageBitmap(bmp);

        builder.setView(layout);
        builder.setPositiveButton(R.string.fullimage_dialog_done_button, new FullImageDismissListener(this));

        builder.create();
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_frame_preview, container, false);
        Main mainActivity = getMainActivity();

        // With no frames the grid stays empty, so a hint is shown instead.
        if (mainActivity.frames.size() == 0)
        { // Show hint to take some pictures
            View noPicturesMessage = view.findViewById(R.id.frame_preview_no_captures_message);
            noPicturesMessage.setVisibility(View.VISIBLE);
        }

        // Thumbnail size comes from 160 dp converted to pixels.
        frameAdapter = new FramePreviewAdapter(this, mainActivity, mainActivity.frames, dpToPx(160));
        GridView gridview = (GridView) view.findViewById(R.id.FramePreviewGridview);
        gridview.setAdapter(frameAdapter);

        return view;
    }

    final Main getMainActivity() { return (Main) getActivity(); }

    /**
     * Converts using the horizontal physical dpi rather than the density bucket; for example, xdpi
     * 320 and dp 160 give round(320 / 160 * 160) = 320 pixels.
     */
    public int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().xdpi;
        return Math.round(density / 160.0F * dp);
    }

    public void selectAll() {
        frameSaver.selectAll();
        // notifyDataSetChanged makes the grid rebuild its cells, and getView re-checks the boxes
        // of the selected positions.
        frameAdapter.notifyDataSetChanged();
    }

    public void deselectAll() {
        frameSaver.clearSelection();
        frameAdapter.notifyDataSetChanged();
    }

    public void finishActionMode() {
        // Exceptions are ignored, such as when actionMode is still null because nothing was ever
        // selected.
        try { actionMode.finish(); } catch (Exception e) {}
    }

    public void resetSelection() {
        deselectAll();
        finishActionMode();
    }

    public void releaseMats()
    {
        // Iterates Main's frames list, the same list the grid shows, calling release() on every entry.
        for (Mat m : (List<Mat>) frameAdapter.frames)
        {
            m.release();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        releaseMats(); // Free memory when fragment is destroyed!
    }
}
