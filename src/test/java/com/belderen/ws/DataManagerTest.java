package com.belderen.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.belderen.ResourceCallback;
import com.belderen.models.Profile;
import com.belderen.models.ws.CountryList;
import com.belderen.models.ws.CountryRate;
import com.belderen.models.ws.WSContactCost;
import com.belderen.wsstub.WsStubServer;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.Locale;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataManager's requests against the web-service stand-in, through a started SpiceManager. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

	private static WsStubServer server;
	private Application app;
	private Profile profile;
	private SpiceManager spice;

	@BeforeClass
	public static void startServer() throws Exception {
		server = WsStubServer.shared();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Profile.getInstance(app).clear();
		profile = Profile.getInstance(app);
		Intent i = new Intent(app, JacksonSpringAndroidSpiceService.class);
		JacksonSpringAndroidSpiceService s = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, s.getClass()), s.onBind(i));
		spice = new SpiceManager(JacksonSpringAndroidSpiceService.class);
		spice.start(app);
	}

	@After
	public void tearDown() {
		spice.shouldStop();
	}

	/** Runs a request and waits for its callback: {success, result}. */
	private Object[] call(Consumer<ResourceCallback> request) throws InterruptedException {
		final Object[] out = new Object[3];
		request.accept((success, result) -> {
			out[0] = success;
			out[1] = result;
			out[2] = true;
		});
		for (int i = 0; out[2] == null && i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no callback", out[2]);
		return out;
	}

	/** Registers +39 number, reads the PIN from the stand-in's SMS and checks it. */
	private Object[] signUp(String number) throws InterruptedException {
		DataManager dm = DataManager.getInstance();
		Object[] registered = call(cb -> dm.registerWithData(spice,
				DataManagerUtils.buildRegisterParams("+39" + number, "a@b.it", "it", 1, true), profile, cb));
		assertEquals(true, registered[0]);
		Matcher pin = Pattern.compile("\\d{4}").matcher(server.lastMessageTo("+39" + number));
		assertTrue(pin.find());
		return call(cb -> dm.checkPinCode(spice, number, "+39", pin.group(), 1, profile, "a@b.it", cb));
	}

	@Test
	public void signUpWithPinFromSmsFillsProfile() throws Exception {
		assertEquals(true, signUp("3471000001")[0]);
		assertEquals("+393471000001", profile.getCli());
		assertEquals("393471000001", profile.getUsername());
		assertEquals(8, profile.getPassword().length());
		assertNotNull(profile.getUserTicket());
		assertEquals("+390200000001", profile.getNumberToCall());
	}

	@Test
	public void wrongPinAndUnknownTicketAreRefused() throws Exception {
		DataManager dm = DataManager.getInstance();
		call(cb -> dm.registerWithData(spice,
				DataManagerUtils.buildRegisterParams("+393471000002", "a@b.it", "it", 1, false), profile, cb));
		String wrong = server.lastMessageTo("+393471000002").endsWith("0000") ? "1111" : "0000";
		assertEquals(false, call(cb -> dm.checkPinCode(spice, "3471000002", "+39", wrong, 1, profile, null, cb))[0]);
		assertNull(profile.getUserTicket());

		profile.setUserTicket("no-such-ticket");
		assertEquals(false, call(cb -> dm.getCreditCallback(spice, profile, null, cb))[0]);
		assertEquals("", profile.getCredit());
	}

	@Test
	public void smsSpendsCreditAtTheDestinationRateAndIsRefusedWhenShort() throws Exception {
		signUp("3471000003");
		DataManager dm = DataManager.getInstance();
		call(cb -> dm.getCreditCallback(spice, profile, null, cb));
		assertEquals("1.00 EUR", profile.getCredit());

		assertEquals(true, call(cb -> dm.sendSms(spice, "hello", "0044712345678", app, cb))[0]);
		call(cb -> dm.getCreditCallback(spice, profile, null, cb));
		assertEquals("0.93 EUR", profile.getCredit());

		String fifteenSms = new String(new char[15 * 160]).replace('\0', 'x');
		assertEquals(false, call(cb -> dm.sendSms(spice, fifteenSms, "+44712345678", app, cb))[0]);
		call(cb -> dm.getCreditCallback(spice, profile, null, cb));
		assertEquals("0.93 EUR", profile.getCredit());
	}

	@Test
	public void countryListsAndRates() throws Exception {
		DataManager dm = DataManager.getInstance();
		CountryList service = (CountryList) call(cb -> dm.getListCountriesCallback(spice, null, cb))[1];
		assertEquals("Italy", service.findDefaultCountry().getCountryName());
		assertNull("no access number, no sign-up", service.findCountryFromPrefix("+1"));
		CountryList all = (CountryList) call(cb -> dm.getAllCountriesCallback(spice, Locale.ENGLISH, cb))[1];
		assertEquals("assets://flags/United States.png", all.findCountryFromPrefix("+1").getImage());

		signUp("3471000004");
		CountryRate rate = (CountryRate) call(cb -> dm.getCountryRate(spice, 2, profile.getUserTicket(), cb))[1];
		assertEquals("0.05 EUR", rate.getFullMobileCost());
		assertEquals("0.07", rate.getSmsCost());
		WSContactCost mobile = (WSContactCost) call(cb -> dm.getContactRate(spice, "3331234567", profile, cb))[1];
		assertEquals("0.06 EUR", mobile.getCost());
		assertEquals("assets://flags/Italy.png", mobile.getFlagPath());
		WSContactCost landline = (WSContactCost) call(cb -> dm.getContactRate(spice, "+390612345", profile, cb))[1];
		assertEquals("0.02 EUR", landline.getCost());
	}
}
