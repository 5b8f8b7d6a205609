/*
 * Asks the Play billing service on a background thread whether in-app purchases are supported for
 * this app's package, then reports a boolean to the callback on the UI thread. doInBackground
 * leaves the response null when the remote call throws, and onPostExecute turns that into false.
 */
package com.belderen.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.inapp.interfaces.CheckBillingSupportCallback;
import com.belderen.utils.Tools;

/**
 * Task da utilizzare per verificare se il Play store supporta gli acquisti in app.
 * @see CheckBillingSupportCallback
 */
public class CheckBillingSupportAsyncTask  extends AsyncTask<Void, Void, Integer> {

	private IInAppBillingService mService;
	private CheckBillingSupportCallback callback;
	private Context ctx;

	public CheckBillingSupportAsyncTask(Context ctx, IInAppBillingService service, CheckBillingSupportCallback callback){
		this.ctx = ctx;
		mService = service;
		this.callback = callback;
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		Integer response = null;
		try {
			response = mService.isBillingSupported(3, ctx.getPackageName(), "inapp");
		} catch (RemoteException e) {
			Tools.traceUI(ctx, "Si è verificato un errore durante la connessione al Google PlayStore");
		} catch (Exception e){
			Tools.traceUI(ctx, "Si è verificato un errore generico in CheckBillingsSupportAsyncTask");
		}
		return response;
	}

	@Override
	protected void onPostExecute(Integer result){
		// Only a response of exactly 0 gives true. A code such as 3, or a null from a failed call,
		// gives false. With a null callback the result is dropped.
		if(callback != null)callback.isBillingSupported(result != null && result.intValue() == 0);
	}
	
}
