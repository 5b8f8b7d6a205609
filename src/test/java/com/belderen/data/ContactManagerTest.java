/*
 * Adds a contact with no name and one with a lowercase name to the host's fake contacts, refreshes
 * the ContactManager singleton, and checks the sectioned list it builds.
 */
package com.belderen.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belderen.host.AppHost;
import com.belderen.models.contacts.Contact;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contacts list that ContactManager builds from the device's contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

	@Test
	public void aContactWithoutNameHasItsOwnSection() throws Exception {
		Application app = AppHost.start();
		AppHost.contacts.addContact(null, "3331234567");
		AppHost.contacts.addContact("anna", "3337654321");
		ContactManager manager = ContactManager.getInstance(app);
		manager.refreshContactList();

		List<Contact> list = manager.getAllContactObj();
		// The list is header, nameless contact, header "A", named contact, so the nameless contact
		// gets its own header at 0 and the letter section starts at 2; the first header's text is
		// not checked.
		assertEquals(Arrays.asList(0, 2), manager.getHeadersPos());
		assertEquals("", list.get(1).getName());
		assertEquals("A", list.get(2).getName());
		assertEquals("anna", list.get(3).getName());
	}
}
