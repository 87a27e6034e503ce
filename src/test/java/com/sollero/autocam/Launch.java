package com.sollero.autocam;

import android.app.Fragment;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The app's start: launches Main as the launcher does, on a device with two cameras, and prints
 * what the user sees. Run it with the README's start command; the default test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void launch()
	{
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();

		Fragment shown = main.getFragmentManager().findFragmentById(R.id.fragment_container);
		System.out.println("Showing: " + shown.getClass().getSimpleName() + " tagged " + shown.getTag());
		ViewGroup screen = (ViewGroup) shown.getView();
		for (int i = 0; i < screen.getChildCount(); ++i)
		{
			View child = screen.getChildAt(i);
			String text = child instanceof TextView ? " \"" + ((TextView) child).getText() + "\"" : "";
			System.out.println("  " + main.getResources().getResourceEntryName(child.getId()) + ": "
				+ child.getClass().getSimpleName() + text);
		}
	}
}
