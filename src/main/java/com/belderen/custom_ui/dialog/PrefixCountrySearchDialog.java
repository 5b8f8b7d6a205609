/*
 * Wraps a PrefixCountrySearch view in a dialog. Picking an item stores the Country, runs the
 * caller's action and closes the dialog.
 */
package com.belderen.custom_ui.dialog;

import android.app.Activity;

import com.belderen.R;
import com.belderen.adapters.interfaces.ItemClickedObserverInterface;
import com.belderen.custom_ui.PrefixCountrySearch;
import com.belderen.interfaces.CustomAction;
import com.belderen.models.ws.Country;

public class PrefixCountrySearchDialog extends CustomAlertDialog {

	protected PrefixCountrySearch input;
	protected Country value;

	public PrefixCountrySearchDialog(Activity parent, final CustomAction action, boolean searchAll) {
		// searchAll picks one of two body layouts, and each must contain a PrefixCountrySearch
		// with the id input.
		super(parent, R.string.cerca, searchAll?R.layout.dialog__searchallprefix_layout:R.layout.dialog__searchprefix_layout);

		input = (PrefixCountrySearch) body.findViewById(R.id.input);
		input.setItemClickedObserver(new ItemClickedObserverInterface<Country>() {
			
			@Override
			public void onItemClicked(Country item) {
				// The country is stored before the action runs so the action can read it through
				// getCountry, which returns null until an item is picked.
				value = item;
				action.performAction();
				PrefixCountrySearchDialog.this.dismiss();
				
			}
		});

		setNegativeBtn(R.string.chiudi, null);
	}
	
	public Country getCountry() {
		return value;
	}

	public void show() {

		
		this.getAlertDialog().show();
	}

}
