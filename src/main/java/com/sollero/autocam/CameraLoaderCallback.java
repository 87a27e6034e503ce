package com.sollero.autocam;

import android.content.Context;

class CameraLoaderCallback extends org.opencv.android.BaseLoaderCallback
{
	final CameraFragment fragment;

	CameraLoaderCallback(CameraFragment fragment, Context context)
	{
		super(context);
		this.fragment = fragment;
	}

	/**
	 * Status 0 calls enableView() on the fragment's cameraView, which must already be set. Other statuses
	 * go to super.
	 */
	@Override
	public void onManagerConnected(int status)
	{
		switch (status)
		{
			case 0:
				this.fragment.cameraView.enableView();
				break;
			default:
				super.onManagerConnected(status);
				break;
		}
	}
}
