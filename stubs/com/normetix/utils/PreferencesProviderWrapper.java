package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the SIP engine: its preferences, kept in the app's shared preferences.
 */
public class PreferencesProviderWrapper {
    protected final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        prefs = context.getSharedPreferences("nbsip_prefs", Context.MODE_PRIVATE);
    }

    public boolean getPreferenceBooleanValue(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setPreferenceIntegerValue(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }
}
