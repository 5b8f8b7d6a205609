/*
 * Hosts a LoginFragment as its sole content and gives the action bar the default ActivityHelper
 * setup with the login title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.LoginFragment;
import com.belderen.utils.ActivityHelper;

public class LoginActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new LoginFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.login__login);
	}
}
