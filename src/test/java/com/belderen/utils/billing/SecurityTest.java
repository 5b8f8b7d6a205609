/*
 * Makes a fresh RSA key pair, signs a purchase record with it, and checks that verification
 * accepts only that exact data with that signature. It must refuse changed or empty data, an empty
 * or non-Base64 signature, and a key that does not decode.
 */
package com.belderen.utils.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CompraCreditoActivity accepts a purchase only when its data carries the billing key's signature. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

	@Test
	public void onlyDataSignedWithTheKeyVerifies() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		// The public key is passed as Base64 of its X.509 encoding; NO_WRAP keeps line breaks out
		// of the string.
		String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		String data = "{\"productId\":\"com.talvevan.topup7\",\"purchaseToken\":\"t1\"}";
		// Signs with SHA1withRSA over the UTF-8 bytes; the valid case passes only if
		// verifyPurchase checks with the same algorithm and encoding.
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

		assertTrue(Security.verifyPurchase(publicKey, data, signature));
		// Changing the product in the data while keeping the signature must break verification.
		assertFalse("changed data", Security.verifyPurchase(publicKey, data.replace("topup7", "topup52"), signature));
		assertFalse("empty data", Security.verifyPurchase(publicKey, "", signature));
		assertFalse("empty signature", Security.verifyPurchase(publicKey, data, ""));
		assertFalse("signature not Base64", Security.verifyPurchase(publicKey, data, "%%%"));
		assertFalse("key that does not decode", Security.verifyPurchase("bm90IGEga2V5", data, signature));
	}
}
