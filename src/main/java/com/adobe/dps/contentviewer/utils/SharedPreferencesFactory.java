package com.adobe.dps.contentviewer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.adobe.dps.contentviewer.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates @link{android.content.SharedPreferences} objects for use in the
 * rest of the application.
 */
@Singleton
public class SharedPreferencesFactory {

    @Inject
    public SharedPreferencesFactory() {
    }

    /*
     * Fundamental method for creating SharedPreferences.
     */
    public SharedPreferences getSharedPreferences(String filename,
            int mode) {
        // The context is looked up on every call, so it must exist when preferences are requested,
        // not when the factory is built. mode is passed straight through as the mode flag.
        Context context = MainApplication.getAppContext();
        return context.getSharedPreferences(filename, mode);
    }

    public SharedPreferences getDefaultSharedPreferencesFromPreferenceManager() {
        Context context = MainApplication.getAppContext();
        // Returns the default preferences file of the application context.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
