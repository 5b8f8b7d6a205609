package com.belderen.inapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.inapp.interfaces.NotConsumedItemFoundedCallback;
import com.belderen.models.PurchaseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Task da utilizzare per verificare se ci sono acquisti effettuati da parte dell'utente che necessitano ancora di essere consumati.
 * @see NotConsumedItemFoundedCallback
 */
public class SearchNotConsumedProductsAsyncTask extends AsyncTask<Void, Void, ArrayList<String>> {

	private IInAppBillingService mService;
	private Context ctx;
	private NotConsumedItemFoundedCallback callback;
	
	public SearchNotConsumedProductsAsyncTask(Context ctx, IInAppBillingService service, NotConsumedItemFoundedCallback callback){
		this.ctx = ctx;
		mService = service;
		this.callback = callback;
	}
	
	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		try {
			//cerco i prodotti da consumare...
			Bundle b = mService.getPurchases(3, ctx.getPackageName(), "inapp", null);
			if(b.getInt("RESPONSE_CODE") == 0){
				ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				return data;
			}
		} catch (Exception e){
			System.out.println("Error: " + e.getMessage());
		}
		return null;
	}
	
	@Override 
	protected void onPostExecute(ArrayList<String> data){
		//controllo se ci sono dati da verificare...
		List<PurchaseItem> items = new ArrayList<PurchaseItem>();
		if(data != null && !data.isEmpty()){
			for(String json : data){
				try {
					JSONObject obj = new JSONObject(json);
					//ottengo il token associato al prodotto...
					String purchaseToken = obj.optString("purchaseToken");
					String sku = obj.optString("productId");
					items.add(new PurchaseItem(sku, purchaseToken));
					System.out.println("PurchaseItem to verify: [sku: " + sku + ", purchaseToken: " + purchaseToken+ "]");
				} catch (Exception e){
					System.out.println("Error");
				}
			}
		}
		//notifico i dati ottenuti
		if(callback != null && !items.isEmpty())callback.onNotConsumedItemFounded(items);
		
	}
	
}
