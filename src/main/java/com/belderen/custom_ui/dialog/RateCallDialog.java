/*
 * Call-quality dialog with a RatingBar and two buttons in the body. Only the refuse button runs a
 * caller action; the other button just closes the dialog.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.interfaces.CustomAction;

public class RateCallDialog extends CustomAlertDialog {

	protected RatingBar voto;

	public RateCallDialog(Activity parent, final CustomAction noAction) {
		super(parent, R.string.dialog__qualitachiamata_title,
				R.layout.dialog__callrate_layout);

		// The second button uses the ricordamelo id from the body layout.
		TextView rifiutaBtn = (TextView) body.findViewById(R.id.rifiuta);
		TextView nonOraBtn = (TextView) body.findViewById(R.id.ricordamelo);

		voto = (RatingBar) body.findViewById(R.id.voto);

		rifiutaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (noAction != null)
					noAction.performAction();
				RateCallDialog.this.dismiss();

			}
		});

		nonOraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				RateCallDialog.this.dismiss();

			}
		});
	}

	public void show() {

		this.getAlertDialog().show();
	}

	public int getValue() {
		// The cast truncates the rating, so 3.5 stars gives 3.
		return (int) voto.getRating();
	}
}
