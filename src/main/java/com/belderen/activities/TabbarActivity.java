/*
 * Main screen with a tab strip over a ViewPager of pages from TabsPageAdapter, opening on the
 * dialer page at index 3. It advances the welcome, profile and app-rate counters of the dialog
 * manager. It binds to the SIP service on create, starts the service on each resume, and on
 * destroy asks it to stop and then unbinds. Results from child screens either send the user back
 * to the language chooser or switch to the dialer and place a call.
 */
package com.belderen.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.normetix.api.ISipService;
import com.normetix.utils.Log;
import com.normetix.utils.PreferencesProviderWrapper;
import com.belderen.R;
import com.belderen.adapters.TabsPageAdapter;
import com.belderen.fragments.DialerFragment;
import com.belderen.utils.Tools;

public class TabbarActivity extends AbstractActivity {

    private static final String TAG = TabbarActivity.class.getSimpleName();

    /**
     * Request and result codes: screens started with PROFILO_REQUEST or DETAIL_REQUEST answer with
     * LOGOUT_REQUIRED or CALL_RESPONSE, and for a CALL_RESPONSE the number is read from the extra
     * NUMBER_TOCALL.
     */
    public static final int PROFILO_REQUEST = 777;
    public static final int LOGOUT_REQUIRED = 888;
    public static final int DETAIL_REQUEST = 100;
    public static final int CALL_RESPONSE = 900;
    public static final String NUMBER_TOCALL = "__NUMBER_TOCALL__";

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private TabsPageAdapter adapter;

    private PreferencesProviderWrapper prefProviderWrapper;
    /**
     * Set when the bind completes and cleared on disconnect, so it is null until the connection is
     * up.
     */
    private ISipService service;
    /**
     * Service connection object to bind to application service.
     */
    private ServiceConnection connection = new ServiceConnection() {

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
	    service = ISipService.Stub.asInterface(arg1);
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
	    service = null;
	}

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	prefProviderWrapper = new PreferencesProviderWrapper(this);

	// The tab layout is inflated into the base class's container view.
	View root = getLayoutInflater().inflate(
		R.layout.activity__tabbaractivity_layout, container);

	tabs = (PagerSlidingTabStrip) root.findViewById(R.id.tabs);
	pager = (ViewPager) root.findViewById(R.id.pager);

	adapter = new TabsPageAdapter(getSupportFragmentManager());
	pager.setAdapter(adapter);
	// Index 3 is the dialer page; onActivityResult uses the same index to reach it.
	pager.setCurrentItem(3); //fragment dialer
	tabs.setViewPager(pager);

	Tools.printHashKeyForFacebook(this); // per fb

	tabs.delegatePageListener = new ViewPager.OnPageChangeListener() {

	    @Override
	    public void onPageScrolled(int position, float positionOffset,
		    int positionOffsetPixels) {
	    }

	    @Override
	    public void onPageScrollStateChanged(int state) {
	    }

	    @Override
	    public void onPageSelected(int position) {
		// Rebuilds the options menu on each page change so that it can match the selected page.
		supportInvalidateOptionsMenu();
	    }
	};

	// The counters are chained: the profile counter advances only if the welcome counter returned
	// false, and the app-rate counter only if both returned false.
	boolean show = getDialogManager().increaseWelcomeCounter();
	if (!show) {
	    show = getDialogManager().increaseProfileCounter();
	}

	if (!show) {
	    getDialogManager().increaseAppRateCounter();
	}
	// DEBUG
	System.out.println("\t - "
		+ getDialogManager().getWelcomeCounter());
	System.out.println("\t - "
		+ getDialogManager().getProfiloCounter());
	System.out.println("\t - "
		+ getDialogManager().getAppRateCounter());

	// WE WANT to BIND TO SIP SERVICE
	// So at least service is always started and not linked
	// To any activity
	Thread thread = new Thread() {
	    @Override
	    public void run() {
		// BIND_AUTO_CREATE creates the service if needed; setting the package limits resolution of
		// the action to this app.
		Intent serviceIntent = new Intent(
			"com.dalnovik.nbsip.service.SipService");
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
	    }
	};
	thread.start();
    }

    @Override
    protected void setupActionBar() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// A logout result from the profile screen restarts from the language chooser and closes this
	// screen.
	if ((requestCode == PROFILO_REQUEST)
		&& (resultCode == TabbarActivity.LOGOUT_REQUIRED)) {
	    Intent i = new Intent(this, LanguageChooserActivity.class);
	    startActivity(i);
	    finish();
	} else if ((requestCode == DETAIL_REQUEST)
		&& (resultCode == TabbarActivity.CALL_RESPONSE)) {
	    // Jumps to the dialer without animation, then hands the number to the page if it is a
	    // DialerFragment.
	    pager.setCurrentItem(3, false);
	    Fragment f = adapter.getItem(3);
	    String numberToCall = data.getStringExtra(NUMBER_TOCALL);
	    if (f instanceof DialerFragment) {
		DialerFragment df = (DialerFragment) f;
		df.call(numberToCall);
	    }
	}
    }

    @Override
    protected void onDestroy() {
	try {
	    // service is still null if the bind has not completed; the resulting exception is caught
	    // and logged, as is any failure to unbind.
	    service.forceStopService();
	} catch (Exception e) {
	    Log.e(TAG, "Unable to force stopping sip service");
	}
	try {
	    unbindService(connection);
	} catch (Exception e) {
	    // maybe service is not registered by here
	    Log.w(TAG, "Unable to un bind", e);
	}
	super.onDestroy();
    }

    // ///// SIP configurator
    @Override
    protected void onResume() {
	super.onResume();
	// Resets the has_been_quit preference to false each time the screen resumes, before the SIP
	// service is started.
	prefProviderWrapper.setPreferenceBooleanValue("has_been_quit", false);

	Log.d(TAG, "WE CAN NOW start SIP service");
	startSipService();

    }

    /**
     * Sends a start request on a separate thread, naming this activity as the outgoing_activity
     * component; every resume sends a new request.
     */
    private void startSipService() {
	Thread thread = new Thread("StartSip") {
	    @Override
	    public void run() {
		Intent serviceIntent = new Intent("com.dalnovik.nbsip.service.SipService");
		serviceIntent.setPackage(getPackageName());
		serviceIntent.putExtra("outgoing_activity", new ComponentName(
				TabbarActivity.this, TabbarActivity.class));
		startService(serviceIntent);
	    }
	};
	thread.start();
    }

}
