/*
 * Shows an OpzioniFragment as its only content, inflated after the base onCreate, with the default
 * action bar setup under the opzioni title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.OpzioniFragment;
import com.belderen.utils.ActivityHelper;

public class OpzioniActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new OpzioniFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.opzioni);
	}

}
