/*
 * Shows the details of one call-log entry in a RegistroDetailsFragment, passing the extras of the
 * launching intent unchanged as the fragment's arguments.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.RegistroDetailsFragment;
import com.belderen.utils.ActivityHelper;

public class RegistroDetailsActivity extends AbstractActivity {

	/**
	 * Extra keys under which callers place the name, number and contact id; these values reach the
	 * fragment inside its arguments.
	 */
	public static final String RECENT_CALL_NAME = "__NAME__";
	public static final String RECENT_CALL_NUMBER = "__NUMBER__";
	public static final String RECENT_CONTACT_ID = "__ID__";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RegistroDetailsFragment fragment = new RegistroDetailsFragment();
		Bundle extras = getIntent().getExtras();
		// Without extras, the fragment is created with no arguments.
		if (extras != null) {
			fragment.setArguments(extras);
		}
		this.inflateFragment(fragment);
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.info);
	}

}
