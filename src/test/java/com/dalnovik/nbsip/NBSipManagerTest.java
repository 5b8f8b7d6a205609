/*
 * Runs the dialer's SIP manager against the SIP service that the host binds. The first test
 * creates an account and restarts the service so it takes the account up. It then registers,
 * dials, holds, resumes and hangs up, reading call state both from the in-call screen's Intent and
 * from the service's binder. The second test drops the service connection and checks that dial,
 * mute and speaker have no effect and that cleanup still unbinds.
 */
package com.dalnovik.nbsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belderen.host.AppHost;
import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.utils.AccountListUtils;
import com.normetix.wizards.impl.TalveVanAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialer's SIP calls: its account, registration, a call and its end, through the SIP engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NBSipManagerTest {

	@Test
	public void accountRegistersDialsAndHangsUp() throws Exception {
		// the service runs, as TabbarActivity starts it; the host maps the bind intent to its binder
		Application app = AppHost.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// as DialerFragment does: the account, then the restart that makes the service take it up
		SipProfile created = TalveVanAccount.createProfile(activity, "voip.example:5060", " 3331234567 ", "hash");
		// Reading the stored account back must give the one just made, with the number trimmed
		// inside the SIP address.
		SipProfile profile = TalveVanAccount.retrieveProfile(activity);
		assertEquals(created.id, profile.id);
		assertEquals("<sip:3331234567@voip.example>", profile.acc_id);
		// Before the restart, the account is not yet available for calls.
		assertFalse(AccountListUtils.getAccountDisplay(app, profile.id).availableForCalls);
		app.sendBroadcast(new Intent("com.dalnovik.nbsip.service.ACTION_SIP_REQUEST_RESTART"));
		// The restart broadcast is handled on the main looper, so the looper must run before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AccountListUtils.getAccountDisplay(app, profile.id).availableForCalls);

		NBSipManager manager = NBSipManager.sharedManager();
		manager.sipStartup(activity, profile);
		// Polls for registration for at most 250 steps of 20 ms, about 5 s, running the looper
		// each time; the dial assertion fails if the manager never connects.
		for (int i = 0; i < 250 && !manager.isConnected(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(manager.sipDialupNumber(activity, "+393339876543", null));

		Intent inCall = shadowOf(app).getNextStartedActivity();
		// The Intent names no component, so it is resolved through the package manager to find the
		// screen.
		assertEquals("com.belderen.activities.CallActivity",
				app.getPackageManager().resolveActivity(inCall, 0).activityInfo.name);
		SipCallSession session = inCall.getParcelableExtra("call_info");
		// The dialed + number goes out with 00 in its place and the account's domain.
		assertEquals("<sip:00393339876543@voip.example>", session.getRemoteContact());
		assertEquals(1, session.getCallState());
		// Takes the host's service binder directly, to read the calls as the service holds them.
		ISipService service = ISipService.Stub.asInterface(AppHost.sip.onBind(null));
		shadowOf(Looper.getMainLooper()).idle();
		// The Intent carries the session as it was at dial time; after the looper runs, the
		// service's call is in another state.
		assertEquals(5, service.getCalls()[0].getCallState());
		// The manager holds and resumes through its session field, so the dialed call is set there
		// first.
		manager.session = session;
		manager.setHoldEnabled(true);
		assertTrue(service.getCalls()[0].isLocalHeld() && manager.holded);
		manager.setHoldEnabled(false);
		assertFalse("resumed", service.getCalls()[0].isLocalHeld() || manager.holded);

		// Clears earlier broadcasts so index 0 below is the one the hang-up sends.
		shadowOf(app).clearBroadcastIntents();
		assertTrue(manager.sipHangup(session));
		assertEquals(6, service.getCalls()[0].getCallState());
		Intent changed = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.dalnovik.nbsip.service.CALL_CHANGED", changed.getAction());
		assertTrue(((SipCallSession) changed.getParcelableExtra("call_info")).isAfterEnded());

		assertTrue(TalveVanAccount.deleteCurrentProfile(activity));
		assertNull(TalveVanAccount.retrieveProfile(activity));
		// Deleting the account also makes it unavailable for calls.
		assertFalse(AccountListUtils.getAccountDisplay(app, profile.id).availableForCalls);
	}

	@Test
	public void withoutItsServiceNothingIsAskedAndCleanupUnbinds() throws Exception {
		Application app = AppHost.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NBSipManager manager = NBSipManager.sharedManager();
		// An empty profile is enough, since this test only needs the bind.
		manager.sipStartup(activity, new SipProfile());
		// Runs the app until the manager's bind is recorded.
		AppHost.waitFor("the bind", () -> !shadowOf(app).getBoundServiceConnections().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// Calls onServiceDisconnected by hand, as if the service had gone, leaving the manager
		// without one.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);

		assertFalse(manager.sipDialupNumber(activity, "+393339876543", null));
		// With no service, trying to flip both flags must leave them as they were.
		boolean muted = manager.muted, speakerOn = manager.speakerOn;
		manager.setMute(!muted);
		manager.setSpeakerPhoneEnabled(!speakerOn);
		assertTrue(manager.muted == muted && manager.speakerOn == speakerOn);

		manager.sipCleanup(activity);
		// Cleanup must unbind even after the service was lost.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}
}
