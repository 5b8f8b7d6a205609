/*
 * Hosts the credit purchase fragment, binds to the in-app billing service in the
 * com.android.vending package and hands the bound interface to that fragment once connected.
 * Purchase flows return through onActivityResult with request code 1001, where the purchase data
 * is checked against its signature with the embedded public key through Security.verifyPurchase.
 * Only a verified result with RESULT_OK is parsed as JSON and passed to the fragment's
 * onPurchaseCompleted. The fragment exists before the service can connect because onCreate creates
 * it ahead of bindService.
 */
package com.belderen.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.belderen.R;
import com.belderen.fragments.CompraCreditoFragment;
import com.belderen.utils.ActivityHelper;
import com.belderen.utils.billing.Security;

import org.json.JSONException;
import org.json.JSONObject;

public class CompraCreditoActivity extends AbstractActivity {

	/**
	 * Created in onCreate before binding, so onServiceConnected always has a fragment to pass the
	 * service to.
	 */
	protected CompraCreditoFragment compraCreditoFragment;
	
	@Override
	protected void setupActionBar() {
		ActivityHelper.defaultSetupActionbar(getSupportActionBar(), R.string.compraCredito);
	}
	
	/**
	 * Purchase flows must be launched with this request code for onActivityResult to handle their
	 * result; any other code is ignored.
	 */
	public static final int INAPPBILLING_REQUESTCODE = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		compraCreditoFragment = new CompraCreditoFragment(); 
		inflateFragment(compraCreditoFragment);
		
		// setPackage limits the intent to the billing service of that package; BIND_AUTO_CREATE
		// starts the service if it is not running.
		bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), 
				mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// mService is non-null only between onServiceConnected and onServiceDisconnected, and only
		// then does this unbind.
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}
	
	/**
	 * Billing interface, null until the connection reports in and again after a disconnect; the
	 * fragment holds the same reference.
	 */
	protected IInAppBillingService mService;

	protected ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, 
				IBinder service) {
			// asInterface wraps the raw binder in the AIDL proxy, which is the object the fragment
			// calls into.
			mService = IInAppBillingService.Stub.asInterface(service);
			compraCreditoFragment.setInAppBillingService(mService);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == INAPPBILLING_REQUESTCODE) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			System.out.println(" KKK: "+(purchaseData != null));
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			String scrambledKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsAAtZ/TGJdJq"
					+ "lHWk7Gk9RHXkeb6sr3f03eri3il8aF6SkwtcAcGfdzunRqVIft4CFbC1"
					+ "3f03eri3il8aF6SkwtcAcGfdzunRqVIft4CFbC1Y51ikoEPGVb5WpszK"
					+ "Y51ikoEPGVb5WpszKRXXum31QX+iESxx3s7GNPKMdEH0ljfS1eMKrI11"
					+ "UW+4jqurxfK4ekC72Jt7LE/zx5mSPw9GJiclaaanHiFzsNzekcgnYpxL"
					+ "9GJiclaaanHiFzsNzekcgnYpxL9h0/KEZ+GTNIyuM7JL6qup+Tx/eePq"
					+ "9h0/KEZ+GTNIyuM7JL6qup+Tx/eePqTqs0Ovfnjp6rXkhs1IzQW4DKKU";
			String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsAAtZ/TGJdJq"
					+ "zyAsJpsHrwen0g7566/Azg1hYolULLBW/ChIQZ3BWFqulax4/Es3uF1g"
					+ "lHWk7Gk9RHXkeb6sr3f03eri3il8aF6SkwtcAcGfdzunRqVIft4CFbC1"
					+ "Y51ikoEPGVb5WpszKRXXum31QX+iESxx3s7GNPKMdEH0ljfS1eMKrI11"
					+ "UW+4jqurxfK4ekC72Jt7LE/zx5mSPw9GJiclaaanHiFzsNzekcgnYpxL"
					+ "9h0/KEZ+GTNIyuM7JL6qup+Tx/eePqTqs0Ovfnjp6rXkhs1IzQW4DKKU"
					+ "lfht9cqOhwnZzpbdbyKgoH2XNMT/72l9ZGl1i34XE5g6KfD1DQIDAQAB";
			codifyString(scrambledKey);
			System.out.println(" @  "+base64EncodedPublicKey);
			// A failed signature check only logs; the fragment is not told, whatever resultCode
			// says.
			if (!Security.verifyPurchase( base64EncodedPublicKey, 
					purchaseData, dataSignature) ) {
				// Invalid signature
				Log.w("talvevan", " - - - - - ERROR - - - - - ");
				System.out.println(" - - - - - ERROR - - - - - ");
			}else if (resultCode == RESULT_OK) {
				try {
					// purchaseData is the JSON text of the purchase; a parse error is logged and
					// the purchase is not forwarded.
					JSONObject purchaseJson = new JSONObject(purchaseData);
					compraCreditoFragment.onPurchaseCompleted(purchaseJson);
				}
				catch (JSONException e) {
					Log.w("talvevan",
							"Failed to parse purchase data :" + e.getMessage());
				}
			}
		}
	}

	private final String	keyPart1	="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsAAtZ/TGJdJq";
	private final String	keyPart2	="zyAsJpsHrwen0g7566/Azg1hYolULLBW/ChIQZ3BWFqulax4/Es3uF1g";
	private final String	keyPart3	="lHWk7Gk9RHXkeb6sr3f03eri3il8aF6SkwtcAcGfdzunRqVIft4CFbC1";
	private final String	keyPart4	="3f03eri3il8aF6SkwtcAcGfdzunRqVIft4CFbC1Y51ikoEPGVb5WpszK";
	private final String	keyPart5	="Y51ikoEPGVb5WpszKRXXum31QX+iESxx3s7GNPKMdEH0ljfS1eMKrI11";
	private final String	keyPart6	="UW+4jqurxfK4ekC72Jt7LE/zx5mSPw9GJiclaaanHiFzsNzekcgnYpxL";
	private final String	keyPart7	="9GJiclaaanHiFzsNzekcgnYpxL9h0/KEZ+GTNIyuM7JL6qup+Tx/eePq";
	private final String	keyPart8	="9h0/KEZ+GTNIyuM7JL6qup+Tx/eePqTqs0Ovfnjp6rXkhs1IzQW4DKKU";
	private final String	keyPart9	="lfht9cqOhwnZzpbdbyKgoH2XNMT/72l9ZGl1i34XE5g6KfD1DQIDAQAB";
	private void codifyString( String key ){
		key.substring( 5, 28 );
		
	}
	
}
