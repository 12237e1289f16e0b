/* Stand-in for the Google Mobile Ads SDK (stubs/): ad services are not rebuilt here, and no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	/**
	 * Starts at 0; the SDK starts at unspecified.
	 */
	private static RequestConfiguration requestConfiguration = new RequestConfiguration(0);

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back synchronously; the SDK calls back asynchronously.
		listener.onInitializationComplete(new InitializationStatus());
	}
}
