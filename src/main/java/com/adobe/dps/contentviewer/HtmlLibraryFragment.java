/*
 * Hosts the HTML library layout in a retained fragment and, on every resume, offers the
 * usage-tracking opt-in prompt when settings enable that dialog and no answer has been stored in
 * preferences yet. Dependencies come from the application graph in the constructor, so they are
 * set before any lifecycle callback runs.
 */
package com.adobe.dps.contentviewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.dps.contentviewer.analytics.TrackerServiceUtils;
import com.adobe.dps.contentviewer.configuration.SettingsService;
import com.adobe.dps.contentviewer.utils.PreferencesService;

import javax.inject.Inject;

public class HtmlLibraryFragment extends Fragment {

    @Inject
    PreferencesService _preferencesService;

    @Inject
    SettingsService _settingsService;

    @Inject
    TrackerServiceUtils _trackerServiceUtils;

    public HtmlLibraryFragment() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
        // Keeps this same instance across activity recreation, so the constructor injection is not
        // repeated on a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // getBoolean yields a Boolean that may be null; the null check below treats a missing
        // setting as false and avoids an unboxing exception.
        Boolean showOptInDialog = _settingsService.getBoolean("Analytics/ShowOptInDialog");
        if (showOptInDialog != null && showOptInDialog) {
            // only prompt if the user has not answered yet
            Boolean collected = _preferencesService.getBoolean(R.string.enable_usage_tracker_key);
            // Null means the user never answered; a stored true or false suppresses the prompt, so
            // it reappears on each resume until answered.
            if (collected == null) {
                _trackerServiceUtils.showEnableUsageTrackerPrompt(getActivity());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_html_library, container, false);
    }
}
