package com.sollero.autocam;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

/**
 * Shows the app settings loaded from the preferences XML and attaches click handlers to the help
 * and rate entries. It listens for preference changes only while resumed, removing itself on
 * pause, and its change callback does nothing.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public SettingsFragment()
    {

    }

    private void setupHelpPreference()
    {
        // The entry is looked up by its key string; if the XML has no such entry, no handler is
        // attached.
        Preference helpPref = getPreferenceManager().findPreference(getString(R.string.pref_key_help));

        if (helpPref != null)
        {
            helpPref.setOnPreferenceClickListener(new HelpClickListener(this));
        }
    }

    private void setupRatePreference()
    {
        Preference ratePref = getPreferenceManager().findPreference(getString(R.string.pref_key_rate));

        if (ratePref != null)
        {
            ratePref.setOnPreferenceClickListener(new RateClickListener(this));
        }
    }

    /**
     * Casts the host activity to Main, so this fragment and the help handler that calls it assume
     * Main is the host.
     */
    final Main getMainActivity() { return (Main) getActivity(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load preferences from XML resource
        addPreferencesFromResource(R.xml.preferences);

        // Must run after addPreferencesFromResource, because both setup methods look up entries
        // that the XML adds.
        setupHelpPreference();
        setupRatePreference();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause keeps the callback from firing while the screen is hidden.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // TODO: update all preferences here. First setup action but might not need to do anything here.
    }
}
