package com.belderen.inapp.interfaces;

/**
 * Callback da utilizzare per notificare la consumazione o meno di un acquisto in-app
 */
public interface ConsumePurchaseCallback {

	/**
	 * Notifica la consumazione dell'acquisto in-app
	 * @param result 0 se l'acquisto è stato consumato correttamente, altrimenti un codice di errore
	 */
	public void onConsumePurchase(int result);
}
