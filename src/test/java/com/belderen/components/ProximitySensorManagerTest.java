/*
 * Builds a ProximitySensorManager on the Robolectric application with a delegate whose near and
 * far callbacks do nothing, then registers and unregisters it.
 */
package com.belderen.components;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A device without a proximity sensor, as many tablets. */
@RunWith(RobolectricTestRunner.class)
public class ProximitySensorManagerTest {

	@Test
	public void aDeviceWithoutTheSensorStillBuildsTheManager() {
		ProximitySensorManager manager = new ProximitySensorManager(RuntimeEnvironment.getApplication(), new ProximityDelegate() {
			public void onNear() {
			}

			public void onFar() {
			}
		});
		// Nothing is asserted: the test passes as long as registering and unregistering raise no
		// exception.
		manager.registerListener();
		manager.unregisterListener();
	}
}
