/*
 * Hosts a DetailMessageFragment whose mode, new message, conversation or share, is read from TYPE
 * in the saved state or the intent extras. The mode picks the initial action bar title, and the
 * fragment can change it later through setTitle from AcceptTitleInterface.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.DetailMessageFragment;
import com.belderen.interfaces.AcceptTitleInterface;
import com.belderen.utils.ActivityHelper;

public class DetailMessageActivity extends AbstractActivity implements AcceptTitleInterface {
	
	public static final String TYPE = "_TYPE_";
	public static final String CONVERSATION_ID = "_CONVERSATIONID_";
	public static final String PHONE_NUMBER = "_PHONENUMBER_";
	
	public static final int TYPE_NEW = 0;
	public static final int TYPE_CONVERSATION = 1;
	public static final int TYPE_SHARE = 2;
	
	/**
	 * Stays -1 when no bundle is present; getInt gives 0, which is TYPE_NEW, when a bundle lacks
	 * TYPE.
	 */
	private int type = -1;
	private String title;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		
	
		Bundle args;
		if (savedInstanceState != null) {
			args = savedInstanceState;
		}else{
			args = getIntent().getExtras();
		}

		DetailMessageFragment dMF = new DetailMessageFragment(); 
				
		if (args != null) {
			type = args.getInt(TYPE);
			dMF.setArguments(args);			
		}
		
		// TYPE_CONVERSATION and any other value leave title null for the initial action bar setup.
		switch( type ){
		/*
		 * caso: creazione message
		 */
		case TYPE_NEW : title =  getString( R.string.nuovoMessaggio );
			break;
		/*
		 * caso: share
		 */
		case TYPE_SHARE:
			title =  getString( R.string.condividi );
			break;
		}
		
		super.onCreate(savedInstanceState);
		
		inflateFragment(dMF);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written so the recreated activity takes the same title branch.
		outState.putInt( TYPE , type );
		// the fragment's own type and conversation, so that the new fragment shows them again
		getSupportFragmentManager().findFragmentById(R.id.container).onSaveInstanceState(outState);
	}
	
	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), title);
	}

	@Override
	public void setTitle(String title) {
		getSupportActionBar().setTitle(title);
		
	}

}
