/*
 * Turns a section letter into a placeholder favorite used as a header.
 */
package com.belderen.models.contacts;

public class ContactHeader extends FavoriteContact {
	private static final long serialVersionUID = 1L;

	public ContactHeader(String letter) {
		super();
		name = letter;
	}
}
