/*
 * Checks that the privacy screen's web view loads about:blank when the app holds no privacy
 * address.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.belderen.R;
import com.belderen.activities.PrivacyActivity;
import com.belderen.host.AppHost;
import com.belderen.models.InstanceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web page screens. */
@RunWith(RobolectricTestRunner.class)
public class WebViewFragmentTest {

	@Test
	public void withoutTheServicesAddressThePageIsBlank() throws Exception {
		Application app = AppHost.start();
		// A null address is the case under test, and it is set after start(), which readies the
		// host before the screen is built.
		InstanceInfo.getInstance().setPrivacyUrl(null);

		// build() starts the screen named by the Intent's component and runs it through setup, so
		// the page has loaded before the view is looked up.
		WebView page = (WebView) AppHost.build(new Intent(app, PrivacyActivity.class)).findViewById(R.id.webView);

		assertEquals("about:blank", shadowOf(page).getLastLoadedUrl());
	}
}
