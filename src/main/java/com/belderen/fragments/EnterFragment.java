/*
 * Entry screen offering Facebook login, profile creation or login, above a bulleted text built
 * from a string array. The Facebook LoginButton drives session changes, which the social base
 * class passes to onSessionStateChange. Once a session is open, this class requests the user's
 * Graph profile and saves its email into the app Profile. The two text buttons share one click
 * listener that starts either the registration activity or the login activity.
 */
package com.belderen.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.belderen.R;
import com.belderen.activities.IscrizioneActivity;
import com.belderen.activities.LoginActivity;
import com.belderen.models.Profile;

public class EnterFragment extends AbstractSocialFragment {
	
	private static final String TAG = "EnterFragment";

	private TextView bulletDescription;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			if(v.getId() == R.id.creaProfilo) {
				onCreaProfiloPressed();
				
			} else if (v.getId() == R.id.login) {
				onLoginPressed();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.fragment__enter__layout, null);
		
		setMatchParentParamsToViewGroup(v);
		
		LoginButton authButton = (LoginButton) v.findViewById(R.id.authButton);
		// The button is bound to this fragment so the login flow is started from it, and it asks
		// for the inherited READ_PERMISSIONS.
		authButton.setFragment(this);
		authButton.setReadPermissions(READ_PERMISSIONS);
		authButton.setFragment(this);
		
		
		TextView tv = (TextView)v.findViewById(R.id.creaProfilo);
		tv.setOnClickListener(clickListener);
		
		tv = (TextView)v.findViewById(R.id.login);
		tv.setOnClickListener(clickListener);
		
		/* Bullet info*/
		bulletDescription = (TextView) v.findViewById(R.id.enter__bulletsInfo);
		String[] items= getResources().getStringArray(R.array.enter__bulletsInfo);
		SpannableString[] ss = new SpannableString[items.length];
		
		int i=0;
		
		// Each item gets a BulletSpan with a 15-pixel gap across its whole text; TextUtils.concat
		// keeps the spans but inserts nothing between the items.
		for(String item : items) {
			ss[i] = new SpannableString(item);
			ss[i].setSpan(new BulletSpan(15), 0, item.length(), 0);
			i++;
		}
		
		bulletDescription.setText(TextUtils.concat(ss));

		return v;
	}

	@Override
	protected boolean enableSpiceManager() {
		return false;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__enterFragment);
	}
	
	@Override
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		super.onSessionStateChange(session, state, exception);
		
		// Only an opened session triggers the request. The me-request runs asynchronously, and its
		// callback hands the user to updateProfile.
		if (state.isOpened()) {
			// We can grab some useful information from the user. Now to obtain access
	        // to the user's basic information, we make an API call.
			Request r = Request.newMeRequest(session, new Request.GraphUserCallback() {

				@Override
				public void onCompleted(GraphUser user, Response response) {
					updateProfile(user);
				}
			});
			r.executeAsync();

		}
	}
	
	private void onCreaProfiloPressed() {
		
		Intent i = new Intent(getActivity().getApplicationContext(),IscrizioneActivity.class);
		// The activity is started through the host activity with request code 1, so the activity's
		// onActivityResult, not this fragment's, receives the result; onLoginPressed does the
		// same.
		getActivity().startActivityForResult(i, 1);
	}
	
	private void onLoginPressed() {
		
		Intent i = new Intent(getActivity().getApplicationContext(),LoginActivity.class);
		getActivity().startActivityForResult(i, 1);
	}
	
	private void updateProfile(GraphUser user) {
		
		// A null user leaves the profile unchanged.
		if(user != null) {
			//Email
			String email = (String) user.getProperty("email");
			
			Profile p = Profile.getInstance(getActivity());
			p.setEmail(email);
			
			System.out.println(" --- Email saved: " +  email );

		}
	}
}
