/*
 * Shows a SupportoTecnicoFragment as its only content, inflated after the base onCreate, with the
 * default action bar setup under the technical support title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.SupportoTecnicoFragment;
import com.belderen.utils.ActivityHelper;

public class SupportoTecnicoActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new SupportoTecnicoFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.supportoTecnico__title);
	}

}
