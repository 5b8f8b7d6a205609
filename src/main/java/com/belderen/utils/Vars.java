/*
 * Application-wide constants: wait times and timeouts in milliseconds (30000 for a call, 10000 for
 * an SMS), debug and autojoin flags, an SMS price, the flip duration used by Tools.flipView, and
 * the log tag.
 */
package com.belderen.utils;

/**
 * Classe contenente tutte le variabili da riferirsi a tutta l'applicazione
 */
public class Vars {

	public static final boolean IS_DEBUG = false;
	
	public static final int CALL_WAIT_TIME = 30 * 1000;
	public static final int SMS_WAIT_TIME = 10 * 1000;
	public static final boolean AUTOJOIN = false;
	
	public static final int CONNECTION_TIMEOUT = 5 * 1000;
	public static final int READ_TIMEOUT = 10 * 1000;
	public static final int SPLASHSCREEN_MINTIME = 3 * 1000;
	
	public static float SMS_PRICE = 0.03f;
	
	public static final long TIMELINE_FLIP_ANIMATION_DURATION = 300;

	public static final String TAG = "talvevan";
}
