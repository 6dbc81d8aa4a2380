// Stand-in for the StartApp ad SDK (not the real SDK): init accepts the app id and does nothing,
// so no ad is ever requested or shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}
}
