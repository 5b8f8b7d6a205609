/*
 * Lets the user buy one of four in-app credit packages and keeps the displayed credit balance in
 * step with the server. Once the billing service is handed in through setInAppBillingService,
 * product prices are fetched into the products map, and purchases that are owned but not yet
 * consumed are replayed to the server. A button click checks billing support, creates a random
 * payload and launches the purchase flow. The result reaches onPurchaseCompleted, which accepts it
 * only if its payload matches the one last created. Each accepted item is sent to the server with
 * topUpAndroid, consumed only after the server accepts it, and followed by a credit refresh.
 */
package com.belderen.fragments;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.R;
import com.belderen.ResourceCallback;
import com.belderen.inapp.CheckBillingSupportAsyncTask;
import com.belderen.inapp.ConsumePurchaseAsyncTask;
import com.belderen.inapp.ProductDetailsAsyncTask;
import com.belderen.inapp.PurchaseAsyncTask;
import com.belderen.inapp.SearchNotConsumedProductsAsyncTask;
import com.belderen.inapp.interfaces.CheckBillingSupportCallback;
import com.belderen.inapp.interfaces.ConsumePurchaseCallback;
import com.belderen.inapp.interfaces.NotConsumedItemFoundedCallback;
import com.belderen.inapp.interfaces.ProductDetailsCallback;
import com.belderen.inapp.interfaces.StartPurchaseCallback;
import com.belderen.models.Profile;
import com.belderen.models.PurchaseItem;
import com.belderen.models.ws.WSResponse;
import com.belderen.utils.FacebookEventManager;
import com.belderen.utils.Tools;
import com.belderen.ws.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Fragment per la gestione dell'acquisto del credito
 * 
 */
public class CompraCreditoFragment extends AbstractFragment {
	
	/**
	 * Product IDs sent to the price query and the purchase task; each one is also the key under
	 * which its price string is stored in products.
	 */
	private final String MIN_PRICE_PRODUCT = "com.talvevan.topup7";
	private TextView minPrice;

	private final String MID_PRICE_PRODUCT = "com.talvevan.topup11";
	private TextView midPrice;

	private final String BEST_PRICE_PRODUCT = "com.talvevan.topup17";
	private TextView bestChoice;

	private final String MAX_PRICE_PRODUCT = "com.talvevan.topup52";
	private TextView maxPrice;

	/**
	 * Built from the four ID constants, which are compile-time constants, so they already hold
	 * their values while this field initializer runs.
	 */
	private final ArrayList<String> productIDs = createSkuList();

	private View minPriceBtn, midPriceBtn, bestChoiceBtn, maxPriceBtn;

	/**
	 * Set only by setInAppBillingService and null until then; every billing task in this class
	 * receives it.
	 */
	protected IInAppBillingService mService;
	/**
	 * Payload of the most recent purchase attempt; starting a new attempt replaces it, so a result
	 * carrying an older payload is rejected in onPurchaseCompleted.
	 */
	private String currentPayload;
	/**
	 * Maps product ID to price string. The whole map is replaced when the details task returns,
	 * and it is empty before that, so the labels show blank text.
	 */
	private HashMap<String, String> products = new HashMap<String, String>();

	/**
	 * Var relative al crediti residui
	 */
	private TextView creditoResiduo;
	protected String creditoResiduoLbl;
	protected TextAppearanceSpan labelSpan, valueSpan;

	private TextView descrizioneUp;
	private TextView descrizioneDown;

	private Profile profile;

	private DataManager dataManager;

