package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.belderen.R;

/**
 * Information dialog whose only button closes it.
 */
public class InfoDialog extends CustomAlertDialog {
	
	/**
	 * Crea un alert dialog informativo con il solo tasto di chiusura
	 * @param activity
	 * @param title
	 * @param msg
	 */
	public InfoDialog(Activity activity, int title, int msg) {
		super(activity, title, R.layout.dialog__info_layout);
		TextView msgTV = (TextView)body.findViewById(R.id.message);
		msgTV.setText(msg);
		
			// A null action makes the button just dismiss.
			setPositiveBtn(R.string.chiudi, null);
	}
	
	public void show() {
		
		this.getAlertDialog().show();
	}

}
