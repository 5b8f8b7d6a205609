/*
 * Shows the FAQ page in a WebViewFragment, passing the URL from InstanceInfo and the TYPE_FAQ kind
 * as arguments under the supporto__FAQ title.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.WebViewFragment;
import com.belderen.models.InstanceInfo;
import com.belderen.utils.ActivityHelper;

public class FaqActivity extends AbstractActivity {
	
	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), R.string.supporto__FAQ);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		WebViewFragment wFragment = new WebViewFragment();
		Bundle b = new Bundle();
		// The keys are plain literals, so renaming them must be mirrored wherever WebViewFragment
		// reads its arguments.
		b.putString( "__WEBVIEW_URL__" , InstanceInfo.getInstance().getFaqUrl() );
		b.putInt( "__TYPE_URL__" , WebViewFragment.TYPE_FAQ );
		wFragment.setArguments(b);
		inflateFragment( wFragment );
	}
}
