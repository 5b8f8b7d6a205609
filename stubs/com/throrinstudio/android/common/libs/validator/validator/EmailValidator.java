// Replacement for the throrinstudio Android validator library (not served by a registry): the text must be an e-mail address.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;
import android.util.Patterns;

public class EmailValidator extends AbstractValidator {

	public EmailValidator(Context context) {
		super(context);
	}

	@Override
	public boolean isValid(String text) {
		return Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
	}

	@Override
	public String getMessage() {
		return "Invalid e-mail address";
	}
}
