/*
 * Drives the real screens under Robolectric by clicking views and building the activities from the
 * Intents they start, while AppHost.ws records what the service was asked and sent. Helpers chain
 * the flow: launch reaches the first screen that waits, open clicks a button and builds the next
 * screen, signUp fills the sign-up form, and signUpAndConfirm adds the PIN. waitFor guards results
 * that do not come at once. Each test uses its own number, so sign-ups do not collide.
 */
package com.belderen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.data.ContactManager;
import com.belderen.host.AppHost;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first screens, from the splash to sign-up, login and feedback, against the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirstScreensTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppHost.start();
		// Cleared before each test so no login or stored language carries over between tests.
		Profile.getInstance(app).clear();
	}

	/** Starts the app as its launcher does and follows it to the first screen that waits for the user. */
	private Activity launch() throws Exception {
		return AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	/**
	 * Returns the new screen, not the one clicked.
	 */
	private static Activity open(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return AppHost.build(AppHost.nextIntent());
	}

	/**
	 * Each input is a compound view whose EditText has the id text.
	 */
	private static void type(Activity screen, int input, String text) {
		((EditText) screen.findViewById(input).findViewById(R.id.text)).setText(text);
	}

	/** Picks the country by the flag's search dialog. */
	private static void chooseCountry(Activity screen, String search) {
		// The dialog holds a PrefixCountrySearch, whose child 0 is the search field and child 1
		// the list, as that class adds them.
		screen.findViewById(R.id.flag_spinner).performClick();
		ViewGroup countries = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.input);
		((EditText) countries.getChildAt(0)).setText(search);
		ListView found = (ListView) countries.getChildAt(1);
		// Row 0 is the first country left by the search.
		found.performItemClick(null, 0, 0);
	}

	/** Signs a Spanish number up through the screens; gives the confirmation screen's Intent. */
	private Intent signUp(String number) throws Exception {
		// launch, then prosegui, then creaProfilo reaches the sign-up form.
		Activity screen = open(open(launch(), R.id.prosegui), R.id.creaProfilo);
		chooseCountry(screen, "spa");
		type(screen, R.id.number, number);
		type(screen, R.id.email, "ana@example.com");
		screen.findViewById(R.id.iscrizione).performClick();
		// Lets the click's work run before the toast is read.
		AppHost.idle();
		// The privacy box is still unchecked, so the first click must be refused; checking it and
		// clicking again brings the confirm dialog.
		assertEquals(app.getString(R.string.error__privacy), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.checkbox).performClick();
		screen.findViewById(R.id.iscrizione).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		return AppHost.nextIntent();
	}

	private String pinSentTo(String cli) {
		AppHost.waitFor("the PIN sent to " + cli, () -> AppHost.ws.lastMessageTo(cli) != null);
		// Keeps only the digits of the last message to cli, e.g. "PIN: 4821" gives "4821".
		return AppHost.ws.lastMessageTo(cli).replaceAll("\\D", "");
	}

	private static void typePin(Activity screen, int input, String pin) {
		// Four one-character fields; a PIN shorter than four makes substring throw.
		int[] chars = { R.id.char1, R.id.char2, R.id.char3, R.id.char4 };
		for (int i = 0; i < chars.length; i++) {
			((EditText) screen.findViewById(input).findViewById(chars[i])).setText(pin.substring(i, i + 1));
		}
	}

	/** Signs up and enters the PIN: the user is in. */
	private void signUpAndConfirm(String number) throws Exception {
		Activity confirm = AppHost.build(signUp(number));
		// +34 comes from the Spanish country chosen in signUp; the service addresses the number as
		// prefix plus number.
		typePin(confirm, R.id.code, pinSentTo("+34" + number));
		// A correct PIN opens TabbarActivity.
		assertEquals(TabbarActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
	}

	@Test
	public void splashOnAFreshInstallLoadsCountriesTextsAndContactsThenAsksTheLanguage() throws Exception {
		// Nulls here make the splash load the countries and texts again.
		InstanceInfo.getInstance().setCountryList(null);
		InstanceInfo.getInstance().setFaqUrl(null);
		AppHost.contacts.addContact("bruno", "+393331234567");
		// A contact with no number.
		AppHost.contacts.addContact("Carla");
		AppHost.contacts.addContact("Anna", "+393337654321", "+390612345678");

		Activity screen = launch();

		assertTrue(screen instanceof LanguageChooserActivity);
		assertEquals("Italy", InstanceInfo.getInstance().getCountryList().findDefaultCountry().getCountryName());
		assertTrue(InstanceInfo.getInstance().getFaqUrl().endsWith("/faq?language=en"));
		ContactManager contacts = ContactManager.getInstance(app);
		contacts.refreshContactList(); // built once a run: by an earlier test's splash if there was one
		// Names are grouped under letters and lowercase bruno falls under B; Carla, with no
		// number, is absent and so is a letter C.
		assertEquals("[A, Anna, B, bruno]", contacts.getAllContactObj().toString());
		// Index 1 is Anna, whose two numbers are both kept.
		assertEquals(2, contacts.getContactEntry(contacts.getAllContactObj().get(1).getId()).getPhones().size());
	}

	@Test
	public void choosingAnotherLanguageStoresItAndReloadsTheTextsAndTheLabels() throws Exception {
		Activity screen = launch();

		((Spinner) screen.findViewById(R.id.language)).setSelection(0);
		// Lets the language change and the reload finish before checking.
		AppHost.follow(screen);

		assertEquals("it", Profile.getInstance(app).getLocale().getLanguage());
		assertEquals("it", app.getResources().getConfiguration().locale.getLanguage());
		assertTrue(InstanceInfo.getInstance().getMessageSms().startsWith("Chiamo"));
		assertEquals("Registrati", ((TextView) open(screen, R.id.prosegui).findViewById(R.id.creaProfilo)).getText().toString());
		screen = launch();
		((Spinner) screen.findViewById(R.id.language)).setSelection(4);
		AppHost.follow(screen);
		assertEquals("Anmelden", ((TextView) open(screen, R.id.prosegui).findViewById(R.id.login)).getText().toString());
	}

	@Test
	public void signUpIsRefusedWithoutPrivacyThenRegistersAndOpensTheConfirmation() throws Exception {
		// Registering also makes the service send the PIN, which pinSentTo waits for.
		Intent confirm = signUp("612345670");

		assertEquals(ConfermaIscrizioneActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals("+34", confirm.getStringExtra(ConfermaIscrizioneActivity.PREFIX));
		assertNotNull(pinSentTo("+34612345670"));
	}

	@Test
	public void aWrongPinIsRefusedAndThePinSentBySmsCompletesTheSignUp() throws Exception {
		Activity confirm = AppHost.build(signUp("612345671"));
		String pin = pinSentTo("+34612345671");
		// The wrong PIN is chosen so it can never equal the real one.
		typePin(confirm, R.id.code, pin.equals("0000") ? "1111" : "0000");
		AppHost.waitFor("the refusal", () -> "Wrong PIN".equals(ShadowToast.getTextOfLatestToast()));
		// A refused PIN leaves the user out: a fresh launch still stops at the language screen.
		assertTrue(launch() instanceof LanguageChooserActivity);
		typePin(confirm, R.id.code, pin);
		assertEquals(TabbarActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());

		Profile profile = Profile.getInstance(app);
		assertTrue(profile.isLogged());
		assertEquals("+34612345671", profile.getCli());
		assertEquals("ana@example.com", profile.getEmail());
		// A confirmed sign-up stores the service's ticket in the profile.
		assertNotNull(profile.getUserTicket());
	}

	@Test
	public void loginAsksANewPinBySmsAndOpensTheConfirmation() throws Exception {
		// Signs the number up first so login finds it; pinSentTo waits until that sign-up is done.
		signUp("612345672");
		pinSentTo("+34612345672");
		Activity login = open(open(launch(), R.id.prosegui), R.id.login);
		chooseCountry(login, "spa");
		type(login, R.id.number, "612345672");

		login.findViewById(R.id.richiediPassoword).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();

		Intent confirm = AppHost.nextIntent();
		assertEquals(ConfermaIscrizioneActivity.class.getName(), confirm.getComponent().getClassName());
		// The title extra marks the confirmation as a login rather than a sign-up.
		assertEquals(R.string.login__login, confirm.getIntExtra(ConfermaIscrizioneActivity.TITLE_RESID, 0));
		assertEquals("612345672", confirm.getStringExtra(ConfermaIscrizioneActivity.NUMBER));
	}

	@Test
	public void theHelpCallsTheNumberBackThenSendsTheSupportMessage() throws Exception {
		Activity confirm = AppHost.build(signUp("612345673"));
		TextView help = (TextView) confirm.findViewById(R.id.help_btn);
		// The help is hidden at first and shows only after a wait.
		assertFalse(help.isShown());

		AppHost.waitFor("the help", help::isShown);
		assertEquals(app.getString(R.string.confermaiscrizione__passViaTel), help.getText().toString());
		help.performClick();

		TextView label = (TextView) confirm.findViewById(R.id.help_label);
		// The label shows the prefix and the number with a space between them.
		assertEquals(app.getString(R.string.confermaiscrizione__riceviChamata, "+34 612345673"), label.getText().toString());
		assertFalse(help.isShown());
		// The help's first use asks the service to call the number.
		AppHost.waitFor("the call", () -> AppHost.ws.log().contains("Call to +34612345673"));

		// The help shows a second time, now opening the support form.
		AppHost.waitFor("the support", help::isShown);
		Activity support = open(confirm, R.id.help_btn);
		support.findViewById(R.id.checkbox).performClick();
		((EditText) support.findViewById(R.id.message)).setText("No SMS");
		support.findViewById(R.id.invia).performClick();
		AppHost.waitFor("the message", () -> AppHost.ws.log().contains("WS_SendFeedback from +34612345673"));
	}

	@Test
	public void feedbackWithAnEmptyMessageIsRefusedAndAFilledOneIsSent() throws Exception {
		signUpAndConfirm("612345674");
		Activity screen = AppHost.build(new Intent(app, SuggerimentiActivity.class));
		// The privacy box is checked first, so only the empty message can cause the refusal.
		screen.findViewById(R.id.checkbox).performClick();
		EditText message = (EditText) screen.findViewById(R.id.message);

		screen.findViewById(R.id.invia).performClick();
		// The refusal is an error on the field, and the screen stays open.
		assertNotNull(message.getError());
		assertFalse(screen.isFinishing());

		message.setText("More countries, please");
		screen.findViewById(R.id.invia).performClick();
		AppHost.waitFor("the service's thanks", () -> "Thank you, we will answer by e-mail".equals(ShadowToast.getTextOfLatestToast()));
		// A sent message closes the screen.
		assertTrue(screen.isFinishing());
	}
}
