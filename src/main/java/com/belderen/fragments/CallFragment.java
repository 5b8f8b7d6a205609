/*
 * Runs the in-call screen for one SIP call: it takes the first call session from the host
 * activity's intent, binds to SipService, and reloads the call list whenever a CALL_CHANGED
 * broadcast arrives. Each reload posts UpdateUIFromCallRunnable to the UI thread, which picks the
 * prioritary session, starts the display timer once the call is confirmed, and, on disconnection,
 * saves the call record and schedules a delayed finish. A screen wake lock and a
 * CallProximityManager are set up in onCreate; they are released when the call ends and again in
 * onDestroy. The service callback, the receiver and the UI runnable all read or replace the shared
 * callsInfo array, and the receiver and runnable guard it with callMutex.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipUri;
import com.normetix.models.CallerInfo;
import com.normetix.utils.CallsUtils;
import com.normetix.utils.Log;
import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.CompraCreditoActivity;
import com.belderen.activities.ContattiListActivity;
import com.belderen.custom_ui.CreditBar;
import com.belderen.custom_ui.Dialer;
import com.belderen.custom_ui.DialerDisplay;
import com.belderen.data.DatabaseManager;
import com.belderen.interfaces.CreditBarDelegate;
import com.belderen.interfaces.DialerDelegate;
import com.belderen.models.Profile;
import com.belderen.models.db.CallDBItem;
import com.belderen.utils.CallProximityManager;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.dalnovik.nbsip.NBSipManager;
import com.dalnovik.nbsip.service.SipService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ProximityDirector so that the proximity manager created in onCreate can ask
 * shouldActivateProximity whether the sensor should blank the screen.
 */
public class CallFragment extends AbstractFragment implements CallProximityManager.ProximityDirector {
    private static final String TAG = CallFragment.class.getSimpleName();
    /**
     * Delay in milliseconds between the end of a call and finishing the activity, so the final
     * state stays visible for three seconds.
     */
    private static final int QUIT_DELAY = 3000;


    private DialerDisplay display;
    private ImageView image;
    private TextView nameTxt;

    private View chiudiBtn;
    private View contattiBtn;
    private View speakerBtn;
    private View muteBtn;
    private View keypadBtn;

    private View callBox;
    private CreditBar creditBar;
    private Dialer dialer;
    private Profile userProfile;

    /**
     * Call-history record built in setupCallInfo, dated by onCallStarted or onCallEnded, and saved
     * by onCallEnded; isEnded keeps it from being saved a second time.
     */
    private CallDBItem currentCall;


    /**
     * Fallback value kept when the reflective lookup in onCreate throws, since that exception is
     * swallowed.
     */
    private int proximityWakeLockFlag = 32;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private Timer quitTimer;
    private NBSipManager nbSipManager;
    private CallProximityManager proximityManager;

    /**
     * Snapshot of the sessions known to the service. onCreate seeds it with the single session
     * from the intent, so setupCallInfo can read element 0 before the service binding completes.
     */
    private SipCallSession[] callsInfo = null;
    private Object callMutex = new Object();

    /**
     * Flag that identifies whether a call is started.
     */
    private boolean isStarted = false;
    /**
     * Flag that identifies whether the call is ended and saved.
     */
    private boolean isEnded = false;

