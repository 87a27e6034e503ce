package com.sollero.autocam;

import android.preference.Preference;

/**
 * Opens the help screen through Main.showHelp when the help preference is clicked, and returns
 * true to mark the click handled.
 */
class HelpClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    HelpClickListener(SettingsFragment frag)
    {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.getMainActivity().showHelp();
        return true;
    }
}
