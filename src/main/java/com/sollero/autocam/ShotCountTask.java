/*
 * Carries the shot count through an AsyncTask, so the capture button text is set in onPostExecute
 * on the UI thread rather than in the camera frame callback. doInBackground returns its first
 * argument unchanged, and no progress is published.
 */
package com.sollero.autocam;

import android.os.AsyncTask;

class ShotCountTask extends AsyncTask<Integer, Void, Integer>
{
	final CameraFragment fragment;

	ShotCountTask(CameraFragment fragment)
	{
		super();
		this.fragment = fragment;
	}

	@Override
	protected Integer doInBackground(Integer... params)
	{
		return selectCount(params);
	}

	protected Integer selectCount(Integer... params)
	{
		return params[0];
	}

	@Override
	protected void onProgressUpdate(Void... values)
	{
		progressTick(values);
	}

	protected void progressTick(Void... values)
	{
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		displayCount(result);
	}

	protected void displayCount(Integer value)
	{
		fragment.showCountdown(value);
	}
}
