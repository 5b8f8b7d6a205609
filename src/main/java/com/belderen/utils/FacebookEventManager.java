/*
 * Logs app events through the Facebook SDK's AppEventsLogger: app activation, registration
 * completion, purchases and a level-achieved event. One shared instance keeps the context it was
 * first created with. Each event method has an overload without a lifecycle helper that passes
 * null, which makes getAppEventsLogger build a new logger on the active session instead of taking
 * the helper's logger.
 */
package com.belderen.utils;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class FacebookEventManager {

	public final static int REGISTRATION_WITH_EMAIL = 0;
	public final static int REGISTRATION_WITH_FACEBOOK = 2;
	
	
	private static FacebookEventManager INSTANCE;
	protected Context ctx;

	private FacebookEventManager (Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Once the instance exists, the context given on later calls is ignored.
	 */
	public static FacebookEventManager getInstance (Context ctx) {
		if (INSTANCE == null) {
			INSTANCE = new FacebookEventManager(ctx);
		}
		
		return INSTANCE;
	}
	
	
	public void logActivatedApp () {
		logActivatedApp (null);
	}
	
	
	public void logActivatedApp (UiLifecycleHelper mUiLifecycleHelper) {
		AppEventsLogger logger = getAppEventsLogger(mUiLifecycleHelper);
		
		logger.logEvent("fb_mobile_activate_app");
	}

	
	public void logRegistrationCompleted (int regtype) {
		logRegistrationCompleted (null, regtype);
	}
	
	public void logRegistrationCompleted (UiLifecycleHelper mUiLifecycleHelper, int regtype) {
		AppEventsLogger logger = getAppEventsLogger(mUiLifecycleHelper);
		
		logger.logEvent("fb_mobile_complete_registration");
	}
	
	
	public void logEventPurchased (String itemPrice) {
		logEventPurchased (null, itemPrice);
	}
	
	public void logEventPurchased (UiLifecycleHelper mUiLifecycleHelper, String itemPrice) {

		AppEventsLogger logger = getAppEventsLogger(mUiLifecycleHelper);

		Locale usedLocale = Tools.findLocale (itemPrice);

		// A symbol that no locale has gives no currency, and the logger then drops the purchase.
		Currency currency = usedLocale == null ? null : Currency.getInstance(usedLocale);

		double price = 0.0;
		// The price string is expected to end with a currency symbol and one separator character:
		// "4,99 €" loses its last two characters to give "4,99", which fails the plain parse, is
		// retried as "4.99" and logs 4.99. If both parses fail, the price stays 0.0.
		String reducedPrice = itemPrice.substring(0, itemPrice.length() - 2);

		try {
			price = Double.parseDouble(reducedPrice);
		}
		catch (Exception e) {
			Tools.trace("Error: " + e);

			try {
				price = Double.parseDouble(reducedPrice.replace(',', '.'));
			}
			catch (Exception ee) {
				Tools.trace("Error: " + e);
			}
		}

		logger.logPurchase(new BigDecimal(price), currency);

		Tools.traceUI(ctx, "Price: " + price);
	}


	private AppEventsLogger getAppEventsLogger(UiLifecycleHelper mUiLifecycleHelper) {
		AppEventsLogger logger;
		if (mUiLifecycleHelper != null) {
			logger = mUiLifecycleHelper.getAppEventsLogger();
		}
		else {
			logger = AppEventsLogger.newLogger(ctx, Session.getActiveSession());
		}
		return logger;
	}
	
	
	public void logCall () {
		logCall (null);
	}
	
	public void logCall (UiLifecycleHelper mUiLifecycleHelper) {
		AppEventsLogger logger = getAppEventsLogger(mUiLifecycleHelper);
		
		Bundle parameters = new Bundle();
		parameters.putString("fb_level", "1");
		
		// Every call is reported as a level-achieved event with level "1".
		logger.logEvent("fb_mobile_level_achieved",parameters);
	}
}
