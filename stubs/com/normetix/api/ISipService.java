package com.normetix.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the SIP engine: the SIP service's interface. The service is bound in-process only,
 * so Stub.asInterface hands back the service's own implementation.
 */
public interface ISipService extends IInterface {
    String DESCRIPTOR = "com.normetix.api.ISipService";

    void sipStart() throws RemoteException;

    void sipStop() throws RemoteException;

    void forceStopService() throws RemoteException;

    void makeCallWithOptions(String callee, int accountId, Bundle options) throws RemoteException;

    void hangup(int callId, int status) throws RemoteException;

    void hold(int callId) throws RemoteException;

    void reinvite(int callId, boolean unhold) throws RemoteException;

    void setMicrophoneMute(boolean on) throws RemoteException;

    void setSpeakerphoneOn(boolean on) throws RemoteException;

    SipCallSession[] getCalls() throws RemoteException;

    MediaState getCurrentMediaState() throws RemoteException;

    abstract class Stub extends Binder implements ISipService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISipService asInterface(IBinder binder) {
            // A binder from another process gives null here, since queryLocalInterface finds
            // nothing there; an AIDL-generated Stub would wrap it in a Proxy instead.
            return binder == null ? null : (ISipService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
