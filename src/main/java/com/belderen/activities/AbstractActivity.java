package com.belderen.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.belderen.R;
import com.belderen.components.DialogManager;

/**
 * Base of every screen: its layout holds the container that the subclasses and inflateFragment
 * fill.
 */
public abstract class AbstractActivity extends ActionBarActivity {

	protected ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity__abstract_layout);
		container = (ViewGroup) findViewById(R.id.container);
		setupActionBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hands DialogManager this screen, with any request queued for it.
		getDialogManager().renewReference(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected abstract void setupActionBar();

	protected void inflateFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	public DialogManager getDialogManager() {
		return DialogManager.getInstance(this);
	}
}
