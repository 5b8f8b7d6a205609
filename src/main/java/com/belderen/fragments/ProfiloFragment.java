/*
 * Shows and edits the signed-in user's profile, and offers logout. onCreateView fills labelled
 * rows from the Profile singleton and the country list in InstanceInfo, and makes the email,
 * sesso, data di nascita and zona rows clickable. Each click opens a lazily built dialog. The
 * dialog's confirm callback writes the value back into the row's TextView and calls updateSalva,
 * which tells the host ProfiloActivity whether saving should be enabled. onSaveClicked reads the
 * four TextViews, not the Profile, and sends them through DataManager.completeInfo. Logout clears
 * the facebook session and the local stores, then finishes with a result code.
 */
package com.belderen.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normetix.wizards.impl.TalveVanAccount;
import com.facebook.Session;
import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.ProfiloActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.custom_ui.dialog.ConfirmDialog;
import com.belderen.custom_ui.dialog.DateAlertDialog;
import com.belderen.custom_ui.dialog.InputTextAlertDialog;
import com.belderen.custom_ui.dialog.SessoAlertDialog;
import com.belderen.data.DatabaseManager;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Opzioni;
import com.belderen.models.Profile;
import com.belderen.models.ws.Country;
import com.belderen.models.ws.CountryList;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ProfiloFragment extends AbstractFragment {

	/**
	 * The value TextViews of the rows. onSaveClicked reads the edited values back from them, so
	 * they hold the working copy of the form.
	 */
	protected TextView			nazioneValue;
	protected TextView			telefonoValue;
	protected TextView			description;
	protected TextView			emailValue;
	protected TextView			sessoValue;
	protected TextView			dataDiNascitaValue;
	protected TextView			zonaValue;

	/**
	 * The last flag passed to ProfiloActivity.setSalvaEnabled.
	 */
	private boolean				salvaEnabled	= false;

	private Profile				profile;

	private InputTextAlertDialog	emailDialog;
	private DateAlertDialog			dateDialog;
	private SessoAlertDialog		sessoDialog;
	private InputTextAlertDialog	zonaDialog;

	/**
	 * Codes passed to updateSalva to choose which row's text is compared with its original.
	 */
	private final int			EMAIL			= 0;
	private final int			DATADINASCITA	= 1;
	private final int			SESSO			= 2;
	private final int			ZONA			= 3;

	/**
	 * Originals compared by updateSalva: a row whose text equals its original turns saving off.
	 */
	private String				emailOri		= "";
	private String				zonaOri			= "";
	private String				dataDiNascitaOri = "";
	private String				isMaschioOri	= "";

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}


	@Override
	protected String getViewLabel() {
		return getString(R.string.path__profiloFragment);
	}


	/**
	 * Every row uses the same child ids label, value and separator, so each lookup is scoped to
	 * the row view item; the lint suppression covers these repeated ids.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root gets no LayoutParams from its XML attributes; the
		// inherited helper sets them next.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__profilo_layout, null);
		setMatchParentParamsToViewGroup(v);

		View item;
		TextView label;

		item = v.findViewById(R.id.nazione);
		label = (TextView) item.findViewById(R.id.label);
		label.setText(R.string.profilo__nazioneLbl);
		nazioneValue = (TextView) item.findViewById(R.id.value);

		item = v.findViewById(R.id.telefono);
		label = (TextView) item.findViewById(R.id.label);
		label.setText(R.string.profilo__telefonoLbl);
		telefonoValue = (TextView) item.findViewById(R.id.value);

		item = v.findViewById(R.id.email);
		label = (TextView) item.findViewById(R.id.label);
		label.setText(R.string.profilo__emailLbl);
		emailValue = (TextView) item.findViewById(R.id.value);
		item.findViewById(R.id.separator).setVisibility(View.GONE);
		item.setOnClickListener(clickListener);

		item = v.findViewById(R.id.sesso);
		label = (TextView) item.findViewById(R.id.label);
		label.setText(R.string.profilo__sessoLbl);
		sessoValue = (TextView) item.findViewById(R.id.value);
		item.setOnClickListener(clickListener);

		item = v.findViewById(R.id.eta);
		label = (TextView) item.findViewById(R.id.label);
		label.setText(R.string.profilo__dataDiNascitaLbl);
		dataDiNascitaValue = (TextView) item.findViewById(R.id.value);
		item.setOnClickListener(clickListener);

		item = v.findViewById(R.id.zona);
		label = (TextView) item.findViewById(R.id.label);
		label.setText(R.string.profilo__zonaLbl);
		zonaValue = (TextView) item.findViewById(R.id.value);
		item.findViewById(R.id.separator).setVisibility(View.GONE);
		item.setOnClickListener(clickListener);

		View logoutBtn = v.findViewById(R.id.logoutBtn);
		logoutBtn.setOnClickListener(clickListener);

		profile = Profile.getInstance(ctx);

		final CountryList cl = InstanceInfo.getInstance().getAllCountries();
		// The country is found by the profile's country id in the list from InstanceInfo. Its name
		// and flag fill the nazione row.
		final Country myCountry = cl.findCountryFromCountryId(profile.getCountryId());

		nazioneValue.setText(myCountry.getCountryName());
		// The flag is fetched with loadImageSync, so the bitmap is ready when this returns. It is
		// then placed left of the country name.
		Drawable drawable = new BitmapDrawable(getResources(), ImageLoader.getInstance().loadImageSync(myCountry.getImage()));
		nazioneValue.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		// Prefix and number are joined by one space: prefix 39 and number 123456 give "39 123456".
		telefonoValue.setText(new StringBuilder(String.valueOf(profile.getPrefix())).append(" ").append(profile.getNumber()).toString());

		final String emailTxt = profile.getEmail();
		final String sessoTxt = profile.getSesso();
		final String ddnTxt = profile.getDataDiNascita();
		final String zonaTxt = profile.getZona();

		emailValue.setText(emailTxt);
		sessoValue.setText(sessoTxt);
		dataDiNascitaValue.setText(ddnTxt);
		zonaValue.setText(zonaTxt);

		description = (TextView) v.findViewById(R.id.description);
		// The hint text stays visible only while the profile is not completed.
		if (profile.isProfileCompleted()) {
			description.setVisibility(View.GONE);
		} else {
			description.setText(R.string.profilo__description);
		}

		return v;
	}

	/**
	 * Rows are told apart by their container ids. Clicks from any other id are ignored.
	 */
	private View.OnClickListener	clickListener	= new View.OnClickListener() {

														@Override
														public void onClick(View v) {
															final int viewId = v.getId();

															if (viewId == R.id.logoutBtn) {
																onLogoutClicked();
															} else if (viewId == R.id.email) {
																onEmailClicked();
															} else if (viewId == R.id.zona) {
																onZonaClicked();
															} else if (viewId == R.id.eta) {
																onDataDiNascitaClicked();
															} else if (viewId == R.id.sesso) {
																onSessoClicked();
															}
														}
													};


	/**
	 * Public entry point for saving. The email is written to the Profile before the request.
	 * Sesso, eta and zona go only as arguments, together with the spice manager this fragment
	 * enables.
	 */
	public void onSaveClicked() {
		final Profile profile = Profile.getInstance(ctx);

		final String email = emailValue.getText().toString();
		final String sesso = sessoValue.getText().toString();
		final String eta = dataDiNascitaValue.getText().toString();
		final String zona = zonaValue.getText().toString();

		profile.setEmail(email);
		DataManager.getInstance().completeInfo(spiceManager, sesso, eta, zona, profile, new ResourceCallback() {

			@Override
			public void callback(boolean success, Object result) {
				// The result is cast to WSResponse in both branches, so the callback expects one
				// even on failure. A null or empty server message falls back to a local string.
				final WSResponse response = (WSResponse) result;
				String msg = response.getMessage();

				if (success) {
					if (msg == null || msg.isEmpty())
						msg = getString(R.string.profilo_salvato);

					Tools.traceUI(ctx, msg);
					// Success finishes the host activity. Failure only shows the message and
					// leaves the form open for another try.
					getActivity().finish();
				} else {
					if (msg == null || msg.isEmpty())
						msg = getString(R.string.error__generic);

					Tools.traceUI(ctx, msg);
				}
			}
		});
	}


	private void onEmailClicked() {
		// The dialog is built on the first click and kept. Its callback copies the entered text
		// into the row and rechecks saving for EMAIL.
		if (emailDialog == null) {
			emailDialog = new InputTextAlertDialog(getActivity(), R.string.profilo__dialog_email_title, R.string.profilo__emailLbl, new CustomAction() {

				@Override
				public void performAction() {
					emailValue.setText(emailDialog.getValue());
					updateSalva(EMAIL);
				}

			});
		}

		// Each time it opens, it is prefilled with the row's current text.
		emailDialog.show(emailValue.getText().toString());
	}


	private void onZonaClicked() {
		// Same pattern as the email dialog, rechecking saving for ZONA.
		if (zonaDialog == null) {
			zonaDialog = new InputTextAlertDialog(getActivity(), R.string.profilo__dialog_zona_title, R.string.profilo__zonaLbl, new CustomAction() {

				@Override
				public void performAction() {
					zonaValue.setText(zonaDialog.getValue());
					updateSalva(ZONA);
				}
			});
		}

		zonaDialog.show(zonaValue.getText().toString());
	}


	private void onDataDiNascitaClicked() {
		if (dateDialog == null) {
			// Same pattern with a date dialog, prefilled from the row's current text and
			// rechecking for DATADINASCITA.
			dateDialog = new DateAlertDialog(getActivity(), R.string.profilo__dialog_datadinascita_title, new CustomAction() {

				@Override
				public void performAction() {
					dataDiNascitaValue.setText(dateDialog.getValue());
					updateSalva(DATADINASCITA);
				}

			});
		}

		dateDialog.show(dataDiNascitaValue.getText().toString());
	}


	private void onSessoClicked() {
		if (sessoDialog == null) {
			sessoDialog = new SessoAlertDialog(getActivity(), R.string.profilo__dialog_sesso_title, new CustomAction() {

				@Override
				public void performAction() {
					sessoValue.setText(sessoDialog.getValue());
					updateSalva(SESSO);
				}
			});
		}

		// Opened without the row's current value, unlike the other three dialogs.
		sessoDialog.show();
	}


	private void onLogoutClicked() {
		// Nothing is cleared unless the user confirms the dialog.
		final ConfirmDialog dialog = new ConfirmDialog(getActivity(), R.string.profilo__confirmdialog_title, R.string.profilo__confirmdialog_msg, new CustomAction() {

			@Override
			public void performAction() {
				// Any exception from the facebook session, such as having no active session, is
				// logged and not rethrown. This lets the local cleanup below still run.
				try {
					Session session = Session.getActiveSession();
					session.closeAndClearTokenInformation();
				} catch (Exception e) {
					Log.w("talvevan", "/!\\ Maybe session is null!");
				}

				// The stored account profile, the Profile and Opzioni singletons and the whole
				// database are cleared before leaving.
				TalveVanAccount.deleteCurrentProfile(getActivity());
				Profile.getInstance(ctx).clear();
				Opzioni.getInstance(ctx).clear();

				DatabaseManager.getInstance(ctx).clearAll();

				// The result code is set before finish, so the caller receives LOGOUT_REQUIRED.
				getActivity().setResult(TabbarActivity.LOGOUT_REQUIRED);
				getActivity().finish();
			}
		});

		dialog.show();
	}


	/**
	 * Only the row named by what is compared with its original; the other rows are not rechecked.
	 * An unknown code leaves salvaEnabled as it was. The host must be a ProfiloActivity, because
	 * the activity is cast to it to pass the flag on.
	 */
	public void updateSalva(int what) {
		switch (what) {
		case EMAIL:
			this.salvaEnabled = !emailValue.getText().toString().equals(emailOri);
			break;
		case DATADINASCITA:
			this.salvaEnabled = !dataDiNascitaValue.getText().toString().equals(dataDiNascitaOri);
			break;
		case SESSO:
			this.salvaEnabled = !sessoValue.getText().toString().equals(isMaschioOri);
			break;
		case ZONA:
			this.salvaEnabled = !zonaValue.getText().toString().equals(zonaOri);
			break;

		default:
			break;
		}

		System.out.println("SalvaEnabled: " + salvaEnabled);
		((ProfiloActivity) getActivity()).setSalvaEnabled(salvaEnabled);
	}
}
