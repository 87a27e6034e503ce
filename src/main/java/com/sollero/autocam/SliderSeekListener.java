package com.sollero.autocam;

import android.widget.SeekBar;

/**
 * Keeps a SliderPreference's value text in step with its seek bar as the bar moves.
 */
class SliderSeekListener implements SeekBar.OnSeekBarChangeListener
{
    final SliderPreference preference;

    SliderSeekListener(SliderPreference pref)
    {
        preference = pref;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (seekBar != null) {
            seekBar.setProgress(progress);
            // The text is refreshed on every change, whether it came from the user or from code.
            preference.updateValueText(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    public void onStopTrackingTouch(SeekBar seekBar) {

    }
};
