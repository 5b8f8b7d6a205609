package com.normetix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the SIP engine: its preferences, with changes gathered between startEditing and
 * endEditing.
 */
public class PreferencesWrapper extends PreferencesProviderWrapper {
    private SharedPreferences.Editor editor;

    public PreferencesWrapper(Context context) {
        super(context);
    }

    public void startEditing() {
        editor = prefs.edit();
    }

    public void endEditing() {
        if (editor != null) {
            editor.apply();
            editor = null;
        }
    }

    @Override
    public void setPreferenceBooleanValue(String key, boolean value) {
        if (editor == null) {
            super.setPreferenceBooleanValue(key, value);
        } else {
            editor.putBoolean(key, value);
        }
    }
}
