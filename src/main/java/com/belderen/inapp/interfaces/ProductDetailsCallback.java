package com.belderen.inapp.interfaces;

import java.util.HashMap;

/**
 * Callback utilizzata per notificare i dettagli degli acquisti in app
 */
public interface ProductDetailsCallback {

	/**
	 * Metodo invocato per notificare i dettagli relativi agli acquisti in app
	 * @param details dettagli relativi al prodotto. La chiave della HashMap è lo sku dell'acquisto in-app, mentre il valore
	 * 					corrispondente è il prezzo del prodotto.
	 */
	public void onProductDetailsReceived(HashMap<String, String> details);
	
}
