// Stand-in for the device's SIP API (android.net.sip, gone from SDK 35): a SIP failure.
package android.net.sip;

public class SipException extends Exception {

	public SipException(String message) {
		super(message);
	}
}
