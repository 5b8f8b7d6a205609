// Stand-in for the Play Store's billing service: it answers unpaid. It sells the app's four credit top-ups,
// refuses every buy intent, and owns a purchase only when a test's own call puts one in it.
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class InAppBillingService extends Service {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Product id and price of each product on sale, as the store shows them to the app's (Italian) users. */
	private static final String[][] PRODUCTS = {
			{ "com.talvevan.topup7", "7,00 €" },
			{ "com.talvevan.topup11", "11,00 €" },
			{ "com.talvevan.topup17", "17,00 €" },
			{ "com.talvevan.topup52", "52,00 €" } };

	/** Owned, not yet consumed purchases: purchase token to purchase data. */
	private final Map<String, String> owned = new LinkedHashMap<String, String>();

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		@Override
		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
		}

		@Override
		public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
			ArrayList<String> details = new ArrayList<String>();
			ArrayList<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
			for (String[] product : PRODUCTS) {
				if (ids != null && ids.contains(product[0])) {
					details.add(json("productId", product[0], "price", product[1]));
				}
			}
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			result.putStringArrayList("DETAILS_LIST", details);
			return result;
		}

		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			// nothing is paid here: no buy intent is given
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
			return result;
		}

		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
			Bundle result = new Bundle();
			result.putInt("RESPONSE_CODE", RESULT_OK);
			synchronized (owned) {
				result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
			}
			return result;
		}

		@Override
		public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
			synchronized (owned) {
				return owned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** For tests only: puts an owned, not yet consumed purchase of the product in; returns its token. */
	public String addOwnedPurchase(String productId) {
		String token = UUID.randomUUID().toString();
		synchronized (owned) {
			owned.put(token, json("productId", productId, "purchaseToken", token));
		}
		return token;
	}

	private static String json(String... keysAndValues) {
		JSONObject object = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				object.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return object.toString();
	}
}
