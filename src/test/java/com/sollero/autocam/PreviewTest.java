/*
 * Covers the frame preview shown after capture: the thumbnail grid, the full-size dialog, ticking
 * frames into a selection action mode, and saving or rejecting them. Each test captures frames
 * through App.capture and then clicks views inside the grid's item views by id. Saving finishes
 * off the main looper, so App.await idles until a toast appears. Once saving or rejecting
 * completes, the camera screen is back and Main.frames is empty.
 */
package com.sollero.autocam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest
{
	static GridView grid(App app)
	{
		return (GridView) app.main.findViewById(R.id.FramePreviewGridview);
	}

	static void clickItem(App app, int position, int id)
	{
		// getChildAt indexes the item views the grid has laid out, so position must be one of
		// them.
		grid(app).getChildAt(position).findViewById(id).performClick();
		App.idle();
	}

	static Bitmap bitmap(ImageView image)
	{
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	@Test
	public void previewGridShowsUprightThumbnails()
	{
		App app = App.start().capture(2);
		GridView grid = grid(app);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getChildCount());
		// a 640x480 frame scaled to 160 dp high, then turned upright
		int side = app.preview().dpToPx(160);
		Bitmap thumb = bitmap((ImageView) grid.getChildAt(0).findViewById(R.id.frame_item_btn));
		assertEquals(side, thumb.getWidth());
		assertEquals(side * 4 / 3, thumb.getHeight());
		assertTrue(app.main.getActionBar().isShowing());
		assertEquals("Select photos to save", app.main.getActionBar().getTitle());
		// The no-captures message stays hidden while there are frames to show.
		assertEquals(View.GONE, app.main.findViewById(R.id.frame_preview_no_captures_message).getVisibility());
	}

	@Test
	public void previewWithoutFramesShowsTheNoCapturesMessage()
	{
		App app = App.start().capture(0);
		assertEquals(View.VISIBLE, app.main.findViewById(R.id.frame_preview_no_captures_message).getVisibility());
		assertEquals(0, grid(app).getAdapter().getCount());
	}

	@Test
	public void thumbnailOpensTheFrameFullSizeUntilDone()
	{
		App app = App.start().capture(1);
		clickItem(app, 0, R.id.frame_item_btn);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		Bitmap full = bitmap((ImageView) dialog.findViewById(R.id.fullimage));
		// The dialog shows the full frame turned upright: 480 wide and 640 high.
		assertEquals(480, full.getWidth());
		assertEquals(640, full.getHeight());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void tickingFramesCountsTheSelection()
	{
		App app = App.start().capture(3);
		FramePreviewFragment preview = app.preview();
		clickItem(app, 0, R.id.frame_item_checkbox);
		// The action mode's title counts the ticked frames.
		assertEquals("1 selected", preview.actionMode.getTitle());
		clickItem(app, 1, R.id.frame_item_checkbox);
		assertEquals("2 selected", preview.actionMode.getTitle());

		// The action mode's Select All ticks every frame, including the third, which was never
		// clicked.
		preview.actionMode.getMenu().performIdentifierAction(R.id.SelectAll, 0);
		App.idle();
		assertEquals(3, preview.frameSaver.selectedCount());
		for (int i = 0; i < 3; ++i)
			assertTrue(((CheckBox) grid(app).getChildAt(i).findViewById(R.id.frame_item_checkbox)).isChecked());
	}

	@Test
	public void selectAllFromTheOptionsMenuStartsTheSelection()
	{
		App app = App.start().capture(2);
		// Select All in the options menu starts the action mode as well as ticking every frame.
		shadowOf(app.main).clickMenuItem(R.id.ActionSelectAll);
		App.idle();
		assertEquals(2, app.preview().frameSaver.selectedCount());
		assertEquals("2 selected", app.preview().actionMode.getTitle());
	}

	@Test
	public void untickingTheLastFrameEndsTheSelectionWithoutSaving()
	{
		App app = App.start().capture(2);
		FramePreviewFragment preview = app.preview();
		clickItem(app, 1, R.id.frame_item_checkbox);
		// Ticking and then unticking the same frame ends selection mode without a save. The
		// progress bar stays hidden and the preview remains the shown fragment.
		clickItem(app, 1, R.id.frame_item_checkbox);
		assertFalse(preview.inSelectionMode);
		assertEquals(View.GONE, app.main.findViewById(R.id.save_frame_progress_bar).getVisibility());
		assertEquals(preview, app.preview());
	}

	@Test
	public void savingWritesEachSelectedFrameAsJpeg() throws IOException
	{
		App app = App.start().capture(3);
		FramePreviewFragment preview = app.preview();
		clickItem(app, 0, R.id.frame_item_checkbox);
		clickItem(app, 2, R.id.frame_item_checkbox);
		ProgressBar progress = (ProgressBar) app.main.findViewById(R.id.save_frame_progress_bar);
		// Finishing the action mode with frames ticked starts the save, and the progress bar
		// appears at once.
		preview.actionMode.finish();
		assertEquals(View.VISIBLE, progress.getVisibility());
		App.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Images successfully saved", ShadowToast.getTextOfLatestToast());
		assertEquals(100, progress.getProgress());
		for (int pos : new int[] {0, 2})
		{
			// Each file is named IMG_<fileStamp>_<grid position>.jpg in
			// Constants.photoSaveDirectory.
			File photo = new File(Constants.photoSaveDirectory, "IMG_" + preview.fileStamp + "_" + pos + ".jpg");
			byte[] jpeg = Files.readAllBytes(photo.toPath());
			// The first three bytes must be the JPEG start-of-image marker FF D8 FF.
			assertEquals(0xFFD8FF, ((jpeg[0] & 0xFF) << 16) | ((jpeg[1] & 0xFF) << 8) | (jpeg[2] & 0xFF));
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
			assertEquals(480, bounds.outWidth);
			assertEquals(640, bounds.outHeight);
			// Each saved file is passed to the media scanner.
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
		}
		// Position 1 was not ticked, so no file is written for it.
		assertFalse(new File(Constants.photoSaveDirectory, "IMG_" + preview.fileStamp + "_1.jpg").exists());
		// Photos are registered only through the media scanner; the test expects no content
		// resolver inserts.
		assertEquals(0, shadowOf(app.main.getContentResolver()).getInsertStatements().size());
		assertTrue(app.cameraFragment() != null);
		assertEquals(0, Main.frames.size());
	}

	@Test
	public void savingStopsAtTheFirstFileThatCannotBeWritten() throws IOException
	{
		// Replaces the save folder with a plain file of the same name, so no photo can be written
		// inside it.
		File folder = new File(Constants.photoSaveDirectory);
		File[] earlier = folder.listFiles();
		for (int i = 0; earlier != null && i < earlier.length; ++i)
			earlier[i].delete();
		folder.delete();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		App app = App.start().capture(2);
		shadowOf(app.main).clickMenuItem(R.id.ActionSelectAll);
		App.idle();
		app.preview().actionMode.finish();
		App.await(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Could not save images", ShadowToast.getTextOfLatestToast());
		// The save fails on the first file, so nothing is scanned; the camera screen still
		// returns.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertTrue(app.cameraFragment() != null);
		// Removes the blocking file so that later tests can create the folder again.
		folder.delete();
	}

	@Test
	public void rejectAllAndBackReturnToTheCameraWithoutSaving()
	{
		App app = App.start().capture(2);
		clickItem(app, 0, R.id.frame_item_checkbox);
		FramePreviewFragment preview = app.preview();
		// Reject All, even with a frame ticked, returns to the camera. It clears the selection,
		// empties Main.frames and shows no toast.
		shadowOf(app.main).clickMenuItem(R.id.ActionRejectAll);
		App.idle();
		assertTrue(app.cameraFragment() != null);
		assertEquals(0, preview.frameSaver.selectedCount());
		assertFalse(preview.inSelectionMode);
		assertEquals(0, Main.frames.size());
		assertNull(ShadowToast.getTextOfLatestToast());

		app.capture(1);
		// Back from the preview returns to the camera without finishing the activity and drops the
		// kept frame.
		app.back();
		assertTrue(app.cameraFragment() != null);
		assertFalse(app.main.isFinishing());
		assertEquals(0, Main.frames.size());
	}
}
