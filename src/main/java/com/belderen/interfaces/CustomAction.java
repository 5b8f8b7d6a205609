/*
 * A single no-argument action that callers run through performAction.
 */
package com.belderen.interfaces;

public interface CustomAction {

	public void performAction();
	
}
