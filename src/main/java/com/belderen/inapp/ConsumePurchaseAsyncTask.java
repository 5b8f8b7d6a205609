/*
 * Consumes one purchase on a background thread by passing the first given purchase token to the
 * billing service's consumePurchase, then hands the raw integer response code to the callback on
 * the UI thread.
 */
package com.belderen.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.inapp.interfaces.ConsumePurchaseCallback;
import com.belderen.utils.Tools;

/**
 * Task da utilizzare per consentire la possibilità di riutilizzare un prodotto acquistato in app.
 * @see ConsumePurchaseCallback
 */
public class ConsumePurchaseAsyncTask  extends AsyncTask<String, Void, Integer> {

	private IInAppBillingService mService;
	private Context ctx;
	private ConsumePurchaseCallback callback;
	
	public ConsumePurchaseAsyncTask(Context ctx, IInAppBillingService service, ConsumePurchaseCallback callback){
		this.ctx = ctx;
		mService = service;
		this.callback = callback;
	}
	
	@Override
	protected Integer doInBackground(String... args) {
		// Only args[0] is used and extra tokens are ignored. Calling execute() with no token
		// throws on the worker thread.
		if(args.length > 0){
			String token = args[0];
			// Kept as the result when consumePurchase throws RemoteException, so the callback then
			// sees -100 instead of a service code.
			int response = -100;
			try {
				response = mService.consumePurchase(3, ctx.getPackageName(), token);
			} catch (RemoteException e) {
				Tools.traceUI(ctx, "Si è verificato un errore durante la connessione al Google PlayStore");
			}
			return response;
		}
		else throw new RuntimeException("Devi inserire almeno un token");
	}

	protected void onPostExecute(Integer result){
		// The Integer is unboxed for the int parameter, and a null callback skips notification.
		if(callback != null)callback.onConsumePurchase(result);
	}
	
}
