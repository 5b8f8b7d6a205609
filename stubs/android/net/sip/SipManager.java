// Stand-in for the device's SIP API (android.net.sip, gone from SDK 35): opens profiles and makes audio calls from them.
package android.net.sip;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;

public class SipManager {

	private final Set<String> openProfiles = new HashSet<String>();

	private SipManager() {
	}

	public static SipManager newInstance(Context context) {
		return new SipManager();
	}

	public static boolean isApiSupported(Context context) {
		return true;
	}

	public static boolean isVoipSupported(Context context) {
		return true;
	}

	public static boolean isSipWifiOnly(Context context) {
		return false;
	}

	public void open(SipProfile localProfile) throws SipException {
		openProfiles.add(localProfile.getUriString());
	}

	public void close(String localProfileUri) throws SipException {
		openProfiles.remove(localProfileUri);
	}

	/** Calls from an opened profile; the call is established before it is returned. */
	public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
			SipAudioCall.Listener listener, int timeout) throws SipException {
		if (!openProfiles.contains(localProfileUri)) {
			throw new SipException("Profile not opened: " + localProfileUri);
		}
		if (peerProfileUri == null || peerProfileUri.length() == 0) {
			throw new SipException("No peer to call");
		}
		SipAudioCall call = new SipAudioCall(listener);
		call.establish();
		return call;
	}
}
