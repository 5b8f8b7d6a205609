package com.belderen.utils.billing;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

/**
 * Verifies the signature of an in-app purchase's data: the billing service signs the purchase data
 * (SHA1withRSA) with the key whose public half, Base64 X.509, the app holds.
 */
public class Security {

	private static final String TAG = Security.class.getSimpleName();

	/**
	 * True only when signature (Base64) is the signature of signedData made with the private half
	 * of base64PublicKey. Empty data, an empty or bad signature, or a key that does not decode give
	 * false.
	 */
	public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
		if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
			return false;
		}
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
			Log.w(TAG, "Purchase signature not verified: " + e.getMessage());
			return false;
		}
	}
}
