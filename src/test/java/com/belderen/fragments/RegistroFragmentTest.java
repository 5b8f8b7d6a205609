/*
 * Signs in, opens the tab screen, shows the call log page of its ViewPager and keeps the cursor of
 * that page's list adapter. Moving to page 4 lets the pager drop the call log's view, and moving
 * back to page 1 rebuilds it. The first cursor must then be closed and the new one open.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CursorAdapter;
import android.widget.ListView;

import com.belderen.R;
import com.belderen.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call log tab. */
@RunWith(RobolectricTestRunner.class)
public class RegistroFragmentTest {

	@Test
	public void theCallLogClosesItsCursorWhenThePagerDropsItsView() throws Exception {
		Application app = AppHost.startFresh();
		AppHost.signIn(app, "3471900001");
		Activity tabs = AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.pager);

		// Page 1 holds the call log; passing false makes the switch without the scroll animation.
		pager.setCurrentItem(1, false);
		AppHost.idle();
		Cursor first = cursor(tabs);
		// With the pager's default offscreen limit of one page on each side, page 1 is too far
		// from page 4 to keep its view, so that view is destroyed.
		pager.setCurrentItem(4, false);
		AppHost.idle();
		pager.setCurrentItem(1, false);
		AppHost.idle();

		assertTrue(first.isClosed());
		assertFalse(cursor(tabs).isClosed());
	}

	/**
	 * Finds the RegistroFragment among the activity's fragments and returns the cursor of the
	 * CursorAdapter behind its list, or throws AssertionError when there is no such fragment.
	 */
	private static Cursor cursor(Activity tabs) {
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			if (f instanceof RegistroFragment) {
				return ((CursorAdapter) ((ListView) f.getView().findViewById(R.id.list)).getAdapter()).getCursor();
			}
		}
		throw new AssertionError("no call log");
	}
}
