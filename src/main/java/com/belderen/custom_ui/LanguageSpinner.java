/*
 * A Spinner over languages that, once an adapter is set, preselects the profile's language and
 * reacts to picks. Picking an item whose value is a Locale updates the app resources and the
 * Profile, then updateItems shows a cancelable progress dialog while DataManager reloads language
 * data. setSpiceManager must be called before a pick, or updateItems throws. The preferred index
 * is searched in the LanguageList built at construction but applied to whatever adapter is set.
 */
package com.belderen.custom_ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.adapters.interfaces.LanguageSpinnerItemInterface;
import com.belderen.models.LanguageList;
import com.belderen.models.Profile;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.octo.android.robospice.SpiceManager;

import java.util.Locale;

public class LanguageSpinner extends Spinner{

	private LanguageList list;
	private ProgressDialog pd;
	private SpiceManager sm;
	
	public LanguageSpinner(Context context) {
		super(context);
		init();
	}
	
	@TargetApi(11)
	public LanguageSpinner(Context context, int mode) {
		super(context, mode);
		init();
	}

	public LanguageSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LanguageSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	@TargetApi(11)
	public LanguageSpinner(Context context, AttributeSet attrs, int defStyle,
			int mode) {
		super(context, attrs, defStyle, mode);
		init();
	}
	
	private void init(){
		list = new LanguageList(getResources());
	}
	
	private void setup(){
		setSelection(getPreferredLanguage(), false);
		setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Every adapter item must implement LanguageSpinnerItemInterface for this cast.
				LanguageSpinnerItemInterface item = (LanguageSpinnerItemInterface) getAdapter().getItem(position);
				Object value = item.getValue();
				
				// Items whose value is not a Locale are ignored.
				if (value instanceof Locale) {
					Locale l = (Locale) value;
					Tools.updateLocale(getResources(), l);
					Profile profile = Profile.getInstance(getContext());
					profile.setLocale(l);
					// updateItems ignores its argument and sends the locale read back from
					// Profile.
					updateItems(l);					
				}
			}
		});
	}
	
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		// Each new adapter reselects the preferred language and replaces the listener.
		setup();
	}
	
	/**
	 * Restituisce l'indice nella lista della lingua del profilo,
	 * oppure 0 se la lingua non e' presente.
	 * 
	 * @return int indice della lingua preferita
	 */
	public int getPreferredLanguage(){
		
		Locale l = Profile.getInstance(getContext()).getLocale();
		
		// Matches the profile locale against each item value with equals; no match, or an empty
		// list, gives 0.
		for(int i=0; i<list.size(); i++){
			if(l.equals(list.get(i).getValue()))
				return i;
		}
		return 0;
	}
	
	public void updateItems(Locale newLocale){
		if(sm != null){
			// Closes a dialog left from an earlier pick before opening a new one.
			if(pd != null && pd.isShowing())
				pd.cancel();
			// Indeterminate and cancelable, so the back key dismisses it without stopping the
			// request.
			pd = ProgressDialog.show(
					getContext(),
					"",
					getResources().getString(R.string.languagechooser__updateDialog),
					true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							System.out.println("CHIUSO");
						}
					});
			DataManager.getInstance().updateLanguageFull(sm, Profile.getInstance(getContext()).getLocale(), null, 
					new ResourceCallback() {
						
						@Override
						public void callback(boolean success, Object data) {
							if(!success){
								// A failure is only reported; the dialog is closed either way.
								Tools.traceUI(getContext(), "Errore nella callback: getAllCountriesCallback");
							}
							pd.cancel();
						}
					});
		} else 
			throw new RuntimeException("Spice Manager non settato nel LanguageSpinner: impossibile procedere all'update");
	}
	
	public LanguageList getList(){
		return list;
	}
	
	public void setSpiceManager(SpiceManager sm){
		this.sm =sm;
	}
}
