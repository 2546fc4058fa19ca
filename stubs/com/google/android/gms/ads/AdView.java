// Stand-in for the AdMob SDK (com.google.android.gms.ads), which no reachable registry serves:
// only the members that the app calls. No ad network is reached: a banner draws nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Banner view placed in a layout. loadAd reports onAdLoaded later on the main thread, as a network
 * would, to the listener set when it reports; destroy drops a report not yet made.
 */
public class AdView extends View {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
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

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
	}
}
