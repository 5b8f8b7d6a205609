/*
 * Profile screen that hosts a single ProfiloFragment and offers a save item in the options menu.
 * setSalvaEnabled switches the showSave flag and rebuilds the menu, and onCreateOptionsMenu reads
 * that flag to show or hide the item. A tap on save goes back to the same fragment instance
 * through onSaveClicked.
 */
package com.belderen.activities;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.belderen.R;
import com.belderen.fragments.ProfiloFragment;
import com.belderen.utils.ActivityHelper;
import com.belderen.utils.Tools;

public class ProfiloActivity extends AbstractActivity {

	/**
	 * Visibility of the save item; it is read only in onCreateOptionsMenu, so a change takes
	 * effect only once the menu is rebuilt.
	 */
	private boolean showSave = false;
	/**
	 * Held as a field so that the instance inflated in onCreate is the same one that receives save
	 * clicks.
	 */
	private ProfiloFragment f = new ProfiloFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.inflateFragment(f);
	}

	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(),
				R.string.profilo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu__profilo, menu);
		MenuItem saveMenuItem = menu.findItem(R.id.action_save);
		saveMenuItem.setVisible(showSave);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		int id = item.getItemId();
		if (id == R.id.action_save) {
			f.onSaveClicked();
			retVal= true;
		} else {
			retVal =super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setSalvaEnabled(boolean salva) {

		// invalidateOptionsMenu exists only from Honeycomb on; on older versions the call does
		// nothing and showSave stays unchanged.
		if (!Tools.isAtLeastHoneyComb()) {
			return;
		}

		System.out.println("setSalvaEnablet called!:");
		// The menu is rebuilt only when the requested state differs from the current one, so
		// repeated calls with the same value do nothing.
		if (showSave && !salva) {
			showSave = false;
			invalidateOptionsMenu();
		} else if (!showSave && salva) {
			showSave = true;
			invalidateOptionsMenu();
		}

	}

}
