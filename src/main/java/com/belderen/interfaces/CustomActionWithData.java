package com.belderen.interfaces;

public interface CustomActionWithData {

	public void performActionWitData(Object data);
	
}
