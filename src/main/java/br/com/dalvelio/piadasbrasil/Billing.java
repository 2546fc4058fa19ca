/*
 * Ties the ad banner to ownership of the "remove_ads" in-app product, with Preferences.isRkadl as
 * the cached flag. Construction hides the banner at once if the flag is set, then starts billing
 * setup. When setup succeeds, the store inventory is queried and the flag and banner are brought
 * in line with it. buyRemoveAds runs a purchase and sets the flag on success, and destroy releases
 * the helper.
 */
package br.com.dalvelio.piadasbrasil;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import br.com.dalvelio.piadasbrasil.iap.IabHelper;
import br.com.dalvelio.piadasbrasil.iap.IabResult;
import br.com.dalvelio.piadasbrasil.iap.Inventory;
import br.com.dalvelio.piadasbrasil.iap.Purchase;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Billing { 
	private IabHelper iabHelper;
	private Activity activity;
	private AdView adView;		

	/**
	 * Exceptions are swallowed here, so construction never fails the caller with an Exception.
	 */
	public Billing(Activity activity, AdView adView) {		
		try {
			this.adView = adView;
			this.activity = activity;
			startBilling();
			
			if (Preferences.isRkadl()) {			
				enableAdView(false);			
			}
		} catch (Exception e) {
			// Nothing to do
		}
	}

	private void startBilling() {
		try {
			String base64EncodedPublicKey = activity.getResources().getString(R.string.public_key);	

			iabHelper = new IabHelper(activity, base64EncodedPublicKey);

			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {		
						verificarItemComprado();
					}
				}
			});
		} catch (Exception e) {
			// Nothing to do
		}
	}	

	public void enableAdView(boolean status) {
		// Showing also sends a fresh ad request. Hiding keeps the layout space (INVISIBLE, not
		// GONE) and disables the view.
		if (status) {
			adView.setVisibility(View.VISIBLE);
			adView.setEnabled(true);
			
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adView.setVisibility(View.INVISIBLE);
			adView.setEnabled(false);
		}
	}

	public IabHelper getIabHelper() {		
		return this.iabHelper;
	}

	public void destroy() {	
		try {
			if (iabHelper != null) {
				iabHelper.dispose();
			}

			iabHelper = null;
		} catch (Exception e) {
			// Nothing to do
		}	
	}

	public void buyRemoveAds() {
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				// Only a non-failed result for this exact SKU grants the flag; any other outcome
				// leaves the ads as they are.
				if (!result.isFailure()) {
					if (purchase.getSku().equals("remove_ads")) {
						Preferences.setRkadl(true);	

						enableAdView(false);
					}
				}
			}
		};

		try {		
			iabHelper.launchPurchaseFlow(activity,"remove_ads", 10001, purchaseFinishedListener, "");			
		} catch (Exception e) {
			Toast.makeText(activity, R.string.billing_error, Toast.LENGTH_LONG).show();
		}		
	}

	private void verificarItemComprado ()  {	
		IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (!result.isFailure()) {
					if (inventory.hasPurchase("remove_ads")) {
						// The inventory wins. A purchase found but not cached sets the flag and
						// hides ads, and a cached flag with no purchase is cleared and ads load
						// again. When both agree, nothing changes.
						if (Preferences.isRkadl() == false) {
							Preferences.setRkadl(true);

							enableAdView(false);									
						}
					} else {
						if (Preferences.isRkadl() == true) {
							Preferences.setRkadl(false);

							enableAdView(true);		
						}
					}				
				}
			}
		};

		try {
			iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
		} catch (Exception e) {
			// Nothing to do
		}		
	}
}
