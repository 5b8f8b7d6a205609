/*
 * A single action that receives an arbitrary Object through performActionWithData.
 */
package com.belderen.interfaces;

public interface CustomActionWithData {

	public void performActionWithData(Object data);
	
}
