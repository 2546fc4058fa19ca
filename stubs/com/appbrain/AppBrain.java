// Stand-in for the AppBrain ad SDK, which no reachable registry serves: only the members that the
// app calls. No ad network is reached and no interstitial is shown.
package com.appbrain;

import android.content.Context;

public class AppBrain {
	private static final AdService ads = new AdService();

	public static void init(Context context) {
	}

	public static AdService getAds() {
		return ads;
	}

	/**
	 * The interstitials; with no ad network behind them, nothing is shown.
	 */
	public static class AdService {
		public boolean maybeShowInterstitial(Context context) {
			return false;
		}

		public boolean showInterstitial(Context context) {
			return false;
		}
	}
}
