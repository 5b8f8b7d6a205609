/*
 * Hosts a SendEmailFragment as its only content, with the default action bar setup under the
 * condividi title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.SendEmailFragment;
import com.belderen.utils.ActivityHelper;

public class SendEmailActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new SendEmailFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.condividi);
	}

}
