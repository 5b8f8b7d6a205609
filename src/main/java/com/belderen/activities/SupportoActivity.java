/*
 * Hosts a SupportoFragment as its only content, with the default action bar setup under the
 * supporto title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.SupportoFragment;
import com.belderen.utils.ActivityHelper;

public class SupportoActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new SupportoFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.other__supporto);
	}

}
