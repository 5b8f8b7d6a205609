package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.AssistenzaFragment;
import com.belderen.utils.ActivityHelper;

/**
 * Hosts AssistenzaFragment as its only content, under the suggerimenti action bar title.
 */
public class SuggerimentiActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(new AssistenzaFragment());
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.suggerimenti);
	}

}
