/*
 * Hosts a TariffeFragment as its only content, with the default action bar setup under the tariffe
 * title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.TariffeFragment;
import com.belderen.utils.ActivityHelper;

public class TariffeActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new TariffeFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.tariffe);
	}

}
