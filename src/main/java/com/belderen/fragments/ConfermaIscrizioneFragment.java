/*
 * Confirms a phone registration by checking the code the user types, and offers a call-back and
 * then a support screen if no SMS arrives. Prefix, number, email and country id come from saved
 * state or arguments and are saved again on each state save. A Timer moves currStatus from
 * WAIT_FOR_SMS to CALL_REQUEST after 10 seconds. Tapping the help button then requests a call,
 * shows WAIT_FOR_CALL and schedules NEED_HELP 30 seconds later. A successful code check opens
 * TabbarActivity and finishes the host activity with result code 10.
 */
package com.belderen.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.activities.AssistenzaActivity;
import com.belderen.activities.TabbarActivity;
import com.belderen.custom_ui.InputCode;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.Profile;
import com.belderen.models.ws.WSCredenziali;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;

import java.util.Timer;
import java.util.TimerTask;

public class ConfermaIscrizioneFragment extends AbstractFragment {
	
	/**
	 * States in the order they are reached; the help button acts only in CALL_REQUEST and
	 * NEED_HELP.
	 */
	private static final int NEED_HELP = 4;
	private static final int WAIT_FOR_CALL = 3;
	private static final int CALL_REQUEST = 2;
	private static final int WAIT_FOR_SMS = 1;
	
	protected String prefix;
	protected String number;
	protected String email;
	protected int countryId;
	
	private Timer timer;
	private TimerTask timerTask;
	
	
	/**
	 * Var utilizzate per gestire i vari stati in base ai quali avviene
	 *  la sostituzione dei comandi per compiere una azione di aiuto
	 */
	protected int currStatus = WAIT_FOR_SMS;
	/**
	 * Posted through runOnUiThread because TimerTask.run executes on the Timer's background
	 * thread, and views may only be changed on the UI thread.
	 */
	protected Runnable updateUI = new Runnable() {
		
		@Override
		public void run() {
			updateUIStatus();
		}
	};
	protected InputCode inputCode;
	protected TextView helpLbl;
	protected TextView helpBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over arguments, so the values survive recreation; the keys
		// match onSaveInstanceState and the extras set in requestHelp.
		Bundle args = (savedInstanceState != null ? savedInstanceState : getArguments());
		
