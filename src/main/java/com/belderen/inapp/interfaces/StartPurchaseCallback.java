package com.belderen.inapp.interfaces;

import android.app.PendingIntent;

/**
 * Callback utilizzata per notificare il risultato del processo di recupero dell'intent per l'acquisto in-app.
 * Quando verrà invocato il metodo {@link #onStartPurchase(PendingIntent) onStartPurchase} si dovrà eseguire il {@link PendingIntent#send() send} associato
 */
public interface StartPurchaseCallback {

	/**
	 * Notifica il {@link PendingIntent} associato all'acquisto richiesto
	 * @param pendingIntent intent relativo all'acquisto da effettuare
	 */
	public void onStartPurchase(PendingIntent pendingIntent);
	
}
