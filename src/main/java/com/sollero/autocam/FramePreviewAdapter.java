/*
 * Fills a grid with one thumbnail per captured frame from Main's frame list and links each cell to
 * selection and full-size preview. Each cell gets a checkbox whose click goes to toggleSelection,
 * which keeps FrameSaver's selection list and the fragment's action mode in step. Each cell also
 * gets an image whose click goes to showPreview. Thumbnails and previews both pass through
 * FrameSaver.processFrame, which rotates them, so cell sizes use the swapped width and height.
 */
package com.sollero.autocam;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

class FramePreviewAdapter extends BaseAdapter {
    final FramePreviewFragment fragment;
    private Context context;
    List frames;
    int thumbSize;
    Mat scaledMat;
    Mat thumbMat;
    Mat currentMat;
    Size itemSize;

    public FramePreviewAdapter(FramePreviewFragment frameFragment, Context c, List f, int maxDim) {
        fragment = frameFragment;
        context = c;
        frames = f;
        thumbSize = maxDim;

        if (frames.size() > 0) {
            // Example: 640x480 frames give an aspect ratio of 1.333, so with thumbSize 160 the
            // scaled size is about 213 wide and 160 high, and after rotation the cell is 160 wide
            // and 213 high. Only the first frame is measured, so every frame is sized as if it had
            // its shape.
            double aspectRatio = ((Mat) frames.get(0)).width() / (double) ((Mat) frames.get(0)).height();
            itemSize = new Size(thumbSize * aspectRatio, thumbSize);
            scaledMat = new Mat(itemSize, CvType.CV_8UC4);
            thumbMat = new Mat(new Size(itemSize.height, itemSize.width), CvType.CV_8UC4);
        } else {
            itemSize = new Size(0, 0);
        }
    }

    public int getCount() {
        return frames.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * The first toggle opens the action mode, and SelectionActionCallback.onCreateActionMode then
     * sets inSelectionMode. Finishing the mode when the count drops to zero lets
     * onDestroyActionMode see an empty selection and leave selection mode instead of saving.
     */
    final void toggleSelection(View buttonView)
    {
        // Start action mode
        if (!fragment.inSelectionMode) {
            fragment.actionMode = fragment.getActivity().startActionMode(fragment.actionCallback);
        }

        // The tag holds the grid position set in getView.
        int pos = (Integer) buttonView.getTag();
        if (fragment.frameSaver.isSelected(pos))
        { // Was selected, deselect
            fragment.frameSaver.deselect(pos);
            if (fragment.frameSaver.selectedCount() == 0) { fragment.actionMode.finish(); } // Last item was deselected, stop
        }
        else
        { // Wasn't selected, select it
            fragment.frameSaver.select(pos);
        }
        fragment.actionMode.setTitle(Integer.toString(fragment.frameSaver.selectedCount()) + " selected");
    }


    final void showPreview(View buttonView)
    {
        int pos = (Integer) buttonView.getTag();
        // processFrame returns FrameSaver's shared Mat, so the bitmap must be filled from it
        // before any other processFrame call overwrites it.
        currentMat = fragment.frameSaver.processFrame((Mat) frames.get(pos));

        // The fragment's bitmap is reused and is recreated only when the frame size differs.
        if (fragment.fullImageBitmap == null || fragment.fullImageBitmap.getWidth() != currentMat.width()
                || fragment.fullImageBitmap.getHeight() != currentMat.height())
        {
            fragment.fullImageBitmap = Bitmap.createBitmap(currentMat.width(), currentMat.height(),Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(currentMat, fragment.fullImageBitmap);
        fragment.showFullImage(fragment.fullImageBitmap);
    }

    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridViewItem;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh item is inflated on every call; convertView is not reused.
        gridViewItem = inflater.inflate(R.layout.frame_preview_item, null);

        CheckBox selected = (CheckBox) gridViewItem.findViewById(R.id.frame_item_checkbox);
        selected.setTag(position);
        selected.setOnClickListener(new ToggleClickListener(this));

        // Click on button leads to fullscreen preview
        ImageView btn = (ImageView) gridViewItem.findViewById(R.id.frame_item_btn);
        btn.setTag(position);
        btn.setOnClickListener(new PreviewClickListener(this));

        Imgproc.resize((Mat) frames.get(position), scaledMat, itemSize);
        // thumbMat now refers to FrameSaver's shared processed Mat, not the one allocated in the
        // constructor.
        thumbMat = fragment.frameSaver.processFrame(scaledMat);
        scaledMat.release();


        Bitmap frameThumb = Bitmap.createBitmap(thumbMat.width(), thumbMat.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(thumbMat, frameThumb);
        btn.setImageBitmap(frameThumb);

        // Width and height are passed swapped because the processed thumbnail is turned a quarter
        // turn.
        gridViewItem.setLayoutParams(new android.widget.AbsListView.LayoutParams((int)itemSize.height, (int)itemSize.width));

        // Restore the checked state of an item that is already selected
        if (!selected.isChecked() && fragment.frameSaver.isSelected(position)) {
            fragment.frameSaver.deselect(position);
            selected.performClick();
        }

        return gridViewItem;
    }
}
