/*
 * Answers a tap on a settings preference by starting a view intent for a market URI built from the
 * host activity's package name.
 */
package com.sollero.autocam;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class RateClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;
    RateClickListener(SettingsFragment frag)
    {
        fragment = frag;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Opens the store listing of this app.
        fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + fragment.getActivity().getPackageName())));
        // Returning true reports the click as handled.
        return true;
    }
}