    /**
     * Services and callbacks
     */
    private boolean serviceConnected = false; // Service binding status of the
    // sip service
    private ISipService service;
    /**
     * Once bound, the proxy from the binder replaces the seeded array with the service's full call
     * list, and the UI is refreshed from that list.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder c) {
            service = ISipService.Stub.asInterface(c);
            try {
                System.out.println("--@-- serviceConnected...");
                callsInfo = service.getCalls();
                serviceConnected = true;
                // The UI refresh must run on the main thread because the runnable touches views,
                // the wake lock and the activity.
                getActivity().runOnUiThread(new UpdateUIFromCallRunnable());
            } catch (RemoteException e) {
                Log.e(TAG, "Can't get back the call", e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clearing callsInfo makes shouldActivateProximity return false and leaves later
            // refreshes with no main call.
            serviceConnected = false;
            callsInfo = null;
        }
    };

    /**
     * The order matters: the call list must be seeded from the intent before onCreateView runs
     * setupCallInfo, and proximityManager must exist before any refresh or delayedQuit uses it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags for wake lock under proximity
        try {
            proximityWakeLockFlag = PowerManager.class.getClass().getField(
                    "PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable ignored) {
        }

        Activity parent = getActivity();

        SipCallSession initialSession;
        Intent intent = parent.getIntent();
        // The host activity must put a SipCallSession under "call_info"; setupCallInfo reads its
        // remote contact without a null check.
        initialSession = (SipCallSession) intent.getParcelableExtra("call_info");

        synchronized (callMutex) {
            callsInfo = new SipCallSession[1];
            callsInfo[0] = initialSession;
        }

        nbSipManager = NBSipManager.sharedManager();

        // Binding to Service
        getActivity().bindService(new Intent(getActivity(), SipService.class),
                connection, Context.BIND_AUTO_CREATE);
        proximityManager = new CallProximityManager(getActivity(), this);

        // Make sure we don't go to sleep during a call
        powerManager = (PowerManager) parent
                .getSystemService(Context.POWER_SERVICE);

        // The lock keeps the screen bright and wakes the device. Because it is not reference
        // counted, one release undoes any number of acquires, which is why each acquire here is
        // guarded by isHeld.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                "com.dalnovik.nbsip.onIncomingCall");
        wakeLock.setReferenceCounted(false);

        if(!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // The filter lists only the CALL_CHANGED action, so this registration delivers that action
        // to callStateReceiver.
        parent.registerReceiver(callStateReceiver, new IntentFilter(
                "com.dalnovik.nbsip.service.CALL_CHANGED"));

        // The timer is created only once; delayedQuit schedules QuitTimerTask on it, and onDestroy
        // cancels it and sets it to null.
        if (quitTimer == null) {
            quitTimer = new Timer("Quit-timer");
        }

        proximityManager.startTracking();
    }

    protected boolean enableSpiceManager() {
        return true;
    }

    @Override
    protected String getViewLabel() {
        return getString(R.string.path__callFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout holds both the call box and the dialer; the keypad and hide actions
        // switch between the two with Tools.flipView.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.fragment__call_layout, null);
        setMatchParentParamsToViewGroup(v);

        // Init data
        userProfile = Profile.getInstance(ctx);

        display = (DialerDisplay) v.findViewById(R.id.displayDialer);
        display.updateCallStatus(true);

        dialer = (Dialer) v.findViewById(R.id.dialer);
        dialer.setDelegate(dDelegate);

        creditBar = (CreditBar) v.findViewById(R.id.creditBar);
        creditBar.setCreditBarDelegate(cbDelegate);

        // Setup Call Box
        callBox = v.findViewById(R.id.callBox);
        nameTxt = (TextView) callBox.findViewById(R.id.name);
        image = (ImageView) callBox.findViewById(R.id.image);

        chiudiBtn = callBox.findViewById(R.id.chiudi);
        contattiBtn = callBox.findViewById(R.id.contattiBtn);
        speakerBtn = callBox.findViewById(R.id.speakerBtn);
        muteBtn = callBox.findViewById(R.id.mutoBtn);
        keypadBtn = callBox.findViewById(R.id.keypadBtn);

        chiudiBtn.setOnClickListener(clickListener);
        contattiBtn.setOnClickListener(clickListener);
        speakerBtn.setOnClickListener(clickListener);
        muteBtn.setOnClickListener(clickListener);
        keypadBtn.setOnClickListener(clickListener);

        // Setup Call
        setupCallInfo();

        return v;
    }

    /**
     * The screen may sleep while the fragment is paused; onResume acquires the lock again.
     */
    public void onPause() {

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        super.onPause();
    }

    public void onResume() {
        super.onResume();

        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        // display credit UI
        manageCreditUI(userProfile.getCredit());
        // The cached credit is shown at once, then the credit is fetched again and the bar is
        // redrawn only if that request succeeds.
        DataManager.getInstance().getCreditCallback(spiceManager, userProfile,
                getDialogManager(), new ResourceCallback() {
                    @Override
                    public void callback(boolean isSuccess, Object body) {
                        if (isSuccess)
                            manageCreditUI(userProfile.getCredit());
                    }
                });
    }

    /**
     * Tears down, in turn, the quit timer, the service binding, the wake lock, proximity tracking
     * and the receiver. The binding and receiver steps catch their exceptions, so they cannot stop
     * the remaining cleanup.
     */
    public void onDestroy() {
        // Try to clean up here
        if (quitTimer != null) {
            quitTimer.cancel();
            quitTimer.purge();
            quitTimer = null;
        }
        try {
            getActivity().unbindService(connection);
        } catch (Exception e) {
            // The service may already have been unbound
        }
        service = null;

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        proximityManager.stopTracking();
        proximityManager.release(0);

        try {
            getActivity().unregisterReceiver(callStateReceiver);
        } catch (IllegalArgumentException e) {
            // The receiver may already have been unregistered
        }

        super.onDestroy();
    }

