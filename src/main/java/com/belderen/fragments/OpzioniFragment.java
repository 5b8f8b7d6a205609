/*
 * Options screen that mirrors the Opzioni settings in a set of checkboxes and writes every user
 * toggle straight back to them. onCreateView labels each option row, loads the stored values into
 * the boxes and only then attaches the change listener, so loading does not echo back into
 * Opzioni. The listener dispatches by checkbox identity to one handler per option. Some handlers
 * also change other boxes: automatic choice disables two of them, and "local number" and "VoIP
 * only" are kept opposite to each other. The info, FAQ and support buttons open dialogs or
 * activities.
 */
package com.belderen.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.activities.AbstractActivity;
import com.belderen.activities.AssistenzaActivity;
import com.belderen.activities.FaqActivity;
import com.belderen.adapters.LanguageSpinnerAdapter;
import com.belderen.custom_ui.LanguageSpinner;
import com.belderen.custom_ui.dialog.InfoDialog;
import com.belderen.models.Opzioni;

public class OpzioniFragment extends AbstractFragment {

	private Opzioni opzioni;

	private View linguaAppInfoBtn;
	private View tipoChiamataInfoBtn;
	private View faqBtn;
	private View assistenzaBtn;

	private CheckBox sceltaAutomaticaValue;
	private CheckBox numeroLocaleValue;
	private CheckBox soloVoipValue;
	private CheckBox codiceNazionaleAutomaticoValue;
	private CheckBox abilitaNotificheValue;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.linguaInfoBtn) {
				onLinguaInfoBtnClicked();
			}
			else if (id == R.id.tipoChiamataInfoBtn) {
				onTipoChiamataInfoBtnClicked();
			}
			else if (id == R.id.faqBtn) {
				onFaqBtnClicked();
			}
			else if (id == R.id.assistenzaBtn) {
				onAssistenzaBtnClicked();
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Compares views by identity, because every row's checkbox shares the same
			// R.id.checkbox.
			if (buttonView == sceltaAutomaticaValue) {
				onSceltaAutomaticaChanged(isChecked);
			}
			else if (buttonView == numeroLocaleValue) {
				onNumeroLocaleChanged(isChecked);
			}
			else if (buttonView == soloVoipValue) {
				onSoloVoipChanged(isChecked);
			}
			else if (buttonView == codiceNazionaleAutomaticoValue) {
				onCodiceNazAutoChanged(isChecked);
			}
			else if (buttonView == abilitaNotificheValue) {
				onAbilitaNotificheChanged(isChecked);
			}
		}
	};

	/**
	 * Each option row repeats the same label and checkbox ids, so lookups are scoped to the row
	 * view; the lint warning about duplicated ids is suppressed for that reason.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View row;
		opzioni = Opzioni.getInstance(ctx);

		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__opzioni_layout, null);
		setMatchParentParamsToViewGroup(v);

		linguaAppInfoBtn = v.findViewById(R.id.linguaInfoBtn);
		tipoChiamataInfoBtn = v.findViewById(R.id.tipoChiamataInfoBtn);
		faqBtn = v.findViewById(R.id.faqBtn);
		assistenzaBtn = v.findViewById(R.id.assistenzaBtn);

		linguaAppInfoBtn.setOnClickListener(clickListener);
		tipoChiamataInfoBtn.setOnClickListener(clickListener);
		faqBtn.setOnClickListener(clickListener);
		assistenzaBtn.setOnClickListener(clickListener);

		LanguageSpinner spinner = (LanguageSpinner) v.findViewById(R.id.language);

		spinner.setAdapter(new LanguageSpinnerAdapter(spinner.getList(),
				R.layout.component__opzioni_language_spinner_item, R.layout.adapter__spinner_language_dropdown));

		// The language spinner gets this fragment's spiceManager, which is why enableSpiceManager
		// returns true.
		spinner.setSpiceManager(spiceManager);

		row = v.findViewById(R.id.sceltaAutomatica);
		TextView textView = (TextView) row.findViewById(R.id.label);
		textView.setText(R.string.opzioni__sceltaAutomatica);
		sceltaAutomaticaValue = (CheckBox) row.findViewById(R.id.checkbox);

		row = v.findViewById(R.id.numeroLocale);
		textView = (TextView) row.findViewById(R.id.label);
		textView.setText(R.string.opzioni__numeroLocale);
		numeroLocaleValue = (CheckBox) row.findViewById(R.id.checkbox);

		row = v.findViewById(R.id.soloVoip);
		textView = (TextView) row.findViewById(R.id.label);
		textView.setText(R.string.opzioni__soloVoip);
		soloVoipValue = (CheckBox) row.findViewById(R.id.checkbox);
		row.findViewById(R.id.separator).setVisibility(View.GONE);

		row = v.findViewById(R.id.codiceNazioneAuto);
		textView = (TextView) row.findViewById(R.id.label);
		textView.setText(R.string.opzioni__codiceNazAuto);
		codiceNazionaleAutomaticoValue = (CheckBox) row.findViewById(R.id.checkbox);

		row = v.findViewById(R.id.abilitaNotifiche);
		textView = (TextView) row.findViewById(R.id.label);
		textView.setText(R.string.opzioni__abilitaNotifiche);
		abilitaNotificheValue = (CheckBox) row.findViewById(R.id.checkbox);
		row.findViewById(R.id.separator).setVisibility(View.GONE);

		// Must run before the listeners below are attached. Otherwise setChecked would fire the
		// handlers, and their cross-updates would rewrite Opzioni while the screen is only
		// loading.
		updateCheckBoxStatus();

		sceltaAutomaticaValue.setOnCheckedChangeListener(checkedListener);
		numeroLocaleValue.setOnCheckedChangeListener(checkedListener);
		soloVoipValue.setOnCheckedChangeListener(checkedListener);
		codiceNazionaleAutomaticoValue.setOnCheckedChangeListener(checkedListener);
		abilitaNotificheValue.setOnCheckedChangeListener(checkedListener);

		// Applies the initial enabled state directly, since no change event fires for the loaded
		// value.
		boolean sceltaAutomatica = opzioni.isSceltaAutomatica();
		numeroLocaleValue.setEnabled(!sceltaAutomatica);
		soloVoipValue.setEnabled(!sceltaAutomatica);

		return v;
	}

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__opzioniFragment);
	}

	private void updateCheckBoxStatus() {
		sceltaAutomaticaValue.setChecked(opzioni.isSceltaAutomatica());
		numeroLocaleValue.setChecked(opzioni.isNumeroLocale());
		soloVoipValue.setChecked(opzioni.isSoloVoip());
		codiceNazionaleAutomaticoValue.setChecked(opzioni.isCodiceNazioneAutomatico());
		abilitaNotificheValue.setChecked(opzioni.isRiceviNotifiche());
	}

	private void onLinguaInfoBtnClicked() {
		InfoDialog dialog = new InfoDialog(getActivity(), R.string.infodialog__scegliLingua_title,
				R.string.infodialog__scegliLingua_msg);
		dialog.show();
	}

	private void onTipoChiamataInfoBtnClicked() {
		InfoDialog dialog = new InfoDialog(getActivity(), R.string.infodialog__connessioneChiamata_title,
				R.string.infodialog__connessioneChiamata_msg);
		dialog.show();
	}

	private void onFaqBtnClicked() {
		Intent i = new Intent(ctx, FaqActivity.class);
		startActivity(i);
	}

	private void onAssistenzaBtnClicked() {
		Intent i = new Intent(ctx, AssistenzaActivity.class);
		startActivity(i);
	}

	private void onSceltaAutomaticaChanged(boolean checked) {
		opzioni.setSceltaAutomatica(checked);
		// Only the enabled state changes; the stored values of the two dependent options are kept.
		numeroLocaleValue.setEnabled(!checked);
		soloVoipValue.setEnabled(!checked);
	}

	private void onNumeroLocaleChanged(boolean checked) {
		opzioni.setNumeroLocale(checked);
		// setChecked on the other box fires its handler, which writes Opzioni and sets this box
		// again; that call changes nothing and the chain stops. Example: checking local number
		// while VoIP only is on stores true, unchecks VoIP only and stores false for it, leaving
		// exactly one of the two on. setEnabled(false) does not block these programmatic changes.
		soloVoipValue.setChecked(!checked);
	}

	private void onSoloVoipChanged(boolean checked) {
		opzioni.setSoloVoip(checked);
		numeroLocaleValue.setChecked(!checked);
	}

	private void onCodiceNazAutoChanged(boolean checked) {
		opzioni.setCodiceNazioneAutomatico(checked);
	}

	private void onAbilitaNotificheChanged(boolean checked) {
		opzioni.setRiceviNotifiche(checked);
		// Needs the host to be an AbstractActivity, because the cast otherwise throws. The dialog
		// is restored only when notifications are switched on, not when they are switched off.
		if (checked) {
			((AbstractActivity) getActivity()).getDialogManager().restoreDialog();
		}
	}
}
