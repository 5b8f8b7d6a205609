/*
 * Builds a technical-support form. Email and phone are prefilled from the stored profile, and a
 * spinner of support topics comes either from the list cached in InstanceInfo or from one
 * web-service request. Choosing a topic copies its preset message into the text field. Tapping
 * send checks privacy consent first, then validates number, email and a non-empty message, and
 * posts the question through DataManager. On success it shows the server's message, or a default
 * one, and finishes the activity.
 */
package com.belderen.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.adapters.SupportoTecnicoSpinnerAdapter;
import com.belderen.custom_ui.InputEmail;
import com.belderen.custom_ui.InputNumberWithFlag;
import com.belderen.custom_ui.InputPrivacy;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.ws.SupportItem;
import com.belderen.models.ws.SupportList;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.belderen.ws.DataManagerUtils;
import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;

import java.util.HashMap;

public class SupportoTecnicoFragment extends AbstractFragment{

	protected InputNumberWithFlag number;
	protected InputEmail email;
	protected InputPrivacy privacy;
	protected Spinner problemaType;
	protected EditText message;
	protected View invia;
	
	/**
	 * The adapter and the request callback share this one list object. The callback refills it in
	 * place, so the adapter sees the new rows after notifyDataSetChanged. The same object is also
	 * stored in InstanceInfo as the cache.
	 */
	protected SupportList items;
	
	@Override
	protected boolean enableSpiceManager() {
		return true;
	}
	
	protected View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if ( id == R.id.invia) {
				onInviaClicked();
			}
		}
	};
	
	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent, so setMatchParentParamsToViewGroup supplies the
		// layout params afterwards.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__supportotecnico_layout, null);
		this.setMatchParentParamsToViewGroup(v);
		
		this.number = (InputNumberWithFlag) v.findViewById(R.id.number);
		this.email = (InputEmail) v.findViewById(R.id.email);
		this.privacy = (InputPrivacy) v.findViewById(R.id.privacyView);
		this.problemaType = (Spinner) v.findViewById(R.id.problemaTecnico);
		this.message = (EditText) v.findViewById(R.id.message);
		this.invia = v.findViewById(R.id.invia);
		this.invia.setOnClickListener(clickListener);
		
		// richiedo l'array di questioni
		
		items = InstanceInfo.getInstance().getSupportList();
		final SupportoTecnicoSpinnerAdapter adapter;
		// A cached list is used as is. Otherwise an empty list is bound now, so the spinner starts
		// with no topics until the request returns.
		if ( items != null) {
			adapter = new SupportoTecnicoSpinnerAdapter(items);
		} else {
			items = new SupportList();
			adapter = new SupportoTecnicoSpinnerAdapter(items);
			// fare la chiamata
			DataManager.getInstance().getListObjectSupport(spiceManager, Profile.getInstance(ctx).getLocale(), new ResourceCallback() {
				
				@Override
				public void callback(boolean success, Object result) {
					if (success) {
						if ( result != null) {
							// The list is cleared and refilled rather than replaced, because the
							// adapter holds this reference. On failure or a null result nothing is
							// cached, so the next view creation requests the list again.
							items.clear();
							items.addAll((SupportList) result);
							InstanceInfo.getInstance().setSupportList(items);
							adapter.notifyDataSetChanged();
						}
					}
				}
				
			});
		}
		this.problemaType.setAdapter(adapter);
		this.problemaType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting a topic overwrites whatever the user typed with that topic's preset
				// message. With no item, only the hint is set.
				SupportItem item = (SupportItem) adapter.getItem(position);
				if (item != null ) {
					SupportoTecnicoFragment.this.message.setText(item.getMessage());
				} else {
					SupportoTecnicoFragment.this.message.setHint(R.string.supportoTecnico__message_hint);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//not implemented
			}
		});
		
		// da spostare da qualche parte
		Profile p = Profile.getInstance(ctx);
		this.email.setEmail(p.getEmail());
		this.number.setNumber(p.getPrefix(), p.getNumber());
		
		
		return v;
	}
	
	@Override
	protected String getViewLabel() {
		return getString(R.string.path__supportoTecnicoFragment);
	}
	
	
	protected void onInviaClicked() {
		// The message validator is rebuilt on every tap, while the number and email inputs each
		// supply their own Validate.
		Validate messageField = new Validate(this.message);
		messageField.addValidator(new NotEmptyValidator(ctx));
		
		Form mForm = new Form();
		
		mForm.addValidates(this.number.getValidate());
		mForm.addValidates(this.email.getValidate());
		mForm.addValidates(messageField);
		
		// Consent is checked before the form, so a missing consent reports only the privacy error
		// and no field errors.
		if ( ! this.privacy.isChecked() ) {
			Tools.traceUI(ctx, getString(R.string.error__privacy));
		} else if (mForm.validate()) {
			Profile p = Profile.getInstance(ctx);
			SupportItem item = (SupportItem) this.problemaType.getSelectedItem();
			
			// The subject is null when nothing is selected, for example while the topic list is
			// still empty.
			HashMap<String, String> params = DataManagerUtils.buildSendQuestionParams(p.getUserTicket(), this.email.getEmail(), this.number.getFullNumber(), this.message.getText().toString(), item != null ? item.getSubject() : null);
			
			DataManager.getInstance().sendQuestionWithEmail(spiceManager, params, p, new ResourceCallback() {
				
				@Override
				public void callback(boolean success, Object result) {
					// A missing response leaves msg null, so the default success or error string
					// is used instead.
					WSResponse response = (WSResponse) result;
					String msg = response != null ? response.getMessage() : null;
					if (success) {
						if (msg == null || msg.isEmpty()) {
							msg = getString(R.string.messaggio_inviato);
						}
						Tools.traceUI(ctx, msg);
						getActivity().finish();
					} else {
						if (msg == null || msg.isEmpty()) {
							msg = getString(R.string.error__generic);
						}
						Tools.traceUI(ctx, msg);
					}
				}
			});
		}
		
	}
	
}
