/*
 * Registration form where the user enters a phone number with country prefix and an email, ticks
 * privacy consent and can opt into a newsletter. Pressing the register button checks consent and
 * validates the number and email. It then shows a dialog asking the user to verify the number.
 * Confirming sends the registration request and opens the confirmation screen with the entered
 * data.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.ConfermaIscrizioneActivity;
import com.belderen.custom_ui.InputEmail;
import com.belderen.custom_ui.InputNumberWithFlag;
import com.belderen.custom_ui.InputPrivacy;
import com.belderen.custom_ui.dialog.VerificaNumeroAlertDialog;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.Profile;
import com.belderen.utils.FacebookEventManager;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.belderen.ws.DataManagerUtils;
import com.throrinstudio.android.common.libs.validator.Form;

import java.util.HashMap;

public class IscrizioneFragment extends AbstractFragment{

	protected InputNumberWithFlag numberView;
	protected InputEmail emailView;
	protected CheckBox newsletterCheckbox;
	protected InputPrivacy privacyCheckbox;

	// Dialog
	protected VerificaNumeroAlertDialog dialog;

	/**
	 * One listener covers the register button and the dialog's positive and negative button ids;
	 * onCreateView attaches it only to the register button.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Click from Iscrizione
			if (v.getId() == R.id.iscrizione) {

				onIscrizioneClicked();

			} else if(v.getId() == R.id.positiveBtn) {

				onConfirmClicked();

			} else if (v.getId() == R.id.negativeBtn) {
				dialog.dismiss();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v =(ViewGroup) inflater.inflate(R.layout.fragment__iscrizione_layout, null);

		setMatchParentParamsToViewGroup(v);

		// Text Info
		TextView info = (TextView)v.findViewById(R.id.textInfo);
		info.setText(Html.fromHtml(getString(R.string.iscrizione__info)));

		// Input number and email
		numberView = (InputNumberWithFlag)v.findViewById(R.id.number);
		emailView = (InputEmail)v.findViewById(R.id.email);

		// Checkbox
		newsletterCheckbox = (CheckBox)v.findViewById(R.id.checkboxEmail);

		privacyCheckbox = (InputPrivacy)v.findViewById(R.id.privacyView);

		// Button action
		View iscrizione = v.findViewById(R.id.iscrizione);
		iscrizione.setOnClickListener(clickListener);

		return v;
	}

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__iscrizioneFragment);
	}

	private void onIscrizioneClicked() {

		Form mForm = new Form();
		mForm.addValidates(numberView.getValidate());
		mForm.addValidates(emailView.getValidate());

		// Consent is checked before validation, so without it the fields are not validated and
		// only the privacy error is shown.
		if (!privacyCheckbox.isChecked()) {
			Tools.traceUI(ctx, getString(R.string.error__privacy));

		} else if (mForm.validate()) {

			// The dialog is built once and reused on later clicks. Its positive action runs
			// onConfirmClicked, and the negative button gets a null action.
			if (dialog == null) {

				dialog = new VerificaNumeroAlertDialog(getActivity());
				dialog.setPositiveBtn(new CustomAction() {

					@Override
					public void performAction() {
						onConfirmClicked();
					}
				});

				dialog.setNegativeBtn(null);

			}

			dialog.show(numberView.getPrefix(), numberView.getNumber());
		}	
	}

	private void onConfirmClicked() {

		Profile p = Profile.getInstance(ctx);

		String cli = numberView.getFullNumber();
		String email = emailView.getEmail();
		int countryId = numberView.getCurrCountry().getCountryId();

		// The request carries the full number, the email, the profile locale's language code, the
		// selected country id and the newsletter flag.
		HashMap<String, String> formData = DataManagerUtils.buildRegisterParams(cli, email, p.getLocale().getLanguage(), countryId, newsletterCheckbox.isChecked());
		// The request is asynchronous. Its callback only logs and records a registration event,
		// whether or not it succeeded, and the confirmation screen below opens straight away
		// without waiting for it.
		DataManager.getInstance().registerWithData(spiceManager, formData, p, new ResourceCallback() {

			@Override
			public void callback(boolean success, Object result) {

				System.out.println("Success: " + success + ", Result: " + result);
				FacebookEventManager.getInstance(ctx).logRegistrationCompleted(0);
			}
		});

		// The prefix, number, email, country id and a title resource go to the confirmation screen
		// as extras. As on the entry screen, it is started through the host activity with request
		// code 1.
		Intent i = new Intent(getActivity().getApplicationContext(),ConfermaIscrizioneActivity.class);
		i.putExtra("_TITLE_RES_ID", R.string.iscrizione__iscrizione);
		i.putExtra("_PREFIX_", numberView.getPrefix());
		i.putExtra("_NUMBER_", numberView.getNumber());
		i.putExtra("_EMAIL_", email);
		i.putExtra("_COUNTRYID_", countryId);
		getActivity().startActivityForResult(i, 1);
	}
}
