/*
 * Shows a CallFragment fed with the intent extras and logs the call on creation; when finishing,
 * it queues a call-rating request for the next activity.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.components.DialogManager;
import com.belderen.fragments.CallFragment;
import com.belderen.utils.FacebookEventManager;

public class CallActivity extends AbstractActivity {

	@Override
	protected void setupActionBar() {
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		CallFragment fragment = new CallFragment();
		fragment.setArguments(getIntent().getExtras());
		inflateFragment(fragment);
		
		/**
		 * Facebook tracking chiamata
		 */

		FacebookEventManager fMan = FacebookEventManager.getInstance(getApplicationContext());
		fMan.logCall();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// A pause that is not finishing, such as one from a configuration change, queues nothing.
		if(isFinishing()) {
			getDialogManager().addOnQueueForNextActivity(DialogManager.CALL_RATE_REQUEST);
		}		
	}
}