    /**
     * Receiver of call, media and SAS events from the sip service
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.dalnovik.nbsip.service.CALL_CHANGED")) {
                // No call list can be read before the service is bound, so the event is dropped;
                // the binding callback loads the list itself once it connects.
                if (service == null) {
                    return;
                }
                try {
                    // The list is replaced under the mutex, so UpdateUIFromCallRunnable never
                    // iterates a half-swapped array.
                    synchronized (callMutex) {
                        callsInfo = service.getCalls();
                        getActivity().runOnUiThread(
                                new UpdateUIFromCallRunnable());
                    }

                } catch (RemoteException e) {
                    Log.e(TAG, "Not able to retrieve calls");
                }

            } else if (action.equals("com.dalnovik.nbsip.service.MEDIA_CHANGED")) {

                if (service == null) {
                    return;
                }
                try {
                    MediaState mediaState = service.getCurrentMediaState();
                    Log.d(TAG, "Media update ...." + mediaState.isSpeakerphoneOn);
                } catch (RemoteException e) {
                    Log.e(TAG, "Can't get the media state ", e);
                }

            } else if (action.equals("com.dalnovik.nbsip.service.SHOW_SAS")) {
                // The SAS branch only logs the session and the string carried by the intent.
                SipCallSession callSession = (SipCallSession) intent
                        .getParcelableExtra("call_info");
                String sas = intent.getStringExtra(Intent.EXTRA_SUBJECT);

                Log.d(TAG, "ACTION_ZRTP_SHOW_SAS received. callSession: "
                        + callSession + " sas: " + sas);
            }
        }
    };

    /**
     * Runnable to update the call status from ongoing calls
     */
    private class UpdateUIFromCallRunnable implements Runnable {

        /**
         * Counts calls that are still live, split into locally held and not held, and folds every
         * session through getPrioritaryCall to choose the one whose state drives the screen.
         */
        public void run() {
            SipCallSession mainCallInfo = null;

            int mainsCalls = 0;
            int heldsCalls = 0;

            synchronized (callMutex) {
                if (callsInfo != null) {
                    for (SipCallSession callInfo : callsInfo) {

                        Log.d(TAG, "We have a call " + callInfo.getCallId()
                                + " / " + callInfo.getCallState() + "/"
                                + callInfo.getMediaStatus());

                        // Ended sessions are left out of both counts but still go through
                        // getPrioritaryCall, which ranks them below any live call.
                        if (!callInfo.isAfterEnded()) {
                            if (callInfo.isLocalHeld()) {
                                heldsCalls++;
                            } else {
                                mainsCalls++;
                            }
                        }

                        mainCallInfo = getPrioritaryCall(callInfo, mainCallInfo);
                    }

                }
            }

            if (mainCallInfo != null) {
                Log.d(TAG, "Active call is " + mainCallInfo.getCallId());
                Log.d(TAG,
                        "Update ui from call " + mainCallInfo.getCallId()
                                + " state "
                                + CallsUtils.getStringCallState(mainCallInfo,
                                getActivity()));

                // Only the main call's state is checked, so an ended secondary call does not close
                // the screen while another call is live.
                switch (mainCallInfo.getCallState()) {
                    case 4: // connecting
                        Log.d(TAG, "Acquire wake up lock");
                        if (wakeLock != null && !wakeLock.isHeld()) {
                            wakeLock.acquire();
                        }
                        break;
                    case 5: // confirmed
                        onCallStarted();
                        break;
                    case 6: // disconnected
                        // A call already ended is neither saved nor quit again by further updates.
                        if (isEnded) {
                            return;
                        }
                        onCallEnded();

                        Log.d(TAG, "Active call session is disconnected or null wait for quit...");

                        // Returning right after delayedQuit skips the proximity update and the
                        // zero-count check below, so this pass schedules the quit only once.
                        delayedQuit();

                        return;
                    default:
                        break;
                }

                Log.d(TAG, "we leave the update ui function");
            }
            // The proximity manager checks shouldActivateProximity against the list that was just
            // loaded.
            proximityManager.updateProximitySensorMode();

            // This covers an empty or cleared list, or live sessions that have all ended while the
            // main call is not in state 6. For example, a list of one ended session in another
            // state gives 0 + 0, so the screen quits.
            if (heldsCalls + mainsCalls == 0) {
                delayedQuit();
            }
        }
    }

