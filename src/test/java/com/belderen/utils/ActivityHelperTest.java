/*
 * Checks that the action bar helper hides a support action bar when it is asked to.
 */
package com.belderen.utils;

import static org.junit.Assert.assertFalse;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

	@Test
	public void hidingTheActionBarHidesIt() {
		// A bare AppCompatActivity, built and run through setup, is enough to give a real support
		// action bar to hide.
		ActionBar bar = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportActionBar();
		ActivityHelper.setActionbarVisibility(bar, false);
		assertFalse(bar.isShowing());
	}
}
