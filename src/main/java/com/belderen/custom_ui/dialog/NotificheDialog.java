/*
 * Notification prompt with two buttons inside the body layout plus the frame's positive button.
 * Each button runs its own optional action and then closes the dialog.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class NotificheDialog extends CustomAlertDialog {

	public NotificheDialog(Activity parent, int title, int message,
			int btnNoResId, int btnRemind, int btnSi,
			final CustomAction noAction, final CustomAction remindAction,
			final CustomAction si) {
		super(parent, title, R.layout.dialog__notifiche_layout);

		TextView msgTV = (TextView) body.findViewById(R.id.message);
		TextView rifiutaBtn = (TextView) body.findViewById(R.id.rifiuta);
		TextView ricordameloBtn = (TextView) body
				.findViewById(R.id.ricordamelo);
	

		msgTV.setText(message);
		rifiutaBtn.setText(btnNoResId);
		ricordameloBtn.setText(btnRemind);
		

		// These buttons live in the body layout, not in the frame's button row, so they are wired
		// here instead of through configureBtn. They close the dialog through dismiss, which does
		// nothing if the dialog was never created.
		rifiutaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noAction != null)
					noAction.performAction();
				NotificheDialog.this.dismiss();

			}
		});

		ricordameloBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (remindAction != null)
					remindAction.performAction();
				NotificheDialog.this.dismiss();

			}
		});
		
		// The yes choice uses the frame's positive slot, with a label supplied by the caller.
		setPositiveBtn(btnSi, si);
		

	}

	public void show() {

		this.getAlertDialog().show();
	}

}
