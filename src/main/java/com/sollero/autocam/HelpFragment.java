/*
 * Shows the app's help string as the fragment's whole screen, using a text view built in code
 * rather than an inflated layout.
 */
package com.sollero.autocam;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Help screen: the app's help text.
 */
public class HelpFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		// A new TextView is made on every call; none is kept in a field.
		TextView helpText = new TextView(getActivity());
		helpText.setText(R.string.help_text);
		return helpText;
	}
}
