/*
 * Requests a purchase intent for one SKU from the billing service on a background thread and
 * passes the resulting PendingIntent to the callback on the UI thread. The callback's caller is
 * expected to send that intent to open the purchase flow. The payload given to the constructor is
 * forwarded with every request this task makes.
 */
package com.belderen.inapp;

import android.app.PendingIntent;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.inapp.interfaces.StartPurchaseCallback;
import com.belderen.utils.Tools;

/**
 * Task da utilizzare per avviare il processo di acquisto di un prodotto.
 * @see StartPurchaseCallback
 */
public class PurchaseAsyncTask extends AsyncTask<String, Void, PendingIntent> {

	private Context ctx;
	private IInAppBillingService mService;
	/**
	 * Passed unchanged to getBuyIntent as the developer payload for this task's purchase.
	 */
	private String payload;
	private StartPurchaseCallback callback;

	public PurchaseAsyncTask(Context ctx, IInAppBillingService service, String payload, StartPurchaseCallback callback){
		this.ctx = ctx;
		mService = service;
		this.callback = callback;
		this.payload = payload;
	}
	
	protected PendingIntent doInBackground(String... skus) {
		PendingIntent pendingIntent = null;
		// Only skus[0] is requested, and calling execute() with no SKU throws on the worker
		// thread.
		if(skus.length > 0){
			try {
				Bundle buyIntentBundle = null;
				String sku = skus[0];
				buyIntentBundle = mService.getBuyIntent(3, ctx.getPackageName(), sku, "inapp", payload);
				// The intent is read from the "BUY_INTENT" entry of the reply. It stays null after
				// a RemoteException or when that entry is absent.
				pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
			} catch (RemoteException e) {
				Tools.traceUI(ctx, "Si è verificato un errore durante la connessione al Google PlayStore");
			}
			
			if(pendingIntent == null) System.out.println(" @@\u00a0Pendingintent == null");
		}
		else throw new RuntimeException("Devi inserire almeno uno sku");
		return pendingIntent;
	}

	protected void onPostExecute(PendingIntent pendingIntent){
		// A null pendingIntent is passed on unchanged, so the callback must handle it.
		if(callback != null)callback.onStartPurchase(pendingIntent);
	}
}