    // ProximityDirector for proximity tracking

    @Override
    public boolean shouldActivateProximity() {
        // A call with video turns the sensor off at once, even if that call has ended. Otherwise
        // every live call must be in one of the listed states. For example, an outgoing call in
        // state 3 gives true, the same state on an incoming call gives false, and a list with only
        // ended calls gives false because countCalls stays 0.
        if (callsInfo != null) {
            boolean hasActive = true;
            int countCalls = 0;

            for (SipCallSession callInfo : callsInfo) {
                if (callInfo.mediaHasVideo()) {
                    return false;
                }
                if (!callInfo.isAfterEnded()) {
                    int callState = callInfo.getCallState();
                    // confirmed, connecting, calling, or early on an outgoing call
                    hasActive &= (callState == 5
                            || callState == 4
                            || callState == 1
                            || (callState == 3 && !callInfo
                            .isIncoming()));

                    countCalls++;
                }
            }
            if (countCalls == 0) {
                hasActive = false;
            }
            return hasActive;
        }
        return false;
    }

    @Override
    public void onProximityTrackingChanged(boolean acquired) {

    }

    /**
     * Runs on the timer's own thread after QUIT_DELAY and finishes the host activity.
     */
    private class QuitTimerTask extends TimerTask {

        @Override
        public void run() {
            Log.d(TAG, "Run quit timer");
            getActivity().finish();
        }
    }

    /**
     * Folds getPrioritaryCall over every session. It returns null when the list is null or empty,
     * or when every entry is null.
     */
    private SipCallSession getActiveCallInfo() {

        SipCallSession currentActiveCallSession = null;
        if (callsInfo == null) {
            return null;
        }

        for (SipCallSession callSession : callsInfo) {

            currentActiveCallSession = getPrioritaryCall(callSession,
                    currentActiveCallSession);
        }
        return currentActiveCallSession;
    }

    /**
     * Ranks two sessions: a null loses, then an ended call loses, then a locally held call loses,
     * then the earlier start wins. For example, with A started at 100 and B at 200, both live and
     * not held, getPrioritaryCall(B, A) returns A. Equal start times return callInfo.
     */
    private SipCallSession getPrioritaryCall(SipCallSession callInfo,
                                             SipCallSession currentCallInfo) {

        if (callInfo == null) {
            return currentCallInfo;
        }
        if (currentCallInfo == null) {
            return callInfo;
        }
        if (callInfo.isAfterEnded()) {
            return currentCallInfo;
        } else if (currentCallInfo.isAfterEnded()) {
            return callInfo;
        } else if (callInfo.isLocalHeld()) {
            return currentCallInfo;
        } else if (currentCallInfo.isLocalHeld()) {
            return callInfo;
        }

        if (callInfo.getCallStart() > currentCallInfo.getCallStart()) {
            return currentCallInfo;
        } else {
            return callInfo;
        }

    }

    /**
     * Setta i dati della chiamata
     */
    private void setupCallInfo() {
        // An unknown caller keeps contactId 0 and a null name in the saved record.
        long contactId = 0;
        String numero, name = null;
        SipCallSession callInfo = callsInfo[0];
        String remoteContactUrl = callInfo.getRemoteContact();

        // Chiamata dal contatto ritornato dall'intent
        CallerInfo cInfo = CallerInfo.getCallerInfoFromSipUri(ctx,
                remoteContactUrl);
        // A matching contact supplies the id, name, number and photo; without a photo a
        // placeholder image is shown.
        if (cInfo.contactExists) {
            contactId = cInfo.personId;
            name = cInfo.name;
            numero = Tools.completeNumber(ctx, cInfo.phoneNumber);

            nameTxt.setText(name);
            Uri uri = cInfo.photoUri;
            if (uri != null) {
                image.setImageURI(uri);
            } else
                image.setImageResource(R.drawable.contact_image_placeholder);

        } else {
            // Lascia un numero
            numero = Tools.completeNumber(ctx,
                    SipUri.getDisplayedSimpleContact(remoteContactUrl));
            nameTxt.setVisibility(View.INVISIBLE);
            image.setVisibility(View.INVISIBLE);
        }
        display.setPhoneNumber(numero);
        // The record starts with only the contact data and number; onCallStarted sets its date and
        // onCallEnded sets its duration, or its date if the call was never confirmed.
        currentCall = new CallDBItem(contactId, 0,
                0f, 0, numero, name, null);
    }

