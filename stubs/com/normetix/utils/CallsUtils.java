package com.normetix.utils;

import android.content.Context;

import com.normetix.api.SipCallSession;

/**
 * Stand-in for the SIP engine: call helpers.
 */
public class CallsUtils {
    private static final String[] STATES = {
            "NULL", "CALLING", "INCOMING", "EARLY", "CONNECTING", "CONFIRMED", "DISCONNECTED"
    };

    /** The name of the call's state, e.g. CONFIRMED. */
    public static String getStringCallState(SipCallSession session, Context context) {
        int state = session.getCallState();
        return state >= 0 && state < STATES.length ? STATES[state] : "UNKNOWN";
    }
}
