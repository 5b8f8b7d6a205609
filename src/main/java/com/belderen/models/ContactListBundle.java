/*
 * Pairs a contact list with Integer section positions, held in two public lists that start empty.
 */
package com.belderen.models;

import com.belderen.models.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactListBundle {
	
	public List<Contact> contactList = new ArrayList<Contact>();
	public List<Integer> sectionListPos = new ArrayList<Integer>();
	
}
