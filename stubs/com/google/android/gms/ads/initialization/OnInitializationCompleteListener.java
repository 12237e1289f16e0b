/* Stand-in for the Google Mobile Ads SDK (stubs/): ad services are not rebuilt here, and no ad ever loads. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
	void onInitializationComplete(InitializationStatus initializationStatus);
}