    /**
     * An empty credit string hides the credit display on the bar.
     */
    private void manageCreditUI(String credit) {
        boolean showUI = !credit.isEmpty();
        creditBar.setShowCredit(showUI);
    }

    private void onContattiClicked() {
        Intent intent = new Intent(ctx, ContattiListActivity.class);
        startActivity(intent);
    }

    private void onSpeakerClicked() {
        // Toggles the manager's current flag, then reads the flag back so the button's selected
        // state matches what the manager now reports.
        nbSipManager.setSpeakerPhoneEnabled(!nbSipManager.speakerOn);
        speakerBtn.setSelected(nbSipManager.speakerOn);
    }

    private void onMuteClicked() {
        nbSipManager.setMute(!nbSipManager.muted);
        muteBtn.setSelected(nbSipManager.muted);
    }

    private void onKeypadClicked() {
        Tools.flipView(dialer, callBox);
    }

    private void chiudiChiamata() {
        // This hangs up the prioritary call, saves it unless it has ended already, and finishes at
        // once, without waiting for the disconnected state, which may come after the screen is gone.
        SipCallSession call = getActiveCallInfo();
        NBSipManager.sharedManager().sipHangup(call);
        if (!isEnded)
            onCallEnded();
        // The activity finishes immediately, without the quit timer; onDestroy then cancels any
        // quit task that is still pending.
        getActivity().finish();
    }

    /**
     * Set only once, on the first confirmed state, and used by onCallEnded to work out the
     * duration.
     */
    private long startcall_time;

    /**
     * Repeated refreshes while the call is confirmed do nothing after the first, so the timer and
     * the start date are never reset.
     */
    private void onCallStarted() {
        if (!isStarted) {
            isStarted = true;
            display.startTimer();
            // Save start call time
            startcall_time = System.currentTimeMillis();
            currentCall.setDate(startcall_time);
        }
    }

    /**
     * isEnded is set first so that both later disconnected updates and chiudiChiamata skip saving
     * again. For example, a call confirmed at 1000 ms and ended at 61000 ms is saved with a
     * duration of 60000.
     */
    private void onCallEnded() {
        isEnded = true;
        display.stopTimer();

        // get the call duration; a call never confirmed keeps 0 and is dated at its end
        if (isStarted)
            currentCall.setDuration(System.currentTimeMillis() - startcall_time);
        else
            currentCall.setDate(System.currentTimeMillis());
        // save the CallDBItem to DB
        DatabaseManager.getInstance(ctx).saveCall(currentCall);
    }

    /**
     * Synchronized on the fragment, so calls from different threads schedule the quit one at a
     * time.
     */
    private synchronized void delayedQuit() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.d(TAG, "Releasing wake up lock");
            wakeLock.release();
        }
        proximityManager.release(0);
        Log.d(TAG, "Start quit timer");
        // After onDestroy has cleared the timer, the activity is finished directly instead.
        if (quitTimer != null) {
            quitTimer.schedule(new QuitTimerTask(), QUIT_DELAY);
        } else {
            getActivity().finish();
        }
    }

    private DialerDelegate dDelegate = new DialerDelegate() {
        @Override
        public void onNascondiClicked() {
            // Hiding the dialer flips back to the call box, the reverse of onKeypadClicked.
            Tools.flipView(callBox, dialer);
        }

        @Override
        public void onChiudiClicked() {
            chiudiChiamata();
            Log.i(TAG, "onChiudiClicked");
        }

        @Override
        public void onChiamaClicked() {
            Log.i(TAG, "onChimataClicked");
        }
    };

    private CreditBarDelegate cbDelegate = new CreditBarDelegate() {

        @Override
        public void onTryFreeClicked() {
        }

        @Override
        public void onBuyCreditsClicked() {
            // Opens the credit purchase screen on top of the call.
            Intent intent = new Intent(ctx, CompraCreditoActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Dispatches the call-box buttons by view id; any other id is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.chiudi)
                chiudiChiamata();
            else if (v.getId() == R.id.contattiBtn)
                onContattiClicked();
            else if (v.getId() == R.id.speakerBtn) {
                onSpeakerClicked();
            } else if (v.getId() == R.id.mutoBtn) {
                onMuteClicked();
            } else if (v.getId() == R.id.keypadBtn) {
                onKeypadClicked();
            }
        }
    };

}
