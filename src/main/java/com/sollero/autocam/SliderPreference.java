/*
 * A dialog preference showing a SeekBar, a description and the current value. The constructor
 * takes the description resource and the key from raw XML attributes. Persistence is turned off,
 * so the value is read from the default SharedPreferences under the key's string each time the
 * dialog binds. It is written back only when the dialog closes positively.
 */
package com.sollero.autocam;

import android.content.Context;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderPreference extends DialogPreference
{
	private String description;
	private int keyResId;

	private SeekBar seekBar;
	private TextView valueView;

	final void updateValueText(int value)
	{
		valueView.setText(String.format("%d", value));
	}

	public SliderPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		final String tag_desc = "description";

		// Raw attribute values arrive as "@" followed by a numeric resource id, so stripping "@"
		// and parsing yields the id; a missing description makes desc null and the replace below
		// throws.
		String desc = attrs.getAttributeValue(
			"http://schemas.android.com/apk/res/com.sollero.autocam", tag_desc);

		final String tag_key = "key";

		String key = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", tag_key);
		if (key == null)
			throw rethrowUnchecked(new Exception("A key is not specified."));

		// A key written as a literal string instead of a resource reference makes parseInt throw
		// NumberFormatException.
		keyResId = Integer.parseInt(key.replace("@", ""));

		int descId = Integer.parseInt(desc.replace("@", ""));

		description = context.getString(descId);

		setPersistent(false);

		setDialogLayoutResource(R.layout.slider_preference);
	}

	public void restoreSavedValue()
	{
		// 50 is used when no value has been stored under the key.
		final int defValue = 50;

		int savedValue =
			PreferenceManager.getDefaultSharedPreferences(
				getContext()).getInt(getContext().getString(keyResId), defValue);

		seekBar.setProgress(savedValue);
	}

	@Override
	public void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		seekBar = (SeekBar) view.findViewById(R.id.slider_preference_seekbar);
		TextView descView = (TextView) view.findViewById(R.id.slider_preference_description);
		valueView = (TextView) view.findViewById(R.id.slider_preference_valueView);

		restoreSavedValue();

		descView.setText(description);
		updateValueText(seekBar.getProgress());

		seekBar.setOnSeekBarChangeListener(new SliderSeekListener(this));
	}

	@Override
	public void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		// A negative close discards slider changes; seekBar is null if the dialog view was never
		// bound.
		if (positiveResult && seekBar != null)
		{
			PreferenceManager.getDefaultSharedPreferences(
				getContext()).edit()
				.putInt(getContext().getString(keyResId), seekBar.getProgress()).commit();
		}
	}

	// lets a checked exception leave the constructor unchanged
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The cast to T is erased, so the checked exception is thrown as it is without being
		// declared; the RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}
}