		if(args != null) {
			prefix = args.getString("_PREFIX_");
			number = args.getString("_NUMBER_");
			email = args.getString("_EMAIL_");
			countryId = args.getInt("_COUNTRYID_");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("_PREFIX_", prefix);
		outState.putString("_NUMBER_", number);
		outState.putString("_EMAIL_", email);
		outState.putInt("_COUNTRYID_", countryId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.fragment__conferma_iscrizione_layout, null);
		setMatchParentParamsToViewGroup(v);
		
		TextView numberTxt = (TextView) v.findViewById(R.id.number);
		numberTxt.setText(prefix + " " + number + ".");
		
		TextView i2Txt = (TextView) v.findViewById(R.id.info2);
		i2Txt.setText(Html.fromHtml(getString(R.string.confermaiscrizione__info2)));
		
		helpLbl = (TextView) v.findViewById(R.id.help_label);
		helpBtn = (TextView) v.findViewById(R.id.help_btn);
		helpBtn.setOnClickListener(clickListener);
		
		inputCode = (InputCode) v.findViewById(R.id.code);
		// Runs when the code input is complete and sends the entered code with the stored number,
		// prefix, country id and email for checking.
		inputCode.setCustomActionOnCodeComplete(new CustomAction() {
			@Override
			public void performAction() {
				// chiamata al WS per eseguire il check del pinState
				DataManager dataManager = DataManager.getInstance();
				dataManager.checkPinCode(spiceManager, number, prefix, inputCode.getCode(),
						countryId, Profile.getInstance(ctx), email, new ResourceCallback() {
							
							@Override
							public void callback(boolean success, Object result) {
								// A result that is not a WSCredenziali is ignored; otherwise a
								// failure shows the server message or the generic error.
								if(result instanceof WSCredenziali) {
									WSCredenziali response = (WSCredenziali) result;
									
									if(!success) {
										String msg = response.getResponse().getMessage();
										if (msg == null || msg.isEmpty()) {
											msg = getString(R.string.error__generic);
										}
										Tools.traceUI(ctx, msg);
									} else {
										onAccessOk();
									}
								}
							}
						});
			}
		});
		
		// creating a timer for showing the ui of communication gap
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				currStatus = CALL_REQUEST;
				getActivity().runOnUiThread(updateUI);
			}
		};
		
		// after 10 seconds the timer show the 'gap' interface
		timer.schedule(timerTask, 10 * 1000);
		
		return v;
	}
	
	@Override
	public void onDestroyView() {
		
		// Cancels both the task and the timer so that no pending task calls getActivity or changes
		// views after the view is destroyed.
		if(timerTask != null) {
			timerTask.cancel();
		}
		
		if(timer != null) {
			timer.cancel();
		}
		
		super.onDestroyView();
	}
	
	@Override
	protected boolean enableSpiceManager() {
		return true;
	}
	
	@Override
	protected String getViewLabel() {
		return getString(R.string.path__confermaIscrizioneFragment);
	}
	
	private void onAccessOk() {
		Activity act = getActivity();
		Intent intent = new Intent(act.getApplicationContext(), TabbarActivity.class);
		startActivity(intent);
		
		// Sets the result code before finish so the caller of the host activity receives it.
		act.setResult(10);
		act.finish();
	}
	
	private void updateUIStatus() {
		switch (currStatus) {
		case CALL_REQUEST:
			helpLbl.setText(R.string.confermaiscrizione__smsNonRicevuto);
			helpBtn.setText(R.string.confermaiscrizione__passViaTel);
			helpBtn.setVisibility(View.VISIBLE);
			helpLbl.setVisibility(View.VISIBLE);
			break;
		
		case WAIT_FOR_CALL:
			helpLbl.setText(getString(R.string.confermaiscrizione__riceviChamata, prefix + " " + number));
			helpLbl.setVisibility(View.VISIBLE);
			helpBtn.setVisibility(View.GONE);
			break;
		
		case NEED_HELP:
			helpLbl.setText(R.string.confermaiscrizione__nessunaRisposta);
			helpBtn.setText(R.string.confermaiscrizione__supportoCliente);
			helpBtn.setVisibility(View.VISIBLE);
			helpLbl.setVisibility(View.VISIBLE);
			break;
			
		// Any value other than the three handled states falls into the WAIT_FOR_SMS branch, which
		// hides both views.
		default:
		case WAIT_FOR_SMS:
			helpBtn.setVisibility(View.GONE);
			helpLbl.setVisibility(View.GONE);
			break;
		}
	}
	
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int idViewClicked = v.getId();
			if(idViewClicked == R.id.help_btn) {
				if(currStatus == CALL_REQUEST) {
					requestCall();
				} else if(currStatus == NEED_HELP) {
					requestHelp();
				}
			}
		}
	};
	
	private void requestCall() {
		Profile p = Profile.getInstance(ctx);
		DataManager dataManager = DataManager.getInstance();
		// The call request is sent and its result is only traced; the UI moves to WAIT_FOR_CALL
		// whatever the outcome.
		dataManager.getRegisterCallback(spiceManager, prefix + number, countryId, p, new ResourceCallback() {
			@Override
			public void callback(boolean success, Object result) {
				Tools.trace("success: " + success + ", result: " + result);
			}
		});
		
		currStatus = WAIT_FOR_CALL;
		updateUIStatus();
		
		// wait 30 secondi per la call, poi compare il bottone di supporto
		timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {
			
			@Override
			public void run() {
				currStatus = NEED_HELP;
				getActivity().runOnUiThread(updateUI);
			}
		};
		
		// after 30 seconds the timer show the 'help center' button
		timer.schedule(timerTask, 30 * 1000);
	}
	
	private void requestHelp() {
		Intent i = new Intent(getActivity().getApplicationContext(), AssistenzaActivity.class);
		i.putExtra("_PREFIX_", prefix);
		i.putExtra("_NUMBER_", number);
		i.putExtra("_EMAIL_", email);
		// Started from the activity with request code 1, so the result goes to the activity and
		// not to this fragment.
		getActivity().startActivityForResult(i, 1);
	}
}
