package com.belderen.models.ws;

import com.belderen.models.CallEntry;

/* Classe per gestire l'header di ogni gruppo di chiamate recenti */
public class CallEntryHeader extends CallEntry {

	/**
	 * Carries only the group time; the second CallEntry argument is always 0.
	 */
	public CallEntryHeader(long timeCall) {
		super(timeCall, 0);
	}	
}
