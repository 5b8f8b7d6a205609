package com.belderen.inapp.interfaces;

/**
 * Callback utilizzata per verificare se il Play Store dell'utente supporta gli acquisti in app.
 */
public interface CheckBillingSupportCallback {

	/**
	 * Metodo da implementare per verificare se metodo acquisto bloccato 
	 * @param isSupported true se il Play Store supporta gli acquisti in-app, false altrimenti
	 */
	public void isBillingSupported(boolean isSupported);
}
