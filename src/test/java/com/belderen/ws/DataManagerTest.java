package com.belderen.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belderen.ResourceCallback;
import com.belderen.host.AppHost;
import com.belderen.models.Profile;
import com.belderen.models.ws.CountryList;
import com.belderen.models.ws.CountryRate;
import com.belderen.models.ws.WSContactCost;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DataManager's requests against the web-service stand-in, through a started SpiceManager. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private Application app;
	/**
	 * The Profile singleton that the requests fill in and the assertions read back.
	 */
	private Profile profile;
	/**
	 * Started in setUp and stopped in tearDown, once per test.
	 */
	private SpiceManager spice;

	@Before
	public void setUp() throws Exception {
		// start() maps the spice service's bind intent to a running service, which the
		// SpiceManager below connects to.
		app = AppHost.start();
		// Clearing it before taking the instance means each test begins signed out.
		Profile.getInstance(app).clear();
		profile = Profile.getInstance(app);
		spice = new SpiceManager(JacksonSpringAndroidSpiceService.class);
		spice.start(app);
	}

	@After
	public void tearDown() {
		spice.shouldStop();
	}

	/** Runs a request and waits for its callback: {success, result}. */
	private Object[] call(Consumer<ResourceCallback> request) {
		// Slot 2 is set only when the callback fires, because success may be false and result
		// null; waiting on it keeps a false or null reply from looking like no reply.
		final Object[] out = new Object[3];
		request.accept((success, result) -> {
			out[0] = success;
			out[1] = result;
			out[2] = true;
		});
		// Runs the app in short steps and fails after the host's timeout if the callback never
		// comes.
		AppHost.waitFor("the callback", () -> out[2] != null);
		return out;
	}

	/** Registers +39 number, reads the PIN from the stand-in's SMS and checks it. */
	private Object[] signUp(String number) {
		DataManager dm = DataManager.getInstance();
		Object[] registered = call(cb -> dm.registerWithData(spice,
				DataManagerUtils.buildRegisterParams("+39" + number, "a@b.it", "it", 1, true), profile, cb));
		assertEquals(true, registered[0]);
		// Takes the first run of four digits in the SMS text as the PIN.
		Matcher pin = Pattern.compile("\\d{4}").matcher(AppHost.ws.lastMessageTo("+39" + number));
		assertTrue(pin.find());
		// The check gets the national number and the prefix separately, while registration got
		// them joined.
		return call(cb -> dm.checkPinCode(spice, number, "+39", pin.group(), 1, profile, "a@b.it", cb));
	}

	@Test
	public void signUpWithPinFromSmsFillsProfile() throws Exception {
		assertEquals(true, signUp("3471000001")[0]);
		assertEquals("+393471000001", profile.getCli());
		assertEquals("393471000001", profile.getUsername());
		// The password is generated, so only its length is fixed.
		assertEquals(8, profile.getPassword().length());
		assertNotNull(profile.getUserTicket());
		assertEquals("+390200000001", profile.getNumberToCall());
	}

	@Test
	public void wrongPinAndUnknownTicketAreRefused() throws Exception {
		DataManager dm = DataManager.getInstance();
		call(cb -> dm.registerWithData(spice,
				DataManagerUtils.buildRegisterParams("+393471000002", "a@b.it", "it", 1, false), profile, cb));
		// If the SMS text ends in 0000 the guess is 1111, otherwise 0000.
		String wrong = AppHost.ws.lastMessageTo("+393471000002").endsWith("0000") ? "1111" : "0000";
		assertEquals(false, call(cb -> dm.checkPinCode(spice, "3471000002", "+39", wrong, 1, profile, null, cb))[0]);
		assertFalse(profile.isLogged());

		// An unknown ticket makes the credit request fail and leaves the credit as the empty
		// string.
		profile.setUserTicket("no-such-ticket");
		assertEquals(false, call(cb -> dm.getCreditCallback(spice, profile, null, cb))[0]);
		assertEquals("", profile.getCredit());
	}

	@Test
	public void smsSpendsCreditAtTheDestinationRateAndIsRefusedWhenShort() throws Exception {
		signUp("3471000003");
		DataManager dm = DataManager.getInstance();
		call(cb -> dm.getCreditCallback(spice, profile, null, cb));
		// A new account starts with 1.00 EUR.
		assertEquals("1.00 EUR", profile.getCredit());

		// One short SMS at 0.07 leaves 0.93; this number is written with 00 instead of +.
		assertEquals(true, call(cb -> dm.sendSms(spice, "hello", "0044712345678", app, cb))[0]);
		call(cb -> dm.getCreditCallback(spice, profile, null, cb));
		assertEquals("0.93 EUR", profile.getCredit());

		// 15 parts of 160 characters at 0.07 cost 1.05, more than the 0.93 left, so the send is
		// refused and the credit stays 0.93.
		String fifteenSms = new String(new char[15 * 160]).replace('\0', 'x');
		assertEquals(false, call(cb -> dm.sendSms(spice, fifteenSms, "+44712345678", app, cb))[0]);
		call(cb -> dm.getCreditCallback(spice, profile, null, cb));
		assertEquals("0.93 EUR", profile.getCredit());
	}

	@Test
	public void countryListsAndRates() throws Exception {
		DataManager dm = DataManager.getInstance();
		// The sign-up list keeps only countries with an access number, so +1 is missing there but
		// present in the full list.
		CountryList service = (CountryList) call(cb -> dm.getListCountriesCallback(spice, null, cb))[1];
		assertEquals("Italy", service.findDefaultCountry().getCountryName());
		assertNull("no access number, no sign-up", service.findCountryFromPrefix("+1"));
		CountryList all = (CountryList) call(cb -> dm.getAllCountriesCallback(spice, Locale.ENGLISH, cb))[1];
		assertEquals("assets://flags/United States.png", all.findCountryFromPrefix("+1").getImage());

		signUp("3471000004");
		// The country rate request uses the ticket that signUp stored in the profile.
		CountryRate rate = (CountryRate) call(cb -> dm.getCountryRate(spice, 2, profile.getUserTicket(), cb))[1];
		assertEquals("0.05 EUR", rate.getFullMobileCost());
		assertEquals("0.07", rate.getSmsCost());
		// A mobile number without a prefix is priced as Italian at 0.06, and a +39 landline at
		// 0.02.
		WSContactCost mobile = (WSContactCost) call(cb -> dm.getContactRate(spice, "3331234567", profile, cb))[1];
		assertEquals("0.06 EUR", mobile.getCost());
		assertEquals("assets://flags/Italy.png", mobile.getFlagPath());
		WSContactCost landline = (WSContactCost) call(cb -> dm.getContactRate(spice, "+390612345", profile, cb))[1];
		assertEquals("0.02 EUR", landline.getCost());
	}

	@Test
	public void everyCallAndMessageReachesTheServer() throws Exception {
		signUp("3471000005");
		DataManager dm = DataManager.getInstance();
		// The call succeeds now; the same call is refused at the end, after the two messages leave
		// 0.02 EUR.
		assertEquals(true, call(cb -> dm.fastCall(spice, "3331234567", profile, cb))[0]);

		// two messages at once, 0.91 and 0.07 EUR: both are posted and 0.02 EUR is left
		String thirteenSms = new String(new char[13 * 160]).replace('\0', 'x');
		// The first send's callback is only recorded, not waited on, so both messages are in
		// flight at once; 13 parts at 0.07 make its 0.91.
		Object[] first = new Object[1];
		dm.sendSms(spice, thirteenSms, "+44712345001", app, (success, result) -> first[0] = success);
		assertEquals(true, call(cb -> dm.sendSms(spice, "hi", "+44712345002", app, cb))[0]);
		// The first message must get its reply as well, not be lost to the second.
		AppHost.waitFor("the first message", () -> first[0] != null);
		// The delivered text carries the sender's number before the message.
		assertEquals("+393471000005: hi", AppHost.ws.lastMessageTo("+44712345002"));

		// two invites at once, to two friends: both are sent
		Object[] invite = new Object[1];
		// As with the messages, the first invite is left in flight while the second is sent.
		dm.sendEmailFriend(spice, "hi", "anna@example.com", profile, (success, result) -> invite[0] = success);
		assertEquals(true, call(cb -> dm.sendEmailFriend(spice, "hi", "bruno@example.com", profile, cb))[0]);
		AppHost.waitFor("the first invite", () -> invite[0] != null);
		assertTrue(AppHost.ws.log().contains("E-mail to bruno@example.com"));

		assertEquals("too little credit for the same call now", false,
				call(cb -> dm.fastCall(spice, "3331234567", profile, cb))[0]);
	}

	@Test
	public void emptyPinCheckReplyIsRefusedAndLoginKeepsItsTicketWithoutCallback() throws Exception {
		// Answers every request at once on the caller's thread with a null result, without ever
		// reaching the service.
		SpiceManager emptyReply = new SpiceManager(JacksonSpringAndroidSpiceService.class) {
			@Override
			public <T> void execute(SpiceRequest<T> request, Object cacheKey, long duration, RequestListener<T> listener) {
				listener.onRequestSuccess(null);
			}
		};
		// A null PIN-check reply must come back as a failure, not a crash.
		assertEquals(false, call(cb -> DataManager.getInstance().checkPinCode(emptyReply, "3471000006", "+39", "1234", 1, profile, null, cb))[0]);

		signUp("3471000007");
		DataManager dm = DataManager.getInstance();
		// Clearing the manager's ticket means the wait below ends only when this login sets it
		// again, even though no callback is passed.
		dm.userTicket = null;
		dm.loginWithUsernamePassword(spice, profile.getUsername(), profile.getPassword(), null);
		AppHost.waitFor("the ticket", () -> dm.userTicket != null);
	}
}
