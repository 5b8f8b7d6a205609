/*
 * Goes through the screens reached from the main screen's buttons: rates, credit purchase,
 * options, support with its web pages and technical question, inviting a friend, sharing, and the
 * profile with logout. signIn starts a signed-in app to its TabbarActivity and keeps it in main.
 * open presses a button and builds the screen that the click started. Values that arrive later are
 * polled with AppHost.waitFor. What a screen sent out is read back from AppHost.ws,
 * AppHost.billing, Profile, Opzioni, the database or private fields reached by reflection.
 */
package com.belderen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.RemoteException;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.R;
import com.belderen.data.DatabaseManager;
import com.belderen.fragments.CompraCreditoFragment;
import com.belderen.host.AppHost;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;
import com.belderen.models.db.ConversationDBItem;
import com.normetix.wizards.impl.TalveVanAccount;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens of the "other" tab, from the main screen of a signed-in user, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	private Application app;
	private Profile profile;
	private Activity main;

	@Before
	public void setUp() throws Exception {
		app = AppHost.start();
		// Profile and Opzioni are cleared before each test, so no test starts with an earlier
		// test's sign-in or options; profile is taken after the clear.
		Profile.getInstance(app).clear();
		Opzioni.getInstance(app).clear();
		profile = Profile.getInstance(app);
	}

	/** Signs an Italian number in (the sign-up screens are tested elsewhere) and starts the app to its main screen. */
	private void signIn(String number) throws Exception {
		AppHost.signIn(app, number);
		// follow carries the launch intent to the screen the app ends on, which must be the tabs
		// for a signed-in number.
		main = AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		assertTrue(main instanceof TabbarActivity);
	}

	/** Clicks a button and builds the screen it opens. */
	private static Activity open(Activity screen, int button) throws Exception {
		// The button must start an activity; nextIntent takes that intent, and build creates the
		// screen from it.
		screen.findViewById(button).performClick();
		return AppHost.build(AppHost.nextIntent());
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Does the same lookup on a dialog, used for the prompts that ShadowDialog reports.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void ratesOfTheUsersCountryThenOfTheCountryChosenInTheSearch() throws Exception {
		signIn("3472000001");
		Activity rates = open(main, R.id.tariffaBtn);

		// The rates screen opens on the country of the signed-in number.
		assertEquals("Italy (+39)", text(rates, R.id.country));
		// Rates load later, and the SMS price appearing marks the load; landline and mobile are
		// then expected to be set already.
		AppHost.waitFor("the rates", () -> text(rates, R.id.smsTxt).equals("0.08 EUR"));
		assertEquals("Landline\n0.02 EUR\nper minute", text(rates, R.id.landlineTxt));
		assertEquals("Mobile\n0.06 EUR\nper minute", text(rates, R.id.mobileTxt));

		rates.findViewById(R.id.countryBox).performClick();
		// The country box opens a dialog whose input is a group: child 0 is the filter field and
		// child 1 is the list of matching countries.
		ViewGroup countries = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.input);
		((EditText) countries.getChildAt(0)).setText("spa");
		((ListView) countries.getChildAt(1)).performItemClick(null, 0, 0);
		// Typing "spa" leaves Spain first. Picking it changes the country at once, while its rates
		// load afterwards.
		assertEquals("Spain (+34)", text(rates, R.id.country));
		AppHost.waitFor("Spain's rates", () -> text(rates, R.id.landlineTxt).contains("0.03 EUR"));
	}

	@Test
	public void creditScreenSellsFourProductsRefusesUnpaidAndUnsignedPurchasesAndTopsUpAnOwnedOne() throws Exception {
		signIn("3472000002");
		Activity credit = open(main, R.id.creditoBtn);
		// Product prices use comma decimals and a euro sign, unlike the credit line with its dot
		// and EUR. The largest price appearing marks the load.
		AppHost.waitFor("the prices", () -> text(credit, R.id.maxPriceTxt).equals("52,00 €"));
		assertEquals("7,00 €", text(credit, R.id.minPriceTxt));
		assertEquals("11,00 €", text(credit, R.id.midPriceTxt));
		assertEquals("17,00 €", text(credit, R.id.bestChoiceTxt));
		// The signed-in account starts at 1.00 EUR, the base for the top-up below.
		AppHost.waitFor("the credit", () -> text(credit, R.id.creditoResiduo).equals("Current credit 1.00 EUR"));

		// the store stand-in gives no buy intent: nothing is bought
		credit.findViewById(R.id.minPriceBtn).performClick();
		// Pressing the smallest price starts a purchase, and a non-null developer payload shows
		// that it began.
		AppHost.waitFor("the purchase to start", () -> payload(credit) != null);
		for (int i = 0; i < 25; i++) { // lets the purchase task end
			AppHost.idle();
		}
		// A null last IntentSender request means the purchase screen was never launched.
		assertNull(shadowOf(credit).getLastIntentSenderRequest());

		// a purchase result for that very purchase, but not signed with the app's key, is refused
		Intent result = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"com.talvevan.topup7\","
				+ "\"purchaseToken\":\"unsigned-1\",\"developerPayload\":\"" + payload(credit) + "\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
		// The result carries the started purchase's own payload and product, so only its signature
		// is at stake. The dialogs are counted first so that any thank-you dialog would show as
		// one more.
		int dialogs = ShadowDialog.getShownDialogs().size();
		// The result is delivered straight to onActivityResult with the screen's billing request
		// code.
		shadowOf(credit).callOnActivityResult(CompraCreditoActivity.INAPPBILLING_REQUESTCODE, Activity.RESULT_OK, result);
		assertEquals("no thanks for the purchase", dialogs, ShadowDialog.getShownDialogs().size());

		// an owned purchase left unconsumed is topped up on the server and consumed
		AppHost.billing.addOwnedPurchase("com.talvevan.topup11");
		// Opening the credit screen again handles the owned, unconsumed product. The credit goes
		// from 1.00 to 12.00 EUR, an increase of 11.00, and then the product is consumed.
		Activity again = open(main, R.id.creditoBtn);
		AppHost.waitFor("the top-up", () -> text(again, R.id.creditoResiduo).equals("Current credit 12.00 EUR"));
		// Consumption shows in the billing service's own list of owned purchases, which must end
		// up empty.
		AppHost.waitFor("the purchase to be consumed", () -> ownedPurchases() == 0);
	}

	private static String payload(Activity credit) {
		try {
			// currentPayload is private to CompraCreditoFragment, so it is read by reflection from
			// the activity's compraCreditoFragment; the wait above treats null as no purchase
			// started.
			Field f = CompraCreditoFragment.class.getDeclaredField("currentPayload");
			f.setAccessible(true);
			return (String) f.get(((CompraCreditoActivity) credit).compraCreditoFragment);
		} catch (ReflectiveOperationException e) {
			// A renamed or missing field fails the test as an AssertionError instead of a checked
			// exception.
			throw new AssertionError(e);
		}
	}

	private int ownedPurchases() {
		try {
			// Binds to AppHost.billing directly and asks, with billing API version 3, for the
			// app's owned inapp purchases. The null continuation token reads the first page only,
			// and the size of the data list is the count.
			return IInAppBillingService.Stub.asInterface(AppHost.billing.onBind(null))
					.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	private static CheckBox option(Activity screen, int row) {
		// Every option row holds a checkbox with the shared id checkbox, so the row id selects
		// which one.
		return (CheckBox) screen.findViewById(row).findViewById(R.id.checkbox);
	}

	@Test
	public void optionsAreStoredAndTheCallTypesExcludeEachOther() throws Exception {
		signIn("3472000003");
		Activity options = open(main, R.id.opzioniBtn);
		assertEquals(app.getString(R.string.opzioni__soloVoip),
				((TextView) options.findViewById(R.id.soloVoip).findViewById(R.id.label)).getText().toString());
		assertEquals(View.GONE, options.findViewById(R.id.soloVoip).findViewById(R.id.separator).getVisibility());
		assertTrue(((Spinner) options.findViewById(R.id.language)).getCount() > 1);
		// While sceltaAutomatica is on, as it is after the clear in setUp, the numeroLocale box is
		// disabled.
		assertFalse("automatic choice locks the call types", option(options, R.id.numeroLocale).isEnabled());

		// Turning sceltaAutomatica off unlocks numeroLocale, which is then turned on. Each click
		// is stored in Opzioni at once.
		option(options, R.id.sceltaAutomatica).performClick();
		option(options, R.id.numeroLocale).performClick();
		Opzioni stored = Opzioni.getInstance(app);
		assertFalse(stored.isSceltaAutomatica());
		assertTrue(stored.isNumeroLocale());
		assertFalse(stored.isSoloVoip());
		assertFalse(option(options, R.id.soloVoip).isChecked());
		// Turning soloVoip on turns numeroLocale off in the stored options, so the two exclude
		// each other.
		option(options, R.id.soloVoip).performClick();
		assertTrue(stored.isSoloVoip());
		assertFalse(stored.isNumeroLocale());

		options.findViewById(R.id.tipoChiamataInfoBtn).performClick();
		assertEquals(app.getString(R.string.infodialog__connessioneChiamata_msg), text(ShadowDialog.getLatestDialog(), R.id.message));
		options.findViewById(R.id.linguaInfoBtn).performClick();
		assertEquals(app.getString(R.string.infodialog__scegliLingua_msg), text(ShadowDialog.getLatestDialog(), R.id.message));
		options.findViewById(R.id.faqBtn).performClick();
		// The faqBtn and assistenzaBtn targets are checked only by the class of the activity they
		// start; those screens are not built.
		assertEquals(FaqActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
		options.findViewById(R.id.assistenzaBtn).performClick();
		assertEquals(AssistenzaActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
	}

	@Test
	public void supportOpensTheFaqAndPrivacyPagesTheServiceGave() throws Exception {
		signIn("3472000004");
		Activity support = open(main, R.id.supportoBtn);

		WebView faq = (WebView) open(support, R.id.faqBtn).findViewById(R.id.webView);
		// The FAQ page is exactly the URL that InstanceInfo holds, and here it carries
		// language=en.
		assertEquals(InstanceInfo.getInstance().getFaqUrl(), shadowOf(faq).getLastLoadedUrl());
		assertTrue(InstanceInfo.getInstance().getFaqUrl().endsWith("/faq?language=en"));
		WebView privacy = (WebView) open(support, R.id.privacyBtn).findViewById(R.id.webView);
		assertTrue(shadowOf(privacy).getLastLoadedUrl().endsWith("/privacy?language=en"));
		support.findViewById(R.id.suggerimentoBtn).performClick();
		assertEquals(SuggerimentiActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
	}

	@Test
	public void technicalQuestionIsRefusedWithoutPrivacyThenSentWithTheChosenSubject() throws Exception {
		signIn("3472000005");
		// The question screen is two steps in: first the support screen, then its
		// supportoTecnicoBtn.
		Activity question = open(open(main, R.id.supportoBtn), R.id.supportoTecnicoBtn);
		Spinner subjects = (Spinner) question.findViewById(R.id.problemaTecnico);
		assertEquals(3, subjects.getCount());
		subjects.setSelection(2);
		// Idling lets the spinner's posted selection callback run, and that callback fills the
		// message with subject 2 and a colon.
		AppHost.idle();
		assertEquals("My credit is wrong: ", text(question, R.id.message));

		question.findViewById(R.id.invia).performClick();
		AppHost.idle();
		// Without the privacy box ticked, sending shows error__privacy and the screen stays open.
		assertEquals(app.getString(R.string.error__privacy), ShadowToast.getTextOfLatestToast());
		assertFalse(question.isFinishing());

		// The privacy box is the checkbox inside the privacyView row.
		question.findViewById(R.id.privacyView).findViewById(R.id.checkbox).performClick();
		question.findViewById(R.id.invia).performClick();
		// Once the privacy box is ticked, the screen finishes later, after the question is sent,
		// and a thank-you toast follows.
		AppHost.waitFor("the question to be sent", question::isFinishing);
		assertEquals("Thank you, we will answer by e-mail", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void inviteByMessageSendsTheSmsAndByEmailRefusesABadAddress() throws Exception {
		signIn("3472000006");
		main.findViewById(R.id.invitaAmicoBtn).performClick();
		Dialog invite = ShadowDialog.getLatestDialog();
		// btn1 of the invite dialog picks the message route and closes the dialog.
		invite.findViewById(R.id.btn1).performClick();
		assertFalse(invite.isShowing());
		Activity sms = AppHost.build(AppHost.nextIntent());
		EditText friend = (EditText) sms.findViewById(R.id.selectedTo);
		// The recipient field gets focus before the number is typed, as a tap on it would give.
		friend.requestFocus();
		friend.setText("+393479999999");
		sms.findViewById(R.id.send).performClick();
		AppHost.waitFor("the SMS", () -> AppHost.ws.lastMessageTo("+393479999999") != null);
		// The SMS reaches the friend as the sender's own number, a colon and InstanceInfo's invite
		// text.
		assertEquals("+393472000006: " + InstanceInfo.getInstance().getMessageSms(), AppHost.ws.lastMessageTo("+393479999999"));

		main.findViewById(R.id.invitaAmicoBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		Activity email = AppHost.build(AppHost.nextIntent());
		// btn2 picks e-mail, and the mail body is filled with InstanceInfo's e-mail text.
		assertEquals(InstanceInfo.getInstance().getMessageEmail(), text(email, R.id.email));
		EditText to = (EditText) email.findViewById(R.id.selectedTo);
		to.setText("not an address");
		email.findViewById(R.id.send).performClick();
		// A malformed address sets an error on the field and keeps the screen open.
		assertNotNull(to.getError());
		assertFalse(email.isFinishing());

		to.setText("bea@example.com");
		email.findViewById(R.id.send).performClick();
		// A valid address sends the mail later, after which the screen finishes.
		AppHost.waitFor("the e-mail to be sent", email::isFinishing);
		assertEquals("E-mail sent", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareGoesToTheTwitterAppOrToFacebookWithTheServicesText() throws Exception {
		signIn("3472000007");
		main.findViewById(R.id.condividiBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		// btn1 shares through another app, and only the not-found toast appears because no such
		// app is present here.
		assertEquals(app.getString(R.string.error_twitterapp_notfound), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.condividiBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		Dialog facebook = ShadowDialog.getLatestDialog();
		// btn2 opens a second dialog filled with InstanceInfo's getMessageFacebook text.
		// Confirming it starts com.facebook.LoginActivity.
		assertEquals(InstanceInfo.getInstance().getMessageFacebook(), text(facebook, R.id.input));
		facebook.findViewById(R.id.positiveBtn).performClick();
		assertEquals(com.facebook.LoginActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
	}

	@Test
	public void profileEditsShowSaveAndAreSentThenLogoutClearsEverything() throws Exception {
		signIn("3472000008");
		Activity screen = open(main, R.id.profiloBtn);
		TextView email = (TextView) screen.findViewById(R.id.email).findViewById(R.id.value);
		// Each profile row shows its value in its value view: the signed-in user's country, the
		// phone with a spaced +39 prefix, and the e-mail.
		assertEquals("Italy", ((TextView) screen.findViewById(R.id.nazione).findViewById(R.id.value)).getText().toString());
		assertEquals("+39 3472000008", ((TextView) screen.findViewById(R.id.telefono).findViewById(R.id.value)).getText().toString());
		assertEquals("ana@example.com", email.getText().toString());
		// Nothing has been edited yet, so the save action is hidden.
		assertFalse(saveShown(screen));

		screen.findViewById(R.id.email).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input)).setText("bea@example.com");
		dialog.findViewById(R.id.positiveBtn).performClick();
		// The edited e-mail shows at once and makes the save action visible.
		assertEquals("bea@example.com", email.getText().toString());
		assertTrue(saveShown(screen));
		// Item 1 of the sesso list is the one later stored as "Female".
		screen.findViewById(R.id.sesso).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.input)).performItemClick(null, 1, 1);
		screen.findViewById(R.id.eta).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.input)).updateDate(1990, 4, 17);
		// DatePicker months count from zero. The row's shown text is kept so it can be compared
		// with the stored date, whatever format that takes.
		dialog.findViewById(R.id.positiveBtn).performClick();
		String born = ((TextView) screen.findViewById(R.id.eta).findViewById(R.id.value)).getText().toString();

		// Saving goes through the action_save menu item, and the screen finishes once the profile
		// has been sent and stored.
		shadowOf(screen).clickMenuItem(R.id.action_save);
		AppHost.waitFor("the profile to be saved", screen::isFinishing);
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals("bea@example.com", profile.getEmail());
		assertEquals("Female", profile.getSesso());
		assertEquals(born, profile.getDataDiNascita());

		// Data that logout must clear is set up first: a conversation, a non-default option, and
		// the account profile that TalveVanAccount keeps.
		ConversationDBItem conversation = new ConversationDBItem();
		conversation.setPhone("+393479999999");
		DatabaseManager.getInstance(app).createConversation(conversation);
		Opzioni.getInstance(app).setSceltaAutomatica(false);
		assertNotNull(TalveVanAccount.retrieveProfile(app));
		screen = open(main, R.id.profiloBtn);
		screen.findViewById(R.id.logoutBtn).performClick();
		// Logout asks for confirmation, and its positive button finishes the screen at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(Profile.getInstance(app).isLogged());
		// Opzioni is back to its default, with sceltaAutomatica on.
		assertTrue(Opzioni.getInstance(app).isSceltaAutomatica());
		assertTrue(DatabaseManager.getInstance(app).getConversationItems().isEmpty());
		assertNull(TalveVanAccount.retrieveProfile(app));
		// The main screen gets the finished profile screen's result code and then starts
		// LanguageChooserActivity.
		shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
		assertEquals(LanguageChooserActivity.class.getName(), AppHost.nextIntent().getComponent().getClassName());
	}

	private static boolean saveShown(Activity screen) {
		// Builds a menu apart from the activity's own bar, through a PopupMenu, and fills it with
		// onCreateOptionsMenu to read the visibility of action_save as the screen sets it.
		Menu menu = new PopupMenu(screen, screen.getWindow().getDecorView()).getMenu();
		screen.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.action_save).isVisible();
	}
}
