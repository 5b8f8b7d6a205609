/*
 * Shows a dial pad with a number display and a credit bar, and places calls either through a SIP
 * stack or through the phone's own dialer to a local access number. onAttach prepares the SIP
 * side. It loads or creates the SIP account from the user's stored credentials, starts the SIP
 * manager, and applies fixed network preferences while a setup flag reads false. onDetach runs the
 * SIP cleanup. The dial button and the public call method both end in makeCall, which reads the
 * number from the display and asks callWithLocalNumber which route to take. onResume refreshes the
 * credit shown in the credit bar from the server.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.normetix.api.SipConfigManager;
import com.normetix.api.SipProfile;
import com.normetix.utils.DialingFeedback;
import com.normetix.utils.PreferencesProviderWrapper;
import com.normetix.utils.PreferencesWrapper;
import com.normetix.wizards.impl.TalveVanAccount;
import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.CompraCreditoActivity;
import com.belderen.custom_ui.CreditBar;
import com.belderen.custom_ui.Dialer;
import com.belderen.custom_ui.DialerDisplay;
import com.belderen.interfaces.CreditBarDelegate;
import com.belderen.interfaces.DialerDelegate;
import com.belderen.models.Opzioni;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;
import com.dalnovik.nbsip.NBSipManager;

/**
 * Rappresenta la schermata con il pad dialer per effettuare chiamate.
 */

public class DialerFragment extends AbstractFragment{

	/**
	 * Connection-mode values used only by applyPrefs.
	 */
	private static final String TAG = DialerFragment.class.getSimpleName();
	static enum ConnectionMode {UNKOWN, ALWAYS, WIFI, NEVER};

	// Dati
	private com.belderen.models.Profile profile;
	private DialingFeedback dialFeedback;

	// Gui
	private DialerDisplay display;
	private Dialer dialer;
	private CreditBar creditBar;

	// Delegate
	private DialerDelegate dDelegate = new DialerDelegate() {

		@Override
		public void onNascondiClicked() {
		}

		@Override
		public void onChiudiClicked() {
		}

		// The call button is the only callback here with a body; it places a call to whatever the
		// display currently holds.
		@Override
		public void onChiamaClicked() {
			makeCall();
		}
	};

	private CreditBarDelegate cbDelegate = new CreditBarDelegate() {

		@Override
		public void onTryFreeClicked() {
		}

		// Opens the credit purchase screen; the try-free callback above does nothing.
		@Override
		public void onBuyCreditsClicked() {
			Intent i = new Intent(ctx, CompraCreditoActivity.class);
			startActivity(i);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__dialer_layout, null);
		setMatchParentParamsToViewGroup(v);

		// The profile singleton is kept in a field because onResume reads its credit and makeCall
		// passes it to DataManager.
		profile = com.belderen.models.Profile.getInstance(ctx);

		display = (DialerDisplay)v.findViewById(R.id.displayDialer);
		dialer = (Dialer)v.findViewById(R.id.dialer);
		dialer.setDelegate(dDelegate);
		
		creditBar = (CreditBar)v.findViewById(R.id.creditBar);
		creditBar.setCreditBarDelegate(cbDelegate);

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		
		/*
		 * Join to remote server
		 * 
		 * */
		
		com.belderen.models.Profile userProfile = com.belderen.models.Profile.getInstance(ctx);
		String accountServer = "voip.example";
		String accountUserName = userProfile.getUsername();
		String accountPassword = userProfile.getPassword(); 


		// A stored SIP profile is reused. Only when none exists is a new one built from the app
		// profile's username and password, and only in that case is the restart request broadcast.
		SipProfile profile = TalveVanAccount.retrieveProfile(getActivity());

		if (profile == null) {


			// Create a profile for that account
			profile = TalveVanAccount.createProfile(getActivity(), accountServer, accountUserName, accountPassword);            


			// Now send a request action to the service thanks to an intent
			Intent intent = new Intent("com.dalnovik.nbsip.service.ACTION_SIP_REQUEST_RESTART");
			getActivity().sendBroadcast(intent);
		}


		NBSipManager.sharedManager().sipStartup(getActivity(), profile);
		
		prefProviderWrapper = new PreferencesProviderWrapper(getActivity());
		// The default passed here is false, so on a fresh install applyPrefs runs, and it runs
		// again on any attach where that flag still reads false.
		if (!prefProviderWrapper.getPreferenceBooleanValue("has_already_setup", false)) {
			applyPrefs();
		}
		
		// we are ready to start Sip Service.
        if (prefsWrapper == null) {
            // prefsWrapper is null only on this instance's first attach, so the
            // has_already_setup_service flag is written at most once per fragment instance.
            prefsWrapper = new PreferencesWrapper(getActivity());
            // We need to be sure we will setup the sip service next run
            prefsWrapper.startEditing();
            prefsWrapper.setPreferenceBooleanValue("has_already_setup_service", true);
            prefsWrapper.endEditing();
        }

		// The feedback object is created once per instance and resumed in onResume, which follows
		// every attach. onStop pauses it.
		if (dialFeedback == null) {
            dialFeedback = new DialingFeedback(getActivity(), false);
        }

	}	
	
	@Override
	public void onDetach() {
		
		Log.i(TAG, "DialerFragment onDetach executed");
		// releases the SIP service binding that onAttach made
		NBSipManager.sharedManager().sipCleanup(getActivity());
		
		super.onDetach();
	}
	
