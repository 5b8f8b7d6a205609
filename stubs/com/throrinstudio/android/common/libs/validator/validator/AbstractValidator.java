// Replacement for the throrinstudio Android validator library (not served by a registry): a check on a field's text.
package com.throrinstudio.android.common.libs.validator.validator;

import android.content.Context;

public abstract class AbstractValidator {

	protected final Context context;

	public AbstractValidator(Context context) {
		this.context = context;
	}

	public abstract boolean isValid(String text);

	public abstract String getMessage();
}
