// Replacement for the throrinstudio Android validator library (not served by a registry): the text must not be blank.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

public class NotEmptyValidator extends AbstractValidator {

	public NotEmptyValidator(Context context) {
		super(context);
	}

	@Override
	public boolean isValid(String text) {
		return text.trim().length() > 0;
	}

	@Override
	public String getMessage() {
		return "This field is required";
	}
}
