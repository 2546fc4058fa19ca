/*
 * Decides when to show full-screen ads, skipping them while Preferences.isRkadl is set. A counter
 * in the package-named preferences file rises on each maybeShowInterstitialAfterTimes call. From
 * the thirtieth call on, an AdMob ad is requested, and the listener shows it once loaded and
 * resets the counter. On exit, an AppBrain interstitial may show before the DestroyApp callback
 * runs.
 */
package br.com.dalvelio.piadasbrasil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class Interstitials { 
	private static final String TIMES_TO_SHOW_INTERSTITIAL_COUNTER_PREF = "timestoshowinterstitialcounter";
	private static final int TIMES_UNTIL_SHOW_INTERSTITIAL = 30;
	private InterstitialAd adMobInterstitial;
	private Activity activity;
	private Context context;
	private DestroyApp destroyApp;
	SharedPreferences prefs;

	public Interstitials(Context context, Activity activity, DestroyApp destroyApp) {		
		this.context = context;
		this.activity = activity;
		this.destroyApp = destroyApp;

		startAppBrain();
		startAdMob();

		// prefs is set after the AdMob listener is attached; the listener reads it only when an ad
		// loads, after construction.
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	/** 
	 * Show an interstitial based on the number of times a user has done a certain action 
	 */
	public void maybeShowInterstitialAfterTimes() {
		if (Preferences.isRkadl() == false) {
			int timesToShowCounter = prefs.getInt(TIMES_TO_SHOW_INTERSTITIAL_COUNTER_PREF, 0);

			timesToShowCounter++;	
			prefs.edit().putInt(TIMES_TO_SHOW_INTERSTITIAL_COUNTER_PREF, timesToShowCounter).commit();

			// Until a load succeeds, the counter stays at or above 30, so each further call
			// requests another ad.
			if (timesToShowCounter >= TIMES_UNTIL_SHOW_INTERSTITIAL) {	
				showAdMobInterstitial();
			}
		}
	}
	
	/**
	 * destroyApp runs on both paths; only the AppBrain ad is skipped when the flag is set.
	 */
	public void maybeShowInterstitialExit() {
		if (Preferences.isRkadl() == true) {
			destroyApp.destroyApp();			
		} else {
			AppBrain.getAds().maybeShowInterstitial(context);
			destroyApp.destroyApp();
		}
	}
	
	private void startAppBrain() {		
		AppBrain.init(context);
	}
	
	public void appBrainShowOfferWall() {
		AppBrain.getAds().showInterstitial(context);
	}
	
	private void startAdMob() {    
		String admobInterstitialId=activity.getString(R.string.admob_interstitial_id);

		adMobInterstitial = new InterstitialAd(activity); 	
		adMobInterstitial.setAdUnitId(admobInterstitialId);
		adMobInterstitial.setAdListener(adMobListener);
	}

	private void showAdMobInterstitial() {			
		AdRequest adRequest = new AdRequest.Builder().build();
		adMobInterstitial.loadAd(adRequest);
	}	

	/**
	 * Field initializers run before the constructor body, so this listener exists by the time
	 * startAdMob attaches it.
	 */
	private AdListener adMobListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			prefs.edit().putInt(TIMES_TO_SHOW_INTERSTITIAL_COUNTER_PREF, 0).commit();	

			adMobInterstitial.show();			
		}
	};
}
