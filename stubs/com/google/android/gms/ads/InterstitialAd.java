// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no reachable registry serves:
// only the members that the app calls. No ad network is reached: show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad. loadAd reports onAdLoaded later on the main thread, as a network would.
 */
public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	public void show() {
	}
}
