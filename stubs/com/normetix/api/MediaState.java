package com.normetix.api;

/**
 * Stand-in for the SIP engine: the state of the call's audio route (no audio is played here).
 */
public class MediaState {
    public boolean isMicrophoneMute = false;
    public boolean isSpeakerphoneOn = false;
}
