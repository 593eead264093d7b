package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for Google's ad SDK (stubs/, see README): extra settings of an ad request.
 */
public class AdMobExtras {
	/**
	 * The bundle is dropped here, unlike the AdMob class, which keeps it.
	 */
	public AdMobExtras(Bundle extras) {
	}
}
