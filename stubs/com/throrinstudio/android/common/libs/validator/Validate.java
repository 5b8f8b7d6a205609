// Replacement for the throrinstudio Android validator library (not served by a registry): one text field and its checks.
package com.throrinstudio.android.common.libs.validator;

import java.util.ArrayList;
import java.util.List;

import android.widget.TextView;

import com.throrinstudio.android.common.libs.validator.validator.AbstractValidator;

public class Validate {

	private final TextView field;
	private final List<AbstractValidator> validators = new ArrayList<AbstractValidator>();

	public Validate(TextView field) {
		this.field = field;
	}

	public void addValidator(AbstractValidator validator) {
		validators.add(validator);
	}

	/** Runs the checks in order; the first that fails shows its message as the field's error. */
	public boolean isValid() {
		String text = field.getText().toString();
		for (AbstractValidator validator : validators) {
			if (!validator.isValid(text)) {
				field.setError(validator.getMessage());
				return false;
			}
		}
		field.setError(null);
		return true;
	}
}
