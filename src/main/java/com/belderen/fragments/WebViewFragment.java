/*
 * Shows one web page in a WebView. Its URL and page type come from the fragment arguments, or from
 * saved state after recreation. The type picks the path label: FAQ, privacy or unknown. Links
 * starting with http or mailto that the page navigates to are handed to other apps through
 * intents, and other URLs get the default WebViewClient handling.
 */
package com.belderen.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belderen.R;

public class WebViewFragment extends AbstractFragment {

	public static final String URL = "__WEBVIEW_URL__";
	public static final String TYPE = "__TYPE_URL__";

	public static final int TYPE_FAQ = 0;
	public static final int TYPE_PRIVACY = 1;

	private String url;
	/**
	 * -1 means no type. However, when a bundle lacks the TYPE key, getInt returns 0, so the type
	 * becomes TYPE_FAQ.
	 */
	private int type = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = null;

		// Saved state is preferred over the arguments, so a recreated fragment keeps the values
		// saved in onSaveInstanceState.
		if (savedInstanceState != null) {
			bundle = savedInstanceState;
		} else {
			bundle = this.getArguments();
		}

		if (bundle != null) {
			this.url = bundle.getString(URL);
			this.type = bundle.getInt(TYPE);
		}

		// Without a URL, a blank page is loaded.
		if (this.url == null) {
			this.url = "about:blank";
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(URL, this.url);
		outState.putInt(TYPE, this.type);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment__webview_layout, null);
		this.setMatchParentParamsToViewGroup(v);

		WebView content = (WebView) v.findViewById(R.id.webView);

		WebSettings webSettings = content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);

		content.setWebChromeClient(new WebChromeClient());
		content.setWebViewClient(new CustomWebViewClient());
		content.loadUrl(this.url);
		return v;
	}

	@Override
	protected boolean enableSpiceManager() {
		return false;
	}

	@Override
	protected String getViewLabel() {
		int labelResId;
		if (this.type == TYPE_FAQ) {
			labelResId = R.string.path__faqFragment;
		} else if (this.type == TYPE_PRIVACY) {
			labelResId = R.string.path__privacyFragment;
		} else {
			labelResId = R.string.path__unknowWebViewFragment;
		}
		return getString(labelResId);
	}

	/* custom comportamento web view */
	class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean r;
			// The "http" prefix also matches https. Returning true stops the WebView from loading
			// the link itself, so navigation leaves the app.
			if (url.startsWith("http")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				r = true;
			} else if (url.startsWith("mailto")) {
				// Only the recipient is taken from the mailto link and passed to the send intent.
				MailTo mt = MailTo.parse(url);
				Intent i = newEmailIntent(mt.getTo());
				startActivity(i);
				r = true;
			} else {
				r = super.shouldOverrideUrlLoading(view, url);
			}
			return r;
		}

		/**
		 * Builds an ACTION_SEND intent with a single recipient in EXTRA_EMAIL, typed "text/email".
		 */
		private Intent newEmailIntent(String address) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
			intent.setType("text/email");
			return intent;
		}
	}
}
