package com.belderen.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off when the phone is held to the ear during a call: while tracking, it holds
 * the proximity screen-off wake lock as long as the director asks for it, and lets it go
 * otherwise. With the lock held, the system itself watches the proximity sensor.
 */
public class CallProximityManager {

	public interface ProximityDirector {
		/** Whether the call's state needs the screen off near the ear now. */
		boolean shouldActivateProximity();

		/** Told when the proximity lock is taken (true) or let go (false). */
		void onProximityTrackingChanged(boolean acquired);
	}

	private final ProximityDirector director;
	private final PowerManager.WakeLock proximityWakeLock;
	private boolean tracking = false;

	public CallProximityManager(Context ctx, ProximityDirector director) {
		this.director = director;
		PowerManager powerManager = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
				"com.belderen:CallProximity");
		proximityWakeLock.setReferenceCounted(false);
	}

	public synchronized void startTracking() {
		tracking = true;
		updateProximitySensorMode();
	}

	public synchronized void stopTracking() {
		tracking = false;
		updateProximitySensorMode();
	}

	/** Takes or lets go the lock as the director asks; a screen turned off stays off until far. */
	public synchronized void updateProximitySensorMode() {
		if (tracking && director.shouldActivateProximity()) {
			if (!proximityWakeLock.isHeld()) {
				proximityWakeLock.acquire();
				director.onProximityTrackingChanged(true);
			}
		} else {
			release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
		}
	}

	/** Lets the lock go, with PowerManager's release flags. */
	public synchronized void release(int flags) {
		if (proximityWakeLock.isHeld()) {
			proximityWakeLock.release(flags);
			director.onProximityTrackingChanged(false);
		}
	}
}
