package com.belderen.custom_ui.dialog;

import android.app.Activity;

import com.belderen.R;

/**
 * Information dialog with a fixed title and body layout, closed by a single button.
 */
public class InfoDialogNumberWithFlag extends CustomAlertDialog {
	
	/**
	 * Crea un alert dialog informativo con il solo tasto di chiusura
	 * @param activity
	 */
	public InfoDialogNumberWithFlag(Activity activity) {
		super(activity, R.string.infodialog__inputSms_title, R.layout.dialog__info__inputnumber_with_flag_body);
			setPositiveBtn(R.string.chiudi, null);
	}
	
	public void show() {
		
		this.getAlertDialog().show();
	}

}
