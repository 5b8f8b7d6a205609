/*
 * Screen showing a LanguageChooserFragment with the action bar hidden; setupActionBar is left
 * empty, and the bar is hidden in onCreate only after the fragment is inflated.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.fragments.LanguageChooserFragment;
import com.belderen.utils.ActivityHelper;

public class LanguageChooserActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new LanguageChooserFragment());
		ActivityHelper.setActionbarVisibility(getSupportActionBar(), false);
	}

	@Override
	protected void setupActionBar() {
	}

}