	@Override
	public void onResume() {
		
		Log.i(TAG, "DialerFragment onResume executed");
		dialFeedback.resume();
		// The bar is first set from the cached credit so it shows a state at once. On success the
		// callback re-reads profile.getCredit() rather than using the result object; on failure
		// the cached state stays.
		manageCreditUI(profile.getCredit());
		DataManager.getInstance().getCreditCallback(spiceManager, profile, getDialogManager(), new ResourceCallback() {

			@Override
			public void callback(boolean success, Object result) {
				
				if (success) {
					manageCreditUI(profile.getCredit());
				}
			}
		});
		super.onResume();
	}

	@Override
	public void onStop() {
		
		Log.i(TAG, "DialerFragment onStop executed");

        dialFeedback.pause();
		super.onStop();
	}

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__dialerFragment);
	}

	public void call(String number) {
		Tools.trace(" --- call: " + number);

		// The completed number is written to the display because makeCall reads the number back
		// from there and takes no parameter.
		display.setPhoneNumber(Tools.completeNumber(ctx, number));
		makeCall();
	}

	private void makeCall() {

		String toCall = display.getPhoneNumber();

		if (!TextUtils.isEmpty(toCall)) {

			if (callWithLocalNumber()) {
				// Local-number route: the web service replies with a WSResponse whose message is
				// the number to dial, and the system dialer calls it with ACTION_CALL. On failure
				// no call is made and nothing is shown here.
				DataManager.getInstance().fastCall(spiceManager, toCall, profile, new ResourceCallback() {

					@Override
					public void callback(boolean success, Object result) {
						if (success) {
							String localNumber = ((WSResponse)result).getMessage();
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + localNumber));
							startActivity(callIntent);
						}
					}
				});

			} else {
				// VoIP route: the display number is dialled through the SIP manager.
				NBSipManager.sharedManager().sipDialupNumber(getActivity(), toCall, null);
			}

		}

	}

	/**
	 * Both wrappers are created in onAttach; prefsWrapper also serves as a once-per-instance
	 * marker there.
	 */
	private PreferencesWrapper prefsWrapper;
	private PreferencesProviderWrapper prefProviderWrapper;
	
	
	/**
	 * Writes SIP stack preferences: log level 4, no integration with the native dialer or call
	 * log, and a set of per-network incoming and outgoing flags.
	 */
	private void applyPrefs() {

		ConnectionMode mobile_mode = ConnectionMode.NEVER;
		boolean useGsm = false;

		// Worked through with the fixed values above: mode NEVER and GSM off make all three
		// derived flags false. Because NEVER is not UNKOWN the block below runs, so no network
		// accepts incoming calls, only Wi-Fi places outgoing calls, and no Wi-Fi lock is held.
		boolean isMobileEnableByDefault = useGsm && mobile_mode == ConnectionMode.ALWAYS;
		boolean isWifiEnableByDefault = mobile_mode != ConnectionMode.NEVER ;
		boolean lockWifiEnable =  (mobile_mode == ConnectionMode.ALWAYS ) && !useGsm;

		//set log level
		SipConfigManager.setPreferenceIntegerValue(getActivity(), "log_level", 4);

		SipConfigManager.setPreferenceBooleanValue(getActivity(), "integrate_with_native_dialer", false);

		SipConfigManager.setPreferenceBooleanValue(getActivity(), "integrate_with_native_calllogs", false);


		if (mobile_mode != ConnectionMode.UNKOWN) {
			// Mobile networks

			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_3g_in", isMobileEnableByDefault);
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_3g_out", useGsm);

			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_gprs_in", isMobileEnableByDefault);
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_gprs_out", useGsm);

			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_edge_in", isMobileEnableByDefault);
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_edge_out", useGsm);

			// Enable wifi by default
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_wifi_in", isWifiEnableByDefault);
			// Outgoing over Wi-Fi is set to true regardless of mode, while the mobile outgoing
			// flags follow useGsm.
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_wifi_out", true);


			// Enable other by default
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_other_in", isWifiEnableByDefault);
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "use_other_out", false);
		
			SipConfigManager.setPreferenceBooleanValue(getActivity(), "lock_wifi", lockWifiEnable);
		
		
		}


	}
	
	
	private void manageCreditUI(String credit) {
		
		// The bar shows credit whenever the credit string is non-empty; an empty string hides it.
		boolean hasCredit = !credit.isEmpty();
		
		creditBar.setShowCredit(hasCredit);
	}
	
	/**
	 * Chooses the route for makeCall: true means calling a local access number, false means VoIP.
	 * If the display is offline it returns true. If it is online with automatic choice, it returns
	 * true when there is no active network or the network is not Wi-Fi, so mobile data gives true
	 * and Wi-Fi gives false. Otherwise the numero-locale option gives true, and solo-VoIP or
	 * neither option gives false.
	 */
	private boolean callWithLocalNumber() {

		boolean callWithLocalNumber = false;
		
		if (display.isOnline()) {
			
			Opzioni opzioni = Opzioni.getInstance(ctx);
			if (opzioni.isSceltaAutomatica()) {

				ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni = cm.getActiveNetworkInfo();
				callWithLocalNumber = ni == null || ni.getType() != ConnectivityManager.TYPE_WIFI;
				
			} else {
				
				if(opzioni.isNumeroLocale()) {
					callWithLocalNumber = true;
					
				} else if (opzioni.isSoloVoip()) {
					callWithLocalNumber = false;
				}
				
			}
			
		} else {
			
			callWithLocalNumber = true;
		}
		
		return callWithLocalNumber;
	}
}
