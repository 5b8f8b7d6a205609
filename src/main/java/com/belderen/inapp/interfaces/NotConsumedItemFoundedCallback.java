package com.belderen.inapp.interfaces;

import com.belderen.models.PurchaseItem;

import java.util.List;

/**
 * Callback utilizzata per notificare eventuali acquisti effettuati in passato dall'utente che non sono stati consumati.
 */
public interface NotConsumedItemFoundedCallback {

	/**
	 * Metodo invocato una volta individuati acquisti in app effettuati in passato che non sono stati consumati.
	 * @param items lista dei dettagli relativi all'acquisto in app
	 */
	public void onNotConsumedItemFounded(List<PurchaseItem> items);
}
