// Replacement for the throrinstudio Android validator library (not served by a registry): a set of checked fields.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

public class Form {

	private final List<Validate> validates = new ArrayList<Validate>();

	public void addValidates(Validate validate) {
		validates.add(validate);
	}

	/** Checks every field (each shows its own error); true only when all of them pass. */
	public boolean validate() {
		boolean valid = true;
		for (Validate validate : validates) {
			valid &= validate.isValid();
		}
		return valid;
	}
}
