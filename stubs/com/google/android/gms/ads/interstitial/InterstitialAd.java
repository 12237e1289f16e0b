/* Stand-in for the Google Mobile Ads SDK (stubs/): ad services are not rebuilt here, and no ad ever loads. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
	/** Every load fails, so the caller's fallback runs. */
	public static void load(Context context, String adUnitId, AdRequest request,
			InterstitialAdLoadCallback callback) {
		callback.onAdFailedToLoad(new LoadAdError("No ads in this build"));
	}

	public abstract void show(Activity activity);
}
