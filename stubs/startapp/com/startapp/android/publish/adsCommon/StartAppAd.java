// Stand-in for the StartApp ad SDK (not the real SDK): an ad object that shows no ad and follows
// its activity's lifecycle calls without doing anything.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void showAd() {
	}

	public void onResume() {
	}

	public void onPause() {
	}
}
