/*
 * Number-verification dialog that puts the prefix and number into a formatted message; it
 * configures no buttons.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.belderen.R;

public class VerificaNumeroAlertDialog extends CustomAlertDialog {
	
	protected TextView dialogMsg;

	public VerificaNumeroAlertDialog(Activity parent) {
		super(parent, R.string.dialog__verifica_numero_title, R.layout.dialog__verificanumero_body);
		
		dialogMsg = (TextView)body.findViewById(R.id.msg1);

		
	}
	
	public void show(String prefix, String numero) {
		// Joins the two parts with a space, so "+39" and "123" become "+39 123" as the resource's
		// format argument.
		dialogMsg.setText(parent.getString(R.string.dialog__verifica_numero_msg1, prefix + " " + numero));
		this.getAlertDialog().show();
	}
	
	

}
