/*
 * Opens the sign-up confirmation screen for a number, waits for its help button to show, clicks
 * it, then destroys the screen. It checks that every java.util.Timer thread that appeared after
 * the test began has ended.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.belderen.R;
import com.belderen.activities.ConfermaIscrizioneActivity;
import com.belderen.host.AppHost;
import com.belderen.models.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** The sign-up confirmation screen's help timers. */
@RunWith(RobolectricTestRunner.class)
public class ConfermaIscrizioneFragmentTest {

	@Test
	public void leavingAfterAskingTheCallBackEndsEveryTimerOfTheScreen() throws Exception {
		Application app = AppHost.start();
		Profile.getInstance(app).clear();
		// Takes a snapshot of the threads alive before the screen opens, so threads from the host
		// or earlier tests are not checked.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Intent intent = new Intent(app, ConfermaIscrizioneActivity.class)
				.putExtra(ConfermaIscrizioneActivity.TITLE_RESID, R.string.iscrizione__iscrizione)
				.putExtra(ConfermaIscrizioneActivity.PREFIX, "+34").putExtra(ConfermaIscrizioneActivity.NUMBER, "612345679");
		ActivityController<ConfermaIscrizioneActivity> screen = Robolectric.buildActivity(ConfermaIscrizioneActivity.class, intent).setup();
		View help = screen.get().findViewById(R.id.help_btn);
		// The help button is not shown at first; waitFor keeps checking help::isShown until it is
		// true.
		AppHost.waitFor("the help", help::isShown);
		help.performClick();
		// The screen is destroyed straight after the click, so timers started by the screen or the
		// click must be cancelled by its teardown.
		screen.pause().stop().destroy();

		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// java.util.Timer names its threads Timer-0, Timer-1 and so on, so this prefix picks
			// out timer threads.
			if (!before.contains(t) && t.getName().startsWith("Timer-")) {
				// Waits up to one second for each new timer thread to finish before asserting that
				// it is dead.
				t.join(1000);
				assertFalse(t.getName() + " still runs", t.isAlive());
			}
		}
	}
}
