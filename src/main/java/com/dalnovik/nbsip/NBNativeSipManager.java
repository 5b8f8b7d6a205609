package com.dalnovik.nbsip;

import android.content.Context;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.net.sip.SipSession;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import java.util.Date;

/**
 * Sip manager using Android's native SIP API
 *
 * This class is a singleton
 */
public class NBNativeSipManager {

    private static NBNativeSipManager INSTANCE;
    private static final String TAG = NBNativeSipManager.class.getSimpleName();
    private Context context;
    private SipManager sipManager;
    public SipProfile user;
    private boolean connected;
    public String sipAddress;
    public SipSession sipSession;
    public Date beginCallDate;
    public Date endCallDate;
    public SipAudioCall call;
    public boolean muted;
    public boolean speakerOn;
    public boolean holded;


    /**
     * The instance is created on first use. Only the context from that first call is kept;
     * contexts passed on later calls are ignored.
     */
    public static NBNativeSipManager sharedManager(Context context){
        if(INSTANCE==null)
            INSTANCE = new NBNativeSipManager(context);
        return INSTANCE;
    }

    /**
     * constructor
     * use INSTANCE method
     */
    private NBNativeSipManager(Context context) {
        this.context = context;
        sipManager = SipManager.newInstance(context);
    }


    public void sipCleanup() {

    }

    /**
     * Opens the profile and stores it for later dialing. Returns false if the profile is null or
     * open throws SipException. The support checks are only logged and do not change the result.
     */
    public boolean sipConnect(SipProfile user) {
        boolean res = false;
        try {
            if(user!=null) {
                // The profile is stored before open, so it stays set even when open fails.
                this.user = user;
                sipManager.open(user);

                boolean isSupported = SipManager.isApiSupported(context);
                boolean isVoiceSupported = SipManager.isVoipSupported(context);
                boolean useWifiOnly = SipManager.isSipWifiOnly(context);

                Log.i(TAG, "apiSupported: " + isSupported + " voidSupported: " + isVoiceSupported + " sipWifiOnly: "+useWifiOnly);

                res = connected = true;
            }
        } catch (SipException ex){
            Log.e(TAG, "SipException: "+ex.getLocalizedMessage());
        }
        return res;
    }

    /**
     * Closes the stored profile, if any. Returns false if close throws SipException; either way
     * the manager no longer counts as connected.
     */
    public boolean sipDisconnect() {
        connected = false;
        try {
            if (user != null)
                sipManager.close(user.getUriString());
        } catch (SipException ex){
            Log.e(TAG, "SipException: "+ex.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     * Dials from the profile's URI, so sipConnect must have stored a profile first. The listener
     * below starts audio and records the begin time once the call is established, and the end
     * time once it ends, when it also closes the call.
     */
    public boolean sipDialupNumber(String number) {
        boolean res=false;

        try {
            String localUri = user.getUriString();
            call = sipManager
                    .makeAudioCall(localUri, number, listener, 30);
            // Success means only that a call object was returned, not that the call was answered.
            if(call!=null){
                res = true;
            }
        } catch (SipException ex){
            Log.e(TAG, "SipException: "+ex.getLocalizedMessage());
        }

        return res;
    }

    /**
     * Returns false when there is no call or endCall throws. The call field is left as it is
     * either way.
     */
    public boolean sipHangup() {

        boolean res = false;
        if (call != null) {
            try {
                call.endCall();
                res = true;
            } catch (SipException se) {
                Log.e(TAG, "SipException: "+se.getLocalizedMessage());
            }
        }
        return res;
    }

    /**
     * Nothing registers these session callbacks (an audio call sets its own session listener), so
     * they never run: the call's times are recorded by the audio call's listener below.
     */
    private SipSession.Listener sessionListener = new SipSession.Listener() {

        @Override
        public void onCalling(SipSession session) {

        }

        @Override
        public void onRinging(SipSession session, SipProfile caller,
                              String sessionDescription) {

        }

        @Override
        public void onRingingBack(SipSession session) {

        }

        @Override
        public void onCallEstablished(SipSession session,
                                      String sessionDescription) {

            beginCallDate = new Date();
        }

        @Override
        public void onCallEnded(SipSession session) {

            endCallDate = new Date();
        }

        @Override
        public void onCallBusy(SipSession session) {

        }

        @Override
        public void onError(SipSession session, int errorCode,
                            String errorMessage) {
            Log.e(TAG, "Sip error code: " + errorCode + " message: " + errorMessage);

        }

        @Override
        public void onCallChangeFailed(SipSession session, int errorCode,
                                       String errorMessage) {

        }

        @Override
        public void onRegistering(SipSession session) {

        }

        @Override
        public void onRegistrationDone(SipSession session, int duration) {

        }

        @Override
        public void onRegistrationFailed(SipSession session, int errorCode,
                                         String errorMessage) {

        }

        @Override
        public void onRegistrationTimeout(SipSession session) {

        }

    };

    /**
     * Requires an active call. toggleMute flips the state, so it is called only when the current
     * state differs from the requested one. Otherwise a second call would unmute again. The muted
     * field changes only in that case.
     */
    public void setMute(boolean muted) {
        // only toggle when the current mute state differs from the requested one
        if ((call.isMuted() && !muted) || (!call.isMuted() && muted)) {
            this.muted = muted;
            call.toggleMute();
        }
    }

    /**
     * Requires an active call. The field is updated before the call is told.
     */
    public void setSpeakerPhoneEnabled(boolean enabled) {
        speakerOn = enabled;
        call.setSpeakerMode(enabled);
    }

    /**
     * Requires an active call. Puts it on hold or takes it off; holded changes only when the call
     * accepts the change.
     */
    public void setHoldEnabled(boolean enabled) {
        try {
            if (enabled) call.holdCall(30); else call.continueCall(30);
            holded = enabled;
        } catch (SipException ex) {
            Log.e(TAG, "SipException: "+ex.getLocalizedMessage());
        }
    }

    /**
     * Null or empty input returns null, not an empty string. Otherwise separators are removed, so
     * "+39 06-1234" becomes "+39061234".
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return null;
        } else {
            return PhoneNumberUtils.stripSeparators(phoneNumber);
        }
    }

    public boolean isConnected(){
        return connected;
    }

    private SipAudioCall.Listener  listener = new SipAudioCall.Listener () {
        @Override
        public void onCallEstablished(SipAudioCall call) {
            // Audio starts only once the call is established, not when dialing begins.
            call.startAudio();
            beginCallDate = new Date();
        }
        @Override
        public void onCallEnded(SipAudioCall call) { endCallDate = new Date(); call.close(); }
    };

}
