package com.belderen.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash screen opens sign-up or the main screen by Profile.isLogged(). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		Profile.getInstance(ctx).clear();
	}

	/** Forgets the loaded profile, as a new start of the app does; what was stored stays. */
	private static Profile reload(Context ctx) throws Exception {
		Field instance = Profile.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return Profile.getInstance(ctx);
	}

	@Test
	public void loggedOnlyWithPrefixAndNumberStoredAndReloaded() throws Exception {
		assertFalse(Profile.getInstance(ctx).isLogged());

		Profile.getInstance(ctx).setPrefix("39");
		assertFalse("a prefix alone is not a login", reload(ctx).isLogged());

		reload(ctx).setNumber("3331234567");
		Profile reloaded = reload(ctx);
		assertTrue(reloaded.isLogged());
		assertEquals("393331234567", reloaded.getCli());

		reloaded.clear();
		assertFalse(Profile.getInstance(ctx).isLogged());
	}
}