	public CompraCreditoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.fragment__compra_credito_layout, null);
		setMatchParentParamsToViewGroup(v);

		profile = Profile.getInstance(ctx);
		dataManager = DataManager.getInstance();

		minPriceBtn = v.findViewById(R.id.minPriceBtn);
		midPriceBtn = v.findViewById(R.id.midPriceBtn);
		bestChoiceBtn = v.findViewById(R.id.bestChoiceBtn);
		maxPriceBtn = v.findViewById(R.id.maxPriceBtn);

		minPriceBtn.setOnClickListener(clickListener);
		midPriceBtn.setOnClickListener(clickListener);
		bestChoiceBtn.setOnClickListener(clickListener);
		maxPriceBtn.setOnClickListener(clickListener);

		creditoResiduo = (TextView) v.findViewById(R.id.creditoResiduo);
		descrizioneUp = (TextView) v.findViewById(R.id.descrizioneUp);
		descrizioneDown = (TextView) v.findViewById(R.id.descrizioneDown);

		minPrice = (TextView) v.findViewById(R.id.minPriceTxt);
		midPrice = (TextView) v.findViewById(R.id.midPriceTxt);
		bestChoice = (TextView) v.findViewById(R.id.bestChoiceTxt);
		maxPrice = (TextView) v.findViewById(R.id.maxPriceTxt);

		// Shows whatever prices products holds right now; the labels are filled again when the
		// details task returns.
		updatePriceLabels();

		// The label text and both spans must exist before updateCreditoLabel runs, because it
		// measures and styles the text with them.
		creditoResiduoLbl = getString(R.string.compracredito__credito_attuale);
		labelSpan = new TextAppearanceSpan(ctx,
				R.style.compracredito__defaultTxt);
		valueSpan = new TextAppearanceSpan(ctx,
				R.style.compracredito__creditoTxt);

		updateCreditoLabel();

		return v;
	}

	/**
	 * A price missing from the map is shown as empty text instead of the word "null".
	 */
	private void updatePriceLabels() {
		String minPriceValue = products.get(MIN_PRICE_PRODUCT);
		String midPriceValue = products.get(MID_PRICE_PRODUCT);
		String bestPriceValue = products.get(BEST_PRICE_PRODUCT);
		String maxPriceValue = products.get(MAX_PRICE_PRODUCT);

		minPrice.setText(minPriceValue != null ? minPriceValue : "");
		midPrice.setText(midPriceValue != null ? midPriceValue : "");
		bestChoice.setText(bestPriceValue != null ? bestPriceValue : "");
		maxPrice.setText(maxPriceValue != null ? maxPriceValue : "");
	}

	/**
	 * Called once the billing service is available; it starts both the price query and the replay
	 * of unconsumed purchases.
	 */
	public void setInAppBillingService(IInAppBillingService service) {
		this.mService = service;
		
		updateProducts();
		searchNotConsumatedProducts();
	}

	/**
	 * For example, a label "Credito:" (length 8) and credit "5" give "Credito: 5"; labelSpan
	 * covers 0–8 and valueSpan covers 8–10, which includes the separating space.
	 */
	private void updateCreditoLabel() {
		String credito = profile.getCredit();
		SpannableString creditoResiduoSpannable = new SpannableString(
				creditoResiduoLbl + " " + credito);
		creditoResiduoSpannable.setSpan(labelSpan, 0,
				creditoResiduoLbl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		creditoResiduoSpannable.setSpan(valueSpan, creditoResiduoLbl.length(),
				creditoResiduoSpannable.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		creditoResiduo.setText(creditoResiduoSpannable);
	}

	@Override
	protected boolean enableSpiceManager() {
		return true;
	}

	@Override
	protected String getViewLabel() {
		return getString(R.string.path__compraCreditoFragment);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fetches the balance from the server on every resume, for example after coming back from
		// the purchase screen.
		updateCredito();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int idViewClicked = v.getId();
			if (idViewClicked == R.id.minPriceBtn) {
				onMinPriceClicked();
			} else if (idViewClicked == R.id.midPriceBtn) {
				onMidPriceClicked();
			} else if (idViewClicked == R.id.bestChoiceBtn) {
				onBestChoiceClicked();
			} else if (idViewClicked == R.id.maxPriceBtn) {
				onMaxPriceClicked();
			} else {
				System.out.println("View clicked non registered!");
			}
		}
	};

	private void onMinPriceClicked() {
		startBuying(MIN_PRICE_PRODUCT);
	}

	private void onMidPriceClicked() {
		startBuying(MID_PRICE_PRODUCT);
	}

	private void onBestChoiceClicked() {
		startBuying(BEST_PRICE_PRODUCT);
	}

	private void onMaxPriceClicked() {
		startBuying(MAX_PRICE_PRODUCT);
	}

	/**
	 * Chains two async tasks: the billing support check, then the purchase request. The purchase
	 * request's PendingIntent is launched from the host activity with request code 1001, so the
	 * result arrives through that activity and not through this fragment.
	 */
	private void startBuying(final String productId) {
		CheckBillingSupportAsyncTask checkBillingSupportTask = new CheckBillingSupportAsyncTask(
				ctx, mService, new CheckBillingSupportCallback() {

					@Override
					public void isBillingSupported(boolean value) {
						if (value == false) {
							Tools.traceUI(ctx,
									getString(R.string.inappbilling_not_supported));
							return;
						}

						// A fresh random payload is created for each attempt before the purchase
						// task runs.
						currentPayload = UUID.randomUUID().toString();
						PurchaseAsyncTask purchaseTask = new PurchaseAsyncTask(
								ctx, mService, currentPayload,
								new StartPurchaseCallback() {
									@Override
									public void onStartPurchase(
											PendingIntent pendingIntent) {
										// starting the activity to obtain
										// result of the on going purchase
										try {
											getActivity()
													.startIntentSenderForResult(
															pendingIntent
																	.getIntentSender(),
															1001,
															new Intent(),
															Integer.valueOf(0),
															Integer.valueOf(0),
															Integer.valueOf(0));

										} catch (IntentSender.SendIntentException e) {
											Log.w("talvevan",
													"Errore: " + e.getMessage());
										} catch (Exception e) {
											Log.w("talvevan",
													"Errore generico: "
															+ e.getMessage());
										}
									}
								});

						purchaseTask.execute(productId);

					}
				});

		checkBillingSupportTask.execute();
	}

	/**
	 * This method is called in response of in app billing purchase result.
	 * 
	 * @param data
	 */
	public void onPurchaseCompleted(JSONObject data) {
		// A null result means there is no purchase to process, so nothing is sent to the server.
		if (data == null) {
			Log.w("talvevan", "Acquisto non eseguito, controllare...");
			return;
		}

		// received purchase item details
		String orderId = data.optString("orderId");
		String packageName = data.optString("productId");
		String purchaseTime = data.optString("purchaseTime");
		int purchaseState = data.optInt("purchaseState");
		String developerPayload = data.optString("developerPayload");
		String purchaseToken = data.optString("purchaseToken");

		// Only a result whose developerPayload equals the payload of the latest attempt leads to a
		// server top-up; any other result is only logged.
		if (developerPayload != null
				&& developerPayload.equals(currentPayload)) {
			Tools.trace(" €€€\u00a0purchaseToken: " + purchaseToken);
			
			// The message inserts products.get(packageName), which is the price string stored for
			// the purchased product ID.
			new AlertDialog.Builder(getActivity())
					.setTitle("Grazie per il tuo acquisto")
					.setMessage("Grazie per aver ricaricato "
							+ products.get(packageName) + ".\n"
							+ "L'importo ti verrà accreditato a breve!")
					.setNeutralButton(R.string.ok, null).create().show();

			List<PurchaseItem> purchaseItems = new ArrayList<PurchaseItem>();
			purchaseItems.add(new PurchaseItem(packageName, purchaseToken));

			// The server credit is topped up first; consuming the item waits for the server's
			// success callback.
			serverTopUp(purchaseItems);
		} else {
			Log.w("talvevan",
					"Acquisto non valido: payload differenti, controllare!");
		}
	}

	/**
	 * Consumes the purchase token through the billing service; only response 0 logs the purchase
	 * event with the product's price string.
	 */
	private void consumeProduct(final PurchaseItem item) {
		ConsumePurchaseAsyncTask consumeAtask = new ConsumePurchaseAsyncTask(
				ctx, mService, new ConsumePurchaseCallback() {
					@Override
					public void onConsumePurchase(int response) {
						System.out.println("Consuming response: " + response);
						// 0 = billing response OK
						if (response == 0) {
							// event purchased
							FacebookEventManager
									.getInstance(ctx)
									.logEventPurchased(
											products.get(item.getProductId()));
						}
					}
				});
		consumeAtask.execute(item.getPurchaseToken());
	}

	/**
	 * Unconsumed items found on the account go through serverTopUp exactly like fresh purchases,
	 * so a top-up that did not finish earlier is tried again.
	 */
	private void searchNotConsumatedProducts() {
		SearchNotConsumedProductsAsyncTask searchTask = new SearchNotConsumedProductsAsyncTask(
				ctx, mService, new NotConsumedItemFoundedCallback() {
					@Override
					public void onNotConsumedItemFounded(
							List<PurchaseItem> purchaseItems) {

						serverTopUp(purchaseItems);
					}
				});
		searchTask.execute();
	}

	/**
	 * Method to start the topUp on the webservices after a successful purchase.
	 * The item is consumed only if the topUp succeeds.
	 * 
	 * @param purchaseItems
	 */
	private void serverTopUp(List<PurchaseItem> purchaseItems) {
		// Makes one independent server call per item; the callbacks can arrive in any order, and
		// each one starts its own credit refresh.
		for (int i = 0; i < purchaseItems.size(); i++) {

			// i only use final variable on callback, so i define the final
			// variable here
			final PurchaseItem item = purchaseItems.get(i);

			dataManager.topUpAndroid(spiceManager, item, profile,
					new ResourceCallback() {
						@Override
						public void callback(boolean success, Object result) {
							if (success) {
								// consuming the item
								consumeProduct(item);
							} else {
								Log.w("talvevan", " /!\\ WARNING /!\\ Order: "
										+ item.getPurchaseToken()
										+ " of the product: "
										+ item.getProductId()
										+ " is invalid!");
							}
							// Refreshes the balance after every server answer, whether it
							// succeeded or failed.
							updateCredito();
						}
					});
		}
	}

	private void updateCredito() {
		dataManager.getCreditCallback(spiceManager, profile, getDialogManager(),
				new ResourceCallback() {
					@Override
					public void callback(boolean success, Object result) {
						if (success) {
							updateCreditoLabel();
						} else {
							// On failure the result is cast to WSResponse; an empty or null
							// message falls back to the generic error text.
							WSResponse response = (WSResponse) result;
							String msg = response.getMessage();
							if (msg == null || msg.isEmpty()) {
								msg = getString(R.string.error__generic)
										+ " when download curr credit!";
							}
							Tools.traceUI(ctx, msg);
						}
					}
				});
	}

	private void updateProducts() {
		ProductDetailsAsyncTask productDetailsTask = new ProductDetailsAsyncTask(
				ctx, mService, new ProductDetailsCallback() {

					@Override
					public void onProductDetailsReceived(
							HashMap<String, String> p_products) {
						// Replaces the map reference instead of merging, so prices not present in
						// the new map disappear from the labels.
						products = p_products;
						updatePriceLabels();
					}
				});
		productDetailsTask.execute(productIDs);
	}

	/**
	 * Returns the list passed to ProductDetailsAsyncTask when prices are requested.
	 */
	private ArrayList<String> createSkuList() {
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(MIN_PRICE_PRODUCT);
		skuList.add(MID_PRICE_PRODUCT);
		skuList.add(BEST_PRICE_PRODUCT);
		skuList.add(MAX_PRICE_PRODUCT);
		return skuList;
	}
}
