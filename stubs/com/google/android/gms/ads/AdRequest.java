// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no reachable registry serves:
// only the members that the app calls. No ad network is reached.
package com.google.android.gms.ads;

/**
 * A request for one ad; it carries nothing.
 */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
