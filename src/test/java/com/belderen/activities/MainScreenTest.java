/*
 * Drives the signed-in main screen through Robolectric. Each test signs a number in with AppHost,
 * starts the app from its launcher intent and then uses the pager's fragments, the dialer keys and
 * the lists as a user would. A screen opened by a click is built from the next started intent, and
 * a finished screen's result goes back to the tabs through receiveResult. Work that completes
 * later is polled with AppHost.waitFor. The helpers find a tab's view by its fragment type and
 * turn an adapter's items into a string.
 */
package com.belderen.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.custom_ui.DialerDisplay;
import com.belderen.data.DatabaseManager;
import com.belderen.fragments.MessageListFragment;
import com.belderen.fragments.RegistroDetailsFragment;
import com.belderen.fragments.RegistroFragment;
import com.belderen.host.AppHost;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;
import com.belderen.models.contacts.Contact;
import com.belderen.models.contacts.FavoriteContact;
import com.belderen.models.db.CallDBItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and the screens they open, signed in on the web-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		// Each test gets its application from AppHost.startFresh and then signs in by itself.
		app = AppHost.startFresh();
	}

	/**
	 * Starts the app as the launcher would, from the package's launch intent, and lets
	 * AppHost.follow carry it to the screen it ends on.
	 */
	private Activity launch() throws Exception {
		return AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	@Test
	public void signedInStartLandsOnTheDialerAndWelcomesOnce() throws Exception {
		AppHost.signIn(app, "3471100001");

		Activity tabs = launch();

		assertTrue(tabs instanceof TabbarActivity);
		// Pager position 3 holds the dialer, so a signed-in start opens on that tab.
		assertEquals(3, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
		assertNotNull(tabs.findViewById(R.id.displayDialer));
		TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
		assertEquals(app.getString(R.string.dialog__benvenuto_title), title.getText().toString());

		// reset forgets the dialogs shown so far, so a null latest dialog after the second launch
		// shows that this launch brought no welcome.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	private Activity signedInTabs(String number) throws Exception {
		AppHost.signIn(app, number);
		return launch();
	}

	/** Types a number on the dialer's keys. */
	private void dial(Activity screen, String number) {
		for (char c : number.toCharArray()) {
			// Each character is mapped to the key whose view id is named "item" plus that
			// character; getIdentifier gives 0 for an unknown name, so only characters with such a
			// key can be dialled.
			View key = screen.findViewById(app.getResources().getIdentifier("item" + c, "id", app.getPackageName()));
			// A down touch followed by an up touch at the key's origin makes one tap as the key's
			// touch handling sees it.
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			key.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
	}

	/** The view of the tab whose fragment has the given type, once the pager shows it. */
	private static View tab(Activity tabs, int position, Class<? extends Fragment> type) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(position);
		// Idling runs the pending work so that the fragment for the new page is attached before
		// its view is looked up.
		AppHost.idle();
		return view(tabs, type);
	}

	private static View view(Activity screen, Class<? extends Fragment> type) {
		// Only the fragment's type is matched, not the tab position, and the first matching
		// fragment wins.
		for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(type + " not shown");
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void dialerCallsOverVoipWhenOnlineAndTheHangUpSavesTheCall() throws Exception {
		// Because setSceltaAutomatica(false) is in place before the tabs start, the call below
		// goes to CallActivity.
		Opzioni.getInstance(app).setSceltaAutomatica(false);
		Activity tabs = signedInTabs("3471100002");
		DialerDisplay display = (DialerDisplay) tabs.findViewById(R.id.displayDialer);
		// Dialling waits until DialerDisplay.isOnline holds.
		AppHost.waitFor("the SIP account online", display::isOnline);

		dial(tabs, "3471200002");
		assertEquals("3471200002", display.getPhoneNumber());
		tabs.findViewById(R.id.chiamaBtn).performClick();

		Activity call = AppHost.build(AppHost.nextIntent());
		assertTrue(call instanceof CallActivity);
		// The ten typed digits gain the +39 prefix of the signed-in Italian number on the call
		// screen.
		assertEquals("+393471200002", text(call.findViewById(R.id.phone)));
		call.findViewById(R.id.chiudi).performClick();
		DatabaseManager db = DatabaseManager.getInstance(app);
		// The call is saved after the hang-up, so the test waits for exactly one stored call and
		// then reads its number in the same +39 form.
		AppHost.waitFor("the call saved", () -> db.getCallList().size() == 1);
		assertEquals("+393471200002", db.getCallList().get(0).getPhone());
	}

	@Test
	public void withTheLocalNumberOptionTheDialerCallsTheAccessNumberOfFastCall() throws Exception {
		Opzioni.getInstance(app).setSceltaAutomatica(false);
		Opzioni.getInstance(app).setNumeroLocale(true);
		Activity tabs = signedInTabs("3471100003");
		AppHost.waitFor("the SIP account online", ((DialerDisplay) tabs.findViewById(R.id.displayDialer))::isOnline);

		dial(tabs, "3471200003");
		tabs.findViewById(R.id.chiamaBtn).performClick();

		Intent phone = AppHost.nextIntent();
		assertEquals(Intent.ACTION_CALL, phone.getAction());
		// With setNumeroLocale(true), the call goes to the phone as ACTION_CALL, and the tel: URI
		// must equal Profile's getNumberToCall() value.
		assertEquals("tel:" + Profile.getInstance(app).getNumberToCall(), phone.getDataString());
	}

	@Test
	public void callLogListsTheCallsItsDetailsOneNumberAndTheHeaderDialsIt() throws Exception {
		DatabaseManager db = DatabaseManager.getInstance(app);
		// One day is 24 × 3600 × 1000 = 86,400,000 ms; the long literal keeps the product a long.
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		db.saveCall(new CallDBItem(0, now - 2 * day, 65000f, 0, "00393471300003", null, null));
		db.saveCall(new CallDBItem(0, now - 3 * day, 5000f, 0, "00393471300004", null, null));
		db.saveCall(new CallDBItem(0, now, 120000f, 0, "00393471300003", null, null));
		Activity tabs = signedInTabs("3471100004");

		ListView log = (ListView) tab(tabs, 1, RegistroFragment.class).findViewById(R.id.list);
		// The log has one row per number, so the three saved calls over two numbers give two rows.
		assertEquals(2, log.getAdapter().getCount());
		// Row 0 is the number called most recently, as the dialer check at the end confirms; the
		// started intent is kept so the result can be handed back.
		log.performItemClick(null, 0, 0);
		Intent open = AppHost.nextIntent();
		Activity details = AppHost.build(open);

		ListView list = (ListView) view(details, RegistroDetailsFragment.class);
		ListAdapter calls = list.getAdapter();
		// the header, then a day header and that day's call for each of the number's two days: not the other number's call
		assertEquals(5, calls.getCount());
		// The last row, at position 4, holds the older of the number's two calls: 65000 ms is 65
		// s, shown as "1 min 5 s". So the newer day is listed first.
		View call = calls.getView(4, null, null);
		assertEquals("1 min 5 s", text(call.findViewById(android.R.id.text2)));
		// Tapping the header at position 0 finishes the details screen with a result.
		list.performItemClick(calls.getView(0, null, list), 0, 0);
		assertTrue(details.isFinishing());

		// The result goes back to the tabs through the intent that opened the details. The tabs
		// switch to the dialer and put in the number exactly as it was stored.
		shadowOf(tabs).receiveResult(open, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
		assertEquals(3, ((ViewPager) tabs.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("00393471300003", ((DialerDisplay) tabs.findViewById(R.id.displayDialer)).getPhoneNumber());
	}

	@Test
	public void contactsListBySectionsFilterBySearchAndAFavouriteShowsItsRate() throws Exception {
		AppHost.contacts.addContact("Bruno", "+393471400002");
		AppHost.contacts.addContact("Anna", "+393471400001");
		AppHost.contacts.addContact("Berta", "+441614960000");
		Activity tabs = signedInTabs("3471100005");
		ListView contacts = (ListView) tabs.findViewById(R.id.contactList);

		ListAdapter all = contacts.getAdapter();
		// Section letters are items of their own, so three contacts under two letters make five
		// items, sorted whatever the order they were added in.
		assertEquals("[A, Anna, B, Berta, Bruno]", items(all));
		// a short list: touching the index bar's last letter scrolls to its section
		layOut(contacts, 320, 60);
		// At 320 × 60 the list is short, and the touch at (319, 59), the bottom right corner,
		// falls on the index bar's last letter.
		contacts.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 319, 59, 0));
		// A second layout pass applies the scroll before the first visible position is read.
		layOut(contacts, 320, 60);
		assertEquals(2, ((Contact) all.getItem(contacts.getFirstVisiblePosition())).getListSection());
		EditText search = (EditText) tabs.findViewById(R.id.search);
		search.setText("ber");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search filters the same adapter later. "ber" matches only Berta, which leaves her
		// and her B row.
		AppHost.waitFor("the search", () -> all.getCount() == 2);
		assertEquals("[B, Berta]", items(all));

		// Position 1 is Berta, below her B row; clicking her favourite box on her details screen
		// marks her.
		contacts.performItemClick(null, 1, 1);
		Activity details = AppHost.build(AppHost.nextIntent());
		((CheckBox) details.findViewById(R.id.favorite)).performClick();
		tabs.findViewById(R.id.favourites).performClick();
		// The favourites button gives the list a different adapter, so the list is read again
		// instead of reusing all.
		ListAdapter favourites = contacts.getAdapter();
		// The favourite's cost arrives later, so the row is built only once item 1 has a non-empty
		// cost.
		AppHost.waitFor("the rate", () -> favourites.getCount() == 2 && !((FavoriteContact) favourites.getItem(1)).getCost().isEmpty());
		View row = favourites.getView(1, null, contacts);
		// The name view holds the name, a line break and the number, so only its start is
		// compared.
		assertTrue(text(row.findViewById(R.id.name)).startsWith("Berta\n+441614960000"));
		assertEquals(((FavoriteContact) favourites.getItem(1)).getCost(), text(row.findViewById(R.id.rate)));
	}

	private static void layOut(View v, int width, int height) {
		// EXACTLY specs force the given size whatever the view's layout params ask for, and the
		// layout then places the view at the origin.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	/**
	 * Joins the items' toString values in the "[a, b]" form of List.toString; an empty adapter
	 * gives "[]".
	 */
	private static String items(ListAdapter adapter) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < adapter.getCount(); i++) {
			sb.append(i > 0 ? ", " : "").append(adapter.getItem(i));
		}
		return sb.append("]").toString();
	}

	@Test
	public void aNewMessageToAPickedContactIsSentSavedAndListedAndAnEmptyOneIsRefused() throws Exception {
		// The contact's number is stored with spaces; the message below reaches it with the spaces
		// removed and +39 added.
		AppHost.contacts.addContact("Carla", "347 160 0006");
		Activity tabs = signedInTabs("3471100006");
		View messages = tab(tabs, 0, MessageListFragment.class);
		messages.findViewById(R.id.newMessage).performClick();
		Activity screen = AppHost.build(AppHost.nextIntent());
		screen.findViewById(R.id.openRubrica).performClick();
		// the picker hands back Carla's number, the contacts' only phone row
		shadowOf(screen).receiveResult(AppHost.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		// The picked row's display name fills the recipient field, not its number.
		assertEquals("Carla", text(screen.findViewById(R.id.selectedTo)));

		screen.findViewById(R.id.send).performClick();
		// An empty message is refused with a toast, and nothing is sent to the picked number.
		assertEquals("invalid message", ShadowToast.getTextOfLatestToast());
		assertNull(AppHost.ws.lastMessageTo("+393471600006"));

		Profile profile = Profile.getInstance(app);
		// The credit is loaded before the send. If it were still empty here, any loaded value
		// would differ, and the last check would pass without a re-read.
		AppHost.waitFor("the credit", () -> !profile.getCredit().isEmpty());
		String credit = profile.getCredit();
		((EditText) screen.findViewById(R.id.msg)).setText("Ciao!");
		screen.findViewById(R.id.send).performClick();
		AppHost.waitFor("the message listed", () -> ((ListView) messages.findViewById(R.id.list)).getAdapter().getCount() == 1);
		// The service receives the sender's own number, a colon and the text, while the saved
		// conversation keeps the text alone.
		assertEquals("+393471100006: Ciao!", AppHost.ws.lastMessageTo("+393471600006"));
		assertEquals("Ciao!", DatabaseManager.getInstance(app).getConversationItems().get(0).getLastMsg());
		// After the send the credit is read again, which shows as a value different from the one
		// taken before.
		AppHost.waitFor("the credit read again", () -> !credit.equals(profile.getCredit()));
	}
}
