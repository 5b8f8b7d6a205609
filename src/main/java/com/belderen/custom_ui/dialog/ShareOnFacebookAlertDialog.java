/*
 * Multi-line text dialog built on InputTextAlertDialog with no hint, where the share action takes
 * the place of the OK button.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;

import com.facebook.android.Facebook;
import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class ShareOnFacebookAlertDialog extends InputTextAlertDialog {
	
	protected Facebook facebook;

	public ShareOnFacebookAlertDialog(Activity parent,
			final CustomAction onShareClicked) {
		super(parent, R.string.dialog__share__facebook, -1, null);
		
		input.setSingleLine(false);
		// Replaces the label and the null action the parent set on the positive button.
		setPositiveBtn(R.string.condividi, onShareClicked);
	}

}
