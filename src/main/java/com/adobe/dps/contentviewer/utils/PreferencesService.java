/*
 * Lazily obtains the default shared preferences from an injected factory and offers boolean reads
 * and writes keyed by string resource ids. Every accessor goes through getSharedPreferences, so
 * the factory is consulted only on first use. The nullable getBoolean lets callers tell an unset
 * key from a stored false.
 */
package com.adobe.dps.contentviewer.utils;

import android.content.SharedPreferences;

import com.adobe.dps.contentviewer.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PreferencesService {
    private SharedPreferences _sharedPreferences = null;
    private SharedPreferencesFactory _sharedPreferencesFactory;

    @Inject
    public PreferencesService(SharedPreferencesFactory sharedPreferencesFactory) {
        _sharedPreferencesFactory = sharedPreferencesFactory;
    }

    public SharedPreferences getSharedPreferences() {
        // Not synchronized, so two threads making their first call together may each ask the
        // factory.
        if (_sharedPreferences == null) {
            _sharedPreferences = _sharedPreferencesFactory.getDefaultSharedPreferencesFromPreferenceManager();
        }

        return _sharedPreferences;
    }

    public void setBoolean(int keyId, boolean value) {
        String key = MainApplication.getAppContext().getString(keyId);
        // apply writes asynchronously, and the new value is visible to reads from this object at
        // once.
        getSharedPreferences().edit().putBoolean(key, value).apply();
    }

    public Boolean getBoolean(int keyId) {
        String key = MainApplication.getAppContext().getString(keyId);
        Boolean storedValue = null;

        // Returns null when the key was never written, so unset and false can be told apart; the
        // false default is never used because the key is known to exist.
        if (getSharedPreferences().contains(key)) {
            storedValue = getSharedPreferences().getBoolean(key, false);
        }

        return storedValue;
    }

    /**
     * Here an unset key yields defaultValue instead of null.
     */
    public boolean getBoolean(int keyId, boolean defaultValue) {
        String key = MainApplication.getAppContext().getString(keyId);

        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public void registerOnChangedListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }
}
