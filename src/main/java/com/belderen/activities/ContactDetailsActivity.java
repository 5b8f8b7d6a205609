/*
 * Hosts a ContactDetailsFragment titled with the contact's name. On first launch the name comes
 * from the Contact serialized under CONTACT in the extras, which also become the fragment's
 * arguments; after recreation only the saved title is restored and the fragment gets no arguments.
 * A missing title falls back to the indietro string.
 */
package com.belderen.activities;

import android.os.Bundle;

import com.belderen.R;
import com.belderen.fragments.ContactDetailsFragment;
import com.belderen.models.contacts.Contact;
import com.belderen.utils.ActivityHelper;

public class ContactDetailsActivity extends AbstractActivity {
	
	public static final String CONTACT = "_CONTACT_";
	
	public static final String TITLE = "_TITLE_";
	public static final String READONLY = "_READONLY_"; 

	private String title;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		ContactDetailsFragment f = new ContactDetailsFragment();
		Bundle args;
		if (savedInstanceState != null) {
			args = savedInstanceState;
			
			// rivedere
			// bisognerebbe passare solo l'id
			// e ricaricare il contatto
			// e poi costruire il titolo
			// e per questo è necessario il contesto
			title = args.getString(TITLE);
		}else {
			args = getIntent().getExtras();
			
			if (args != null) {
				// Extras must carry a Contact under CONTACT; without one this line ends in a
				// NullPointerException.
				title = ((Contact)args.getSerializable(CONTACT)).getName();
				f.setArguments(args);			
			}
		}
		
		if (title == null) {
			title = getString(R.string.indietro);
		}
		
		super.onCreate(savedInstanceState);
		
		inflateFragment(f);		
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), title);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(TITLE, title);
	}

}
