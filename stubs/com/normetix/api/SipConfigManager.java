package com.normetix.api;

import android.content.Context;

import com.normetix.utils.PreferencesProviderWrapper;

/**
 * Stand-in for the SIP engine: its settings, kept with the engine's preferences.
 */
public class SipConfigManager {

    public static void setPreferenceBooleanValue(Context ctx, String key, boolean value) {
        new PreferencesProviderWrapper(ctx).setPreferenceBooleanValue(key, value);
    }

    public static void setPreferenceIntegerValue(Context ctx, String key, int value) {
        new PreferencesProviderWrapper(ctx).setPreferenceIntegerValue(key, value);
    }
}
