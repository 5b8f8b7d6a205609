/*
 * Checks that logging a purchase whose currency symbol no locale shows still parses the amount,
 * which is read back from the toast.
 */
package com.belderen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookEventManagerTest {

	/** A price in złoty, whose symbol the default locale (English) shows as "PLN". */
	@Test
	public void aPriceWhoseSymbolNoLocaleShowsIsLoggedWithoutACrash() {
		// The comma is the decimal mark in this price; the toast is expected to show the amount as
		// 4.99.
		FacebookEventManager.getInstance(RuntimeEnvironment.getApplication()).logEventPurchased("4,99 zł");
		// The toast is posted to the main looper, so the looper must run before the text is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Price: 4.99", ShadowToast.getTextOfLatestToast());
	}
}
