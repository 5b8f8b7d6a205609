package com.dalnovik.nbsip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.sip.SipProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call through the device's SIP API: connect a profile, dial, mute, hold, hang up, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class NBNativeSipManagerTest {

	@Test
	public void connectDialMuteHoldHangUpAndDisconnect() {
		NBNativeSipManager sip = NBNativeSipManager.sharedManager(RuntimeEnvironment.getApplication());
		// A null profile must be refused rather than opened.
		assertFalse("no profile to open", sip.sipConnect(null));
		assertTrue(sip.sipConnect(new SipProfile.Builder("393331234567", "localhost").build()) && sip.isConnected());

		assertTrue(sip.sipDialupNumber("390612345678"));
		assertTrue(sip.call.isInCall() && sip.beginCallDate != null && sip.endCallDate == null);

		sip.setMute(true);
		// Asking twice must not switch mute back off, since the call object's mute is a toggle.
		sip.setMute(true);
		assertTrue("asking twice keeps it muted", sip.call.isMuted() && sip.muted);
		sip.setMute(false);
		assertFalse(sip.call.isMuted() || sip.muted);
		sip.setHoldEnabled(true);
		assertTrue(sip.holded);
		sip.setHoldEnabled(false);
		assertFalse(sip.holded);

		assertTrue(sip.sipHangup());
		assertFalse(sip.call.isInCall() || sip.endCallDate.before(sip.beginCallDate));
		assertNull("the ended call is closed", sip.call.getSipSession());
		// With the call no longer in progress, a second hang-up must report false.
		assertFalse("a call ends once", sip.sipHangup());
		sip.setHoldEnabled(true);
		assertFalse("an ended call is not held", sip.holded);

		assertTrue(sip.sipDisconnect());
		// After disconnecting, dialing must fail as well.
		assertFalse("the profile is closed", sip.isConnected() || sip.sipDialupNumber("390612345678"));
	}
}
