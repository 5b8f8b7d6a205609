/*
 * Language selection screen showing a formatted title, a language spinner given its adapter and
 * the fragment's spice manager, and a continue button that moves on to the entry screen.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.activities.EnterActivity;
import com.belderen.adapters.LanguageSpinnerAdapter;
import com.belderen.custom_ui.LanguageSpinner;

public class LanguageChooserFragment extends AbstractFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__languagechooser__layout, null);
				
		setMatchParentParamsToViewGroup(v);
		
		TextView text = (TextView) v.findViewById(R.id.splashscreen_text);
		text.setText(Html.fromHtml(getString(R.string.splashscreen__title)));
		
		LanguageSpinner spinner = (LanguageSpinner)v.findViewById(R.id.language);
		// The adapter takes the spinner's own list, with separate layouts for the closed item and
		// the dropdown rows.
		LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(spinner.getList(), R.layout.component__language_spinner_item, R.layout.adapter__spinner_language_dropdown);
		spinner.setAdapter(adapter);
		spinner.setSpiceManager(spiceManager);
		
		View proseguiBtn = v.findViewById(R.id.prosegui);
		proseguiBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(getActivity().getApplicationContext(),EnterActivity.class);
				startActivity(i);
				// Finishing the host activity removes the chooser from the back stack, so Back
				// from the entry screen does not return here.
				getActivity().finish();
			}
		});
		
		return v;
	}

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__languageChooserFragment);
	}
}
