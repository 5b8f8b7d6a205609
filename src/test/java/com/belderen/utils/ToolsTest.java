/*
 * Checks that the Honeycomb version test is true at API level 11.
 */
package com.belderen.utils;

import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void apiLevelElevenIsHoneycomb() {
		int level = Build.VERSION.SDK_INT;
		// SDK_INT is swapped by reflection and put back in finally, so later tests in the same
		// runtime see the real level even if the assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 11);
		try {
			assertTrue(Tools.isAtLeastHoneyComb());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
		}
	}
}
