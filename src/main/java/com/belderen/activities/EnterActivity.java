/*
 * Shows an EnterFragment full-screen by hiding the action bar after the base setup, leaving
 * setupActionBar empty.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.fragments.EnterFragment;
import com.belderen.utils.ActivityHelper;

public class EnterActivity extends AbstractActivity {
	
	@Override
	protected void setupActionBar() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		inflateFragment(new EnterFragment());
		ActivityHelper.setActionbarVisibility(getSupportActionBar(), false);
	}
}
