/*
 * Fetches in-app product details for a list of SKU ids from the billing service on a background
 * thread and turns the reply into a map from productId to price for the callback. doInBackground
 * sends the ids under "ITEM_ID_LIST" and returns the reply Bundle, or null after a
 * RemoteException. onPostExecute then parses each JSON string of "DETAILS_LIST" when RESPONSE_CODE
 * is 0.
 */
package com.belderen.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.inapp.interfaces.ProductDetailsCallback;
import com.belderen.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asyntask da utilizzare per ottenere i dettagli di un (o più) prodotto, una volta ottenuti vengono passati al metodo {@link ProductDetailsCallback#onProductDetailsReceived(HashMap) onProductDetailsReceived}
 * @see ProductDetailsCallback
 */
public class ProductDetailsAsyncTask  extends AsyncTask<ArrayList<String>, Void, Bundle> {

	public static final int INAPPBILLING_REQUESTCODE = 1001;
	
	private Context ctx;
	private IInAppBillingService mService;
	private ProductDetailsCallback callback;
	
	
	public ProductDetailsAsyncTask(Context ctx, IInAppBillingService service, ProductDetailsCallback callback){
		this.ctx = ctx;
		mService = service;
		this.callback = callback;
	}
	
	@Override
	protected Bundle doInBackground(ArrayList<String>... idArraysList) {
		// Only the first list passed to execute() is queried, and calling it with no list throws
		// on the worker thread.
		if(idArraysList.length > 0){
			ArrayList<String> ids = idArraysList[0];
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", ids);
			Bundle skuDetails = null;
			try {
				skuDetails = mService.getSkuDetails(3, ctx.getPackageName(), "inapp", querySkus);
			} catch (RemoteException e) {
				Tools.traceUI(ctx, "Si è verificato un errore durante la connessione al Google PlayStore");
			}
			return skuDetails;		
		}
		else throw new RuntimeException("Devi inserire almeno una collezione di id...");
	}
	
	protected void onPostExecute(Bundle skuDetails){
		// The callback always receives a map. It is empty when the reply is null, when
		// RESPONSE_CODE is not 0, or when no entry parses.
		HashMap<String,String> products = new HashMap<String, String>();
		if(skuDetails != null){
			int response = skuDetails.getInt("RESPONSE_CODE");
			if (response == 0){
				ArrayList<String> responseList= skuDetails.getStringArrayList("DETAILS_LIST");
				for (String thisResponse : responseList) {
					try {
						JSONObject object = new JSONObject(thisResponse);
						// For an entry {"productId":"coins_10","price":"0,99"} this adds coins_10
						// mapped to "0,99". A later entry with the same productId overwrites the
						// earlier price.
						products.put(object.getString("productId"),object.getString("price"));
					} catch (JSONException jsonException) {
						// An entry that is malformed or lacks either field is logged and skipped,
						// and the remaining entries are still added.
						Log.w("talvevan", "Errore nel parsing json: "+jsonException.getMessage());
					}
				}
			}
		}
		callback.onProductDetailsReceived(products);
	}
}
