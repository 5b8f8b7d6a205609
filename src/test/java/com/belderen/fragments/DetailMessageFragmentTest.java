/*
 * Opens DetailMessageActivity for a signed-in user on a fresh host and checks where a message
 * goes, which conversation row DatabaseManager gets, and what the screen shows after it is
 * recreated. newMessageToCarla signs in, opens the contacts picker and sends back a result that
 * points at the first contacts data row, which leaves the picked name in the recipient field.
 * send() sets the text and clicks send. Because delivery finishes later, tests poll the host's
 * fake web service or the database for the result.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.belderen.R;
import com.belderen.activities.DetailMessageActivity;
import com.belderen.data.DatabaseManager;
import com.belderen.host.AppHost;
import com.belderen.models.db.ConversationDBItem;
import com.belderen.models.db.MessageDBItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The new message screen of a signed-in user: its recipient, picked from the contacts or typed. */
@RunWith(RobolectricTestRunner.class)
public class DetailMessageFragmentTest {

	private Application app;
	private DatabaseManager db;
	/**
	 * Each test builds this screen, directly or through newMessageToCarla; recreate() rebuilds the
	 * activity as a rotation would.
	 */
	private ActivityController<DetailMessageActivity> screen;
	private EditText to;

	@Before
	public void setUp() throws Exception {
		app = AppHost.startFresh();
		db = DatabaseManager.getInstance(app);
	}

	/** Signs a number in, opens a new message and picks Carla, the contacts' only phone row, at 347 160 00 and the number's last two digits. */
	private void newMessageToCarla(String number) throws Exception {
		// number.substring(8) is the signed-in number's last two digits, so 3471100031 gives 31
		// and the contact 347 160 00 31, whose form +393471600031 the first test waits for.
		AppHost.contacts.addContact("Carla", "347 160 00" + number.substring(8));
		AppHost.signIn(app, number);
		// _TYPE_ 0 opens a blank new message; the test that opens a conversation from the list
		// uses 1 together with _CONVERSATIONID_.
		screen = Robolectric.buildActivity(DetailMessageActivity.class,
				new Intent(app, DetailMessageActivity.class).putExtra("_TYPE_", 0)).setup();
		screen.get().findViewById(R.id.openRubrica).performClick();
		// The picker Intent the app started is answered with RESULT_OK and the data Uri of row 1,
		// the only phone row in the fake contacts.
		shadowOf(screen.get()).receiveResult(AppHost.nextIntent(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		to = (EditText) screen.get().findViewById(R.id.selectedTo);
		assertEquals("Carla", to.getText().toString());
	}

	private void send(String text) {
		((EditText) screen.get().findViewById(R.id.msg)).setText(text);
		screen.get().findViewById(R.id.send).performClick();
	}

	@Test
	public void sentWhileTheFieldShowingThePickedNameHasFocusItReachesTheContactAndTheScreenTurns() throws Exception {
		newMessageToCarla("3471100031");
		// The picked contact's number with the +39 prefix added.
		String carla = "+393471600031";
		// The field keeps focus while it shows a name rather than a number, so sending must still
		// use the picked contact's number.
		to.requestFocus();
		assertTrue(to.hasFocus());
		send("Ciao!");
		AppHost.waitFor("the message", () -> AppHost.ws.lastMessageTo(carla) != null);
		// The fake service records each message as the sender's number, a colon, then the text.
		assertEquals("+393471100031: Ciao!", AppHost.ws.lastMessageTo(carla));
		AppHost.waitFor("the conversation", () -> db.getConversationFromNumber(carla) != null);

		// turned, the screen comes back with the conversation now shown
		screen.recreate();
		// After the rebuild, the title must show the contact name of the conversation that sending
		// just created.
		assertEquals("Carla", screen.get().getSupportActionBar().getTitle());
	}

	@Test
	public void aConversationOpenedFromTheListComesBackWhenTheScreenTurns() throws Exception {
		// createConversation returns the new row's id, which the Intent then passes as
		// _CONVERSATIONID_.
		long carla = db.createConversation(new ConversationDBItem(0, 1, "+393471600034", "Carla"));
		AppHost.signIn(app, "3471100034");
		screen = Robolectric.buildActivity(DetailMessageActivity.class, new Intent(app, DetailMessageActivity.class)
				.putExtra("_TYPE_", 1).putExtra("_CONVERSATIONID_", carla)).setup();
		screen.recreate();
		assertEquals("Carla", screen.get().getSupportActionBar().getTitle());
	}

	@Test
	public void theFirstMessageToATypedNumberShowsInItsConversation() throws Exception {
		AppHost.signIn(app, "3471100035");
		screen = Robolectric.buildActivity(DetailMessageActivity.class,
				new Intent(app, DetailMessageActivity.class).putExtra("_TYPE_", 0)).setup();
		to = (EditText) screen.get().findViewById(R.id.selectedTo);
		to.requestFocus();
		// Typed with no prefix; the conversation is then looked up under +39 followed by the
		// number.
		to.setText("3471600035");
		send("Ci vediamo alle otto");
		AppHost.waitFor("the conversation", () -> db.getConversationFromNumber("+393471600035") != null);
		ListView list = (ListView) screen.get().findViewById(R.id.list);
		// The list must show exactly the one message that was just sent.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Ci vediamo alle otto", ((MessageDBItem) list.getAdapter().getItem(0)).getMessage());
	}

	@Test
	public void aNumberTypedOverAPickedContactGetsAConversationOfItsOwn() throws Exception {
		// A conversation for the picked number exists beforehand, so the test can check that it
		// receives no message.
		long carla = db.createConversation(new ConversationDBItem(0, 1, "+393471600032", "Carla"));
		newMessageToCarla("3471100032");
		to.requestFocus();
		// Typing a number over the picked name must drop the picked contact.
		to.setText("3471600099");
		send("Ciao!");
		AppHost.waitFor("the conversation", () -> db.getConversationFromNumber("+393471600099") != null);
		// A null contact name shows that the new conversation is not tied to the picked contact.
		assertNull(db.getConversationFromNumber("+393471600099").getContactName());
		assertTrue(db.getMessagesFromConversation(carla).isEmpty());
	}

	@Test
	public void anEmptyRecipientFieldIsRefused() throws Exception {
		newMessageToCarla("3471100033");
		to.setText("");
		send("Ciao!");
		// Twenty-five idle rounds give any send that was started time to reach the fake service
		// before the test checks that nothing arrived.
		for (int i = 0; i < 25; i++) {
			AppHost.idle();
		}
		// The refused field must carry an error.
		assertNotNull(to.getError());
		assertNull(AppHost.ws.lastMessageTo("+393471600033"));
	}
}
