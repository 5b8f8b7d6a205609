package com.normetix.utils;

import android.content.Context;

/**
 * Stand-in for the SIP engine: the dial pad's key tones. There is no audio here, so it plays none.
 */
public class DialingFeedback {

    public DialingFeedback(Context context, boolean inCall) {
    }

    public void resume() {
    }

    public void pause() {
    }
}
