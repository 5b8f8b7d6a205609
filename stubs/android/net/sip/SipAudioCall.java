// Stand-in for the device's SIP API (android.net.sip, gone from SDK 35): an audio call, with no audio and no network.
package android.net.sip;

public class SipAudioCall {

	/** Told of the call's events; every event is ignored unless overridden. */
	public static class Listener {

		public void onCallEstablished(SipAudioCall call) {
		}

		public void onCallEnded(SipAudioCall call) {
		}
	}

	private final Listener listener;
	private SipSession session = new SipSession();
	private boolean inCall;
	private boolean muted;
	private boolean speakerMode;

	SipAudioCall(Listener listener) {
		this.listener = listener;
	}

	/** The peer answers at once: the call is established and its listener told. */
	void establish() {
		inCall = true;
		if (listener != null) {
			listener.onCallEstablished(this);
		}
	}

	public boolean isInCall() {
		return inCall;
	}

	public void startAudio() {
		// no audio device here
	}

	public boolean isMuted() {
		return muted;
	}

	public void toggleMute() {
		muted = !muted;
	}

	public void setSpeakerMode(boolean speakerMode) {
		this.speakerMode = speakerMode;
	}

	public void holdCall(int timeout) throws SipException {
		if (!inCall) {
			throw new SipException("Not in a call to hold call");
		}
	}

	public void continueCall(int timeout) throws SipException {
		if (!inCall) {
			throw new SipException("Not in a call to continue call");
		}
	}

	public SipSession getSipSession() {
		return session;
	}

	/** Releases the call's session; the call is not usable after this. */
	public void close() {
		inCall = false;
		session = null;
	}

	public void endCall() throws SipException {
		if (!inCall) {
			throw new SipException("No call in progress");
		}
		inCall = false;
		if (listener != null) {
			listener.onCallEnded(this);
		}
	}
}
