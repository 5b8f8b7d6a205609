package com.dalnovik.nbsip.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.normetix.api.ISipService;
import com.normetix.api.MediaState;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.utils.AccountListUtils;
import com.normetix.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the SIP engine's service, with no audio and no network. While it runs, the active
 * accounts count as registered. A call goes from calling through connecting to confirmed as if the
 * far end answered at once; the in-call screen opens with it, and each change is broadcast.
 */
public class SipService extends Service {
    private static final String TAG = SipService.class.getSimpleName();
    public static final String ACTION_SIP_CALL_UI = "com.dalnovik.nbsip.phone.action.INCALL";
    public static final String ACTION_SIP_REQUEST_RESTART = "com.dalnovik.nbsip.service.ACTION_SIP_REQUEST_RESTART";
    public static final String ACTION_SIP_CALL_CHANGED = "com.dalnovik.nbsip.service.CALL_CHANGED";
    public static final String ACTION_SIP_MEDIA_CHANGED = "com.dalnovik.nbsip.service.MEDIA_CHANGED";
    public static final String EXTRA_CALL_INFO = "call_info";

    private final List<SipCallSession> calls = new ArrayList<SipCallSession>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastCallId = 0;
    private final MediaState media = new MediaState();

    private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterAccounts();
            registerAccounts();
        }
    };

    private final ISipService.Stub binder = new ISipService.Stub() {
        public void sipStart() {
            registerAccounts();
        }

        public void sipStop() {
            unregisterAccounts();
        }

        public void forceStopService() {
            stopSelf();
        }

        public void makeCallWithOptions(String callee, int accountId, Bundle options) {
            makeCall(callee, accountId);
        }

        public void hangup(int callId, int status) {
            setState(find(callId), SipCallSession.DISCONNECTED);
        }

        public void hold(int callId) {
            SipCallSession call = find(callId);
            if (call != null && !call.isAfterEnded()) {
                call.setMediaStatus(SipCallSession.MEDIA_LOCAL_HOLD);
                callChanged(call);
            }
        }

        public void reinvite(int callId, boolean unhold) {
            SipCallSession call = find(callId);
            if (unhold && call != null && call.isLocalHeld()) {
                call.setMediaStatus(SipCallSession.MEDIA_ACTIVE);
                callChanged(call);
            }
        }

        public void setMicrophoneMute(boolean on) {
            media.isMicrophoneMute = on;
            sendBroadcast(new Intent(ACTION_SIP_MEDIA_CHANGED));
        }

        public void setSpeakerphoneOn(boolean on) {
            media.isSpeakerphoneOn = on;
            sendBroadcast(new Intent(ACTION_SIP_MEDIA_CHANGED));
        }

        public SipCallSession[] getCalls() {
            synchronized (calls) {
                SipCallSession[] copies = new SipCallSession[calls.size()];
                for (int i = 0; i < copies.length; i++) {
                    copies[i] = calls.get(i).copy();
                }
                return copies;
            }
        }

        public MediaState getCurrentMediaState() {
            MediaState state = new MediaState();
            state.isMicrophoneMute = media.isMicrophoneMute;
            state.isSpeakerphoneOn = media.isSpeakerphoneOn;
            return state;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(restartReceiver, new IntentFilter(ACTION_SIP_REQUEST_RESTART));
        registerAccounts();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(restartReceiver);
        unregisterAccounts();
        super.onDestroy();
    }

    /** Every active account registers at once: there is no registrar to ask. */
    private void registerAccounts() {
        Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] { "id" }, "active=?",
                new String[] { "1" }, null);
        if (c == null) {
            return;
        }
        ContentValues registered = new ContentValues();
        registered.put("status_code", AccountListUtils.REGISTERED);
        while (c.moveToNext()) {
            getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_STATUS_URI, c.getLong(0)),
                    registered, null, null);
        }
        c.close();
    }

    private void unregisterAccounts() {
        getContentResolver().delete(SipProfile.ACCOUNT_STATUS_URI, null, null);
    }

    private void makeCall(String callee, long accountId) {
        SipProfile account = null;
        Cursor c = getContentResolver().query(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, accountId),
                null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                account = new SipProfile(c);
            }
            c.close();
        }
        if (account == null || !AccountListUtils.getAccountDisplay(this, accountId).availableForCalls) {
            Log.e(TAG, "Account " + accountId + " is not registered: no call to " + callee);
            return;
        }
        // the account's domain, from <sip:user@domain>
        String domain = account.acc_id.replaceAll("^.*@|>.*$", "");
        final SipCallSession call;
        synchronized (calls) {
            // ended calls are kept, for the in-call screen to see them end, until the next call
            for (Iterator<SipCallSession> it = calls.iterator(); it.hasNext();) {
                if (it.next().isAfterEnded()) {
                    it.remove();
                }
            }
            call = new SipCallSession(++lastCallId, "<sip:" + callee + "@" + domain + ">");
            calls.add(call);
        }
        callChanged(call);
        startActivity(new Intent(ACTION_SIP_CALL_UI).setPackage(getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_CALL_INFO, call.copy()));
        handler.post(new Runnable() {
            public void run() {
                setState(call, SipCallSession.CONNECTING);
            }
        });
        handler.post(new Runnable() {
            public void run() {
                setState(call, SipCallSession.CONFIRMED);
            }
        });
    }

    private SipCallSession find(int callId) {
        synchronized (calls) {
            for (SipCallSession call : calls) {
                if (call.getCallId() == callId) {
                    return call;
                }
            }
        }
        return null;
    }

    /** An ended call stays ended. */
    private void setState(SipCallSession call, int state) {
        synchronized (calls) {
            if (call == null || call.isAfterEnded()) {
                return;
            }
            call.setCallState(state);
            if (state == SipCallSession.CONFIRMED) {
                call.setMediaStatus(SipCallSession.MEDIA_ACTIVE);
            } else if (state == SipCallSession.DISCONNECTED) {
                call.setMediaStatus(SipCallSession.MEDIA_NONE);
            }
        }
        callChanged(call);
    }

    private void callChanged(SipCallSession call) {
        sendBroadcast(new Intent(ACTION_SIP_CALL_CHANGED).putExtra(EXTRA_CALL_INFO, call.copy()));
    }
}
