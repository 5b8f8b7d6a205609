/*
 * Opens a WebViewFragment on the privacy page; the URL comes from the InstanceInfo singleton and
 * is passed as a fragment argument, together with the TYPE_PRIVACY marker.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.WebViewFragment;
import com.belderen.models.InstanceInfo;
import com.belderen.utils.ActivityHelper;

public class PrivacyActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebViewFragment fragment = new WebViewFragment();
		Bundle args = new Bundle();
		args.putString("__WEBVIEW_URL__", InstanceInfo.getInstance()
				.getPrivacyUrl());
		args.putInt("__TYPE_URL__", WebViewFragment.TYPE_PRIVACY);
		// The arguments are attached before the fragment is inflated, because Android only accepts
		// arguments on a fragment that has not yet been added.
		fragment.setArguments(args);
		this.inflateFragment(fragment);
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.privacy__privacy);
	}

}
