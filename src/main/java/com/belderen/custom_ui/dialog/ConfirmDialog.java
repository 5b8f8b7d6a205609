package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

/**
 * Confirm/cancel dialog whose confirm button always carries the R.string.disconnetti label,
 * whatever the title and message.
 */
public class ConfirmDialog extends CustomAlertDialog {
	
	/**
	 * Crea un alert dialog di conferma/annulla
	 * @param activity
	 * @param title
	 * @param msg
	 * @param onConfirm confirm callback
	 */
	public ConfirmDialog(Activity activity, int title, int msg, final CustomAction onConfirm) {
		super(activity, title, R.layout.dialog__info_layout);
		TextView msgTV = (TextView)body.findViewById(R.id.message);
		msgTV.setText(msg);
		
		// Cancel has no action, so it only closes the dialog.
		setNegativeBtn(R.string.cancella, null);
		setPositiveBtn(R.string.disconnetti, onConfirm);
	}
	
	public void show() {
		
		this.getAlertDialog().show();
	}

}
