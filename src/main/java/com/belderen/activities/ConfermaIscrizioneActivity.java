/*
 * Hosts a ConfermaIscrizioneFragment titled with a string resource id from TITLE_RESID, reading
 * both from saved state after recreation or from the intent extras on first launch.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.ConfermaIscrizioneFragment;
import com.belderen.utils.ActivityHelper;

public class ConfermaIscrizioneActivity extends AbstractActivity {

	public static final String EMAIL = "_EMAIL_";
	public static final String PREFIX = "_PREFIX_";
	public static final String NUMBER = "_NUMBER_";
	public static final String COUNTRYID = "_COUNTRYID_";
	
	public static final String TITLE_RESID = "_TITLE_RES_ID";
	
	private int titleResId = R.string.iscrizione__iscrizione;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
		Bundle args;
		if (savedInstanceState != null) {
			args = savedInstanceState;
		}else{
			args = getIntent().getExtras();
		}

		ConfermaIscrizioneFragment cIF = new ConfermaIscrizioneFragment(); 
				
		if (args != null) {
			// getInt yields 0 when the key is absent, replacing the default title id with 0.
			titleResId = args.getInt(TITLE_RESID);
			cIF.setArguments(args);			
		}
		
		super.onCreate(savedInstanceState);
		
		inflateFragment(cIF);
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), titleResId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so the recreated activity reads the title back from savedInstanceState, which is
		// also given to the new fragment as its arguments.
		outState.putInt(TITLE_RESID, titleResId);
	}
}
