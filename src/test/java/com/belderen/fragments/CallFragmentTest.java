/*
 * Places VoIP calls through the real tab screen and checks the rows, with their duration and date,
 * that DatabaseManager's call log ends up holding. setUp starts a fresh host and binds its fake
 * SIP service, which lets a test hang up a call as if the far end did. dialFrom signs in, waits
 * for the account to go online, taps the digits, presses call and returns the Intent the call
 * opens. Each test then builds or drives that screen and idles the host until the log settles.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.belderen.R;
import com.belderen.activities.CallActivity;
import com.belderen.custom_ui.DialerDisplay;
import com.belderen.data.DatabaseManager;
import com.belderen.host.AppHost;
import com.belderen.models.Opzioni;
import com.belderen.models.db.CallDBItem;
import com.normetix.api.ISipService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The in-call screen: the call log entry it saves when a call ends. */
@RunWith(RobolectricTestRunner.class)
public class CallFragmentTest {

	private Application app;
	private DatabaseManager db;
	private ISipService sip;

	@Before
	public void setUp() throws Exception {
		app = AppHost.startFresh();
		db = DatabaseManager.getInstance(app);
		// Binding with an empty Intent gives the binder of the host's SIP service, and
		// Stub.asInterface turns it into an ISipService the test can call.
		sip = ISipService.Stub.asInterface(AppHost.sip.onBind(new Intent()));
	}

	/** Signs in, dials 3471200002 over VoIP and gives the Intent of the in-call screen the call opens. */
	private Intent dialFrom(String number, boolean rejected) throws Exception {
		Opzioni.getInstance(app).setSceltaAutomatica(false);
		AppHost.signIn(app, number);
		Activity tabs = AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		// Polls the display until it reports the SIP account online before any key is tapped.
		AppHost.waitFor("the SIP account online", ((DialerDisplay) tabs.findViewById(R.id.displayDialer))::isOnline);
		for (char c : "3471200002".toCharArray()) {
			// Looks each key up by the resource name "item" plus the digit, for example item3 for
			// '3'.
			View key = tabs.findViewById(app.getResources().getIdentifier("item" + c, "id", app.getPackageName()));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		tabs.findViewById(R.id.chiamaBtn).performClick();
		if (rejected) {
			// the far end refuses the call before it is answered
			sip.hangup(sip.getCalls()[0].getCallId(), 0);
		}
		// The next Intent the app started, used as the in-call screen's Intent.
		return AppHost.nextIntent();
	}

	@Test
	public void aCallRefusedBeforeItIsAnsweredIsLoggedNowWithNoDuration() throws Exception {
		// Taken before dialing, so the saved date must be this moment or later.
		long before = System.currentTimeMillis();
		// The in-call screen is built only after the call was refused, and it must still save
		// exactly one row.
		AppHost.build(dialFrom("3471100021", true));
		AppHost.waitFor("the call saved", () -> db.getCallList().size() == 1);
		CallDBItem call = db.getCallList().get(0);
		// A zero tolerance means a call that was never answered must record exactly no time.
		assertEquals(0f, call.getDuration(), 0f);
		assertTrue(call.getDate() >= before);
	}

	@Test
	public void theHangUpSavesTheCallOnceEvenIfTheScreenIsGoneBeforeTheCallEnds() throws Exception {
		Intent intent = dialFrom("3471100022", false);
		// setup() takes the screen through create, start and resume.
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(CallActivity.class, intent).setup();
		AppHost.idle();
		screen.get().findViewById(R.id.chiudi).performClick();
		// The screen is destroyed right after the hang-up, before more idling, so saving the call
		// must not depend on the screen staying alive.
		screen.pause().stop().destroy();
		// Ten idle rounds give a late or repeated save time to run before the rows are counted.
		for (int i = 0; i < 10; i++) {
			AppHost.idle();
		}
		assertEquals(1, db.getCallList().size());
	}

	@Test
	public void furtherCallUpdatesOrTheHangUpAfterTheEndDoNotLogTheCallAgain() throws Exception {
		Activity screen = AppHost.build(dialFrom("3471100023", false));
		AppHost.idle();
		sip.hangup(sip.getCalls()[0].getCallId(), 0);
		AppHost.waitFor("the call saved", () -> db.getCallList().size() == 1);
		// A call-changed broadcast that arrives after the call ended must not add a second row.
		app.sendBroadcast(new Intent("com.dalnovik.nbsip.service.CALL_CHANGED"));
		for (int i = 0; i < 10; i++) {
			AppHost.idle();
		}
		assertEquals(1, db.getCallList().size());
		// nor does the hang-up pressed while the ended call still shows
		screen.findViewById(R.id.chiudi).performClick();
		// The count must still be one after the hang-up click on the ended call's screen.
		assertEquals(1, db.getCallList().size());
	}
}
