// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no reachable registry serves:
// only the members that the app calls. No ad network is reached.
package com.google.android.gms.ads;

/**
 * Receives the ad events; the app overrides onAdLoaded.
 */
public class AdListener {
	public void onAdLoaded() {
	}
}
