package com.belderen.utils;

/**
 * Identifiers for the analytics trackers.
 */
public class TrackerName {

	/**
	 * Tracker ids run from 0 to 2, one per tracker.
	 */
	public static int APP_TRACKER = 0;
	public static int GLOBAL_TRACKER = 1;
	public static int ECOMMERCE_TRACKER = 2;
}
