/*
 * Checks the ricordamelo button of DialogManager's welcome, profile, app rating and buy credit
 * prompts. Each test makes a prompt show and taps the button, then rebuilds the manager so that
 * the stored counters and dates are read again. The prompt must stay away until its next date in
 * the __ALERTDIALOG_SP__ preferences is moved back, and then the same prompt must return.
 */
package com.belderen.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.function.Predicate;

/** Remind-me-later on a prompt keeps it away until its date, two days on, and then shows it again. */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

	private Application app;
	private Activity screen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Profile.getInstance(app).clear();
		Opzioni.getInstance(app).clear();
		screen = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The app started again: a new manager, with the stored counters and dates. */
	private DialogManager reload() throws Exception {
		Field instance = DialogManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the private static instance makes getInstance build a new manager, as after a
		// restart.
		instance.set(null, null);
		return DialogManager.getInstance(screen);
	}

	/** Taps remind-me-later on the prompt shown, then checks the prompt again before and after its date. */
	private void waitsForItsDate(String dateKey, Predicate<DialogManager> check) throws Exception {
		Dialog prompt = ShadowDialog.getLatestDialog();
		CharSequence title = ((TextView) prompt.findViewById(R.id.title)).getText();
		prompt.findViewById(R.id.ricordamelo).performClick();
		// Forgets the dialogs shown so far, so a null latest dialog afterwards means the check
		// showed none.
		ShadowDialog.reset();
		assertFalse("not before its date", check.test(reload()));
		assertNull(ShadowDialog.getLatestDialog());

		SharedPreferences sp = app.getSharedPreferences("__ALERTDIALOG_SP__", Context.MODE_PRIVATE);
		// Moves the stored date back by 2 × 86,400,000 = 172,800,000 ms, which makes it due now.
		sp.edit().putLong(dateKey, sp.getLong(dateKey, 0) - 2 * 24 * 3600 * 1000L).commit();
		assertTrue("once its date comes", check.test(reload()));
		// The prompt that returns is recognised as the same one by its title.
		assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
	}

	@Test
	public void welcomeRemindLaterWaitsForItsDate() throws Exception {
		assertTrue(reload().increaseWelcomeCounter());
		waitsForItsDate("WELCOME_NEXTDATE", DialogManager::increaseWelcomeCounter);
	}

	@Test
	public void profileAndAppRateRemindLaterWaitForTheirDates() throws Exception {
		reload().showProfiloDialog();
		waitsForItsDate("PROFILE_NEXTDATE", DialogManager::increaseProfileCounter);
		ShadowDialog.reset();
		reload().showAppRateDialog();
		waitsForItsDate("RATE_NEXTDATE", DialogManager::increaseAppRateCounter);
	}

	@Test
	public void buyCreditRemindLaterWaitsForItsDateWhileTheCreditStaysLow() throws Exception {
		// A credit of "0,50", written with a comma, is low enough for the buy-credit prompt to be
		// needed.
		Profile.getInstance(app).setCredit("0,50");
		assertTrue(reload().needBuyCreditDialog());
		waitsForItsDate("BUYCREDIT_NEXTDATE", DialogManager::needBuyCreditDialog);
	}
}
