/*
 * Shows a RubricaFragment under the call_contatti action bar title; nothing from the launching
 * intent is passed to it.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.RubricaFragment;
import com.belderen.utils.ActivityHelper;

public class ContattiListActivity extends AbstractActivity {
	
	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), R.string.call_contatti);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		inflateFragment( new RubricaFragment() );
	}
}
