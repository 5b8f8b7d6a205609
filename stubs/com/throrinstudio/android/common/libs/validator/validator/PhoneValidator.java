// Replacement for the throrinstudio Android validator library (not served by a registry): the text must be a phone number.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

public class PhoneValidator extends AbstractValidator {

	public PhoneValidator(Context context) {
		super(context);
	}

	@Override
	public boolean isValid(String text) {
		return Patterns.PHONE.matcher(text.trim()).matches();
	}

	@Override
	public String getMessage() {
		return "Invalid phone number";
	}
}
