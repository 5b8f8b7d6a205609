/*
 * Screen whose only content is an IscrizioneFragment, inflated after the base class's onCreate,
 * with the default action bar setup under the iscrizione title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.IscrizioneFragment;
import com.belderen.utils.ActivityHelper;

public class IscrizioneActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new IscrizioneFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.iscrizione__iscrizione);
	}

}
