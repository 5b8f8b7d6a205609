/*
 * Drives the proximity manager through starting to track, a changed answer from its director, a
 * release and a stop. At each step it reads the wake lock the manager made to check when the
 * screen-off lock is held.
 */
package com.belderen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** During a call the screen goes off at the ear only while the call screen asks for it. */
@RunWith(RobolectricTestRunner.class)
public class CallProximityManagerTest {

	/**
	 * Read by the director on every update; the test flips it to change what the call screen asks
	 * for.
	 */
	private boolean asked = true;

	@Test
	public void holdsTheProximityLockWhileTrackingAndAsked() {
		CallProximityManager manager = new CallProximityManager(RuntimeEnvironment.getApplication(),
				new CallProximityManager.ProximityDirector() {
					public boolean shouldActivateProximity() {
						return asked;
					}

					public void onProximityTrackingChanged(boolean acquired) {
					}
				});
		// The most recently created wake lock, which the test takes to be the one made by the
		// constructor above.
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		// Before tracking starts, an update must not take the lock, even though the director asks
		// for it.
		manager.updateProximitySensorMode();
		assertFalse("not tracking yet", lock.isHeld());
		manager.startTracking();
		assertTrue(lock.isHeld());
		// While tracking, the director's answer alone decides the lock: false here drops it.
		asked = false;
		manager.updateProximitySensorMode();
		assertFalse(lock.isHeld());
		asked = true;
		manager.updateProximitySensorMode();
		// release(0) must drop the lock even while the director still asks for it.
		manager.release(0);
		assertFalse(lock.isHeld());
		manager.stopTracking();
		// After tracking stops, an update must not take the lock again, even with asked set back
		// to true.
		manager.updateProximitySensorMode();
		assertFalse(lock.isHeld());
	}
}
