/*
 * Signs a user in, launches the main screen, clicks the rates button and builds the activity it
 * starts. It then checks the screen name last set on the application's app tracker.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.belderen.MSCApplication;
import com.belderen.R;
import com.belderen.host.AppHost;
import com.belderen.models.Profile;
import com.belderen.utils.TrackerName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rates screen. */
@RunWith(RobolectricTestRunner.class)
public class TariffeFragmentTest {

	@Test
	public void theRatesScreenIsTrackedUnderItsOwnName() throws Exception {
		Application app = AppHost.start();
		Profile.getInstance(app).clear();
		AppHost.signIn(app, "3472100001");
		Activity main = AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));

		main.findViewById(R.id.tariffaBtn).performClick();
		AppHost.build(AppHost.nextIntent());

		// The "&cd" key is the tracker's screen name field, so it must hold the rates screen's own
		// path string.
		assertEquals(app.getString(R.string.path__tariffeFragment), ((MSCApplication) app).getTracker(TrackerName.APP_TRACKER).get("&cd"));
	}
}
