/*
 * Shows the support menu, where four buttons for FAQ, technical support, suggestions and privacy
 * each open their own activity. A single click listener picks the handler by view id and prints a
 * message for any other id.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belderen.R;
import com.belderen.activities.FaqActivity;
import com.belderen.activities.PrivacyActivity;
import com.belderen.activities.SuggerimentiActivity;
import com.belderen.activities.SupportoTecnicoActivity;

public class SupportoFragment extends AbstractFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__supporto_layout, null);
		setMatchParentParamsToViewGroup(v);

		// Components
		View faqBtn = v.findViewById(R.id.faqBtn);
		View supportoTecnico = v.findViewById(R.id.supportoTecnicoBtn);
		View suggerimento = v.findViewById(R.id.suggerimentoBtn);
		View privacy = v.findViewById(R.id.privacyBtn);

		// Listener
		faqBtn.setOnClickListener(clickListener);
		supportoTecnico.setOnClickListener(clickListener);
		suggerimento.setOnClickListener(clickListener);
		privacy.setOnClickListener(clickListener);

		return v;
	}

	// Events
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Each button set up in onCreateView maps to one branch; an id without a branch only
			// prints to standard output.
			int id = v.getId();
			if(id == R.id.faqBtn) {
				onFaqClicked();
			} else if(id == R.id.supportoTecnicoBtn) {
				onSupportoTecnicoClicked();
			} else if(id == R.id.suggerimentoBtn) {
				onSuggerimentoClicked();
			} else if(id == R.id.privacyBtn) {
				onPrivacyClicked();
			} else {
				System.out.println("View not recognized!");
			}
		}
	};

	@Override
	protected boolean enableSpiceManager() {
		// Returns false; nothing here uses spiceManager.
		return false;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__supportoFragment);
	}

	/**
	 * Each handler starts its activity with no extras and without asking for a result.
	 */
	private void onFaqClicked() {
		Intent i = new Intent(ctx, FaqActivity.class);
		startActivity(i);
	}

	private void onSupportoTecnicoClicked() {
		Intent i = new Intent(ctx, SupportoTecnicoActivity.class);
		startActivity(i);
	}

	private void onSuggerimentoClicked() {
		Intent i = new Intent(ctx, SuggerimentiActivity.class);
		startActivity(i);
	}

	private void onPrivacyClicked() {
		Intent i = new Intent(ctx, PrivacyActivity.class);
		startActivity(i);
	}
}
