package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SIP engine: one call and its state, handed over as a Parcelable.
 */
public class SipCallSession implements Parcelable {
    public static final int CALLING = 1;
    public static final int CONNECTING = 4;
    public static final int CONFIRMED = 5;
    public static final int DISCONNECTED = 6;

    public static final int MEDIA_NONE = 0;
    public static final int MEDIA_ACTIVE = 1;
    public static final int MEDIA_LOCAL_HOLD = 2;

    private int callId;
    private int callState = CALLING;
    private int mediaStatus = MEDIA_NONE;
    private String remoteContact;
    private long callStart = System.currentTimeMillis();

    public SipCallSession(int callId, String remoteContact) {
        this.callId = callId;
        this.remoteContact = remoteContact;
    }

    private SipCallSession(Parcel in) {
        callId = in.readInt();
        callState = in.readInt();
        mediaStatus = in.readInt();
        remoteContact = in.readString();
        callStart = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(callId);
        dest.writeInt(callState);
        dest.writeInt(mediaStatus);
        dest.writeString(remoteContact);
        dest.writeLong(callStart);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
        public SipCallSession createFromParcel(Parcel in) {
            return new SipCallSession(in);
        }

        public SipCallSession[] newArray(int size) {
            return new SipCallSession[size];
        }
    };

    /** A copy as another process would get it: later changes of this session don't reach it. */
    public SipCallSession copy() {
        Parcel p = Parcel.obtain();
        writeToParcel(p, 0);
        p.setDataPosition(0);
        SipCallSession copy = CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    public int getCallId() {
        return callId;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getMediaStatus() {
        return mediaStatus;
    }

    public void setMediaStatus(int mediaStatus) {
        this.mediaStatus = mediaStatus;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public long getCallStart() {
        return callStart;
    }

    /** Only outgoing calls are made here. */
    public boolean isIncoming() {
        return false;
    }

    public boolean isAfterEnded() {
        return callState == DISCONNECTED;
    }

    public boolean isLocalHeld() {
        return mediaStatus == MEDIA_LOCAL_HOLD;
    }

    /** No video is carried here. */
    public boolean mediaHasVideo() {
        return false;
    }
}
