/*
 * Callbacks for two click events: buying credits and trying free.
 */
package com.belderen.interfaces;

public interface CreditBarDelegate {
	public void onBuyCreditsClicked();
	public void onTryFreeClicked();
}
