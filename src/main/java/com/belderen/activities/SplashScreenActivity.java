/*
 * Start-up screen that shows a title, prepares shared app state in the background and then opens
 * either the tab screen or the language chooser. A SplashScreenATask runs setupApp off the UI
 * thread. setupApp fires two requests through the SpiceManager and waits on a latch, and the task
 * then pads the total time to at least three seconds. The SpiceManager is started in onStart and
 * asked to stop in onStop.
 */
package com.belderen.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.data.ContactManager;
import com.belderen.models.InstanceInfo;
import com.belderen.models.Profile;
import com.belderen.models.ws.CountryList;
import com.belderen.utils.ActivityHelper;
import com.belderen.utils.FacebookEventManager;
import com.belderen.utils.ImageLoaderHelper;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

import java.util.concurrent.CountDownLatch;

public class SplashScreenActivity extends ActionBarActivity {

	private SplashScreenATask task;
	/**
	 * Runs the web requests issued by setupApp; its lifetime follows this activity's onStart and
	 * onStop.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity__splashscreen__layout);
		TextView tv = (TextView) findViewById(R.id.splashscreen_text);
		// The title string is parsed as HTML so that its markup is shown as styled text.
		tv.setText(Html.fromHtml(getString(R.string.splashscreen__title)));
		ActivityHelper.setActionbarVisibility(getSupportActionBar(), false);
		task = new SplashScreenATask();
		task.execute();
	}

	@Override
	public void onBackPressed() {
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			// Cancelling with interruption keeps onPostExecute from running, so leaving with back
			// does not open the next screen.
			task.cancel(true);
		}
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		spiceManager.start(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so that no options menu opens on the splash screen.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void setupApp() {
		Context ctx = getApplicationContext();

		FacebookEventManager.getInstance(ctx).logActivatedApp();

		Profile profile = Profile.getInstance(ctx);

		DataManager dm = DataManager.getInstance();
		// The count of two matches the two requests that receive the latch; await below blocks
		// until the count reaches zero.
		final CountDownLatch latch = new CountDownLatch(2);

		dm.getListCountriesCallback(spiceManager, latch, new ResourceCallback() {

			@Override
			public void callback(boolean success, Object result) {
				// The country list is stored in InstanceInfo only when the call succeeded and the
				// result has the expected type; otherwise an error is traced.
				if (success && (result instanceof CountryList)) {
					InstanceInfo.getInstance().setCountryList(
							(CountryList) result);
				} else {
					Tools.traceUI(
							SplashScreenActivity.this.getApplicationContext(),
							"Errore nella callback: getListCountriesCallback");
				}
			}
		});

		dm.updateLanguageFull(spiceManager, profile.getLocale(), latch,
				new ResourceCallback() {

					@Override
					public void callback(boolean success, Object result) {
						if (!success) {
							Tools.traceUI(
									SplashScreenActivity.this
											.getApplicationContext(),
									"Si è verificato un errore nella chiamata di updateLanguageFull");
						}
					}
				});

		// The image loader and ContactManager are set up while the requests are in flight, before
		// the wait.
		ImageLoader.getInstance().init(ImageLoaderHelper.getConfig(ctx));
		ContactManager.getInstance(ctx);

		try {
			// Blocks the background thread; an interrupt, such as one from cancel(true), ends the
			// wait early and setup returns without the results.
			latch.await();
		} catch (InterruptedException e) {
			System.out.println("Interrupted: " + e.getLocalizedMessage());
		}
	}

	class SplashScreenATask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			Tools.trace("TalveVan Start!");
		}

		@Override
		protected Void doInBackground(Void... params) {
			long tStart = System.currentTimeMillis();
			setupApp();
			long timeElapsed = System.currentTimeMillis() - tStart;
			// Pads the splash to three seconds: a setup of 1200 ms sleeps another 1800 ms, while
			// one of 3000 ms or more does not sleep.
			if (timeElapsed < 3000)
				try {
					Thread.sleep(3000 - timeElapsed);
				} catch (InterruptedException e) {
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Intent intent;
			// Logged-in users go to the tab screen and all others to the language chooser; finish
			// drops the splash from the back stack.
			if (Profile.getInstance(getApplicationContext()).isLogged()) {
				intent = new Intent(getApplicationContext(),
						TabbarActivity.class);
			} else {
				intent = new Intent(getApplicationContext(),
						LanguageChooserActivity.class);
			}
			startActivity(intent);
			finish();
		}

		@Override
		protected void onCancelled() {
			// Both forms are overridden without calling super, so cancelCalled runs once per
			// cancellation even though the default one-argument form calls the other.
			cancelCalled();
		}

		@Override
		protected void onCancelled(Void result) {
			cancelCalled();
		}

		private void cancelCalled() {
			Tools.trace("TalveVan Exit!");
		}
	}

}
