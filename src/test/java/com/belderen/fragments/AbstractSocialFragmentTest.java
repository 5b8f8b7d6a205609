/*
 * Signs a number in, launches the app's start activity, follows it to the tab screen, finds the
 * OtherFragment and removes it at once. It then sends a publish success and a publish error to the
 * detached fragment. Both must still show a toast: the given id on success and the generic share
 * error on failure.
 */
package com.belderen.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belderen.R;
import com.belderen.host.AppHost;
import com.belderen.models.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Facebook post of the "other" tab, whose answer may come after the user has left the tab. */
@RunWith(RobolectricTestRunner.class)
public class AbstractSocialFragmentTest {

	@Test
	public void thePostsAnswerIsShownAfterTheScreenIsGone() throws Exception {
		Application app = AppHost.start();
		// Clears any profile that earlier tests left in the shared singleton before signing in.
		Profile.getInstance(app).clear();
		AppHost.signIn(app, "3471100051");
		Activity tabs = AppHost.follow(AppHost.build(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		OtherFragment other = null;
		// Keeps the last OtherFragment among the manager's fragments; if there is none, other
		// stays null and the test cannot continue.
		for (Fragment f : ((FragmentActivity) tabs).getSupportFragmentManager().getFragments()) {
			other = f instanceof OtherFragment ? (OtherFragment) f : other;
		}
		((FragmentActivity) tabs).getSupportFragmentManager().beginTransaction().remove(other).commitNow();

		other.onPublishCompleted("1234");
		assertEquals("1234", ShadowToast.getTextOfLatestToast());
		// A null error must still produce the generic message.
		other.onPublishError(null);
		assertEquals(app.getString(R.string.error_generic_onfacebookshare), ShadowToast.getTextOfLatestToast());
	}
}
