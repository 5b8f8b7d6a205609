// Stand-in for the device's SIP API (android.net.sip, gone from SDK 35): a SIP session and its events.
package android.net.sip;

public class SipSession {

	/** Told of a session's events; every event is ignored unless overridden. */
	public static class Listener {

		public void onCalling(SipSession session) {
		}

		public void onRinging(SipSession session, SipProfile caller, String sessionDescription) {
		}

		public void onRingingBack(SipSession session) {
		}

		public void onCallEstablished(SipSession session, String sessionDescription) {
		}

		public void onCallEnded(SipSession session) {
		}

		public void onCallBusy(SipSession session) {
		}

		public void onError(SipSession session, int errorCode, String errorMessage) {
		}

		public void onCallChangeFailed(SipSession session, int errorCode, String errorMessage) {
		}

		public void onRegistering(SipSession session) {
		}

		public void onRegistrationDone(SipSession session, int duration) {
		}

		public void onRegistrationFailed(SipSession session, int errorCode, String errorMessage) {
		}

		public void onRegistrationTimeout(SipSession session) {
		}
	}
}
