package com.dalnovik.nbsip;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.utils.DialingFeedback;
import com.normetix.utils.PreferencesWrapper;

import java.util.Date;

/**
 * Sip manager class using normeTix framework
 *
 * This class is a singleton
 */
public class NBSipManager {
    private static NBSipManager INSTANCE;
    private static final String TAG = NBSipManager.class.getSimpleName();
    private ISipService service;
    private boolean connected;
    private PreferencesWrapper prefsWrapper;
    private DialingFeedback dialFeedback;
    public SipCallSession session;
    public Date beginCallDate;
    public Date endCallDate;
    public SipProfile profile;
    public boolean muted;
    public boolean speakerOn;
    public boolean holded;

    /**
     * The instance is created on first use and holds no context. The activity is passed to
     * sipStartup instead.
     */
    public static NBSipManager sharedManager() {
        if(INSTANCE ==null)
            INSTANCE = new NBSipManager();
        return INSTANCE;
    }

    /**
     * singleton constructor
     */
    private NBSipManager() {
    }

    /**
     * Binds the sip service and initializes prefs
     * and dial feedback utilities
     */
    public void sipStartup(final Activity context, final SipProfile user) {

        // A null profile stops startup before any binding, so no service connection is made.
        if (user == null) {
            Log.e(TAG, "ILLEGAL STATE: user null");
            return;
        }

        // The profile is stored at once so dialing can read its account id after the service
        // binds.
        profile = user;
        // Binding runs on its own thread and sipStartup returns immediately. The service stays
        // null until onServiceConnected fires.
        Thread t = new Thread("StartSip") {
            public void run() {
                Intent serviceIntent = new Intent("com.dalnovik.nbsip.service.SipService");
                // Setting the package makes the intent explicit. Android refuses to bind services
                // with implicit intents.
                serviceIntent.setPackage(context.getPackageName());
                // Passes the calling activity's component to the service as "outgoing_activity".
                serviceIntent.putExtra("outgoing_activity", new ComponentName(context, context.getClass()));
                //Bind the service
                context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
                // The helpers are created only once, so repeated startups reuse them.
                if (prefsWrapper == null) {
                    prefsWrapper = new PreferencesWrapper(context);
                }

                if (dialFeedback == null) {
                    dialFeedback = new DialingFeedback(context, false);
                }

            }
        };

        t.start();
    }

    /**
     * Unbinds the service that sipStartup bound from this activity, if startup bound one. The
     * service reference is kept, so a call in progress can still be controlled.
     */
    public void sipCleanup(final Activity context) {
        if (profile != null) {
            context.unbindService(connection);
            profile = null;
        }
    }

    /**
     * 'starts' sip services
     */
    private boolean sipStart() {

        boolean res = false;
        // Starting needs both a bound service reference and the connected flag.
        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return res;
        }

        if (!connected) {
            Log.e(TAG, "ILLEGAL STATE: sip service not connected");
            return res;
        }

        try {

            service.sipStart();
            res = true;

        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException: " + ex.getLocalizedMessage());
        }
        return res;
    }

    /**
     * disconnect sip scope
     */
    private boolean sipDisconnect() {

        boolean res = false;

        // Stopping needs only the service reference, not the connected flag.
        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return res;
        }

        try {
            service.sipStop();

            res = true;
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException: " + ex.getLocalizedMessage());
        }

        return res;
    }

    /**
     * Initiate an outgoing call
     *
     * @param context     app context
     * @param phoneNumber number to dial
     * @param extras      call options
     * @return success of operation
     */
    public boolean sipDialupNumber(Context context, String phoneNumber, Bundle extras) {

        boolean ok = false;

        // A profile is required, and the service must already be bound.
        if (profile == null) {
            Log.e(TAG, "ILLEGAL STATE: user null");
            return ok;
        }
        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return ok;
        }
        try {
            // Every "+" becomes "00", so "+393331234567" becomes "00393331234567".
            phoneNumber = phoneNumber.replace("+", "00");
            Long accountId = profile.id;
            // The profile's account id is passed to the service as an int.
            service.makeCallWithOptions(phoneNumber, accountId.intValue(), extras);
            ok = true;
        } catch(RemoteException e){
            Log.e(TAG, "Service can't be called to make the call: ", e);
        }
        return ok;
    }

    /**
     * hang up an active call session
     *
     * @param session current session
     * @return success of operation
     */
    public boolean sipHangup(SipCallSession session) {

        boolean res = false;

        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return res;
        }

        if (session == null) {
            Log.e(TAG, "ILLEGAL ARGUMENT: callSession");
            return res;
        }
        try {
            // Hangs up by the call id of the session argument, not the session field.
            service.hangup(session.getCallId(), 0);
            res = true;
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException: " + ex.getLocalizedMessage());
        }
        return res;
    }

    /**
     * allows muting microphone input
     *
     * @param muted state of mute
     */
    public void setMute(boolean muted) {
        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return;
        }
        try {
            service.setMicrophoneMute(muted);
            // The field changes only after the remote call succeeds, so it keeps its previous
            // value on RemoteException.
            this.muted = muted;
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException: " + ex.getLocalizedMessage());
        }
    }

    /**
     * allows turning on/ff speaker phone
     *
     * @param enabled state of speaker
     */
    public void setSpeakerPhoneEnabled(boolean enabled) {
        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return;
        }
        try {
            service.setSpeakerphoneOn(enabled);
            // Updated only after the service accepts the change.
            speakerOn = enabled;
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException: " + ex.getLocalizedMessage());
        }
    }


    /**
     * puts current call session on hold
     *
     * @param enabled to hold on/ff
     */
    public void setHoldEnabled(boolean enabled) {
        if (service == null) {
            Log.e(TAG, "ILLEGAL STATE: service null");
            return;
        }
        try {
            // Uses the call id from the session field, which must hold the current call. The flag
            // records the requested state once hold or resume succeeds.
            if (enabled) service.hold(session.getCallId()); else service.reinvite(session.getCallId(), true);
            holded = enabled;
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // Wraps the binder in an ISipService proxy. The connected flag then lets sipStart
            // proceed.
            service = ISipService.Stub.asInterface(binder);
            // We want to monitor the service for as long as we are
            // connected to it.
            connected = true;
            Log.d(TAG, "connected");

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            Log.d(TAG, "disconnected");
            // Both are cleared so the methods' service guards log the lost connection instead of
            // calling a dead binder.
            service = null;
            connected = false;
        }
    };

    /**
     * Null or empty input returns null. Otherwise only separators are stripped, so "333 123-4567"
     * becomes "3331234567".
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        if (phoneNumber == null || phoneNumber.length() == 0) {
            return null;
        } else {
            return PhoneNumberUtils.stripSeparators(phoneNumber);
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
