/*
 * Notified through onDataChanged with an untyped argument when data changes.
 */
package com.belderen.interfaces;

public interface DatabaseObserver {
	
	void onDataChanged(Object arg);

}
