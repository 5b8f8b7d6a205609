package com.belderen.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStandIn;
import com.android.vending.billing.InAppBillingService;
import com.belderen.components.DialogManager;
import com.belderen.data.ContactManager;
import com.belderen.data.DatabaseManager;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;
import com.belderen.ws.DataManager;
import com.belderen.ws.DataManagerUtils;
import com.belderen.wsstub.WsStubServer;
import com.dalnovik.nbsip.service.SipService;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, shared by the start and the tests: the
 * web-service stand-in and the app's setting for it, the contacts stand-in and the device's contacts
 * picker, the services the app binds, and the screens the app starts.
 */
public final class AppHost {

	private static final long STEP_MS = 20;
	private static final long TIMEOUT_MS = 30000;
	/** Background tasks (AsyncTask) still running. */
	private static final AtomicInteger tasks = new AtomicInteger();

	public static WsStubServer ws;
	public static ContactsStandIn contacts;
	public static SipService sip;
	public static InAppBillingService billing;

	private AppHost() {
	}

	/** Readies the host for this test's application; call it before the app's first class loads. */
	public static Application start() throws Exception {
		ws = WsStubServer.shared();
		Application app = RuntimeEnvironment.getApplication();
		// as on a device, unbinding a service does not call the connection's onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		// the device's contacts picker, an outside app: it picks a phone number for ACTION_PICK
		ComponentName picker = new ComponentName("com.android.contacts", "com.android.contacts.activities.ContactSelectionActivity");
		IntentFilter pick = IntentFilter.create(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
		pick.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pick);
		connect(new Intent(app, JacksonSpringAndroidSpiceService.class),
				Robolectric.setupService(JacksonSpringAndroidSpiceService.class));
		sip = Robolectric.setupService(SipService.class);
		connect(new Intent("com.dalnovik.nbsip.service.SipService").setPackage(app.getPackageName()), sip);
		connect(new Intent(app, SipService.class), sip);
		billing = Robolectric.setupService(InAppBillingService.class);
		connect(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billing);
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasks.incrementAndGet();
			new Thread(() -> {
				try {
					task.run();
				} finally {
					tasks.decrementAndGet();
				}
			}).start();
		});
		return app;
	}

	/** As start(), on a fresh install: no user, the default options, and the app's singletons made anew. */
	public static Application startFresh() throws Exception {
		Application app = start();
		Profile.getInstance(app).clear();
		Opzioni.getInstance(app).clear();
		for (Class<?> single : new Class<?>[] { DatabaseManager.class, ContactManager.class, DialogManager.class }) {
			Field instance = single.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		return app;
	}

	private static void connect(Intent intent, Service service) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, service.getClass()), service.onBind(intent));
	}

	/** Signs an Italian number in on the web-service stand-in: the PIN of its SMS gives the ticket. */
	public static void signIn(Application app, String number) {
		SpiceManager spice = new SpiceManager(JacksonSpringAndroidSpiceService.class);
		spice.start(app);
		Profile profile = Profile.getInstance(app);
		DataManager dm = DataManager.getInstance();
		dm.registerWithData(spice, DataManagerUtils.buildRegisterParams("+39" + number, "ana@example.com", "en", 1, true), profile, null);
		waitFor("the PIN", () -> ws.lastMessageTo("+39" + number) != null);
		String pin = ws.lastMessageTo("+39" + number).replaceAll("\\D", "");
		dm.checkPinCode(spice, number, "+39", pin, 1, profile, "ana@example.com", null);
		waitFor("the sign-in", profile::isLogged);
	}

	/** Lets the app's threads and main looper run for one short step. */
	public static void idle() {
		try {
			Thread.sleep(STEP_MS);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
	}

	/** Runs the app until done holds. */
	public static void waitFor(String what, BooleanSupplier done) {
		for (long t = 0; !done.getAsBoolean(); t += STEP_MS) {
			if (t > TIMEOUT_MS) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			idle();
		}
	}

	/** The Intent of the next screen the app starts, running the app until it starts one. */
	public static Intent nextIntent() {
		Intent[] next = new Intent[1];
		waitFor("a screen to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds, starts and shows the screen that an Intent names, or that the manifest gives its action (the in-call screen). */
	public static Activity build(Intent intent) throws ClassNotFoundException {
		ComponentName screen = intent.getComponent() != null ? intent.getComponent()
				: intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
		Class<? extends Activity> type = Class.forName(screen.getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** From a screen, follows the screens the app opens until one waits for the user. */
	public static Activity follow(Activity screen) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		for (long t = 0, quiet = 0; quiet < 500; t += STEP_MS) {
			if (t > TIMEOUT_MS) {
				throw new AssertionError(screen + " neither waits for the user nor opens a screen");
			}
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				screen = build(next);
				quiet = 0;
			} else {
				quiet = busy(screen) ? 0 : quiet + STEP_MS;
			}
		}
		return screen;
	}

	/** A screen is busy while it finishes, a background task runs or a progress dialog shows. */
	private static boolean busy(Activity screen) {
		boolean busy = screen.isFinishing() || tasks.get() > 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			busy |= d instanceof ProgressDialog && d.isShowing();
		}
		return busy;
	}

	/** The texts a screen shows (a field's hint where it is empty), top to bottom. */
	public static List<String> texts(Activity screen) {
		List<String> texts = new ArrayList<String>();
		collect(screen.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
