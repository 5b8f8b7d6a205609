/*
 * Shows a login screen that takes a phone number and a PIN code, and sends the user into the app
 * when the PIN is accepted. Login starts by itself when the code input reports the code complete:
 * checkPinCode is called with the number, the country data and the PIN, and the callback either
 * opens TabbarActivity or shows an error. The request-password button runs a separate flow. It
 * validates the number, asks for confirmation in a dialog, then calls getSmsPasswordCallback and,
 * on success, hands the number to ConfermaIscrizioneActivity for the next step.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.ConfermaIscrizioneActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.custom_ui.InputCode;
import com.belderen.custom_ui.InputNumberWithFlag;
import com.belderen.custom_ui.dialog.VerificaNumeroAlertDialog;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.Profile;
import com.belderen.models.ws.Country;
import com.belderen.models.ws.WSCredenziali;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.throrinstudio.android.common.libs.validator.Form;

public class LoginFragment extends AbstractFragment {

	/**
	 * Created lazily on the first valid request and reused afterwards, so its positive action is
	 * bound only once.
	 */
	protected VerificaNumeroAlertDialog dialog;

	protected InputNumberWithFlag number;
	protected InputCode password;
	protected View requestPasswordBtn;

	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.richiediPassoword) {
				onRequestPasswordClicked();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__login_layout, null);

		number = (InputNumberWithFlag) v.findViewById(R.id.number);
		password = (InputCode) v.findViewById(R.id.password);

		// Fires when the code input is complete, so login needs no separate submit button.
		password.setCustomActionOnCodeComplete(new CustomAction() {

			@Override
			public void performAction() {
				final String code = password.getCode();
				Country country = number.getCurrCountry();
				// The prefix and the country id both come from the country selected in the number
				// input, not from the typed digits.
				DataManager.getInstance().checkPinCode(spiceManager, number.getNumber(), country.getPrefix(), code,
						country.getCountryId(), Profile.getInstance(ctx), null, new ResourceCallback() {

							@Override
							public void callback(boolean success, Object result) {
								// A result of any other type is ignored, so the user then sees
								// neither an error nor navigation.
								if (result instanceof WSCredenziali) {
									WSCredenziali credenziali = (WSCredenziali) result;
									if (!success) {
										String msg = credenziali.getResponse().getMessage();
										// Uses the server message when it has text and falls back
										// to the generic error string when it is null or empty.
										if (msg != null && !msg.isEmpty()) {
											Tools.traceUI(ctx, msg);
										}
										else {
											Tools.traceUI(ctx, getString(R.string.error__generic));
										}
									}
									else {
										onAccessOk();
									}
								}
							}
						});
			}
		});

		requestPasswordBtn = v.findViewById(R.id.richiediPassoword);

		requestPasswordBtn.setOnClickListener(clickListener);

		return v;
	}

	@Override
	protected boolean enableSpiceManager() {
		// Both requests here pass spiceManager to DataManager.
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__loginFragment);
	}

	/**
	 * Starts the tabbed screen, then sets result code 10 on the host activity before finishing it,
	 * so whoever launched the host can tell login succeeded.
	 */
	private void onAccessOk() {
		Activity activity = getActivity();
		Intent i = new Intent(activity.getApplicationContext(), TabbarActivity.class);
		startActivity(i);
		activity.setResult(10);
		activity.finish();
	}

	private void onRequestPasswordClicked() {
		Form mForm = new Form();
		mForm.addValidates(number.getValidate());
		// Validation looks only at the number input, so the dialog never opens for an invalid
		// number.
		if (mForm.validate()) {
			if (dialog == null) {
				dialog = new VerificaNumeroAlertDialog(getActivity());
				dialog.setNegativeBtn(null);
				dialog.setPositiveBtn(new CustomAction() {

					@Override
					public void performAction() {
						onConfirmClicked();
					}
				});
			}
			dialog.show(number.getPrefix(), number.getNumber());
		}
	}

	private void onConfirmClicked() {
		final int countryId = number.getCurrCountry().getCountryId();
		DataManager.getInstance().getSmsPasswordCallback(spiceManager, number.getFullNumber(), countryId,
				Profile.getInstance(ctx), new ResourceCallback() {

					@Override
					public void callback(boolean success, Object result) {
						System.out.println("Saved: objectResponse");
						WSResponse response = (WSResponse) result;
						if (success) {
							Intent i = new Intent(getActivity().getApplicationContext(),
									ConfermaIscrizioneActivity.class);
							i.putExtra("_TITLE_RES_ID", R.string.login__login);
							i.putExtra("_PREFIX_", number.getPrefix());
							i.putExtra("_NUMBER_", number.getNumber());
							i.putExtra("_COUNTRYID_", countryId);
							// Launched through the host activity with request code 1, so that
							// activity's onActivityResult receives the outcome rather than this
							// fragment. The extras carry the prefix, number and country id read
							// from the number input.
							getActivity().startActivityForResult(i, 1);
						}
						else {
							Tools.traceUI(ctx, response.getMessage());
						}
					}
				});
	}
}
