/*
 * Serializable pair of one number and its type label, filled at once or field by field through the
 * empty constructor.
 */
package com.belderen.models.contacts;

import java.io.Serializable;

/* Un numero di un contatto con l'etichetta del suo tipo (es. "Mobile") */
public class PhoneItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number;
	private String type;

	public PhoneItem() {
	}

	public PhoneItem(String number, String type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Gives e.g. "+390612345678 (Home)"; a null field prints as "null".
		return number + " (" + type + ")";
	}
}
