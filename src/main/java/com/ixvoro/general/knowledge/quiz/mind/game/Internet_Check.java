/*
 * Reports whether the device has an active network that is both available and connected, asking
 * the system connectivity service; no active network at all counts as offline.
 */
package com.ixvoro.general.knowledge.quiz.mind.game;

import android.content.Context;
import android.net.ConnectivityManager;

public class Internet_Check {
	
	public static boolean checkInternetConnection(Context applicationContext) {

		ConnectivityManager cm = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

}
