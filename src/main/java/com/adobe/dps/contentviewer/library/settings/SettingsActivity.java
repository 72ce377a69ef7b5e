package com.adobe.dps.contentviewer.library.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.adobe.dps.contentviewer.R;

/**
 * The settings screen. Its preferences (res/xml/preferences.xml) are stored in the default shared
 * preferences, where PreferencesService reads them.
 */
public class SettingsActivity extends PreferenceActivity {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
