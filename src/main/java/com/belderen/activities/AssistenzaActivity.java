/*
 * Hosts an AssistenzaFragment under the assistenza action bar title, passing the launching
 * intent's extras to it unchanged as its arguments.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.AssistenzaFragment;
import com.belderen.utils.ActivityHelper;

public class AssistenzaActivity extends AbstractActivity {

	/**
	 * Extra keys callers put in the intent; they reach the fragment only through the forwarded
	 * extras bundle.
	 */
	public static final String NUMBER = "_NUMBER_";
	public static final String PREFIX = "_PREFIX_"; 
	public static final String EMAIL = "_EMAIL_"; 

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), R.string.assistenza);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ){
		super.onCreate(savedInstanceState);
		
		AssistenzaFragment fragment = new AssistenzaFragment();
		
		Bundle args = getIntent().getExtras();
		if( args != null ){
			fragment.setArguments(args);
		}
		
		inflateFragment(fragment);
	}
}
