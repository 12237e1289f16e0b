/* Stand-in for the Unity Ads SDK (stubs/): ad services are not rebuilt here, and no ad ever shows. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public class UnityAds {
	public static void initialize(Context context, String gameId) {
	}

	public static void show(Activity activity, String placementId) {
	}
}
