/*
 * Single-field text input dialog whose OK action reads the typed text through getValue.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.widget.EditText;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class InputTextAlertDialog extends CustomAlertDialog {
	
	protected EditText input;

	public InputTextAlertDialog(Activity parent, int titleRes, int hintRes,
			CustomAction onOk) {
		super(parent, titleRes, R.layout.dialog__inputtext);
		
		input = (EditText)body.findViewById(R.id.input);
		// -1 means no hint; ShareOnFacebookAlertDialog passes this value.
		if(hintRes != -1) {
			input.setHint(hintRes);
		}

		setNegativeBtn(R.string.annulla, null);
		setPositiveBtn(R.string.ok, onOk);
	}
	
	public void show(String currValue) {
		
		// A null or empty value leaves the field as it is, including text from an earlier show of
		// the same instance.
		if(currValue != null && currValue.length()>0) {
			input.setText(currValue);
		}
		this.getAlertDialog().show();
	}
	
	public String getValue() {
		return input.getText().toString();
	}
	
	
	

}
