/*
 * Two-choice share dialog. The body shows a description and two icon buttons, each bound to an
 * action from the caller, and the neutral frame button closes the dialog.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class ShareAlertDialog extends CustomAlertDialog {

	private CustomAction btn1Action;
	private CustomAction btn2Action;

	public ShareAlertDialog(Activity parent, int title, int description,
			int btn1Res, int btn1Drawable, int btn2Res, int btn2Drawable,
			CustomAction btn1Action, CustomAction btn2Action) {
		super(parent, title, R.layout.dialog__invita_layout);

		TextView descrizione = (TextView) body.findViewById(R.id.descrizione);
		TextView btn1 = (TextView) body.findViewById(R.id.btn1);
		TextView btn2 = (TextView) body.findViewById(R.id.btn2);

		descrizione.setText(description);

		btn1.setText(btn1Res);
		// Places the drawable above the text; 0 means no drawable in that position.
		btn1.setCompoundDrawablesWithIntrinsicBounds(0, btn1Drawable, 0, 0);

		btn2.setText(btn2Res);
		btn2.setCompoundDrawablesWithIntrinsicBounds(0, btn2Drawable, 0, 0);

		this.btn1Action = btn1Action;
		this.btn2Action = btn2Action;

		// Both buttons share one listener, which routes the click by view id.
		btn1.setOnClickListener(clickListener);
		btn2.setOnClickListener(clickListener);

		setNeutralBtn(R.string.cancella, null);

	}

	public void show() {

		this.getAlertDialog().show();
	}

	private void onMessageClicked() {
		btn1Action.performAction();

	}

	private void onEmailClicked() {
		btn2Action.performAction();

	}

	/**
	 * Instance field initializers run before the constructor body, so this listener already exists
	 * when the constructor attaches it.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn1) {
				onMessageClicked();
			} else if (id == R.id.btn2) {
				onEmailClicked();
			}

			// The dialog closes after either action, and also for any other id.
			ShareAlertDialog.this.dismiss();

		};

	};
}
