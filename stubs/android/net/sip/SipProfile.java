// Stand-in for the device's SIP API (android.net.sip, gone from SDK 35): a SIP account's address.
package android.net.sip;

public class SipProfile {

	private final String uriString;

	private SipProfile(String uriString) {
		this.uriString = uriString;
	}

	public String getUriString() {
		return uriString;
	}

	public static class Builder {

		private final String username;
		private final String serverDomain;

		public Builder(String username, String serverDomain) {
			this.username = username;
			this.serverDomain = serverDomain;
		}

		public SipProfile build() {
			return new SipProfile("sip:" + username + "@" + serverDomain);
		}
	}
}
