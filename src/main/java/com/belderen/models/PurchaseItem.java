/*
 * Pairs a product id with its purchase token; both are set once in the constructor and have
 * getters but no setters.
 */
package com.belderen.models;

public class PurchaseItem {
	private String productId;
	private String purchaseToken;

	public PurchaseItem(String productId, String purchaseToken) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
	}

	public String getProductId() {
		return productId;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}
}
