/*
 * Writes each event as one info line under the ANALYTICS tag in the form category / action / label
 * / value, for example ERROR / complain / text / 1 from Common.complain.
 */
package com.talmezo.common;

import android.util.Log;

/**
 * Analytics events. The Google Analytics SDK can't be had here, so each event is only logged.
 */
public class KaniAnalytics {
	public static void sendGoogleAnalyticsEventNew(String category, String action, String label, int value) {
		Log.i("ANALYTICS", category + " / " + action + " / " + label + " / " + value);
	}
}
